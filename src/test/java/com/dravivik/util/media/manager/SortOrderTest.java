/*
 * Each test builds its own crate of three tones, sorts by clicking column headers through the
 * table's header handler, and compares the shown titles with the crate's stored order. clickHeader
 * ends with an empty EDT call so the refreshes queued by the click run before titles are read. Two
 * tests first convert the directory crate into a mutable crate and wait until all three rows have
 * entries again. They then record the crate order as the baseline that undo must restore.
 */
package com.dravivik.util.media.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MutableMediaCrate;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Sorting the entry table by a column header (ascending, descending, off), and "Apply Order", which
 * stores the sorted order in the crate and is undone in one step.
 */
@Timeout(90)
class SortOrderTest {

	@TempDir
	Path tmp;

	/**
	 * The column is found by its header text, so "Title" and "Time" must be identifiers in the
	 * table's column model.
	 */
	private static void clickHeader(MediaManagerFixture mm, String title) throws Exception {
		MediaManagerFixture.edt(() -> {
			TableColumnModel columns = mm.table.getJTable().getColumnModel();
			TableColumn column = columns.getColumn(columns.getColumnIndex(title));
			mm.table.handleTableColumnHeaderActionPerformed(column);
			return null;
		});
		MediaManagerFixture.edt(() -> null);
	}

	/**
	 * Each name is the last path segment of the entry's resource, e.g. ".../set/two.wav" gives
	 * "two.wav".
	 */
	private static List<String> crateOrder(MediaCrate crate) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < crate.getEntryCount(); i++) {
			l.add(new File(crate.getEntryAt(i).getResource().toString()).getName());
		}
		return l;
	}

	@Test
	void headerClicksSortByTheColumnUpDownAndOff() throws Exception {
		// Durations follow the argument order: b.wav 1 s, A.wav 3 s, c.wav 2 s.
		MediaManagerFixture mm = MediaManagerFixture.withCrateOfThree(tmp, "b.wav", "A.wav", "c.wav");
		try {
			List<String> loaded = mm.titles();
			clickHeader(mm, "Title");
			assertEquals(List.of("A.wav", "b.wav", "c.wav"), mm.titles(), "ascending, case ignored");
			clickHeader(mm, "Title");
			assertEquals(List.of("c.wav", "b.wav", "A.wav"), mm.titles());
			clickHeader(mm, "Title");
			// The third click turns sorting off and restores the order captured before the first
			// click.
			assertEquals(loaded, mm.titles(), "third click: loaded order");

			clickHeader(mm, "Time");
			// One click on Time sorts by ascending duration: b 1 s, c 2 s, A 3 s.
			assertEquals(List.of("b.wav", "c.wav", "A.wav"), mm.titles());
		} finally {
			mm.close();
		}
	}

	@Test
	void applyOrderStoresTheSortingInTheCrate() throws Exception {
		MediaManagerFixture mm = MediaManagerFixture.withCrateOfThree(tmp, "one.wav", "two.wav", "three.wav");
		try {
			// "Convert..." makes the directory crate a crate of its own entries, whose order can change
			SwingUtilities.invokeLater(() -> mm.panel.getMediaTreeToolContext().showCrateConvertDialog());
			MediaManagerFixture.answerOk();
			// Conversion completes after the dialog closes, so the test polls the first row's
			// crate. crateOf yields null on an empty or unreadable table, which keeps the wait
			// going.
			MediaManagerFixture.waitFor(() -> crateOf(mm) instanceof MutableMediaCrate);
			// Conversion reloads the rows, so the test waits until the last of the three rows
			// again holds a media entry before reading the crate.
			MediaManagerFixture.waitFor(() -> {
				try {
					return mm.rows() == 3 && mm.entryAt(2).getMediaEntry() != null;
				} catch (Exception e) {
					return false;
				}
			});
			MediaCrate crate = crateOf(mm);
			List<String> before = crateOrder(crate);

			// Two clicks give descending duration: two 3 s, three 2 s, one 1 s.
			clickHeader(mm, "Time");
			clickHeader(mm, "Time");
			assertEquals(List.of("two.wav", "three.wav", "one.wav"), mm.titles());
			MediaManagerFixture.edt(() -> {
				mm.table.getMediaTableToolContext().applySortingOrder();
				return null;
			});
			MediaManagerFixture.edt(() -> null);
			assertEquals(List.of("two.wav", "three.wav", "one.wav"), crateOrder(crate));
			// After applying, the shown order survives without a comparator because the crate
			// itself now stores that order.
			assertNull(mm.table.getEntryComparator(), "the column sorting is reset");
			assertEquals(List.of("two.wav", "three.wav", "one.wav"), mm.titles());

			MediaManagerFixture.edt(() -> {
				// A single undo has to bring back the whole former order.
				mm.panel.getUndoManager().undo();
				return null;
			});
			MediaManagerFixture.edt(() -> null);
			assertEquals(before, crateOrder(crate));
		} finally {
			mm.close();
		}
	}

	@Test
	void removingFromASortedViewIsUndoneInTheCrateOrder() throws Exception {
		MediaManagerFixture mm = MediaManagerFixture.withCrateOfThree(tmp, "a.wav", "b.wav", "c.wav");
		try {
			SwingUtilities.invokeLater(() -> mm.panel.getMediaTreeToolContext().showCrateConvertDialog());
			MediaManagerFixture.answerOk();
			MediaManagerFixture.waitFor(() -> crateOf(mm) instanceof MutableMediaCrate);
			MediaManagerFixture.waitFor(() -> {
				try {
					return mm.rows() == 3 && mm.entryAt(2).getMediaEntry() != null;
				} catch (Exception e) {
					return false;
				}
			});
			MediaCrate crate = crateOf(mm);
			List<String> before = crateOrder(crate);

			clickHeader(mm, "Time");
			clickHeader(mm, "Time");
			// Durations are a 1 s, b 3 s, c 2 s, so descending order shows b, c, a.
			assertEquals(List.of("b.wav", "c.wav", "a.wav"), mm.titles());
			// the longest and the shortest: shown in the opposite of their crate order
			MediaManagerFixture.edt(() -> {
				mm.table.setSelectedRows(new int[] { 0, 2 });
				return mm.table.removeSelectedEntries(false);
			});
			MediaManagerFixture.edt(() -> null);
			// Rows 0 and 2 were b and a, so only c remains in the crate.
			assertEquals(List.of("c.wav"), crateOrder(crate));

			MediaManagerFixture.edt(() -> {
				mm.panel.getUndoManager().undo();
				return null;
			});
			MediaManagerFixture.edt(() -> null);
			// Undo puts both removed entries back at their former crate positions, not in the
			// sorted view's order.
			assertEquals(before, crateOrder(crate));
		} finally {
			mm.close();
		}
	}

	/**
	 * Yields null when the table is empty or cannot be read, so it can serve as a polling
	 * condition.
	 */
	private static MediaCrate crateOf(MediaManagerFixture mm) {
		try {
			return mm.rows() > 0 ? mm.entryAt(0).getCrate() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
