/*
 * Draws an arrowhead as two strokes from the tip to each back corner, with no fill or closing
 * edge, clipped to the head's box.
 */
package com.dravivik.util.visual;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public class OpenArrowStyle extends AbstractArrowStyle {
	public void drawArrow(Graphics g, Polygon arrow, boolean selected) {
		Rectangle oldClip = g.getClipBounds();
		g.setClip(getArrowBounds(arrow));
		g.setColor(selected ? getSelectedArrowLineColor() : getArrowLineColor());
		// Polygons with fewer than three points draw nothing.
		if (arrow.npoints >= 3) {
			g.drawLine(arrow.xpoints[0], arrow.ypoints[0], arrow.xpoints[1], arrow.ypoints[1]);
			g.drawLine(arrow.xpoints[0], arrow.ypoints[0], arrow.xpoints[2], arrow.ypoints[2]);
		}
		g.setClip(oldClip);
	}
}
