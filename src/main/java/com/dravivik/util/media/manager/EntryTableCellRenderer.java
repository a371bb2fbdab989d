package com.dravivik.util.media.manager;

import com.dravivik.util.Resource;
import com.dravivik.util.swing.AbstractCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer for the media entry table. It does the following:
 * <ul>
 * <li>Renders the active entry of the MediaTableModel in a bold font.
 * <li>Renders all other values in a normal, non-bold font.
 * <li>Paints alternating backgrounds for even and odd rows.
 * </ul>
 */
public abstract class EntryTableCellRenderer extends AbstractCellRenderer
	implements TableCellRenderer
{
    /**
     * Even rows get white and odd rows a light grey of 0.95 on each channel, so row 0 is white and
     * row 1 is grey.
     */
    private static final long serialVersionUID = -2987630954995320442L;

    private static final Paint DEFAULT_EVEN_ROW_BACKGROUND = new Color(1f, 1f,
	    1f);

    private static final Paint DEFAULT_ODD_ROW_BACKGROUND = new Color(0.95f,
	    0.95f, 0.95f);

    protected JLabel label;

    private Font normalFont;

    private Font activeFont;

    private Font currentFont;

    private Paint oddRowBackground = DEFAULT_ODD_ROW_BACKGROUND;

    private Paint evenRowBackground = DEFAULT_EVEN_ROW_BACKGROUND;

    /**
     * State of the last rendered cell. One component is reused for every cell, and the tool tip is
     * read from this state after rendering.
     */
    protected int currentRow;

    protected int currentCol;

    protected Object currentValue;

    protected boolean currentActive;

    // --- methods ------------------------------------------------------------

    /**
     * Constructor.
     */
    public EntryTableCellRenderer()
    {
	setOpaque(false);
	setLayout(new GridLayout(1, 1));
	label = new JLabel();
	label.setBorder(new EmptyBorder(0, 2, 0, 2));
	add(label);

	// Save the original font and the corresponding bold font.
	Font labelFont = label.getFont();
	// If the label has no font, both fonts stay null. Since currentFont also starts null,
	// label.setFont is not called until a setter supplies a font.
	if (labelFont != null) {
	    normalFont = new Font(labelFont.getName(), Font.PLAIN,
		    labelFont.getSize());
	    activeFont = new Font(labelFont.getName(), Font.BOLD,
		    labelFont.getSize());
	}
    }

    /**
     * This is the callback method used when a value needs to be rendered.
     * It remembers the cell state, picks the bold font for the active entry
     * and the background for the row.
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
	    boolean isSelected, boolean hasFocus, int row, int column)
    {
	setSelected(isSelected);
	setFocus(hasFocus);
	currentValue = value;
	currentRow = row;
	currentCol = column;
	// Cleared on every call so the active flag of the previous cell does not carry over to this
	// one.
	currentActive = false;
	Font font = normalFont;
	if (value != null) {
	    if (value instanceof MediaTableEntry) {
		MediaTableEntry entry = (MediaTableEntry) value;
		// When a MediaTableEntry is rendered, the table's model must be a MediaTableModel; any
		// other model throws ClassCastException here.
		MediaTableModel model = (MediaTableModel) table.getModel();
		if (model.isActiveEntry(entry)) {
		    currentActive = true;
		    font = activeFont;

		}
	    }
	}

	// Only change the label font when it differs from the current one.
	if (font != currentFont) {
	    label.setFont(font);
	    currentFont = font;
	}

	// Bit test on the row index: rows 0, 2 and 4 get the even background, and rows 1, 3 and 5 get
	// the odd one.
	setCellBackground(((row & 1) == 0) ? evenRowBackground
		: oddRowBackground);

	return this;
    }

    /** {@inheritDoc} */
    public String getToolTipText()
    {
	// Ignores the mouse position and uses the state of the last rendered cell.
	return getCurrentEntryToolTipText();
    }

    /** {@inheritDoc} */
    public String getToolTipText(MouseEvent event)
    {
	// The event is ignored; the text depends only on the last rendered cell.
	return getCurrentEntryToolTipText();
    }

    /**
     * Returns null, meaning no tool tip, unless the last cell was active, selected or focused and
     * held a MediaTableEntry with a resource.
     */
    public String getCurrentEntryToolTipText()
    {
	// The tool tip is only shown for the active, selected or focused
	// entry.
	if (currentActive || isSelected() || hasFocus()) {
	    Object value = currentValue;
	    if (value != null) {
		if (value instanceof MediaTableEntry) {
		    MediaTableEntry mte = (MediaTableEntry) value;
		    Resource res = mte.getResource();
		    if (res != null) {
			return res.toString();
		    }
		}
	    }
	}
	return null;
    }

    public Font getNormalFont()
    {
	return normalFont;
    }

    public void setNormalFont(Font normalFont)
    {
	this.normalFont = normalFont;
    }

    public Font getActiveFont()
    {
	return activeFont;
    }

    public void setActiveFont(Font activeFont)
    {
	this.activeFont = activeFont;
    }

    public Paint getOddRowBackground()
    {
	return oddRowBackground;
    }

    public void setOddRowBackground(Paint oddRowBackground)
    {
	this.oddRowBackground = oddRowBackground;
    }

    public Paint getEvenRowBackground()
    {
	return evenRowBackground;
    }

    public void setEvenRowBackground(Paint evenRowBackground)
    {
	this.evenRowBackground = evenRowBackground;
    }

}
