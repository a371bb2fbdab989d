/*
 * Checks that MIDI triggers survive being saved as preset properties and are sent when their event
 * fires. MidiTriggerEvent holds the saved triggers, and MidiTriggerEventTarget forwards them to
 * whatever processor is set as its target. Output stands in for that processor and records each
 * short message as text. Only triggers with a valid channel and value and a sendable command reach
 * it.
 */
package com.peltadex.midi.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.studio.Preset;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

import org.junit.jupiter.api.Test;

/**
 * MIDI triggers: when an event fires, the triggers saved for it are sent to the MIDI output as
 * short messages (e.g. to light a controller's buttons).
 */
class MidiTriggerOutputTest {

	/**
	 * Only the ShortMessage overload records anything; the other overloads ignore their input.
	 */
	static class Output implements MidiProcessor {
		final List<String> sent = new ArrayList<String>();

		public void process(long time, ShortMessage m) {
			StringBuilder sb = new StringBuilder(Integer.toHexString(m.getStatus()));
			byte[] bytes = m.getMessage();
			// Starts at byte 1 to skip the status byte. getLength is 2 for a program change, so
			// only one data byte is written. Bytes are appended as signed values.
			for (int i = 1; i < m.getLength(); i++) sb.append(' ').append(bytes[i]);
			sent.add(sb.toString());
		}

		public void process(long time, int status) { }
		public void process(long time, int status, int data1) { }
		public void process(long time, int status, int data1, int data2) { }
		public void process(long time, SysexMessage m) { }
		public void shutdown() { }
	}

	@Test
	void firingAnEventSendsItsSavedTriggers() {
		// Channel 3 program change uses -1 as its second value because it has no second data byte.
		MidiTrigger[] triggers = {
				new MidiTrigger("Start", 0, ShortMessage.NOTE_ON, 60, 127),
				new MidiTrigger("Start", 3, ShortMessage.PROGRAM_CHANGE, 5, -1),
				new MidiTrigger("Start", 16, ShortMessage.NOTE_ON, 60, 127), // no such channel
				new MidiTrigger("Start", 0, ShortMessage.CONTROL_CHANGE, 7, 200), // no such value
				new MidiTrigger("Start", 0, ShortMessage.PITCH_BEND, 0, 64) }; // not sendable
		Preset preset = new Preset();
		preset.setProperties(MidiMappingUtil.formatPresetMidiTriggers(triggers));
		// Channel 0 is saved as "1" and NOTE_ON as decimal 144.
		assertEquals("Start, 1, 144, 60, 127", preset.getProperties().getProperty("MidiTrigger.000"));
		MidiTrigger[] saved = MidiMappingUtil.parsePresetMidiTriggers(preset);
		// All five triggers are saved and read back, including the three that are never sent.
		assertArrayEquals(triggers, saved);

		MidiTriggerEventTarget target = new MidiTriggerEventTarget();
		MidiTriggerEvent event = new MidiTriggerEvent(target);
		event.setMidiTriggers(saved);
		// With no target processor, fire sends nothing and throws nothing.
		event.fire(); // no output connected yet

		Output out = new Output();
		target.setTargetProcessor(out);
		event.fire();
		// Only the first two triggers are sent: note 60 at velocity 127 on channel 1, and program
		// 5 on channel 4 (status c3).
		assertEquals(List.of("90 60 127", "c3 5"), out.sent);
	}
}
