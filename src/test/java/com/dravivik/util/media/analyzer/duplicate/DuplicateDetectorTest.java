/*
 * Checks the duplicate detector's distance between analyzed entries and the panel that edits its
 * options. A near-identical copy must fall under the threshold, and entries too far apart in
 * duration or loudness must come out at 1.0. The panel writes straight into the options it was
 * given, so a detector built afterwards uses the edited values.
 */
package com.dravivik.util.media.analyzer.duplicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;

import java.io.File;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * "Detect Duplicates...": the options edited in the detector panel and the distance of two
 * analyzed entries, a duplicate being a distance under the threshold.
 */
class DuplicateDetectorTest {

	private static DefaultMediaEntry entry(String path, double duration, double bpm, double rms, double peak, long zeros) {
		DefaultMediaEntry entry = new DefaultMediaEntry();
		entry.setResource(new FileResource(new File(path)));
		entry.setDuration(duration);
		DefaultAudioEntry audio = new DefaultAudioEntry();
		audio.setBpmStored(bpm);
		audio.setRms(rms);
		audio.setPeakRms(peak);
		audio.setZeroCrossings(zeros);
		entry.setAudioEntry(audio);
		return entry;
	}

	@Test
	void duplicatesFoundWithinTolerances() {
		DuplicateDetectorOptions options = new DuplicateDetectorOptions();
		DuplicateDetector detector = new DuplicateDetectorImpl(options);
		DefaultMediaEntry a = entry("/music/a.wav", 180.0, 128.0, 0.200, 0.300, 10000);
		// The copy differs slightly in every compared value: 0.5 s, 0.001 RMS and 50 zero
		// crossings.
		DefaultMediaEntry copy = entry("/music/copy of a.wav", 180.5, 128.0, 0.201, 0.301, 10050);
		// The entries below differ from a in one value each: 3 s longer, or 0.1 louder in RMS and
		// peak RMS.
		DefaultMediaEntry longer = entry("/music/b.wav", 183.0, 128.0, 0.200, 0.300, 10000);
		DefaultMediaEntry louder = entry("/music/c.wav", 180.0, 128.0, 0.300, 0.400, 10000);

		assertTrue(detector.compareMediaEntry(a, copy) < options.getThreshold());
		assertEquals(1.0, detector.compareMediaEntry(a, longer));
		assertEquals(1.0, detector.compareMediaEntry(a, louder));
		// The same resource path gives 0.0 even though every audio value differs.
		assertEquals(0.0, detector.compareMediaEntry(a, entry("/music/a.wav", 1, 1, 1, 1, 1)));
	}

	@Test
	void panelOptionsDecideWhatIsCompared() {
		DuplicateDetectorOptions options = new DuplicateDetectorOptions();
		DuplicateDetectorPanel panel = new DuplicateDetectorPanel();
		panel.setOptions(options);
		// Both entries lack a BPM (NaN) and are 1.5 s apart in duration.
		DefaultMediaEntry a = entry("/music/a.wav", 180.0, Double.NaN, 0.2, 0.3, 10000);
		DefaultMediaEntry b = entry("/music/b.wav", 181.5, Double.NaN, 0.2, 0.3, 10000);

		// without a BPM the default options find nothing
		assertEquals(1.0, new DuplicateDetectorImpl(options).compareMediaEntry(a, b));

		// The click turns BPM comparison off and disables the BPM field.
		panel.getChckbxCompareBpm().doClick();
		assertFalse(options.isBpmEnabled());
		assertFalse(panel.getTextFieldControlPanelBPM().isEnabled());
		((JTextField) panel.getTextFieldControlPanelDuration().getComponent(0)).setText("1");
		// Text typed into the duration field reaches the options at once, with no separate apply
		// step.
		assertEquals(1.0, options.getDurationTolerance());
		// A 1.5 s gap exceeds the 1 s tolerance, so there is no match.
		assertEquals(1.0, new DuplicateDetectorImpl(options).compareMediaEntry(a, b));

		((JTextField) panel.getTextFieldControlPanelDuration().getComponent(0)).setText("3");
		double distance = new DuplicateDetectorImpl(options).compareMediaEntry(a, b);
		// With a 3 s tolerance the 1.5 s gap is half the tolerance, and the test expects that 0.5
		// divided by 5, which is 0.1.
		assertEquals(0.5 / 5, distance, 1e-9);
		// The radio button switches the check from selected entries to all entries.
		panel.getRdbtnCheckAllEntries().doClick();
		assertFalse(options.isCheckSelectedOnly());
	}
}
