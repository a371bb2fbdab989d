/*
 * Draws an arrowhead as a filled, outlined triangle, skipping the fill when the chosen fill colour
 * is null.
 */
package com.dravivik.util.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public class ClosedArrowStyle extends AbstractArrowStyle {
	public void drawArrow(Graphics g, Polygon arrow, boolean selected) {
		// The clip is narrowed to the head's box while drawing and put back afterwards.
		Rectangle oldClip = g.getClipBounds();
		g.setClip(getArrowBounds(arrow));
		Color col = selected ? getSelectedArrowFill() : getArrowFill();
		if (col != null) {
			g.setColor(col);
			g.fillPolygon(arrow);
		}
		g.setColor(selected ? getSelectedArrowLineColor() : getArrowLineColor());
		g.drawPolygon(arrow);
		g.setClip(oldClip);
	}
}
