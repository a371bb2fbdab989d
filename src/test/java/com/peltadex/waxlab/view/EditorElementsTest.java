/*
 * Exercises element editing on a DefaultWaxLabPanel built by LabPanels in a temporary directory.
 * Each test starts with one editor line whose single page holds one item over a scratch model with
 * two timecode points; that line is selected and focused, and wrapper points at its
 * EditorLineWrapper. anchor writes the wrapper's private anchor fields by reflection, which sets
 * where paste and insert place elements. emptyLine adds a second line with no pages and moves the
 * focus and wrapper to it. Panel actions run through edt, and dialogs are answered by the thread
 * that LabPanels.answer returns.
 */
package com.peltadex.waxlab.view;

import static com.peltadex.waxlab.view.LabPanels.edt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.editor.FaderClick;
import com.peltadex.editor.FaderMove;
import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.ScratchPatternManager;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.editor.impl.DefaultScratchEditorModel;
import com.peltadex.editor.impl.DefaultWaxEditorItem;
import com.peltadex.editor.impl.DefaultWaxEditorModel;
import com.peltadex.waxlab.EditorLine;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Clone, copy, cut, paste and delete of editor-line elements, and inserting points and fader clicks. */
@Timeout(60)
class EditorElementsTest {

	/**
	 * Per-test directory; the last test saves the lab file and its pages under it.
	 */
	@TempDir
	Path dir;

	LabPanels lp;
	DefaultWaxEditorModel page;
	DefaultWaxEditorItem item;
	EditorLineWrapper wrapper;

	@BeforeEach
	void lab() throws Exception {
		lp = new LabPanels(dir.toFile());
		EditorLine line = lp.lab.createEditorLine();
		DefaultScratchEditorModel sem = new DefaultScratchEditorModel();
		// With two points here, a copy must also hold 2, and one insert must bring the count to 3.
		sem.putTimecodePoint(100.0, 50.0);
		sem.putTimecodePoint(400.0, 120.0);
		item = new DefaultWaxEditorItem(sem);
		page = new DefaultWaxEditorModel();
		page.addItem(item);
		line.getMutableChunkModel().addChunk(page);
		lp.lab.addLine(line);
		// refresh builds the wrapper for the new line; the selection and focus decide which line
		// selectAll, paste and insert act on.
		edt(() -> {
			lp.panel.refresh();
			lp.panel.linePanel.setSelectedLineIndices(new int[] { 0 });
			lp.panel.linePanel.setFocusLineIndex(0);
		});
		wrapper = (EditorLineWrapper) lp.panel.linePanel.getLineWrapperAt(0);
	}

	/** Where a mouse press on the line puts the anchor (time in ms, value). */
	void anchor(double pos, double val) throws Exception {
		// Reflection is needed because the fields are private; setDouble works only if they are
		// double fields and throws otherwise.
		Field p = EditorLineWrapper.class.getDeclaredField("anchorPos");
		Field v = EditorLineWrapper.class.getDeclaredField("anchorVal");
		p.setAccessible(true);
		v.setAccessible(true);
		p.setDouble(wrapper, pos);
		v.setDouble(wrapper, val);
	}

	/** Adds an editor line without pages as the second line and focuses it. */
	EditorLine emptyLine() throws Exception {
		EditorLine empty = lp.lab.createEditorLine();
		lp.lab.addLine(empty);
		edt(() -> {
			lp.panel.refresh();
			lp.panel.linePanel.setFocusLineIndex(1);
		});
		wrapper = (EditorLineWrapper) lp.panel.linePanel.getLineWrapperAt(1);
		return empty;
	}

	@Test
	void copyThenPasteAddsAnOwnCopyAtTheAnchor() throws Exception {
		edt(() -> {
			wrapper.selectAll();
			lp.panel.copySelectedElements();
		});
		anchor(1000.0, 10.0);
		// Pasted at 1000, the copy becomes a second item; its model is a different object that
		// still holds the same 2 points.
		edt(() -> lp.panel.pasteElements());

		assertEquals(2, page.getItemCount());
		WaxEditorItem pasted = page.getItemAt(1);
		assertEquals(1000.0, pasted.getStartTime());
		assertNotSame(item.getModel(), pasted.getModel());
		assertEquals(2, pasted.getModel().getTimecodePointCount());
	}

	@Test
	void pasteOnANewEditorLineMakesAPageForIt() throws Exception {
		edt(() -> {
			wrapper.selectAll();
			lp.panel.copySelectedElements();
		});
		EditorLine empty = emptyLine();
		anchor(1000.0, 10.0);
		edt(() -> lp.panel.pasteElements());
		// The empty line had no page, so getEditorChunks()[0] exists only if the paste made one.
		assertEquals(1000.0, empty.getEditorChunks()[0].getItemAt(0).getStartTime());
	}

	@Test
	void cloneThenPasteSharesTheModel() throws Exception {
		edt(() -> {
			wrapper.selectAll();
			lp.panel.cloneSelectedElements();
		});
		anchor(1000.0, 10.0);
		edt(() -> lp.panel.pasteElements());

		assertEquals(2, page.getItemCount());
		// A clone keeps a reference, so the pasted item shares the original's model object.
		assertSame(item.getModel(), page.getItemAt(1).getModel());
	}

	@Test
	void cutTakesTheItemAwayAndPastePutsItBack() throws Exception {
		edt(() -> {
			wrapper.selectAll();
			lp.panel.cutSelectedElements();
		});
		assertEquals(0, page.getItemCount());
		anchor(500.0, 0.0);
		edt(() -> lp.panel.pasteElements());
		assertEquals(1, page.getItemCount());
		// The same item object comes back, moved to the anchor's time of 500.
		assertSame(item, page.getItemAt(0));
		assertEquals(500.0, item.getStartTime());
	}

	@Test
	void deleteIsUndone() throws Exception {
		edt(() -> {
			wrapper.selectAll();
			lp.panel.removeSelectedElements();
		});
		assertEquals(0, page.getItemCount());
		// One undo step brings the item back, so the delete of the whole selection counts as a
		// single edit.
		edt(() -> lp.undo.undo());
		assertEquals(1, page.getItemCount());
	}

	@Test
	void insertTimecodePointAndFaderClickAtTheAnchor() throws Exception {
		ScratchEditorModel sem = item.getModel();
		anchor(250.0, 80.0);
		edt(() -> lp.panel.insertTimecodePoint());
		assertEquals(3, sem.getTimecodePointCount());
		// The new point sits at the anchor: value 80 at 250 ms, between the existing points at 100
		// and 400.
		assertEquals(80.0, sem.getTimecodePoint(250.0), 1e-9);

		edt(() -> lp.panel.insertFaderClick());
		assertEquals(1, sem.getFaderMoveCount());
		// the click is centred on the anchor: attack 20 + half of the 60 ms middle before it
		assertEquals(200.0, sem.getFaderMoveOffsetAt(0), 1e-9);
	}

	@Test
	void faderClickOnANewEditorLineMakesAPageForIt() throws Exception {
		EditorLine empty = emptyLine();
		anchor(300.0, 0.0);
		edt(() -> lp.panel.insertFaderClick());
		ScratchEditorModel sem = empty.getEditorChunks()[0].getItemAt(0).getModel();
		assertEquals(1, sem.getFaderMoveCount());
		// Same rule as above with the anchor at 300: 300 - 20 - 30 = 250.
		assertEquals(250.0, sem.getFaderMoveOffsetAt(0), 1e-9);
	}

	@Test
	void propertiesDialogMovesTheSelectedItem() throws Exception {
		edt(() -> wrapper.selectAll());
		// the first field of the item's properties is its start time
		Thread answering = LabPanels.answer("OK", d -> LabPanels.find(d, JTextField.class, null).setText("750"));
		edt(() -> lp.panel.showPropertiesDialog());
		// join waits until the answering thread has handled the dialog, so the start time is read
		// after OK.
		answering.join();
		assertEquals(750.0, item.getStartTime(), 1e-9);
	}

	@Test
	void propertiesDialogSetsTheSelectedFaderClicksPositions() throws Exception {
		anchor(250.0, 80.0);
		edt(() -> lp.panel.insertFaderClick()); // the new click is selected
		FaderClick click = (FaderClick) item.getModel().getFaderMoveAt(0);
		Thread answering = LabPanels.answer("OK", d -> {
			// Positions are typed as fractions, and the assertions compare them as the floats
			// 0.25f and 0.75f.
			field(d, "Peak position:").setText("0.25");
			field(d, "Target position:").setText("0.75");
		});
		edt(() -> lp.panel.showPropertiesDialog());
		answering.join();
		assertEquals(0.25f, click.getPeakValue());
		assertEquals(0.75f, click.getTargetValue());
	}

	/** The text field that follows the label with the given text. */
	static JTextField field(Container c, String label) {
		// Searches depth first and returns the component right after the matching label in the
		// same container, cast to a text field.
		Component[] all = c.getComponents();
		for (int i = 0; i < all.length; i++) {
			if (all[i] instanceof JLabel && label.equals(((JLabel) all[i]).getText())) {
				return (JTextField) all[i + 1];
			}
			if (all[i] instanceof Container) {
				JTextField found = field((Container) all[i], label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	void insertScratchPatternPutsThePatternAtTheAnchor() throws Exception {
		// The providers feed the dialog's pattern list, whose first entry is picked below.
		lp.panel.setScratchPatternProviders(ScratchPatternManager.getInstance().getScratchPatternProviders());
		anchor(2000.0, 30.0);
		// Opened in its own task; the next task finds the dialog with LabPanels.dialog.
		edt(() -> lp.panel.showInsertScratchPatternDialog());
		edt(() -> {
			Window dialog = LabPanels.dialog();
			ScratchGeneratorPanel generator = LabPanels.find(dialog, ScratchGeneratorPanel.class, null);
			generator.getListPattern().setSelectedIndex(0);
			LabPanels.find(dialog, AbstractButton.class, "Generate").doClick();
			dialog.dispose();
		});
		// The generated pattern becomes a second item on the page, starting at the anchor's time
		// of 2000 and value of 30.
		assertEquals(2, page.getItemCount());
		WaxEditorItem pattern = page.getItemAt(1);
		assertEquals(2000.0, pattern.getStartTime());
		assertEquals(30.0, pattern.getStartValue());
		assertTrue(pattern.getModel().getTimecodePointCount() > 0);
	}

	@Test
	void generatingTwiceAppendsAndTheNeedleMovesOnByTheAppendedPartOnly() throws Exception {
		lp.panel.setScratchPatternProviders(ScratchPatternManager.getInstance().getScratchPatternProviders());
		anchor(2000.0, 30.0);
		edt(() -> lp.panel.showInsertScratchPatternDialog());
		double[] needle = new double[1];
		edt(() -> {
			Window dialog = LabPanels.dialog();
			ScratchGeneratorPanel generator = LabPanels.find(dialog, ScratchGeneratorPanel.class, null);
			// a spin ends away from where it starts
			ListModel patterns = generator.getListPattern().getModel();
			// Selected by each entry's string form; if no entry reads Spin, the selection stays as
			// it was.
			for (int i = 0; i < patterns.getSize(); i++) {
				if ("Spin".equals(String.valueOf(patterns.getElementAt(i)))) {
					generator.getListPattern().setSelectedIndex(i);
				}
			}
			AbstractButton generate = LabPanels.find(dialog, AbstractButton.class, "Generate");
			// Clicked twice; only two items are expected afterwards, so the second click adds to
			// the item the first one made.
			generate.doClick();
			generate.doClick();
			needle[0] = generator.getInsertNeedlePosition();
			dialog.dispose();
		});
		assertEquals(2, page.getItemCount());
		ScratchEditorModel both = page.getItemAt(1).getModel();
		// The needle must equal the anchor value 30 plus the value of the last point of the
		// combined model, within 1e-9.
		assertEquals(30.0 + both.getTimecodePointValueAt(both.getTimecodePointCount() - 1), needle[0], 1e-9);
	}

	@Test
	void pagesMadeInTheLabAreSavedToFilesOfTheirOwn() throws Exception {
		// a point put where the line has no page yet makes a new page
		EditorLine empty = emptyLine();
		anchor(3000.0, 40.0);
		edt(() -> lp.panel.insertTimecodePoint());
		WaxEditorModel made = empty.getEditorChunks()[0];
		// A page made in the lab has no resource until it is saved.
		assertNull(made.getResource());

		File lab = dir.resolve("lab.xml").toFile();
		// save returns true here; afterwards both the newly made page and the original page have
		// resources backed by existing files.
		assertTrue(lp.panel.save(lab, true));
		assertTrue(made.getResource().getFile().isFile());
		assertTrue(page.getResource().getFile().isFile());
		// saved again, the first file is kept as the backup
		assertTrue(lp.panel.save(lab, true));
		assertTrue(new File(lab.getPath() + ".bak").isFile());
	}
}
