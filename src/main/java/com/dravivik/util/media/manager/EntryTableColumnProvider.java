package com.dravivik.util.media.manager;

import com.dravivik.util.table.RowComparator;
import com.dravivik.util.table.TableColumnProvider;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Provides a column of the entry table together with its cell renderer and
 * its sort comparator.
 */
public abstract class EntryTableColumnProvider implements TableColumnProvider
{

    private Object headerValue;

    private int preferredWidth;

    private String tooltipText;

    public EntryTableColumnProvider()
    {
	// Defaults used until the setters are called: header "Column" and width 100.
	headerValue = "Column";
	preferredWidth = 100;
    }

    public Object getHeaderValue()
    {
	return headerValue;
    }

    public void setHeaderValue(Object headerValue)
    {
	this.headerValue = headerValue;
    }

    public int getPreferredWidth()
    {
	return preferredWidth;
    }

    public void setPreferredWidth(int preferredWidth)
    {
	this.preferredWidth = preferredWidth;
    }

    /**
     * Identity string followed by the header value in brackets, so providers can be told apart in
     * debug output.
     */
    public String toString()
    {
	return super.toString() + "[" + headerValue + "]";
    }

    /** {@inheritDoc} */
    public TableColumn createTableColumn(TableModel model)
    {
	// Each call builds a new column and a new renderer. Header and width are read now, so later
	// setter calls do not reach columns already created.
	TableColumn col = new TableColumn();
	col.setHeaderValue(getHeaderValue());
	col.setPreferredWidth(getPreferredWidth());
	col.setCellRenderer(createCellRenderer());
	return col;
    }

    /** {@inheritDoc} */
    public final RowComparator createRowComparator(TableModel model,
	    boolean ascending, boolean ignoreCase)
    {
	return null;
    }

    /**
     * Create the cell renderer for this column of the table.
     */
    protected abstract TableCellRenderer createCellRenderer();

    /**
     * Create a column comparator for this column of the table.
     */
    protected abstract EntryTableColumnComparator createColumnComparator(
	    boolean ascending);

    /**
     * Used by EntryTableHeaderRenderer as the header tool tip. Null until set.
     */
    public String getTooltipText()
    {
	return tooltipText;
    }

    public void setTooltipText(String tooltipText)
    {
	this.tooltipText = tooltipText;
    }
}
