/*
 * Arranges button components in a grid of a single row or a single column, with a configurable gap
 * between cells. It starts with three numbered placeholder buttons until setButtons replaces them.
 * Changes to the buttons or orientation call validate, which sizes the grid to the current
 * component count before laying out.
 */
package com.peltadex.waxlab.dvs;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

public class DvsButtonsPanel extends JPanel
{
	private static final long serialVersionUID = 7741067174413075771L;

	// 0 = buttons in a single row, otherwise in a single column
	private int orientation = 0;
	private int buttonGap = 2;
	
	private Component[] buttons;

	private GridLayout gridLayout;
	
	public DvsButtonsPanel()
	{
		setOpaque(false);
		
		// The 1x3 grid with gaps of 5 is only a starting value; validate resets the rows, columns
		// and gaps.
		gridLayout = new GridLayout(1, 3, 5, 5);
		setLayout(gridLayout);
		
		for(int i = 0; i < 3; i++)
		{
			add(new JButton(String.valueOf(i + 1)));
		}
	
		validate();
	}
	
	@Override
    public String toString() 
	{        
        // Reports identity and current bounds.
        return getClass().getName() + "@" + Integer.toHexString(hashCode()) + "[bounds=" + getBounds() + "]";
    }

	public int getButtonGap() {
		return buttonGap;
	}

	public void setButtonGap(int buttonGap) 
	{
		this.buttonGap = buttonGap;
		
		// This only marks the layout invalid; the new gap is copied into the grid at the next
		// validate.
		invalidate();
	}
	
	@Override
	public void doLayout() 
	{
		super.doLayout();
	}

	@Override
	public void validate() 
	{
		int num = getComponentCount();

		int rows;
		int cols;
		
		if(orientation == 0)
		{
			rows = 1;
			cols = num;
		}
		else
		{
			rows = num;
			cols = 1;
		}
		
		// GridLayout rejects rows and columns that are both zero, so rows are first raised to at
		// least 1; this lets an empty panel get zero columns, after which the real row count is
		// set. Four buttons in a row give 1x4.
		gridLayout.setRows(Math.max(rows, 1));
		gridLayout.setColumns(cols);
		gridLayout.setRows(rows);

		gridLayout.setVgap(buttonGap);
		gridLayout.setHgap(buttonGap);

		super.validate();		
	}

	public Component[] getButtons() {
		return buttons;
	}

	public void setButtons(Component[] buttons) 
	{
		this.buttons = buttons;

		removeAll();
		
		// A null array clears the panel, leaving an empty grid.
		int num = buttons == null ? 0 : buttons.length;
		
		for(int i = 0; i < num; i++)
		{
			add(buttons[i]);
		}
		
		validate();
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) 
	{
		this.orientation = orientation;
		
		validate();
	}
}
