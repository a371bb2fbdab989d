package com.dravivik.util.table;

import javax.swing.JTable;

/**
 * Turns one cell of a table into text, for example when the table is exported.
 */
public interface TableCellFormatter
{

	/**
	 * @param table the table
	 * @param row the row of the table's model
	 * @param column the column being formatted
	 * @return the text of the cell, or null for an empty cell
	 */
	String getValueAsString(JTable table, int row, int column);

}
