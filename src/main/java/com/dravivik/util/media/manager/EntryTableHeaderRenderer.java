/*
 * Renders one entry-table header cell: the column title in a label, with an ascending or
 * descending icon when the sort model reports an order for this renderer's column provider. One
 * instance serves one column, since the provider is fixed at construction. The same component is
 * reused for every paint, so each call sets both text and icon afresh. The default icons are
 * loaded on first use and shared by all instances; the setters replace them per instance only.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.Tools;
import com.dravivik.util.swing.AbstractCellRenderer;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.table.TableCellRenderer;

/**
 * This renderer is used to render the headers of the entry table. If a given
 * column is currently being sorted by, it shows the ascending or descending
 * icon next to the title.
 */
public class EntryTableHeaderRenderer extends AbstractCellRenderer
	implements TableCellRenderer
{
    private static final long serialVersionUID = 5480362431343926755L;

    private static Icon defaultAscendingIcon;

    private static Icon defaultDescendingIcon;

    protected JLabel label;

    protected EntryTableSortModel entryTableSortModel;

    protected EntryTableColumnProvider entryTableColumnProvider;

    protected Icon ascendingIcon;

    protected Icon descendingIcon;

    public EntryTableHeaderRenderer(
	    EntryTableSortModel entryTableSortModel,
	    EntryTableColumnProvider entryTableColumnProvider)
    {
	// Save the sort model and column provider for future use.
	this.label = new JLabel();
	this.entryTableSortModel = entryTableSortModel;
	this.entryTableColumnProvider = entryTableColumnProvider;
	// These calls load and cache the shared default icons the first time any header renderer is
	// built.
	this.ascendingIcon = getDefaultAscendingIcon();
	this.descendingIcon = getDefaultDescendingIcon();
	// The text sits left of the icon, so the sort arrow appears after the title.
	label.setHorizontalTextPosition(JLabel.LEFT);
	setOpaque(false);
	setLayout(new GridLayout(1, 1));
	add(label);
	setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    }

    /** {@inheritDoc} */
    public Component getTableCellRendererComponent(JTable table, Object value,
	    boolean isSelected, boolean hasFocus, int row, int column)
    {
	// String.valueOf turns a null header value into the text "null" rather than failing.
	String title = String.valueOf(value);
	Icon icon = null;
	// Without a sort model, or for an order other than ASCENDING or DESCENDING, such as NONE, the
	// icon stays null.
	if (entryTableSortModel != null) {
	    int order = entryTableSortModel
		    .getSortColumnOrder(entryTableColumnProvider);
	    switch (order) {
	    case EntryTableSortModel.DESCENDING:
		icon = descendingIcon;
		break;
	    case EntryTableSortModel.ASCENDING:
		icon = ascendingIcon;
		break;
	    }
	}
	label.setText(title);
	// Setting a null icon clears an arrow left over from an earlier paint of the reused component.
	label.setIcon(icon);
	return this;
    }

    public Icon getAscendingIcon()
    {
	return ascendingIcon;
    }

    public void setAscendingIcon(Icon ascendingIcon)
    {
	this.ascendingIcon = ascendingIcon;
    }

    public Icon getDescendingIcon()
    {
	return descendingIcon;
    }

    public void setDescendingIcon(Icon descendingIcon)
    {
	this.descendingIcon = descendingIcon;
    }

    private static Icon getDefaultAscendingIcon()
    {
	// The icon is loaded only once, on the first request, and the same Icon is returned to every
	// caller after that.
	if (defaultAscendingIcon == null) {
	    defaultAscendingIcon = Tools.getIcon(EntryTableHeaderRenderer.class,
		    "/com/dravivik/util/media/manager/icons/sort_ascending.png");
	}
	return defaultAscendingIcon;
    }

    private static Icon getDefaultDescendingIcon()
    {
	if (defaultDescendingIcon == null) {
	    defaultDescendingIcon = Tools.getIcon(EntryTableHeaderRenderer.class,
		    "/com/dravivik/util/media/manager/icons/sort_descending.png");
	}
	return defaultDescendingIcon;
    }
    
    /** {@inheritDoc} */
    public String getToolTipText()
    {
        // Each header shows its own column provider's tooltip text, so the provider must be
        // non-null when a tooltip is requested.
        return entryTableColumnProvider.getTooltipText();
    }
           
    /** {@inheritDoc} */
    public void setFont(Font font)
    {
        // The font is passed to the label as well, because the label is what paints the title.
        super.setFont(font);
        label.setFont(font);
    }

}
