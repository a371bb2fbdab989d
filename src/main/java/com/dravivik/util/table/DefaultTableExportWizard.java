package com.dravivik.util.table;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Asks for a file and writes the table into it as UTF-8 text: one line with the column headers,
 * then one line per row in view order, the cells separated by tabs. Each cell is the text of its
 * column's {@link TableCellFormatter}; tabs and line breaks inside a cell become spaces.
 */
public class DefaultTableExportWizard implements TableExportWizard
{

	private static final Logger logger = Logger.getLogger(DefaultTableExportWizard.class.getName());

	private static final char SEPARATOR = '\t';

	/**
	 * The folder of the last chosen file, where the next chooser opens.
	 */
	private File currentDirectory;

	public DefaultTableExportWizard()
	{
	}

	public void showTableExportWizard(JTable table, TableColumnProvider[] columns)
	{
		if (table == null || columns == null || columns.length < 1) {
			return;
		}

		File file = chooseExportFile(table);
		if (file == null) {
			return;
		}

		try {
			exportTable(table, columns, file);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			JOptionPane.showMessageDialog(table, "Could not export the table to " + file + ":\n" + e.getMessage(),
			        "Export Table", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Shows a save dialog; an existing file is overwritten only after the user agrees.
	 *
	 * @return the chosen file, or null when cancelled
	 */
	protected File chooseExportFile(Component parent)
	{
		JFileChooser chooser = new JFileChooser(currentDirectory);
		chooser.setDialogTitle("Export Table");
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), "table.txt"));

		while (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			if (file == null) {
				return null;
			}
			currentDirectory = file.getParentFile();
			if (!file.exists()) {
				return file;
			}
			int answer = JOptionPane.showConfirmDialog(parent, file + " exists. Replace it?", "Export Table",
			        JOptionPane.YES_NO_CANCEL_OPTION);
			if (answer == JOptionPane.YES_OPTION) {
				return file;
			}
			if (answer != JOptionPane.NO_OPTION) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Writes the table into the file, replacing its content.
	 */
	protected void exportTable(JTable table, TableColumnProvider[] columns, File file) throws IOException
	{
		Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
		try {
			exportTable(table, columns, out);
		} finally {
			out.close();
		}
	}

	/**
	 * Writes the header line and one line per row. The formatters get the row of the table's model
	 * and the position of the column in {@code columns}.
	 */
	protected void exportTable(JTable table, TableColumnProvider[] columns, Writer out) throws IOException
	{
		TableModel model = table.getModel();
		int cols = columns.length;

		TableCellFormatter[] formatters = new TableCellFormatter[cols];
		for (int c = 0; c < cols; c++) {
			if (columns[c] != null) {
				formatters[c] = columns[c].createCellFormatter(model);
			}
			if (c > 0) {
				out.write(SEPARATOR);
			}
			if (columns[c] != null) {
				writeCell(out, String.valueOf(columns[c].getHeaderValue()));
			}
		}
		out.write(System.lineSeparator());

		int rows = table.getRowCount();
		for (int r = 0; r < rows; r++) {
			int modelRow = table.convertRowIndexToModel(r);
			for (int c = 0; c < cols; c++) {
				if (c > 0) {
					out.write(SEPARATOR);
				}
				if (formatters[c] != null) {
					writeCell(out, formatters[c].getValueAsString(table, modelRow, c));
				}
			}
			out.write(System.lineSeparator());
		}
		out.flush();
	}

	protected void writeCell(Writer out, String value) throws IOException
	{
		if (value == null) {
			return;
		}
		out.write(value.replace('\t', ' ').replace('\r', ' ').replace('\n', ' '));
	}

}
