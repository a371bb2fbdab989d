package com.dravivik.util.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Paint;

import javax.swing.JComponent;
import javax.swing.UIManager;

/**
 * Base of cell renderers that are panels with child components. It paints the cell background, the
 * selection and the focus mark itself, so subclasses may stay non-opaque and their labels paint on
 * top. It is a plain JComponent: a JPanel installs its UI (and so calls setFont) in its
 * constructor, before a subclass has made the label its setFont hands the font on to.
 */
public abstract class AbstractCellRenderer extends JComponent
{

	private static final long serialVersionUID = -3177006394627781203L;

	private boolean selected;

	private boolean focus;

	private Paint cellBackground;

	public AbstractCellRenderer()
	{
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	/**
	 * @return whether the cell being rendered has the focus (not whether this component has it)
	 */
	public boolean hasFocus()
	{
		return focus;
	}

	public void setFocus(boolean focus)
	{
		this.focus = focus;
	}

	/**
	 * Whether this component itself owns the keyboard focus. AWT asks this (not
	 * {@link #hasFocus()}) when the renderer is taken out of the table's renderer pane after each
	 * paint; the cell's focus flag would make it pass the table's focus on to the next component.
	 */
	public boolean isFocusOwner()
	{
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == this;
	}

	/**
	 * @param cellBackground the paint under the cell, or null for none
	 */
	public void setCellBackground(Paint cellBackground)
	{
		this.cellBackground = cellBackground;
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		int w = getWidth();
		int h = getHeight();
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			if (cellBackground != null) {
				g2.setPaint(cellBackground);
				g2.fillRect(0, 0, w, h);
			}
			if (selected) {
				g2.setColor(getUIColor("Table.selectionBackground", new Color(184, 207, 229)));
				g2.fillRect(0, 0, w, h);
			}
			if (focus) {
				g2.setColor(getUIColor("Table.focusCellForeground", Color.DARK_GRAY));
				g2.drawRect(0, 0, w - 1, h - 1);
			}
		} finally {
			g2.dispose();
		}
	}

	private static Color getUIColor(String key, Color fallback)
	{
		Color c = UIManager.getColor(key);
		return (c != null) ? c : fallback;
	}

}
