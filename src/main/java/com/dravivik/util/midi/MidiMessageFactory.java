/*
 * Builds channel voice messages from a channel number plus one or two data values; each method
 * throws InvalidMidiDataException when the values cannot form a message.
 */
package com.dravivik.util.midi;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;

/**
 * Интерфейс для создания MIDI-сообщений.
 *
 */
public interface MidiMessageFactory {
	public MidiMessage createNoteOnMessage(final int channel, final int key, final int velocity)
		throws InvalidMidiDataException;
	
	public MidiMessage createNoteOffMessage(final int channel, final int key, final int velocity)
	throws InvalidMidiDataException;
	
	public MidiMessage createPolyphonPressureMessage(final int channel, final int key, final int velocity)
		throws InvalidMidiDataException;	
	
	/**
	 * Channel pressure and program change carry a single data value, hence the two-argument forms.
	 */
	public MidiMessage createChannelPressureMessage(int channel, int velocity) 
		throws InvalidMidiDataException;
	
	public MidiMessage createProgramChangeMessage(int channel, int program) 
		throws InvalidMidiDataException;
	
	public MidiMessage createControlChangeMessage(int channel, int controller, int value) 
		throws InvalidMidiDataException;
}
