/*
 * Draws a line segment, given its index among segmentCount segments, and reports the pixel box
 * that drawing would cover.
 */
package com.dravivik.util.visual;

import java.awt.Graphics;
import java.awt.Rectangle;

public interface LineStyle {
	void drawLine(Graphics g, int startX, int startY, int endX, int endY, boolean selected, int segmentIndex, int segmentCount);
	void getLineBounds(int startX, int startY, int endX, int endY, boolean selected, int segmentIndex, int segmentCount, Rectangle dst);
}
