/*
 * Draws a marker at a point and reports the box the marker occupies.
 */
package com.dravivik.util.visual;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

public interface PointStyle {
	void drawPoint(Graphics g, Point point, boolean selected);
	Rectangle getPointBounds(Point point);
	void getPointBounds(Point point, Rectangle dst);
}
