/*
 * Tests the panel's line management on a lab holding three lines in order: a (audio), b
 * (timecode), c (editor). Each action runs on the event thread, and the checks compare the lab's
 * line order from lines() with the panel's selection and focus. Tests that open a dialog start
 * LabPanels.answer before the call, since the modal dialog blocks the event thread until the named
 * button is pressed.
 */
package com.peltadex.waxlab.view;

import static com.peltadex.waxlab.view.LabPanels.edt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.TimecodeLine;

import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Move up/down, remove, select all/none, maximize and layout of the lab's lines. */
@Timeout(60)
class LineManagementTest {

	@TempDir
	Path dir;

	LabPanels lp;
	Line a, b, c;

	@BeforeEach
	void lab() throws Exception {
		lp = new LabPanels(dir.toFile());
		a = lp.lab.createAudioLine();
		b = lp.lab.createTimecodeLine(true);
		c = lp.lab.createEditorLine();
		lp.lab.addLine(a);
		lp.lab.addLine(b);
		lp.lab.addLine(c);
		// Refreshes the panel so it shows the three new lines before any index is used.
		edt(() -> lp.panel.refresh());
	}

	Line[] lines() {
		return lp.lab.getLines();
	}

	@Test
	void selectedLinesMoveUpAndDownWithinTheList() throws Exception {
		edt(() -> {
			lp.panel.linePanel.setSelectedLineIndices(new int[] { 1 });
			lp.panel.linePanel.setFocusLineIndex(1);
			// Moves b from index 1 up by one.
			lp.panel.moveSelectedLines(-1);
		});
		assertArrayEquals(new Line[] { b, a, c }, lines());
		// The selection follows the moved line to index 0.
		assertArrayEquals(new int[] { 0 }, lp.panel.linePanel.getSelectedLineIndices());
		assertSame(b, lp.panel.getSelectedStudioLines()[0]);

		// moved down past the end, the line stops at the last place
		edt(() -> lp.panel.moveSelectedLines(5));
		// From {b, a, c}, a move of 5 from index 0 is clamped to index 2, giving {a, c, b} with
		// the focus on the last place.
		assertArrayEquals(new Line[] { a, c, b }, lines());
		assertEquals(2, lp.panel.linePanel.getFocusLineIndex());
	}

	@Test
	void removeTakesOnlyTheSelectedLines() throws Exception {
		edt(() -> {
			lp.panel.linePanel.setSelectedLineIndices(new int[] { 0, 2 });
			// Removing indices 0 and 2 leaves only b and an empty selection.
			lp.panel.removeSelectedLines();
		});
		assertArrayEquals(new Line[] { b }, lines());
		assertEquals(0, lp.panel.getSelectedStudioLines().length);
	}

	@Test
	void selectAllCoversTheWholeTimeAndNoneClearsIt() throws Exception {
		// The only line with content is this one-second audio line, so select all spans [0, 1 s).
		lp.audioLine(LabPanels.wav(dir.resolve("take.wav").toFile()));
		edt(() -> lp.panel.selectAll());
		assertEquals(0L, lp.panel.linePanel.getSelectionAnchorPos());
		assertEquals(LabPanels.SECOND, lp.panel.linePanel.getSelectionLeadPos());
		assertTrue(lp.panel.isLinePanelAreaSelected());
		edt(() -> lp.panel.deselectAll());
		// Deselecting sets the lead to -1.
		assertEquals(-1L, lp.panel.linePanel.getSelectionLeadPos());
		assertFalse(lp.panel.isLinePanelAreaSelected());
	}

	@Test
	void maximizeOneLineAndBack() throws Exception {
		edt(() -> lp.panel.setMaximizedLine(b));
		assertSame(b, lp.panel.getMaximizedLine());
		edt(() -> lp.panel.setMaximizedLine(null));
		assertNull(lp.panel.getMaximizedLine());
	}

	@Test
	void layoutIsKeptAsLabProperty() throws Exception {
		edt(() -> lp.panel.setOrientation(2));
		assertEquals(2, lp.panel.getOrientation());
		// The orientation is stored in the lab as its string form, "2" for 2.
		assertEquals("2", lp.lab.getProperty(AbstractWaxLabPanel.PROPERTY_LINE_ORIENTATION));
		edt(() -> lp.panel.setOrientation(0));
		assertEquals("0", lp.lab.getProperty(AbstractWaxLabPanel.PROPERTY_LINE_ORIENTATION));
	}

	@Test
	void eachKindOfLineIsAddedThroughItsDialog() throws Exception {
		LabPanels.Job[] adds = { lp.panel::addAudioLine, lp.panel::addMidiLine, lp.panel::addTimecodeLine, lp.panel::addEditorLine };
		for (LabPanels.Job add : adds) {
			// The answer thread must be running before edt(add), which blocks in the modal dialog
			// until Apply is clicked.
			Thread answering = LabPanels.answer("Apply", null);
			edt(add);
			answering.join();
		}
		Line[] lines = lines();
		// Three lines from setup plus four added gives seven, in the order of the adds.
		assertEquals(7, lines.length);
		assertTrue(lines[3] instanceof AudioLine && lines[4] instanceof MidiLine);
		assertTrue(lines[5] instanceof TimecodeLine && lines[6] instanceof EditorLine);
		assertEquals("Audio 1", lines[3].getName());
		// an editor line starts with one empty page
		assertEquals(1, ((EditorLine) lines[6]).getEditorChunks().length);

		// a cancelled dialog adds nothing
		Thread answering = LabPanels.answer("Cancel", null);
		// Cancel must leave the count at seven.
		edt(() -> lp.panel.addAudioLine());
		answering.join();
		assertEquals(7, lines().length);
	}

	@Test
	void configureRenamesTheFocusedLine() throws Exception {
		edt(() -> lp.panel.linePanel.setFocusLineIndex(1));
		// Sets the first JTextField found in the dialog in depth-first order, which this test
		// takes to be the name field.
		Thread answering = LabPanels.answer("Apply", d -> LabPanels.find(d, JTextField.class, null).setText("Deck B"));
		edt(() -> lp.panel.showLineConfigDialog());
		answering.join();
		// b is at index 1, the focused line.
		assertEquals("Deck B", b.getName());
	}
}
