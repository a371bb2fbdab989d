/*
 * Exports a two-row table model through TableViewPanel, with a wizard whose file choice is
 * replaced by a temp file, then compares the written lines. Each column provider formats cells by
 * reading the model directly. The expected text shows that the export writes a header row first,
 * separates cells with tabs, writes a tab inside a cell as a space and writes a null cell as
 * nothing.
 */
package com.dravivik.util.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media manager's "export the table": the panel hands its table and the shown columns to the
 * export wizard, which writes them as text, each cell through its column's formatter.
 */
@Timeout(30)
class ExportTableTest {

	@TempDir
	Path dir;

	@Test
	void exportWritesHeaderAndFormattedRowsAsText() throws Exception {
		File out = dir.resolve("table.txt").toFile();
		// The panel is built and the export runs on the event dispatch thread; the file is read
		// right after invokeAndWait returns, so the test expects it to be written by the time
		// showTableExportWizard returns.
		SwingUtilities.invokeAndWait(() -> {
			TableViewPanel panel = new TableViewPanel();
			panel.setTableModel(new DefaultTableModel(
			        new Object[][] { { "Intro", 120.0 }, { "Drop\tLoud", null } }, new Object[] { "Title", "BPM" }));
			panel.setTableExportWizard(new DefaultTableExportWizard() {
				// Returns the fixed temp file instead of asking the user, so the export needs no
				// input.
				protected File chooseExportFile(Component parent) {
					return out;
				}
			});
			panel.showTableExportWizard(new TableColumnProvider[] { column("Title", 0), column("BPM", 1) });
		});

		assertEquals(List.of("Title\tBPM", "Intro\t120.0", "Drop Loud\t"),
		        Files.readAllLines(out.toPath(), StandardCharsets.UTF_8));
	}

	private static TableColumnProvider column(String header, int modelColumn) {
		return new TableColumnProvider() {
			public Object getHeaderValue() {
				return header;
			}

			public TableColumn createTableColumn(TableModel model) {
				return new TableColumn(modelColumn);
			}

			// No sorting is exercised, so no comparator is given.
			public RowComparator createRowComparator(TableModel model, boolean ascending, boolean ignoreCase) {
				return null;
			}

			public TableCellFormatter createCellFormatter(TableModel model) {
				// Reads the model by the provider's own column index, not the view column col, and
				// maps null to null; the row with a null BPM must then end in an empty cell.
				return (JTable table, int row, int col) -> {
					Object v = table.getModel().getValueAt(row, modelColumn);
					return v == null ? null : String.valueOf(v);
				};
			}
		};
	}
}
