package com.peltadex.midi.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.Clock;
import com.peltadex.midi.keyboard.MidiKeyPanel;
import com.peltadex.midi.keyboard.MidiKeyboardDeviceProvider;
import com.peltadex.midi.keyboard.MidiKeyboardPanel;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.Port;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.studio.impl.DeviceRegistryImpl;
import com.peltadex.studio.impl.PresetRegistryImpl;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The "MIDI Tools" devices in a started studio: notes played on the on-screen keyboard reach a
 * MIDI Monitor, directly or through a MIDI Joiner that merges two keyboards.
 */
@Timeout(30)
class MidiToolDevicesTest {

	private static final Clock CLOCK = new Clock() {
		public long nanos() {
			return System.nanoTime();
		}

		public long millis() {
			return System.currentTimeMillis();
		}
	};

	private final DefaultStudio studio = new DefaultStudio(new DeviceRegistryImpl(), new PresetRegistryImpl(), null, CLOCK, null, null, null);
	private final MidiKeyboardDeviceProvider keyboards = new MidiKeyboardDeviceProvider();
	private final CommonMidiDeviceProvider tools = new CommonMidiDeviceProvider();

	private Device add(DeviceProvider provider, String name) throws Exception {
		for (com.peltadex.studio.DeviceInfo info : provider.getDeviceInfo()) {
			if (name.equals(info.getDeviceName())) {
				Device device = provider.createDevice(info);
				studio.addDevice(device);
				return device;
			}
		}
		throw new AssertionError(name);
	}

	private static Port port(Device device, String name) {
		for (Port p : device.getPorts()) {
			if (name.equals(p.getName())) return p;
		}
		throw new AssertionError(name);
	}

	/** Presses and releases the mouse on a white key of the keyboard's customizer. */
	private static void play(Device keyboard, int whiteKey) throws Exception {
		MidiKeyPanel keys = ((MidiKeyboardPanel) keyboard.getCustomizer()).getMidiKeyPanel();
		SwingUtilities.invokeAndWait(() -> {
			keys.setSize(350, 80);
			keys.doLayout();
			int x = whiteKey * 10 + 5;
			keys.dispatchEvent(new MouseEvent(keys, MouseEvent.MOUSE_PRESSED, 0, 0, x, 75, 1, false, MouseEvent.BUTTON1));
			keys.dispatchEvent(new MouseEvent(keys, MouseEvent.MOUSE_RELEASED, 0, 0, x, 75, 1, false, MouseEvent.BUTTON1));
		});
	}

	private static MidiMonitor monitor(Device monitorDevice) {
		return ((MidiMonitorPanel) monitorDevice.getCustomizer()).getMonitor();
	}

	@Test
	void monitorShowsTheNotesOfAConnectedKeyboard() throws Exception {
		Device keyboard = add(keyboards, "MIDI Keyboard");
		Device monitorDevice = add(tools, "MIDI Monitor");
		studio.connect(port(keyboard, "MIDI-Out"), port(monitorDevice, "MIDI-In"));
		studio.start();
		try {
			assertTrue(keyboard.isActive() && monitorDevice.isActive());
			play(keyboard, 1); // second white key of the keyboard: D2 (note 38)
			MidiMonitor monitor = monitor(monitorDevice);
			assertEquals(2, monitor.events, "note on and note off");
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
		Device left = add(keyboards, "MIDI Keyboard");
		Device right = add(keyboards, "MIDI Keyboard");
		Device joiner = add(tools, "MIDI Joiner");
		Device monitorDevice = add(tools, "MIDI Monitor");
		studio.connect(port(left, "MIDI-Out"), port(joiner, "MIDI-In-1"));
		studio.connect(port(right, "MIDI-Out"), port(joiner, "MIDI-In-2"));
		studio.connect(port(joiner, "MIDI-Out"), port(monitorDevice, "MIDI-In"));
		studio.start();
		try {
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
