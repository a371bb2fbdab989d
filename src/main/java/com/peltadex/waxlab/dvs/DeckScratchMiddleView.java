/*
 * Draws a one-pixel line in centerLineColor over a three-pixel band of shadowLineColor through the
 * middle of the view. The line is vertical in horizontal layout and horizontal otherwise. With a
 * width of 200, the shadow covers x 99 to 101 and the line sits at x 100. The setters only store
 * their values.
 */
package com.peltadex.waxlab.dvs;

import com.peltadex.view.AbstractView;

import java.awt.Color;
import java.awt.Graphics2D;

public class DeckScratchMiddleView extends AbstractView
{
	// 0 = horizontal, 1 = vertical
	private int deckLayout = WaxLabDvsLayout.DECK_LAYOUT_VERTICAL;
	private Color centerLineColor = Color.WHITE;
	private Color shadowLineColor = Color.BLACK;
	
	public void paint(Graphics2D g)
	{
		int x;
		if (deckLayout == WaxLabDvsLayout.DECK_LAYOUT_HORIZONTAL)
		{
			x = bounds.width / 2;
			g.setColor(this.shadowLineColor);
			g.fillRect(x - 1, 0, 3, bounds.height);
			g.setColor(this.centerLineColor);
			g.fillRect(x, 0, 1, bounds.height);
		}
		else
		{
			// Here x holds a row, half the height, not a column.
			x = bounds.height / 2;
			g.setColor(this.shadowLineColor);
			g.fillRect(0, x - 1, bounds.width, 3);
			g.setColor(this.centerLineColor);
			g.fillRect(0, x, bounds.width, 1);
		}
	}

	public void flush()
	{
	}

	public int getDeckLayout()
	{
		return deckLayout;
	}

	public void setDeckLayout(int deckLayout)
	{
		this.deckLayout = deckLayout;
	}

	public Color getCenterLineColor()
	{
		return centerLineColor;
	}

	public void setCenterLineColor(Color centerLineColor)
	{
		this.centerLineColor = centerLineColor;
	}

	public Color getShadowLineColor()
	{
		return shadowLineColor;
	}

	public void setShadowLineColor(Color shadowLineColor)
	{
		this.shadowLineColor = shadowLineColor;
	}
}
