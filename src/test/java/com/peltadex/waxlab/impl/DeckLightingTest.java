/*
 * Checks that a timecode line's scratch deck sends its state to a MIDI processor through the
 * line's triggers, and that the line's MIDI actions set the deck's controls. The first test maps
 * four deck events to triggers, attaches a processor that records each short message, and waits
 * until all four expected messages have arrived. The second test invokes the PitchTuneControl
 * action with the highest controller value and reads the deck's pitch tune control.
 */
package com.peltadex.waxlab.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.audio.TestAudioDevices;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A scratch deck lights a MIDI controller: the triggers of its line's events (DeckStarted,
 * CuePointAdded-n ...) go to the MIDI output the deck is attached to.
 */
@Timeout(30)
class DeckLightingTest {

	@Test
	void deckStateReachesTheControllerThroughTheLineTriggers() throws Exception {
		WaxLabImpl lab = Labs.newLab();
		DefaultTimecodeLine line = (DefaultTimecodeLine) lab.createTimecodeLine(true);
		lab.addLine(line);
		WaxLabScratchDeck deck = line.getWaxLabScratchDeck();
		// The expected strings below carry the channel in the status byte: NOTE_ON (0x90) on
		// channel 1 is expected as "91 62 0", and CONTROL_CHANGE (0xB0) on channel 0 as "b0 20 1".
		line.setMidiTriggers(new MidiTrigger[] {
				new MidiTrigger("DeckStarted", 0, ShortMessage.NOTE_ON, 60, 127),
				new MidiTrigger("CuePointRemoved-2", 1, ShortMessage.NOTE_ON, 62, 0),
				new MidiTrigger("PitchModeActivated-Normal", 0, ShortMessage.CONTROL_CHANGE, 20, 1),
				new MidiTrigger("PitchModeDeactivated-BPM", 0, ShortMessage.CONTROL_CHANGE, 22, 0) });

		// The processor fills this list while the polling check reads it, so a list whose
		// iteration does not fail during concurrent adds is used.
		final List<String> sent = new CopyOnWriteArrayList<String>();
		MidiProcessor controller = new MidiProcessor() {
			public void process(long time, ShortMessage m) {
				// Status in hex and both data bytes in decimal, so NOTE_ON channel 0, key 60,
				// velocity 127 is recorded as "90 60 127".
				sent.add(Integer.toHexString(m.getStatus()) + " " + m.getData1() + " " + m.getData2());
			}
			public void process(long time, int status) { }
			public void process(long time, int status, int data1) { }
			public void process(long time, int status, int data1, int data2) { }
			public void process(long time, SysexMessage m) { }
			public void shutdown() { }
		};
		// Attaching the processor is what lets the deck's trigger messages reach it. The condition
		// is polled through TestAudioDevices.await rather than checked once, so messages sent
		// after this call still count.
		deck.setTargetMidiProcessor(controller);
		assertTrue(TestAudioDevices.await(() -> sent.contains("90 60 127") && sent.contains("91 62 0")
				&& sent.contains("b0 20 1") && sent.contains("b0 22 0")), "lights sent: " + sent);
	}

	@Test
	void pitchTuneKnobTurnedFullyUpReachesTheTopOfTheTuneRange() throws Exception {
		WaxLabImpl lab = Labs.newLab();
		DefaultTimecodeLine line = (DefaultTimecodeLine) lab.createTimecodeLine(true);
		lab.addLine(line);
		WaxLabScratchDeck deck = line.getWaxLabScratchDeck();
		for (MidiAction action : line.getMidiActions()) {
			if (action.getName().equals("PitchTuneControl")) {
				// 127 is the largest 7-bit controller value, so the control should end at its
				// maximum.
				action.invoke(0L, ShortMessage.CONTROL_CHANGE, 7, 127);
			}
		}
		assertEquals(deck.getPitchTuneControl().getMaximum(), deck.getPitchTuneControl().getDouble(), 1e-9);
	}
}
