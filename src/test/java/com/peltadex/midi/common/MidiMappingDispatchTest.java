/*
 * Checks how MIDI mappings dispatch messages and how they are saved. MidiActionProcessor is reset
 * with actions and mappings and then validated. After that, each incoming message that matches a
 * mapping's channel, status and index invokes the action named in the mapping, which Recorder
 * logs. Further tests check that a button action turns a value of zero into a release, and that
 * mappings round-trip through preset properties.
 */
package com.peltadex.midi.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peltadex.midi.AbstractMidiAction;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.studio.Preset;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.ShortMessage;

import org.junit.jupiter.api.Test;

/**
 * MIDI mappings: an incoming message that matches a mapping invokes the named action; the mappings
 * survive the text form they are saved in.
 */
class MidiMappingDispatchTest {

	/**
	 * Logs each call as the status byte in hex followed by both data bytes, so the channel is
	 * visible in the status.
	 */
	static class Recorder extends AbstractMidiAction {
		final List<String> calls = new ArrayList<String>();

		Recorder(String name) {
			super(name);
		}

		public void invoke(long time, int status, int data1, int data2) {
			calls.add(Integer.toHexString(status) + " " + data1 + " " + data2);
		}
	}

	@Test
	void aMatchingMessageInvokesTheMappedAction() throws Exception {
		Recorder play = new Recorder("Play");
		Recorder volume = new Recorder("Volume");
		MidiActionProcessor processor = new MidiActionProcessor("deck");
		// "Unknown" names no action, so its mapping dispatches nothing.
		processor.reset(new MidiAction[] { play, volume }, new MidiMapping[] {
				MidiMapping.parseMidiMapping("any, 144, 60, Play"),
				MidiMapping.parseMidiMapping("2, 176, 7, Volume"),
				MidiMapping.parseMidiMapping("1, 176, 8, Unknown") });
		processor.validate();

		// NOTE_ON on channel 5 gives status 0x95, which the "any" channel mapping matches.
		processor.process(1L, new ShortMessage(ShortMessage.NOTE_ON, 5, 60, 100));
		processor.process(2L, 0x85, 60, 0); // note off shares the note-on mapping
		processor.process(3L, 0x90, 61, 100); // another note
		// Status 0xB1 is channel index 1, written as "2" in the text form.
		processor.process(4L, 0xB1, 7, 64); // channel 2 (shown as 2 in the text form)
		processor.process(5L, 0xB0, 7, 64); // channel 1: not mapped
		processor.process(6L, 0xB0, 8, 1); // an unknown action name maps nothing

		// Only messages with note 60 reached Play: 0x95 with velocity 100 and 0x85 with velocity
		// 0.
		assertEquals(List.of("95 60 100", "85 60 0"), play.calls);
		assertEquals(List.of("b1 7 64"), volume.calls);
	}

	@Test
	void aButtonActionTreatsZeroAsRelease() {
		List<String> calls = new ArrayList<String>();
		// Note-on with 127 presses and note-on with 0 releases. Control change with 127 presses.
		// Note-off releases whatever its velocity. Pitch bend calls neither method.
		AbstractButtonMidiAction button = new AbstractButtonMidiAction("Cue") {
			public void buttonPressed(long time) {
				calls.add("press");
			}

			public void buttonReleased(long time) {
				calls.add("release");
			}
		};
		button.invoke(0, 0x90, 36, 127);
		button.invoke(0, 0x90, 36, 0);
		button.invoke(0, 0xB3, 64, 127);
		button.invoke(0, 0x83, 36, 64);
		button.invoke(0, 0xE0, 0, 64); // pitch bend is no button
		assertEquals(List.of("press", "release", "press", "release"), calls);
	}

	@Test
	void mappingsRoundTripThroughTheSavedProperties() {
		MidiMapping[] mappings = {
				new MidiMapping(-1, 0x90, 60, "Play"),
				new MidiMapping(15, 0xB0, 7, "Volume") };
		Preset preset = new Preset();
		preset.setProperties(MidiMappingUtil.formatPresetMidiMappings(mappings));
		assertEquals("any, 144, 60, Play", preset.getProperties().getProperty("MidiMapping.000"));
		assertEquals("16, 176, 7, Volume", preset.getProperties().getProperty("MidiMapping.001"));
		assertArrayEquals(mappings, MidiMappingUtil.parsePresetMidiMappings(preset));
	}
}
