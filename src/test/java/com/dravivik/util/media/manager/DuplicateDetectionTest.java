/*
 * Builds a folder of three stereo tones, two of them byte-identical, loads it as a directory
 * crate, analyzes every entry and then runs duplicate detection with the BPM comparison turned
 * off. The test waits until all three rows carry an analysis result before starting detection. It
 * then answers two dialogs in a fixed order, the options and then the result, and checks both the
 * reported count and which rows end up selected.
 */
package com.dravivik.util.media.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravivik.util.media.PluginFixture;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * "Analyze Files..." then "Detect Duplicates..." on the loaded entries: the copy of a file and the
 * file are reported and selected, a different file is not.
 */
@Timeout(90)
class DuplicateDetectionTest {

	@TempDir
	Path tmp;

	@Test
	void analyzedCopiesAreFoundAndSelected() throws Exception {
		Path dir = Files.createDirectories(tmp.resolve("set"));
		Path a = MediaManagerFixture.wav(dir, "a.wav", 2, 22050, 2.0, 0.5).toPath();
		// b.wav is a byte copy of a.wav, so their analyzed values match; c.wav differs in length
		// (3 s against 2 s) and amplitude (0.2 against 0.5).
		Files.copy(a, dir.resolve("b.wav"), StandardCopyOption.REPLACE_EXISTING);
		MediaManagerFixture.wav(dir, "c.wav", 2, 22050, 3.0, 0.2);

		MediaManagerFixture mm = new MediaManagerFixture();
		try {
			mm.addDirectoryCrate(dir.toFile(), 3);
			MediaManagerFixture.edt(() -> {
				mm.table.getJTable().selectAll();
				mm.table.getMediaTableToolContext().analyzeSelectedEntries();
				return null;
			});
			// Analysis finishes after the call returns, so the test polls until all three rows
			// have an RMS above zero; waitFor tries 200 times at 100 ms before failing.
			MediaManagerFixture.waitFor(() -> mm.countRows(me -> me.getAudioEntry() != null && me.getAudioEntry().getRms() > 0) == 3);

			// Queued rather than run through edt, so the test thread stays free to find and answer
			// the dialog the detection opens.
			SwingUtilities.invokeLater(() -> mm.table.getMediaTableToolContext().detectDuplicateEntries());
			JDialog options = MediaManagerFixture.waitDialog();
			MediaManagerFixture.edt(() -> {
				// the tones have no tempo to compare
				for (JCheckBox box : PluginFixture.find(options, JCheckBox.class)) {
					if (box.getText().contains("BPM") && box.isSelected()) {
						box.doClick();
					}
				}
				return null;
			});
			// The first OK closes the options dialog; the second answers the result pane, whose
			// message counts both files of the one duplicate pair.
			MediaManagerFixture.answerOk();
			JOptionPane result = MediaManagerFixture.answerOk();
			assertEquals("Number of duplicates detected: 2", result.getMessage());

			List<String> selected = MediaManagerFixture.edt(() -> {
				List<String> l = new ArrayList<String>();
				for (int row : mm.table.getJTable().getSelectedRows()) {
					l.add(mm.table.getMediaTableModel().getEntryAt(row).getMediaEntry().getTitle());
				}
				// Sorting makes the check independent of the order in which rows are selected.
				Collections.sort(l);
				return l;
			});
			assertEquals(List.of("a.wav", "b.wav"), selected);
		} finally {
			mm.close();
		}
	}
}
