/*
 * Holds the shared geometry and colour settings for arrowheads. getArrowPolygon turns a line's
 * start and tip into a three-point head, and getArrowBounds gives the inclusive pixel box of such
 * a polygon. Subclasses supply drawArrow, which reads the plain and selected colours kept here.
 * The radius and angle fields are used only when a polygon is built, so changing them affects
 * heads built afterwards, not polygons already returned.
 */
package com.dravivik.util.visual;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;

public abstract class AbstractArrowStyle implements ArrowStyle {
	private Color arrowLineColor = Color.black;
	private Color arrowFill = Color.lightGray;
	private Color selectedArrowLineColor = Color.yellow;
	private Color selectedArrowFill = Color.white;
	/**
	 * Distance in pixels from the tip to each of the two back corners of the head.
	 */
	private double arrowRadius = 20;
	/**
	 * Half the opening angle of the head, in radians; each back corner lies this far to either
	 * side of the shaft.
	 */
	private double arrowSquare = Math.PI/8;

	public AbstractArrowStyle() {
		super();
	}

	public Rectangle getArrowBounds(Polygon poly) {
		Rectangle rc = new Rectangle();
		getArrowBounds(poly, rc);
		return rc;
	}

	/**
	 * Scans all points once for the min and max. Width and height add 1 so the box includes the
	 * last pixel column and row, e.g. x from 3 to 7 gives width 5. An empty polygon returns early
	 * and leaves dst untouched.
	 */
	public void getArrowBounds(Polygon poly, Rectangle dst) {
		int count = poly.npoints;
		if (count < 1)
			return;
		int minX = poly.xpoints[0];
		int minY = poly.ypoints[0];
		int maxX = poly.xpoints[0];
		int maxY = poly.ypoints[0];
		for (int c = 1; c < count; c++) {
			int x = poly.xpoints[c];
			if (x < minX)
				minX = x;
			if (x > maxX)
				maxX = x;
			int y = poly.ypoints[c];
			if (y < minY)
				minY = y;
			if (y > maxY)
				maxY = y;
		}
		dst.x = minX;
		dst.y = minY;
		dst.width = maxX - minX + 1;
		dst.height = maxY - minY + 1;
	}

	/**
	 * Returns the arrowFill.
	 * @return Color
	 */
	public Color getArrowFill() {
		return arrowFill;
	}

	/**
	 * Returns the arrowLineColor.
	 * @return Color
	 */
	public Color getArrowLineColor() {
		return arrowLineColor;
	}

	public Polygon getArrowPolygon(int x0, int y0, int x1, int y1) {
		double deltaX = Math.abs(x1 - x0);
		double deltaY = Math.abs(y1 - y0);

		// atan ends up as the direction from the tip back toward the start, read with sin as the x
		// part and cos as the y part; the branches below move the first-quadrant angle into the
		// right quadrant. Equal start and tip points fall through to 3PI/2, the same as a line
		// heading right.
		double atan = deltaY == 0 ? Math.PI / 2 : Math.atan(deltaX / deltaY);
		if (x1 < x0) {
			if (y1 > y0)
				atan = Math.PI - atan;
		} else {
			if (y1 > y0)
				atan += Math.PI;
			else
				atan = (2 * Math.PI) - atan;
		}

		// The back corners are the tip plus arrowRadius along that direction, turned by plus and
		// minus arrowSquare. With the defaults, a line from (0,0) to (100,0) gets atan 3PI/2 and
		// corners (82,8) and (82,-8).
		int px = x1 + (int)Math.round(Math.sin(atan + arrowSquare) * arrowRadius);
		int py = y1 + (int)Math.round(Math.cos(atan + arrowSquare) * arrowRadius);
		int qx = x1 + (int)Math.round(Math.sin(atan - arrowSquare) * arrowRadius);
		int qy = y1 + (int)Math.round(Math.cos(atan - arrowSquare) * arrowRadius);
		return new Polygon(new int[] {x1, px, qx}, new int[] {y1, py, qy}, 3);
	}

	public double getArrowRadius() {
		return arrowRadius;
	}

	public double getArrowSquare() {
		return arrowSquare;
	}

	public Color getSelectedArrowFill() {
		return selectedArrowFill;
	}

	/**
	 * Returns the selectedArrowLineColor.
	 * @return Color
	 */
	public Color getSelectedArrowLineColor() {
		return selectedArrowLineColor;
	}

	/**
	 * Sets the arrowFill.
	 * @param arrowFill The arrowFill to set
	 */
	public void setArrowFill(Color arrowFill) {
		this.arrowFill = arrowFill;
	}

	/**
	 * Sets the arrowLineColor.
	 * @param arrowLineColor The arrowLineColor to set
	 */
	public void setArrowLineColor(Color arrowLineColor) {
		this.arrowLineColor = arrowLineColor;
	}

	public void setArrowRadius(double arrowRadius) {
		this.arrowRadius = arrowRadius;
	}

	public void setArrowSquare(double arrowSquare) {
		this.arrowSquare = arrowSquare;
	}

	public void setSelectedArrowFill(Color selectedArrowFill) {
		this.selectedArrowFill = selectedArrowFill;
	}

	/**
	 * Sets the selectedArrowLineColor.
	 * @param selectedArrowLineColor The selectedArrowLineColor to set
	 */
	public void setSelectedArrowLineColor(Color selectedArrowLineColor) {
		this.selectedArrowLineColor = selectedArrowLineColor;
	}
}
