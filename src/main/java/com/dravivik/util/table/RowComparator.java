package com.dravivik.util.table;

/**
 * Compares two rows of a table model, as made by
 * {@link TableColumnProvider#createRowComparator(javax.swing.table.TableModel, boolean, boolean)}.
 * The column providers of the media table sort their rows themselves and hand out none.
 */
public interface RowComparator
{
}
