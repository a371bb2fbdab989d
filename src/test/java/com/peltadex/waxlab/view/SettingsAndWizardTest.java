/*
 * Tests the lab settings dialog and the wizard by answering each with a LabPanels.answer thread
 * that edits the dialog and presses a button, then reading the device's ports, the lab's clock
 * type and the panel's stop delay. The lab starts with no ports, which the cancel test relies on.
 */
package com.peltadex.waxlab.view;

import static com.peltadex.waxlab.view.LabPanels.answer;
import static com.peltadex.waxlab.view.LabPanels.edt;
import static com.peltadex.waxlab.view.LabPanels.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The lab settings dialog and the wizard, answered as a user does. */
@Timeout(60)
class SettingsAndWizardTest {

	@TempDir
	Path dir;

	LabPanels lp;

	@BeforeEach
	void lab() throws Exception {
		lp = new LabPanels(dir.toFile());
	}

	/**
	 * Builds a stereo port with the given name; its direction is left as created and is checked to
	 * be output.
	 */
	static WaxLabPortInfo output(String name) {
		WaxLabPortInfo port = new WaxLabPortInfo();
		port.setName(name);
		port.setType(AudioOutputPortType.STEREO);
		return port;
	}

	@Test
	void settingsOkAppliesPortsClockAndDelay() throws Exception {
		// Sets one output port, picks the system clock and enters a 250 ms stop delay before OK.
		Thread answering = answer("OK", d -> {
			WaxLabSettingsPanel settings = find(d, WaxLabSettingsPanel.class, null);
			settings.setOutputPorts(new WaxLabPortInfo[] { output("Main-Out") });
			find(d, JRadioButton.class, "System Clock").doClick();
			settings.getTextFieldStopDelay().setText("250");
		});
		edt(() -> lp.panel.showSettingsDialog());
		answering.join();

		WaxLabPortInfo[] ports = lp.device.getWaxLabPorts();
		assertEquals(1, ports.length);
		assertEquals("Main-Out", ports[0].getName());
		assertEquals(false, ports[0].isInput());
		assertEquals(WaxLab.CLOCK_TYPE_SYSTEM, lp.lab.getClockType());
		assertEquals(250, lp.panel.getStopDelayMillis());
	}

	@Test
	void settingsCancelKeepsEverything() throws Exception {
		// The same port change, but Cancel must discard it.
		Thread answering = answer("Cancel", d -> find(d, WaxLabSettingsPanel.class, null)
				.setOutputPorts(new WaxLabPortInfo[] { output("Main-Out") }));
		edt(() -> lp.panel.showSettingsDialog());
		answering.join();
		assertEquals(0, lp.device.getWaxLabPorts().length);
	}

	@Test
	void wizardCreatesTheDecksLinesAndPorts() throws Exception {
		// no per-line dialogs afterwards
		Thread answering = answer("OK", d -> find(d, JCheckBox.class, "Open configuration dialog(s)...").setSelected(false));
		// The unticked box keeps the wizard from opening follow-up configuration dialogs that no
		// thread would answer.
		edt(() -> lp.panel.showWizardDialog());
		answering.join();

		// two decks: Audio, Scratch | Scratch, Audio
		Line[] lines = lp.lab.getLines();
		// Four lines, audio and timecode mirrored for two decks.
		assertEquals(4, lines.length);
		assertTrue(lines[0] instanceof AudioLine && lines[1] instanceof TimecodeLine);
		assertTrue(lines[2] instanceof TimecodeLine && lines[3] instanceof AudioLine);
		assertEquals("Audio 1", lines[0].getName());
		// stereo in and out for each audio line, left/right in and stereo out for each deck
		assertEquals(16, lp.device.getWaxLabPorts().length);
		// The wizard also turns on recording for the first audio line.
		assertTrue(((AudioLine) lines[0]).getAudioLineConfig().isRecordingEnabled());
	}
}
