/*
 * Formats a cell by taking the row's MediaTableEntry from model column 0, ignoring the requested
 * column.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.table.TableCellFormatter;

import javax.swing.JTable;

public abstract class EntryTableCellFormatter implements TableCellFormatter {

	// INTERFACE METHODS:

	/**
	 * {@inheritDoc}
	 */
	public String getValueAsString(JTable table, int row, int column) {
		// row goes straight to the model, so it must be a model row index.
		return getValueAsString((MediaTableEntry)table.getModel().getValueAt(row, 0));
	}

	protected abstract String getValueAsString(MediaTableEntry entry);

}
