/*
 * Draws the fader thumb as a filled rectangle with one line through its middle, crossing the
 * direction the slider moves.
 */
package com.dravivik.util.media.control;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class FaderSliderIcon implements Icon
{
	private int iconWidth;
	private int iconHeight;
	private boolean horizontal;
	private Color background;
	private Color lineColor;

	public FaderSliderIcon(int iconWidth, int iconHeight, boolean horizontal, Color background, Color lineColor)
	{
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
		this.horizontal = horizontal;
		this.background = background;
		this.lineColor = lineColor;
	}

	public void paintIcon(final Component c, final Graphics g, final int x, final int y)
	{
		final int w = iconWidth;
		final int h = iconHeight;

		g.setColor(background);
		g.fillRect(x, y, w, h);

		// A horizontal slider gets a vertical line at half the width: for a 7 by 14 icon drawn at
		// x, the line runs at x + 3 from y to y + 13.
		if(horizontal)
		{
			final int w2 = w / 2;
			g.setColor(lineColor);
			g.drawLine(x + w2, y, x + w2, y + h - 1);
		}
		else
		{
			final int h2 = h / 2;
			g.setColor(lineColor);
			g.drawLine(x, y + h2, x + w - 1, y + h2);
		}
	}

	public int getIconWidth()
	{
		return iconWidth;
	}

	public int getIconHeight()
	{
		return iconHeight;
	}
}
