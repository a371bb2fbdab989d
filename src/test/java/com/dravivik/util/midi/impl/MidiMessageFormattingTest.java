/*
 * Checks the text that the shared MidiFormatter makes from MIDI messages and events, its tables of
 * note, controller, program and drum names, and MidiFilter.SPAM_FILTER. Channels print one-based,
 * note keys carry a name with key 60 as C4, and an event is prefixed by its tick and a colon. On
 * channel 10, key numbers are named as drum sounds instead of notes.
 */
package com.dravivik.util.midi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.midi.MidiFilter;
import com.dravivik.util.midi.MidiFormatter;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

import org.junit.jupiter.api.Test;

/**
 * MIDI as text, the way the MIDI Logger, monitor, learn and mapping panels use the shared
 * formatter.
 */
class MidiMessageFormattingTest {

	/**
	 * One shared instance serves every test and is only read.
	 */
	private final MidiFormatter formatter = DefaultMidiFormatter.getSharedInstance();

	@Test
	void formatsNoteOnWithChannelKeyAndVelocity() throws Exception {
		ShortMessage noteOn = new ShortMessage(ShortMessage.NOTE_ON, 2, 60, 100);
		// Channel 2 prints as Ch:3, since ShortMessage channels are zero-based.
		assertEquals("Note-On Ch:3 #60 (C4) vel=100", formatter.formatMidiMessage(noteOn));
		assertEquals("480: Note-On Ch:3 #60 (C4) vel=100", formatter.formatMidiEvent(new MidiEvent(noteOn, 480)));
		assertEquals("7: Note-On Ch:3 #60 (C4) vel=100", formatter.formatMidiEvent(noteOn, 7));
	}

	@Test
	void namesNotesControllersProgramsAndDrums() throws Exception {
		// Octaves start at key 0 as C-1, so key 60 is C4 and key 69, the 440 Hz A, is A4.
		assertEquals("C-1", formatter.getNoteKeyName(0));
		assertEquals("A4", formatter.getNoteKeyName(69));
		assertEquals("G9", formatter.getNoteKeyName(127));
		assertEquals("Channel Volume", formatter.getControllerName(7));
		// An unnamed controller or drum key gives null, and the message text then shows just the
		// number, as in the Control-Change line below.
		assertNull(formatter.getControllerName(3), "undefined controllers have no name");
		assertEquals("Acoustic Grand Piano", formatter.getProgramName(0));
		assertEquals("Acoustic Bass Drum", formatter.getDrumKeyName(35));
		assertNull(formatter.getDrumKeyName(34));
		// channel 10 is the drum channel, so its keys are drum names
		assertEquals("Note-On Ch:10 #38 (Acoustic Snare) vel=90",
				formatter.formatMidiMessage(new ShortMessage(ShortMessage.NOTE_ON, 9, 38, 90)));
		assertEquals("Control-Change Ch:1 #3 = 5",
				formatter.formatMidiMessage(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 3, 5)));
	}

	@Test
	void formatsPitchBendSystemMetaAndSysex() throws Exception {
		// 14-bit value: data1 is the low 7 bits, data2 the high 7 bits
		assertEquals("Pitch-Bend Ch:1 8192",
				formatter.formatMidiMessage(new ShortMessage(ShortMessage.PITCH_BEND, 0, 0, 64)));
		assertEquals("Timing Clock", formatter.formatMidiMessage(new ShortMessage(ShortMessage.TIMING_CLOCK)));
		byte[] tempo = { 0x07, (byte) 0xA1, 0x20 };
		// The bytes 07 A1 20 give 500,000 microseconds per quarter note, and 60,000,000 / 500,000
		// = 120 BPM.
		assertEquals("Meta 0x51 Tempo 120.0 BPM", formatter.formatMidiMessage(new MetaMessage(0x51, tempo, 3)));
		byte[] sysex = { (byte) 0xF0, 0x7E, 0x7F, (byte) 0xF7 };
		String text = formatter.formatMidiMessage(new SysexMessage(sysex, sysex.length));
		// Only the prefix and the lowercase hex of the bytes after F0 are checked; the rest of the
		// text may vary.
		assertTrue(text.startsWith("SysEx ") && text.contains("7e 7f f7"), text);
	}

	@Test
	void spamFilterDropsClockAndActiveSensing() throws Exception {
		// A note passes the filter even at velocity 1; only the clock and active sensing are
		// dropped.
		assertTrue(MidiFilter.SPAM_FILTER.accept(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 1)));
		assertTrue(!MidiFilter.SPAM_FILTER.accept(new ShortMessage(ShortMessage.TIMING_CLOCK)));
		assertTrue(!MidiFilter.SPAM_FILTER.accept(new ShortMessage(ShortMessage.ACTIVE_SENSING)));
	}
}
