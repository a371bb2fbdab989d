/*
 * Drives the logger view end to end through its Swing component and a Java Sound loopback device.
 * The component is built on the event thread, and `collect` and `list` find the device list and
 * the event list by the panel class that encloses each one. The test selects the device whose name
 * contains "Loopback" and sends three short messages through that same device's receiver. It then
 * polls until two rows appear and compares the text each row renders. Selecting the device must
 * open the port, and clearing the selection or disposing the view must close it.
 */
package com.dravivik.util.midi.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The "MIDI Logger" view: the input chosen in its device list is opened, and each message that
 * arrives there is listed as formatted text (timing clock filtered out as spam).
 */
@Timeout(30)
class MidiLoggerViewTest {

	/**
	 * Walks the tree depth-first, checking each component before its children, so matches land in
	 * `found` in pre-order and index 0 is the one nearest the root.
	 */
	private static void collect(Component c, Class<?> type, List<Component> found) {
		if (type.isInstance(c)) {
			found.add(c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, type, found);
			}
		}
	}

	/**
	 * The panel holds two lists, so each one is told apart by its enclosing owner class; the first
	 * list with such an ancestor wins, and an AssertionError is thrown if there is none.
	 */
	private static JList list(Component root, Class<?> owner) {
		List<Component> lists = new ArrayList<Component>();
		collect(root, JList.class, lists);
		for (Component l : lists) {
			if (SwingUtilities.getAncestorOfClass(owner, l) != null) {
				return (JList) l;
			}
		}
		throw new AssertionError("no list in " + owner.getSimpleName());
	}

	/**
	 * Renders the row as a cell that is neither selected nor focused, then takes the first JLabel
	 * inside the returned component, which may be that component itself since `collect` checks the
	 * root too.
	 */
	private static String rowText(JList events, int row) {
		Component cell = events.getCellRenderer().getListCellRendererComponent(events,
				events.getModel().getElementAt(row), row, false, false);
		List<Component> labels = new ArrayList<Component>();
		collect(cell, JLabel.class, labels);
		return ((JLabel) labels.get(0)).getText();
	}

	@Test
	void listsTheMessagesArrivingAtTheChosenInputAsText() throws Exception {
		MidiLogView view = new MidiLogView();
		// Lambdas may capture only effectively final locals, so the component built on the event
		// thread is passed out through a one-element array.
		Component[] panel = new Component[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = view.createComponent());
		JList devices = list(panel[0], MidiDeviceChooser.class);
		JList events = list(panel[0], MidiEventListPanel.class);

		// Stays -1 when no device name contains "Loopback", which the assertion below reports
		// along with every offered name.
		int[] loopback = { -1 };
		List<String> names = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < devices.getModel().getSize(); i++) {
				String name = ((MidiDevice.Info) devices.getModel().getElementAt(i)).getName();
				names.add(name);
				if (name.contains("Loopback")) loopback[0] = i;
			}
		});
		assertTrue(loopback[0] >= 0, "the loopback input is offered: " + names);
		assertFalse(names.contains("Gervill"), "outputs without transmitters are not offered");

		// The device is looked up again through MidiSystem so that isOpen can be checked on it
		// directly; if several names match, the last one is kept.
		MidiDevice port = null;
		for (MidiDevice.Info info : MidiSystem.getMidiDeviceInfo()) {
			if (info.getName().contains("Loopback")) port = MidiSystem.getMidiDevice(info);
		}
		assertNotNull(port);
		try {
			// invokeAndWait returns only after the selection has been handled on the event thread,
			// so isOpen can be checked straight away.
			SwingUtilities.invokeAndWait(() -> devices.setSelectedIndex(loopback[0]));
			assertTrue(port.isOpen(), "choosing the input opens it");

			Receiver cable = port.getReceiver();
			// The timing clock is expected to be filtered out, so three messages go in and two
			// rows are expected; a timestamp of -1 sends the message without one.
			cable.send(new ShortMessage(ShortMessage.TIMING_CLOCK), -1);
			// Channel numbers are zero-based here and shown one-based: channel 0 becomes "Ch:1",
			// and channel 1 on the next line becomes "Ch:2".
			cable.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), -1);
			cable.send(new ShortMessage(ShortMessage.CONTROL_CHANGE, 1, 7, 64), -1);
			cable.close();

			// Polls for up to 5 s; each empty invokeAndWait waits until the event thread has
			// handled everything queued before it.
			long end = System.currentTimeMillis() + 5000;
			while (events.getModel().getSize() < 2 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				SwingUtilities.invokeAndWait(() -> { });
			}
			// Sized after polling, so if too few rows arrived, the count assertion below fails and
			// shows whatever rows were rendered.
			String[] rows = new String[events.getModel().getSize()];
			SwingUtilities.invokeAndWait(() -> {
				for (int i = 0; i < rows.length; i++) rows[i] = rowText(events, i);
			});
			assertEquals(2, rows.length, String.join(" | ", rows));
			assertEquals("Note-On Ch:1 #60 (C4) vel=100", rows[0]);
			assertEquals("Control-Change Ch:2 #7 (Channel Volume) = 64", rows[1]);

			SwingUtilities.invokeAndWait(() -> devices.clearSelection());
			assertFalse(port.isOpen(), "deselecting closes the input");
		} finally {
			// Dispose runs even when an assertion fails, so the port is not left open; the final
			// check confirms that dispose closes it too.
			SwingUtilities.invokeAndWait(view::dispose);
		}
		assertFalse(port.isOpen());
	}
}
