package com.dravivik.util.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Rectangular marker centred on the point.
 */
public class RectPointStyle implements PointStyle {
	private Color background = Color.lightGray;
	private Color foreground = Color.black;
	private Color selectedBackground = Color.white;
	private Color selectedForeground = Color.black;
	/**
	 * width and height are distances from centre to edge, not full sizes: the default 2 gives a 5
	 * by 5 box.
	 */
	private int width = 2;
	private int height = 2;

	public void drawPoint(Graphics g, Point point, boolean selected) {
		Rectangle rect = getPointBounds(point);
		Color col = selected ? getSelectedBackground() : getBackground();
		// A null colour skips that layer. The fill comes first so the outline stays on top.
		if (col != null) {
			g.setColor(col);
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
		}
		col = selected ? getSelectedForeground() : getForeground();
		if (col != null) {
			g.setColor(col);
			g.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
		}
	}

	public Color getBackground() {
		return background;
	}

	/**
	 * Returns the foreground.
	 * @return Color
	 */
	public Color getForeground() {
		return foreground;
	}

	public int getHeight() {
		return height;
	}

	public Rectangle getPointBounds(Point point) {
		Rectangle rect = new Rectangle();
		getPointBounds(point, rect);
		return rect;
	}

	public void getPointBounds(Point point, Rectangle dst) {
		// E.g. point (10, 10) with width 2 gives x 8 and width 5, covering 8 to 12.
		dst.x = point.x - width;
		dst.y = point.y - height;
		dst.width = 1 + width * 2;
		dst.height = 1 + height * 2;
	}

	/**
	 * Returns the selectedBackground.
	 * @return Color
	 */
	public Color getSelectedBackground() {
		return selectedBackground;
	}

	/**
	 * Returns the selectedForeground.
	 * @return Color
	 */
	public Color getSelectedForeground() {
		return selectedForeground;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Sets the background.
	 * @param background The background to set
	 */
	public void setBackground(Color background) {
		this.background = background;
	}

	/**
	 * Sets the foreground.
	 * @param foreground The foreground to set
	 */
	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Sets the selectedBackground.
	 * @param selectedBackground The selectedBackground to set
	 */
	public void setSelectedBackground(Color selectedBackground) {
		this.selectedBackground = selectedBackground;
	}

	/**
	 * Sets the selectedForeground.
	 * @param selectedForeground The selectedForeground to set
	 */
	public void setSelectedForeground(Color selectedForeground) {
		this.selectedForeground = selectedForeground;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
