/*
 * Checks the Java Sound MIDI devices inside a studio, using the loopback port for both the Dest
 * and the Source. create adds a device of the given type and selects a port in its customizer. The
 * monitor's output is read as label texts joined by '|', and await polls until a given text
 * appears. The tests check several things. Notes travel from a keyboard through Dest, loopback and
 * Source to the monitor. The port is opened on start and closed on stop. An unknown port name is
 * reported as a device error. A start that failed because no port was chosen does not stop the
 * keyboard playing after a port is set.
 */
package com.peltadex.midi.jmidi;

import static com.peltadex.studio.TestStudio.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.midi.common.CommonMidiDeviceProvider;
import com.peltadex.midi.keyboard.MidiKeyboardDeviceProvider;
import com.peltadex.midi.keyboard.TestKeyboard;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.TestStudio;
import com.peltadex.studio.impl.DefaultStudio;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Java Sound MIDI device ("MIDI Devices"): the port chosen in its customizer is opened when the
 * studio starts; a Dest device sends what reaches its MIDI-In to that port, a Source device
 * delivers what arrives there at its MIDI-Out. Here both use the loopback port.
 */
@Timeout(30)
class JavaSoundMidiDeviceTest {

	private static final String LOOPBACK = "Loopback MIDI Port";

	/**
	 * Kept as a field so create can look up the provider's device infos by type.
	 */
	private final JMidiDeviceProvider provider = new JMidiDeviceProvider();
	private final DefaultStudio studio = TestStudio.studio(provider, new MidiKeyboardDeviceProvider(), new CommonMidiDeviceProvider());

	/** The texts the MIDI Monitor's customizer shows once its pending refresh has run. */
	private static String shown(Device monitor) throws Exception {
		// Labels are read on the event thread, after the refreshes already queued there have run.
		StringBuilder sb = new StringBuilder();
		SwingUtilities.invokeAndWait(() -> collect((Container) monitor.getCustomizer(), sb));
		return sb.toString();
	}

	private static void collect(Container c, StringBuilder sb) {
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) sb.append(((JLabel) child).getText()).append('|');
			if (child instanceof Container) collect((Container) child, sb);
		}
	}

	/**
	 * Polls every 20 ms for up to 5 s. It returns the last text even when the wanted text never
	 * appeared, so callers assert on the result.
	 */
	private static String await(Device monitor, String text) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		String shown = shown(monitor);
		while (!shown.contains(text) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shown = shown(monitor);
		}
		return shown;
	}

	/**
	 * Uses the first info of the given type. A null portName leaves the device with no port
	 * chosen.
	 */
	private JMidiDevice create(int type, String portName) throws Exception {
		for (DeviceInfo info : provider.getDeviceInfo()) {
			if (((JMidiDeviceInfo) info).getType() == type) {
				JMidiDevice device = (JMidiDevice) provider.createDevice(info);
				studio.addDevice(device);
				if (portName != null) {
					// the user's choice in the customizer
					JComboBox combo = ((JMidiDevicePanel) device.getCustomizer()).getComboBoxMidiDev();
					SwingUtilities.invokeAndWait(() -> combo.setSelectedItem(portName));
				}
				return device;
			}
		}
		// Reached only when the provider offers no device of that type.
		throw new AssertionError();
	}

	/**
	 * Matches the port name exactly, unlike the contains check used elsewhere.
	 */
	private static MidiDevice loopback() throws Exception {
		for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
			if (LOOPBACK.equals(info.getName())) return MidiSystem.getMidiDevice(info);
		}
		throw new AssertionError("no loopback port");
	}

	@Test
	void destAndSourceMoveMessagesThroughTheChosenPort() throws Exception {
		Device keyboard = add(studio, "MIDI Keyboard");
		JMidiDevice dest = create(JMidiDeviceInfo.TYPE_DEST, LOOPBACK);
		JMidiDevice source = create(JMidiDeviceInfo.TYPE_SOURCE, LOOPBACK);
		Device monitor = add(studio, "MIDI Monitor");
		assertEquals(LOOPBACK, dest.getMidiDeviceName());
		// Port 0 is the keyboard's MIDI-Out, the Dest's MIDI-In, the Source's MIDI-Out and the
		// monitor's MIDI-In.
		studio.connect(keyboard.getPorts()[0], dest.getPorts()[0]);
		studio.connect(source.getPorts()[0], monitor.getPorts()[0]);
		monitor.getCustomizer(); // shown in the studio view before the studio starts

		studio.start();
		try {
			assertEquals(0, dest.getErrorCount());
			assertEquals(0, source.getErrorCount());
			// Starting the studio opened the chosen port.
			assertTrue(loopback().isOpen());
			// Only the press is sent first, so the first monitor row must be the note-on: key 1 is
			// note 38 (D2) at velocity 64.
			TestKeyboard.click(keyboard, 1, MouseEvent.MOUSE_PRESSED);
			String shown = await(monitor, "Note-On Ch:1");
			assertTrue(shown.contains("|1|Note-On Ch:1|#38 (D2) = 64|"), shown);
			// The release arrives as row 2.
			TestKeyboard.click(keyboard, 1, MouseEvent.MOUSE_RELEASED);
			shown = await(monitor, "Note-Off Ch:1");
			assertTrue(shown.contains("|2|Note-Off Ch:1|"), shown);
		} finally {
			studio.stop();
		}
		assertFalse(loopback().isOpen(), "stopping the studio closes the port");
	}

	@Test
	void anUnknownPortIsReportedOnTheDevice() throws Exception {
		JMidiDevice source = create(JMidiDeviceInfo.TYPE_SOURCE, null);
		// A name that matches no port. Start then records exactly one error whose message contains
		// the name.
		source.setMidiDeviceName("No Such Port");
		Device monitor = add(studio, "MIDI Monitor");
		studio.connect(source.getPorts()[0], monitor.getPorts()[0]);
		studio.start();
		try {
			assertEquals(1, source.getErrorCount());
			assertTrue(source.getErrors()[0].getMessage().contains("No Such Port"), source.getErrors()[0].getMessage());
		} finally {
			studio.stop();
		}
	}

	@Test
	void theKeyboardPlaysAfterAStartThatFailedForWantOfAPort() throws Exception {
		Device keyboard = add(studio, "MIDI Keyboard");
		JMidiDevice dest = create(JMidiDeviceInfo.TYPE_DEST, null);
		JMidiDevice source = create(JMidiDeviceInfo.TYPE_SOURCE, LOOPBACK);
		Device monitor = add(studio, "MIDI Monitor");
		studio.connect(keyboard.getPorts()[0], dest.getPorts()[0]);
		studio.connect(source.getPorts()[0], monitor.getPorts()[0]);
		monitor.getCustomizer();
		studio.start(); // no port chosen for the Dest yet: the keyboard cannot start
		// The failed start is followed by a stop, so the next start begins from a stopped studio.
		studio.stop();

		// With a port now chosen for the Dest, the second start lets the keyboard's notes reach
		// the monitor.
		dest.setMidiDeviceName(LOOPBACK);
		studio.start();
		try {
			TestKeyboard.click(keyboard, 1, MouseEvent.MOUSE_PRESSED);
			String shown = await(monitor, "Note-On Ch:1");
			assertTrue(shown.contains("Note-On Ch:1"), shown);
		} finally {
			studio.stop();
		}
	}
}
