/*
 * Checks DefaultMidiMeta, which turns meta events into typed MidiMeta values. The first test
 * writes a Sequence holding a name and a tempo as standard MIDI file bytes and reads them back
 * through MidiSystem before parsing, so the parser sees what a file reader returns. The other
 * tests feed raw byte slices and (type, data, length) calls to show how sizes are read and when
 * null or -1 comes back for malformed input.
 */
package com.dravivik.util.midi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.midi.MidiMeta;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

import org.junit.jupiter.api.Test;

/**
 * Meta events of a MIDI file parsed into typed values, as the media scanner reads title and
 * tempo from a file.
 */
class MidiMetaParsingTest {

	@Test
	void parsesSequenceNameAndTempoOfAMidiFile() throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, 480);
		Track track = seq.createTrack();
		byte[] name = "My Song".getBytes(StandardCharsets.US_ASCII);
		track.add(new MidiEvent(new MetaMessage(MidiMeta.TYPE_SEQUENCE_NAME, name, name.length), 0));
		// 500,000 microseconds per quarter note = 120 BPM
		track.add(new MidiEvent(new MetaMessage(MidiMeta.TYPE_TEMPO_SETTING, new byte[] { 0x07, (byte) 0xA1, 0x20 }, 3), 0));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MidiSystem.write(seq, 0, out);
		// Written as type 0, the whole sequence comes back as its single track.
		Track read = MidiSystem.getSequence(new ByteArrayInputStream(out.toByteArray())).getTracks()[0];

		String title = null;
		double bpm = -1;
		for (int i = 0; i < read.size(); i++) {
			MidiMessage msg = read.get(i).getMessage();
			// The track read back also ends with an end-of-track meta event, which parses but
			// matches neither branch below.
			if (!(msg instanceof MetaMessage)) {
				continue;
			}
			MidiMeta meta = DefaultMidiMeta.parseMidiMeta((MetaMessage) msg);
			if (meta instanceof MidiMeta.SequenceName) {
				title = ((MidiMeta.SequenceName) meta).getText();
			} else if (meta instanceof MidiMeta.TempoSetting) {
				assertEquals(500000, ((MidiMeta.TempoSetting) meta).getMicrosecondsPerQuarterNote());
				// 60,000,000 / 500,000 = 120 beats per minute.
				bpm = ((MidiMeta.TempoSetting) meta).getBeatsPerMinute();
			}
		}
		assertEquals("My Song", title);
		assertEquals(120.0, bpm, 1e-9);
	}

	@Test
	void rawBytesUseVariableLengthSizeAndRejectWhatDoesNotFit() {
		// FF 01, size 128 in two bytes (0x81 0x00), then 128 bytes of text
		byte[] msg = new byte[4 + 128];
		msg[0] = (byte) 0xFF;
		msg[1] = 0x01;
		// With 0x81 0x00 the set high bit of 0x81 says another byte follows, and (0x01 << 7) |
		// 0x00 = 128.
		msg[2] = (byte) 0x81;
		msg[3] = 0x00;
		for (int i = 0; i < 128; i++) {
			msg[4 + i] = 'a';
		}
		MidiMeta meta = DefaultMidiMeta.parseMidiMeta(msg, 0, msg.length);
		assertTrue(meta instanceof MidiMeta.TextEvent);
		// getSize is the payload length of 128, not the 132 bytes of the whole message.
		assertEquals(128, meta.getSize());
		assertEquals(128, ((MidiMeta.Text) meta).getText().length());

		// declared size runs past the slice, a non-meta status, too short
		assertNull(DefaultMidiMeta.parseMidiMeta(msg, 0, msg.length - 1));
		// Status 0x90 is a note-on, not FF, so it is no meta event.
		assertNull(DefaultMidiMeta.parseMidiMeta(new byte[] { (byte) 0x90, 60, 100 }, 0, 3));
		// FF 2F without its size byte is too short; with a size of 0, the next line parses as
		// EndOfTrack.
		assertNull(DefaultMidiMeta.parseMidiMeta(new byte[] { (byte) 0xFF, 0x2F }, 0, 2));
		assertTrue(DefaultMidiMeta.parseMidiMeta(new byte[] { (byte) 0xFF, 0x2F, 0 }, 0, 3) instanceof MidiMeta.EndOfTrack);
	}

	@Test
	void fixedSizeValuesAreMinusOneForAnotherSize() {
		// A tempo needs exactly three data bytes, so two give -1.
		assertEquals(-1, ((MidiMeta.TempoSetting) DefaultMidiMeta.parseMidiMeta(0x51, new byte[] { 1, 2 }, 2))
				.getMicrosecondsPerQuarterNote());
		assertEquals(5, ((MidiMeta.MidiPort) DefaultMidiMeta.parseMidiMeta(0x21, new byte[] { 5 }, 1)).getMidiPort());
		// The channel prefix needs one data byte, so none gives -1, while the one-byte MIDI port
		// above parses to 5.
		assertEquals(-1, ((MidiMeta.MidiChannelPrefixAssignment) DefaultMidiMeta.parseMidiMeta(0x20, new byte[0], 0))
				.getMidiChannel());
	}
}
