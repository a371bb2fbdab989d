/*
 * A line chunk whose content is held in a timecode model.
 */
package com.peltadex.model;

public interface TimecodeChunk extends LineChunk {

	TimecodeModel getTimecodeModel();

}
