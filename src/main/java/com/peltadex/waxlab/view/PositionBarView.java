package com.peltadex.waxlab.view;

import com.peltadex.view.AbstractView;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The bar that marks the playback position over the lines: a rectangle filled with one color,
 * placed by MultiLinePanel.updateTimePosition.
 */
public class PositionBarView extends AbstractView {
	private Color color = Color.RED;

	public void paint(Graphics2D g) {
		Color c = color;
		if (c != null) {
			g.setColor(c);
			g.fillRect(0, 0, bounds.width, bounds.height);
		}
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
