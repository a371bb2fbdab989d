/*
 * A line chunk whose content is held in a fader model.
 */
package com.peltadex.model;

public interface FaderChunk extends LineChunk {

	FaderModel getFaderModel();

}
