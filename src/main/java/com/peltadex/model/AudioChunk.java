/*
 * A line chunk whose content is held in an audio model.
 */
package com.peltadex.model;

public interface AudioChunk extends LineChunk {

	AudioModel getAudioModel();

}
