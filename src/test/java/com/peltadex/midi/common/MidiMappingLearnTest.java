/*
 * Drives MidiMappingManagerPanel on the Swing event thread. The test adds a mapping, picks its
 * action from the details panel, and clicks Learn. While the learn dialog is open, a control
 * change is sent through the loopback MIDI port and then confirmed with OK. The result is checked
 * against the panel's mappings, and the port must be open while the dialog is showing and closed
 * after it. Every wait polls every 20 ms for up to 5 s instead of sleeping a fixed time.
 */
package com.peltadex.midi.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.midi.impl.DefaultMidiFormatter;
import com.peltadex.midi.AbstractMidiAction;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The mapping dialog: a new mapping gets its action from the details panel, and the learn dialog
 * fills in channel, command and index from a message that arrives at a MIDI input.
 */
@Timeout(30)
class MidiMappingLearnTest {

	/**
	 * Depth-first search that returns the first component of the type. A non-null text is compared
	 * with the JButton text, so text only works with type JButton.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Returns the first showing JDialog, so this relies on no other dialog being open.
	 */
	private static JDialog learnDialog() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (System.currentTimeMillis() < end) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the learn dialog did not open");
	}

	@Test
	void aNewMappingLearnsTheArrivingControllerAndKeepsItsAction() throws Exception {
		MidiAction play = new AbstractMidiAction("Play") {
			public void invoke(long time, int status, int data1, int data2) {
			}
		};
		MidiMappingManagerPanel panel = new MidiMappingManagerPanel();
		// Swing components are created and changed on the event thread. invokeAndWait makes the
		// test wait until that is done.
		SwingUtilities.invokeAndWait(() -> {
			panel.setAvailableActions(new MidiAction[] { play });
			panel.setMidiFormatter(DefaultMidiFormatter.getSharedInstance());
			panel.actionAdd();
			// the first combo of the details panel is the action
			find(panel.getMidiActionMappingPanel(), JComboBox.class, null).setSelectedIndex(0);
		});
		// A new mapping has -1 for channel, command and index until it is learned; only its
		// action, Play, is set.
		assertArrayEquals(new MidiMapping[] { new MidiMapping(-1, -1, -1, "Play") }, panel.getMappings());

		MidiDevice port = null;
		for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
			// The last device whose name contains "Loopback" is used as the cable into the MIDI
			// inputs.
			if (info.getName().contains("Loopback")) port = MidiSystem.getMidiDevice(info);
		}
		assertNotNull(port);
		// invokeLater lets the test thread carry on while the click opens the dialog.
		// invokeAndWait would wait until doClick returned.
		SwingUtilities.invokeLater(() -> panel.getButtonLearn().doClick());
		JDialog dialog = learnDialog();
		// The port is opened by the dialog asynchronously, so the test polls for it.
		long end = System.currentTimeMillis() + 5000;
		while (!port.isOpen() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertTrue(port.isOpen(), "the learn dialog listens to all inputs");

		Receiver cable = port.getReceiver();
		// Control change 21 with value 99 on channel 2. The timestamp -1 means no time stamp.
		cable.send(new ShortMessage(ShortMessage.CONTROL_CHANGE, 2, 21, 99), -1);
		cable.close();
		JButton ok = find(dialog, JButton.class, "OK");
		end = System.currentTimeMillis() + 5000;
		// OK is only enabled once a message has been learned.
		while (!ok.isEnabled() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		SwingUtilities.invokeAndWait(ok::doClick);
		// An empty task queued after the click runs only after the events the click queued, so the
		// mappings are final when they are read.
		SwingUtilities.invokeAndWait(() -> { });

		// The learned channel 2, command 0xB0 and index 21 replace the -1 values, and the action
		// Play is kept.
		assertArrayEquals(new MidiMapping[] { new MidiMapping(2, ShortMessage.CONTROL_CHANGE, 21, "Play") }, panel.getMappings());
		end = System.currentTimeMillis() + 5000;
		while (port.isOpen() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertFalse(port.isOpen(), "the input is closed with the dialog");
	}
}
