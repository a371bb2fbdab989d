/*
 * Tests the area edits of one audio line holding the generated one-second WAV, whose left sample
 * grows with the frame, so each time point has its own value and leftAt can show where content
 * moved. Each test selects an area with lp.select, runs the panel's action on the event thread,
 * then checks the line's length through end and the values at chosen times.
 */
package com.peltadex.waxlab.view;

import static com.peltadex.waxlab.view.LabPanels.SECOND;
import static com.peltadex.waxlab.view.LabPanels.chunks;
import static com.peltadex.waxlab.view.LabPanels.edt;
import static com.peltadex.waxlab.view.LabPanels.leftAt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peltadex.model.LineChunk;
import com.peltadex.waxlab.AudioLine;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Copy, cut, paste, paste-replace, delete, reverse and inverse of a selected line area. */
@Timeout(60)
class LineAreaEditingTest {

	@TempDir
	Path dir;

	LabPanels lp;
	AudioLine line;

	@BeforeEach
	void lab() throws Exception {
		lp = new LabPanels(dir.toFile());
		line = lp.audioLine(LabPanels.wav(new File(dir.toFile(), "take.wav")));
	}

	/**
	 * The line's length is the latest chunk end; a line with no chunks gives 0.
	 */
	static long end(AudioLine line) {
		long end = 0;
		for (LineChunk c : chunks(line)) {
			end = Math.max(end, c.getChunkEnd());
		}
		return end;
	}

	@Test
	void copyThenPasteInsertsTheAreaAtTheCursor() throws Exception {
		double atHalf = leftAt(line, SECOND / 2);
		// Copies [0.5 s, 0.75 s), a quarter second.
		lp.select(SECOND / 2, SECOND * 3 / 4, 0);
		edt(() -> lp.panel.invokeCopyAction());
		lp.select(0, 0, 0);
		edt(() -> lp.panel.invokePasteAction());

		// Pasting a quarter second at 0 stretches the line from 1 s to 1.25 s; the old start now
		// sits at 0.25 s, where the value is the first frame's 0.
		assertEquals(SECOND * 5 / 4, end(line));
		assertEquals(atHalf, leftAt(line, 0), 1e-9);
		assertEquals(0.0, leftAt(line, SECOND / 4), 1e-9);

		// Undo through the shared undo manager returns the line to its one-second form.
		edt(() -> lp.undo.undo());
		assertEquals(SECOND, end(line));
		assertEquals(0.0, leftAt(line, 0), 1e-9);
	}

	@Test
	void cutRemovesTheAreaAndClosesTheGap() throws Exception {
		double atHalf = leftAt(line, SECOND / 2);
		// Cutting [0.25 s, 0.5 s) shortens the line to 0.75 s and pulls what was at 0.5 s back to
		// 0.25 s.
		lp.select(SECOND / 4, SECOND / 2, 0);
		edt(() -> lp.panel.invokeCutAction());
		assertEquals(SECOND * 3 / 4, end(line));
		assertEquals(atHalf, leftAt(line, SECOND / 4), 1e-9);

		lp.select(0, 0, 0);
		edt(() -> lp.panel.invokePasteAction());
		assertEquals(SECOND, end(line));
	}

	@Test
	void pasteReplaceOverwritesWithoutMovingTheRest() throws Exception {
		double atHalf = leftAt(line, SECOND / 2);
		double atThreeQuarters = leftAt(line, SECOND * 3 / 4);
		lp.select(SECOND / 2, SECOND * 3 / 4, 0);
		edt(() -> lp.panel.invokeCopyAction());
		lp.select(0, 0, 0);
		// Replaces [0, 0.25 s) with the copied quarter, so the length and everything from 0.25 s
		// on stay put.
		edt(() -> lp.panel.invokePasteReplaceAction());

		assertEquals(SECOND, end(line));
		assertEquals(atHalf, leftAt(line, 0), 1e-9);
		assertEquals(atThreeQuarters, leftAt(line, SECOND * 3 / 4), 1e-9);
	}

	@Test
	void insertFilePutsTheFileAtTheCursorAndMovesTheRest() throws Exception {
		double atHalf = leftAt(line, SECOND / 2);
		lp.select(SECOND / 2, SECOND / 2, 0);
		// the file the Insert File dialog hands back
		File other = LabPanels.wav(new File(dir.toFile(), "other.wav"));
		edt(() -> MultiLineUtil.performInsertFileAction(lp.panel.linePanel, lp.panel.linePanel.getFocusLineWrapper(),
				lp.panel.linePanel.getCursorPosition(), false, other));

		// A one-second file inserted at 0.5 s gives 2 s; the inserted file's first sample, 0, is
		// at 0.5 s and the old 0.5 s is now at 1.5 s.
		assertEquals(2 * SECOND, end(line));
		assertEquals(0.0, leftAt(line, SECOND / 2), 1e-9);
		assertEquals(atHalf, leftAt(line, SECOND * 3 / 2), 1e-9);
	}

	@Test
	void reverseTurnsTheAreaBackToFront() throws Exception {
		double first = leftAt(line, SECOND / 4);
		// One millisecond before the area's end: the last point checked inside [0.25 s, 0.5 s).
		double last = leftAt(line, SECOND / 2 - 1_000_000L);
		double outside = leftAt(line, SECOND * 3 / 4);
		lp.select(SECOND / 4, SECOND / 2, 0);
		edt(() -> lp.panel.invokeReverseAction());

		assertEquals(SECOND, end(line));
		// Reverse swaps the values at the two ends of the area, checked with a looser tolerance
		// than the exact checks outside it.
		assertEquals(last, leftAt(line, SECOND / 4), 1e-3);
		assertEquals(first, leftAt(line, SECOND / 2 - 1_000_000L), 1e-3);
		assertEquals(outside, leftAt(line, SECOND * 3 / 4), 1e-9);

		// Undo restores the exact first value.
		edt(() -> lp.undo.undo());
		assertEquals(first, leftAt(line, SECOND / 4), 1e-9);
	}

	@Test
	void inverseFlipsTheSignOfTheArea() throws Exception {
		double inside = leftAt(line, SECOND / 3);
		double outside = leftAt(line, SECOND * 3 / 4);
		lp.select(SECOND / 4, SECOND / 2, 0);
		edt(() -> lp.panel.invokeInverseAction());

		// Inside the area the value is negated; outside it is untouched.
		assertEquals(-inside, leftAt(line, SECOND / 3), 1e-3);
		assertEquals(outside, leftAt(line, SECOND * 3 / 4), 1e-9);
	}
}
