package com.peltadex.midi.jmidi;

import com.peltadex.midi.MidiProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * Sends the MIDI that reaches a "MIDI Device-Dest" input port to the receiver of the opened
 * Java Sound device. The int forms are status plus zero, one or two data bytes. The studio's
 * propagation delay is not in the receiver's time base, so messages go out at once (-1).
 */
public class JMidiTarget implements MidiProcessor {
	private static final Logger logger = Logger.getLogger(JMidiTarget.class.getName());

	private final Receiver receiver;

	public JMidiTarget(Receiver receiver) {
		this.receiver = receiver;
	}

	public void process(long propagationDelay, int midiMessage) {
		try {
			ShortMessage sm = new ShortMessage();
			sm.setMessage(midiMessage);
			send(sm);
		} catch (InvalidMidiDataException e) {
			logger.log(Level.FINE, e.getMessage(), e);
		}
	}

	public void process(long propagationDelay, int midiData1, int midiData2) {
		// Two-byte messages (program change, channel pressure, song select ...) carry data2 = 0.
		process(propagationDelay, midiData1, midiData2, 0);
	}

	public void process(long propagationDelay, int midiData1, int midiData2, int midiData3) {
		try {
			ShortMessage sm = new ShortMessage();
			sm.setMessage(midiData1, midiData2, midiData3);
			send(sm);
		} catch (InvalidMidiDataException e) {
			logger.log(Level.FINE, e.getMessage(), e);
		}
	}

	public void process(long propagationDelay, ShortMessage shortMessage) {
		send(shortMessage);
	}

	public void process(long propagationDelay, SysexMessage sysexMessage) {
		send(sysexMessage);
	}

	protected void send(MidiMessage mm) {
		try {
			receiver.send(mm, -1);
		} catch (IllegalStateException e) {
			// the device was closed meanwhile
			logger.log(Level.FINE, e.getMessage(), e);
		}
	}

	/**
	 * The receiver belongs to the device that JMidiEngine opened, and the engine closes it.
	 */
	public void shutdown() {
	}
}
