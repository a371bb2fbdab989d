/*
 * Checks the .wlx round trip: one editor line with two items is written by DefaultWaxEditorFile,
 * recognised by isWaxEditorFile and read back with its line settings, item flags, timecode points
 * and both fader move kinds intact, including a scaled item that still refers to the first item's
 * model. A second test reads a file, gives the model that file as its resource, changes it and
 * flushes, then reads the file again to find the change. A third writes headers of other content
 * and expects the reader to refuse them with StreamCorruptedException.
 */
package com.peltadex.editor.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StreamCorruptedException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A scratch editor line (models of items, each with timecode points, fader moves and clicks) is
 * saved to a .wlx file and read back as it was.
 */
class WaxEditorFileTest {

	/**
	 * JUnit makes a fresh temporary directory for each test, so files written in one test never
	 * meet another.
	 */
	@TempDir
	Path dir;

	@Test
	void editorModelsAreWrittenAndReadBack() throws Exception {
		// Two timecode points (offset, value) and two fader moves keyed by their offsets; the
		// click's arguments match the getters checked below: length 200, attack 20, release 30,
		// peak 1, target 0.
		DefaultScratchEditorModel sem = new DefaultScratchEditorModel();
		sem.putTimecodePoint(250.0, 120.0);
		sem.putTimecodePoint(500.0, 0.0);
		sem.putFaderMove(100.0, new DefaultFaderClick(200.0, 20.0, 30.0, 1f, 0f));
		sem.putFaderMove(400.0, new DefaultFaderMove(50.0, 0.5f));

		DefaultWaxEditorModel wem = new DefaultWaxEditorModel();
		wem.setStartTime(1500.0);
		wem.setName("Line 1");
		wem.setTitle("Baby and stab");
		wem.setDefaultInterpolation(CubicSplineInterpolatorProvider.PROVIDER_NAME);
		wem.setDefaultBPM(96.0);
		DefaultWaxEditorItem first = new DefaultWaxEditorItem(sem);
		first.setStartTime(0.0);
		first.setStartValue(30000.0);
		// Auto-connect is set on the first item only, so the read-back checks can tell the two
		// flags apart.
		first.setAutoConnect(true);
		wem.addItem(first);
		// the second item shares the model, stretched to twice the time and the reversed needle
		DefaultWaxEditorItem second = new DefaultWaxEditorItem(new ScaledScratchEditorModel(sem, 2.0, -1.0));
		second.setStartTime(500.0);
		second.setStartValue(30000.0);
		// Only the second item names an interpolation; the first is read back with null, leaving
		// it to the line's default.
		second.setInterpolation(LinearInterpolatorProvider.PROVIDER_NAME);
		second.setEditable(false);
		wem.addItem(second);

		File file = dir.resolve("scratch" + DefaultWaxEditorFile.WAXEDITOR_FILE_EXTENSION).toFile();
		new DefaultWaxEditorFile(file).writeWaxEditorFile(new WaxEditorModel[] { wem });
		assertTrue(DefaultWaxEditorFile.isWaxEditorFile(file));

		// Reading returns an array with one model for each line written.
		WaxEditorModel[] read = new DefaultWaxEditorFile(file).readWaxEditorFile();
		assertEquals(1, read.length);
		WaxEditorModel back = read[0];
		assertEquals(1500.0, back.getStartTime());
		assertEquals("Line 1", back.getName());
		assertEquals("Baby and stab", back.getTitle());
		assertEquals("", back.getDescription());
		assertEquals(CubicSplineInterpolatorProvider.PROVIDER_NAME, back.getDefaultInterpolation());
		assertEquals(96.0, back.getDefaultBPM());
		// A model just read starts clean; only later edits, as in the next test, make it dirty.
		assertFalse(back.isDirty());
		assertEquals(2, back.getItemCount());

		WaxEditorItem i1 = back.getItemAt(0);
		// The reader links each item back to the model that holds it.
		assertSame(back, i1.getParent());
		assertEquals(30000.0, i1.getStartValue());
		assertTrue(i1.isAutoConnect());
		assertNull(i1.getInterpolation());
		ScratchEditorModel m1 = i1.getModel();
		assertEquals(2, m1.getTimecodePointCount());
		assertEquals(250.0, m1.getTimecodePointOffsetAt(0));
		assertEquals(120.0, m1.getTimecodePointValueAt(0));
		assertEquals(2, m1.getFaderMoveCount());
		// The move at offset 100 comes back as a DefaultFaderClick and the one at 400 as a plain
		// DefaultFaderMove, so the file keeps each move's class.
		DefaultFaderClick click = (DefaultFaderClick) m1.getFaderMove(100.0);
		assertEquals(200.0, click.getTimeLength());
		assertEquals(20.0, click.getAttackDuration());
		assertEquals(30.0, click.getReleaseDuration());
		assertEquals(1f, click.getPeakValue());
		assertEquals(0f, click.getTargetValue());
		FaderMove move = m1.getFaderMove(400.0);
		assertEquals(DefaultFaderMove.class, move.getClass());
		assertEquals(0.5f, move.getTargetValue());

		WaxEditorItem i2 = back.getItemAt(1);
		assertEquals(500.0, i2.getStartTime());
		assertFalse(i2.isEditable());
		assertEquals(LinearInterpolatorProvider.PROVIDER_NAME, i2.getInterpolation());
		ScaledScratchEditorModel scaled = (ScaledScratchEditorModel) i2.getModel();
		// the scaled model is read as a view of the first item's model
		assertSame(m1, scaled.getModel());
		// Worked numbers: the base model's 500 ms doubled gives 1000, its first point's value 120
		// times -1 gives -120, and the click's 200 ms doubled gives 400.
		assertEquals(1000.0, scaled.getTimeLength());
		assertEquals(-120.0, scaled.getTimecodePointValueAt(0));
		assertEquals(400.0, scaled.getFaderMoveAt(0).getTimeLength());
	}

	@Test
	void savingTheLabWritesAChangedModelToItsFile() throws Exception {
		File file = dir.resolve("page.wlx").toFile();
		DefaultWaxEditorModel wem = new DefaultWaxEditorModel();
		wem.addItem(new DefaultWaxEditorItem(new BabyScratchModel()));
		new DefaultWaxEditorFile(file).writeWaxEditorFile(new WaxEditorModel[] { wem });

		// as a lab project loads it: read, then given its file as resource
		WaxEditorModel loaded = new DefaultWaxEditorFile(file).readWaxEditorFile()[0];
		// The resource tells flush where to write; the reread below finds the added item in that
		// same file.
		loaded.setResource(new FileResource(file));
		DefaultWaxEditorItem added = new DefaultWaxEditorItem(new BabyScratchModel());
		added.setStartTime(2000.0);
		loaded.addItem(added);
		// Adding an item marks the model dirty, and flush clears the flag again once written.
		assertTrue(loaded.isDirty());
		loaded.flush();
		assertFalse(loaded.isDirty());
		WaxEditorModel back = new DefaultWaxEditorFile(file).readWaxEditorFile()[0];
		assertEquals(2, back.getItemCount());
		assertEquals(2000.0, back.getItemAt(1).getStartTime());
	}

	/** Forward and back. */
	static class BabyScratchModel extends DefaultScratchEditorModel {
		/**
		 * The subclass only puts two points in its constructor, so each instance is a separate
		 * model with the same forward-and-back shape.
		 */
		BabyScratchModel() {
			putTimecodePoint(250.0, 100.0);
			putTimecodePoint(500.0, 0.0);
		}
	}

	@Test
	void otherFilesAreRefused() throws Exception {
		File file = dir.resolve("other.wlx").toFile();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// This header is not an editor file's, so the check answers false and reading fails
			// rather than parsing on.
			out.write("WlTc\0\0\0\1".getBytes());
		}
		assertFalse(DefaultWaxEditorFile.isWaxEditorFile(file));
		assertThrows(StreamCorruptedException.class, () -> new DefaultWaxEditorFile(file).readWaxEditorFile());
		// a newer version than this program writes is refused
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[] { 'W', 'l', 'W', 'x', 0, 0, 0, 5, 0, 0, 0, 12 });
		}
		assertThrows(StreamCorruptedException.class, () -> new DefaultWaxEditorFile(file).readWaxEditorFile());
	}
}
