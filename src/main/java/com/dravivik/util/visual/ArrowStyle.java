/*
 * Shapes an arrowhead from a line's start and tip, draws the polygon, and measures its pixel
 * bounds.
 */
package com.dravivik.util.visual;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public interface ArrowStyle {
	void drawArrow(Graphics g, Polygon arrow, boolean selected);

	Rectangle getArrowBounds(Polygon poly);

	void getArrowBounds(Polygon poly, Rectangle dst);

	Polygon getArrowPolygon(int x0, int y0, int x1, int y1);
}
