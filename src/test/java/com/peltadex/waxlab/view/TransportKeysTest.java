/*
 * Tests starting, pausing and stopping the lab from its panel, with the lab's device placed in a
 * studio built from the test audio fixture. Actions run on the event thread and isActive is
 * checked right after each returns. After each test the lab is stopped before the studio, so
 * nothing keeps playing into the next test.
 */
package com.peltadex.waxlab.view;

import static com.peltadex.waxlab.view.LabPanels.SECOND;
import static com.peltadex.waxlab.view.LabPanels.edt;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.timer.DefaultTimerQueue;
import com.peltadex.audio.TestAudioDevices;
import com.peltadex.studio.impl.DefaultStudio;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Start, pause and stop of the lab from its panel: the tools' actions, the SPACE and PAUSE keys and the on-air window. */
@Timeout(60)
class TransportKeysTest {

	@TempDir
	Path dir;

	LabPanels lp;
	DefaultStudio studio;

	@BeforeEach
	void lab() throws Exception {
		lp = new LabPanels(dir.toFile());
		DefaultStudio fixture = TestAudioDevices.studio();
		// A new studio shares the fixture's registries, clock and thread manager but gets its own
		// timer queue.
		studio = new DefaultStudio(fixture.getDeviceRegistry(), fixture.getPresetRegistry(), null, fixture.getClock(),
				new DefaultTimerQueue(null, "timers", Thread.NORM_PRIORITY), fixture.getThreadManager(), null);
		studio.addDevice(lp.device);
		// One second of audio for the transport to play.
		lp.audioLine(LabPanels.wav(dir.resolve("take.wav").toFile()));
	}

	@AfterEach
	void stop() throws Exception {
		lp.lab.stop();
		studio.stop();
	}

	/** Types the key as the panel's key bindings receive it. */
	void key(JComponent c, int condition, KeyStroke stroke) throws Exception {
		// Looks up the action name bound to the stroke in the input map for the condition and runs
		// that action directly, so no focus or real key event is needed; an unbound stroke fails
		// the test.
		edt(() -> {
			Object name = c.getInputMap(condition).get(stroke);
			c.getActionMap().get(name).actionPerformed(
					new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "", System.currentTimeMillis(), 0));
		});
	}

	@Test
	void startPauseAndStopActions() throws Exception {
		edt(() -> lp.panel.actionStart());
		assertTrue(lp.lab.isActive());
		// Lets the play time advance for 300 ms before pausing.
		Thread.sleep(300);
		edt(() -> lp.panel.actionPause());
		assertFalse(lp.lab.isActive());
		// pause leaves the cursor where the play time got to
		long cursor = lp.panel.linePanel.getCursorPosition();
		// After 300 ms of play the cursor should be past 0.1 s, showing that pause kept the play
		// position.
		assertTrue(cursor > SECOND / 10, "cursor at " + cursor);

		edt(() -> lp.panel.actionStart());
		assertTrue(lp.lab.isActive());
		edt(() -> lp.panel.actionStop());
		assertFalse(lp.lab.isActive());
	}

	@Test
	void spaceAndPauseKeysToggleTheTransport() throws Exception {
		KeyStroke space = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
		KeyStroke pause = KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, 0);
		KeyStroke shiftPause = KeyStroke.getKeyStroke(KeyEvent.VK_PAUSE, KeyEvent.SHIFT_DOWN_MASK);

		// SPACE sits in the line panel's ancestor-of-focus map and toggles: first start, then
		// stop.
		key(lp.panel.linePanel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, space);
		assertTrue(lp.lab.isActive());
		key(lp.panel.linePanel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, space);
		assertFalse(lp.lab.isActive());

		// PAUSE sits in the panel's focused-window map; plain PAUSE starts and SHIFT+PAUSE stops.
		key(lp.panel, JComponent.WHEN_IN_FOCUSED_WINDOW, pause);
		assertTrue(lp.lab.isActive());
		key(lp.panel, JComponent.WHEN_IN_FOCUSED_WINDOW, shiftPause);
		assertFalse(lp.lab.isActive());
	}

	@Test
	void onAirWindowShowsWhileTheLabIsActive() throws Exception {
		// Set before starting, so the window comes with the start.
		lp.panel.setShowOnAirWindow(true);
		edt(() -> lp.panel.actionStart());
		assertTrue(onAirShowing(), "on air while active");
		edt(() -> lp.panel.actionStop());
		assertFalse(onAirShowing(), "gone when stopped");
	}

	/**
	 * Scans every window on the event thread for a showing one that contains a WaxLabOnAirPanel.
	 */
	static boolean onAirShowing() throws Exception {
		boolean[] showing = new boolean[1];
		edt(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && LabPanels.find(w, WaxLabOnAirPanel.class, null) != null) {
					showing[0] = true;
				}
			}
		});
		return showing[0];
	}
}
