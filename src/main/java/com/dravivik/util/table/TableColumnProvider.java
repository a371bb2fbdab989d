package com.dravivik.util.table;

import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Supplies one column of a {@link TableViewPanel}: its header, the Swing column, an optional row
 * comparator and the formatter that turns its cells into text.
 */
public interface TableColumnProvider
{

	Object getHeaderValue();

	TableColumn createTableColumn(TableModel model);

	/**
	 * @return the comparator for this column, or null when the column is not sorted this way
	 */
	RowComparator createRowComparator(TableModel model, boolean ascending, boolean ignoreCase);

	TableCellFormatter createCellFormatter(TableModel model);

}
