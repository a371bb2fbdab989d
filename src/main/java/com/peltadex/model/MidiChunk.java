/*
 * A line chunk whose content is held in a MIDI model.
 */
package com.peltadex.model;

public interface MidiChunk extends LineChunk {

	MidiModel getMidiModel();

}
