package com.dravivik.util.table;

import javax.swing.JTable;

/**
 * Exports the rows of a table, column by column, as asked by
 * {@link TableViewPanel#showTableExportWizard(TableColumnProvider[])}.
 */
public interface TableExportWizard
{

	/**
	 * Lets the user export the table.
	 *
	 * @param table the table whose rows are exported, in view order
	 * @param columns the columns to export, in this order
	 */
	void showTableExportWizard(JTable table, TableColumnProvider[] columns);

}
