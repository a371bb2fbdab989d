/*
 * Builds a studio with keyboard and common MIDI device providers and connects devices by port
 * name. It starts the studio, clicks white keys on the keyboard's customizer, and reads what the
 * MIDI Monitor counted and last saw. The studio is stopped in finally whatever the assertions do.
 * The second test routes two keyboards into the two inputs of a MIDI Joiner and expects both
 * keyboards' notes on its single output.
 */
package com.peltadex.midi.common;

import static com.peltadex.studio.TestStudio.add;
import static com.peltadex.studio.TestStudio.port;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.midi.keyboard.MidiKeyboardDeviceProvider;
import com.peltadex.midi.keyboard.TestKeyboard;
import com.peltadex.studio.Device;
import com.peltadex.studio.TestStudio;
import com.peltadex.studio.impl.DefaultStudio;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The "MIDI Tools" devices in a started studio: notes played on the on-screen keyboard reach a
 * MIDI Monitor, directly or through a MIDI Joiner that merges two keyboards.
 */
@Timeout(30)
class MidiToolDevicesTest {

	/**
	 * JUnit creates a new test instance per test method, so each test gets its own studio.
	 */
	private final DefaultStudio studio = TestStudio.studio(new MidiKeyboardDeviceProvider(), new CommonMidiDeviceProvider());

	/** Presses and releases the mouse on a white key of the keyboard's customizer. */
	private static void play(Device keyboard, int whiteKey) throws Exception {
		TestKeyboard.click(keyboard, whiteKey, MOUSE_PRESSED, MOUSE_RELEASED);
	}

	/**
	 * Reads the monitor from the device's customizer panel. After the studio stops it returns
	 * null.
	 */
	private static MidiMonitor monitor(Device monitorDevice) {
		return ((MidiMonitorPanel) monitorDevice.getCustomizer()).getMonitor();
	}

	@Test
	void monitorShowsTheNotesOfAConnectedKeyboard() throws Exception {
		Device keyboard = add(studio, "MIDI Keyboard");
		Device monitorDevice = add(studio, "MIDI Monitor");
		studio.connect(port(keyboard, "MIDI-Out"), port(monitorDevice, "MIDI-In"));
		studio.start();
		try {
			assertTrue(keyboard.isActive() && monitorDevice.isActive());
			play(keyboard, 1); // second white key of the keyboard: D2 (note 38)
			MidiMonitor monitor = monitor(monitorDevice);
			// The press and the release each count as one event.
			assertEquals(2, monitor.events, "note on and note off");
			// 0x80 is a note-off on channel 1, the last event, with release velocity 64.
			assertEquals(0x80, monitor.lastInfo.status);
			assertEquals(38, monitor.lastInfo.data1);
			assertEquals(64, monitor.lastInfo.data2);
			assertEquals(0, keyboard.getErrorCount());
		} finally {
			studio.stop();
		}
		assertNull(monitor(monitorDevice), "stopping the studio drops the monitor");
	}

	@Test
	void joinerMergesTwoKeyboardsIntoOneOutput() throws Exception {
		Device left = add(studio, "MIDI Keyboard");
		Device right = add(studio, "MIDI Keyboard");
		Device joiner = add(studio, "MIDI Joiner");
		Device monitorDevice = add(studio, "MIDI Monitor");
		// Each keyboard goes to its own joiner input; only the joiner's output reaches the
		// monitor.
		studio.connect(port(left, "MIDI-Out"), port(joiner, "MIDI-In-1"));
		studio.connect(port(right, "MIDI-Out"), port(joiner, "MIDI-In-2"));
		studio.connect(port(joiner, "MIDI-Out"), port(monitorDevice, "MIDI-In"));
		studio.start();
		try {
			// White key 0 is note 36 and white key 2 is note 40. The event count grows to 2 and
			// then 4 as the second keyboard adds its pair.
			play(left, 0);
			MidiMonitor monitor = monitor(monitorDevice);
			assertEquals(2, monitor.events);
			assertEquals(36, monitor.lastInfo.data1);
			play(right, 2);
			assertEquals(4, monitor.events);
			assertEquals(40, monitor.lastInfo.data1);
		} finally {
			studio.stop();
		}
	}
}
