/*
 * Creates Java Sound ShortMessage objects for the six channel voice message kinds, each by filling
 * a new message with the command, channel and data bytes; validation is left to
 * ShortMessage.setMessage.
 */
package com.dravivik.util.midi.impl;

import com.dravivik.util.midi.MidiMessageFactory;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

/**
 * Фабрика, по созданию сообщений протокола MIDI.
 *
 */
public class DefaultMidiMessageFactory implements MidiMessageFactory {

	public DefaultMidiMessageFactory() {
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.midi.MidiMessageFactory#createNoteOffMessage(int, int, int)
	 */
	public MidiMessage createNoteOffMessage(
		final int channel,
		final int key,
		final int velocity)
			throws InvalidMidiDataException 
	{
        // setMessage rejects a channel outside 0-15 or a data byte outside 0-127 with
        // InvalidMidiDataException, which propagates to the caller.
        ShortMessage msg = new ShortMessage();
        msg.setMessage(ShortMessage.NOTE_OFF, channel, key, velocity);
		return msg;
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.midi.MidiMessageFactory#createNoteOnMessage(int, int, int)
	 */
	public MidiMessage createNoteOnMessage(
		final int channel,
		final int key,
		final int velocity)
		throws InvalidMidiDataException {
        // Per the MIDI standard, receivers treat a Note On with velocity 0 as a Note Off.
        ShortMessage msg = new ShortMessage();
        msg.setMessage(ShortMessage.NOTE_ON, channel, key, velocity);
		return msg;
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.midi.MidiMessageFactory#createPolyphonPressureMessage(int, int, int)
	 */
	public MidiMessage createPolyphonPressureMessage(int channel, int key, int velocity)
		throws InvalidMidiDataException 
	{
		ShortMessage msg = new ShortMessage();
		msg.setMessage(ShortMessage.POLY_PRESSURE, channel, key, velocity);
		return msg;	
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.midi.MidiMessageFactory#createChannelPressureMessage(int, int)
	 */
	public MidiMessage createChannelPressureMessage(int channel, int velocity) throws InvalidMidiDataException 
	{
		ShortMessage msg = new ShortMessage();
		// Channel pressure carries one data byte, so the pressure value goes in the first data
		// slot and the second is 0.
		msg.setMessage(ShortMessage.CHANNEL_PRESSURE, channel, velocity, 0);
		return msg;
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.midi.MidiMessageFactory#createProgramChangeMessage(int, int)
	 */
	public MidiMessage createProgramChangeMessage(int channel, int program) throws InvalidMidiDataException 
	{
		ShortMessage msg = new ShortMessage();
		// Program change likewise has one data byte: program 5 on channel 2 gives status 0xC2 and
		// data byte 5.
		msg.setMessage(ShortMessage.PROGRAM_CHANGE, channel, program, 0);
		return msg;
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.midi.MidiMessageFactory#createControlChangeMessage(int, int, int)
	 */
	public MidiMessage createControlChangeMessage(int channel, int controller, int value)
		throws InvalidMidiDataException 
	{
		ShortMessage msg = new ShortMessage();
		// Controller number comes first, then the value; both must be 0-127.
		msg.setMessage(ShortMessage.CONTROL_CHANGE, channel, controller, value);
		return msg;
	}

}
