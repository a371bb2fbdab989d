/*
 * Forwards messages from a MIDI device listener to one MidiProcessor, stamping each with the
 * clock's nanos at the moment it arrives.
 */
package com.peltadex.midi.jmidi;

import com.dravivik.util.Clock;
import com.dravivik.util.midi.MidiListener;
import com.peltadex.midi.MidiProcessor;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

public class JMidiSource implements MidiListener {
	
	private final Clock clock;
	private final MidiProcessor mp;
	
	public JMidiSource(Clock clock, MidiProcessor target) {
		if (clock == null) throw new IllegalArgumentException("Clock is null");
		if (target == null) throw new IllegalArgumentException("MidiProcessor is null");
		this.clock = clock;
		this.mp = target;
	}

	public void send(MidiEvent event) {
		handle(clock.nanos(), event.getMessage());
	}

	/**
	 * The tick argument is ignored; both send variants use the arrival time.
	 */
	public void send(MidiMessage mm, long tick) {
		handle(clock.nanos(), mm);
	}

	/**
	 * Only ShortMessage and SysexMessage reach the processor; any other MidiMessage, such as a
	 * MetaMessage, is dropped without notice.
	 */
	protected void handle(long time, MidiMessage mm) {
		if (mm instanceof ShortMessage) {
			mp.process(time, (ShortMessage) mm);
			return;
		}
		if (mm instanceof SysexMessage) {
			mp.process(time, (SysexMessage) mm);
			return;
		}
	}
}
