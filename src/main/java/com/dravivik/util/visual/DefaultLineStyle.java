/*
 * Draws one segment of a possibly multi-segment line in the plain or selected colour and adds
 * optional arrowheads. A source head goes at the start of the first segment and a destination head
 * at the end of the last, so a one-segment line can carry both. getLineBounds repeats the same
 * choices, so the box it returns covers every head drawLine would paint.
 */
package com.dravivik.util.visual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;

public class DefaultLineStyle implements LineStyle {
	private Color lineColor = Color.black;
	private Color selectedLineColor = Color.yellow;
	/**
	 * Null by default, meaning no head at that end.
	 */
	private ArrowStyle sourceArrow;
	private ArrowStyle destinationArrow;

	public void drawLine(Graphics g, int startX, int startY, int endX, int endY, boolean selected, int segmentIndex, int segmentCount) {
		g.setColor(selected ? getSelectedLineColor() : getLineColor());
		g.drawLine(startX, startY, endX, endY);
		if (segmentIndex == 0) {
			ArrowStyle arrow = getSourceArrow();
			if (arrow != null) {
				// Start and end are swapped so the head's tip lands on the segment's start point.
				Polygon poly = arrow.getArrowPolygon(endX, endY, startX, startY);
				arrow.drawArrow(g, poly, selected);
			}
		}
		// Not an else: with segmentCount 1 the single segment is both first and last.
		if (segmentIndex == segmentCount - 1) {
			ArrowStyle arrow = getDestinationArrow();
			if (arrow != null) {
				Polygon poly = arrow.getArrowPolygon(startX, startY, endX, endY);
				arrow.drawArrow(g, poly, selected);
			}
		}
	}

	public ArrowStyle getDestinationArrow() {
		return destinationArrow;
	}
	
	public void getLineBounds(
		int startX,
		int startY,
		int endX,
		int endY,
		boolean selected,
		int segmentIndex,
		int segmentCount,
		Rectangle dst) {
		// The box covers both endpoints inclusively, e.g. (5,2) to (1,8) gives x 1, y 2, width 5,
		// height 7; each head's bounds are then unioned in.
		int minX = Math.min(startX, endX);
		int maxX = Math.max(startX, endX);
		int minY = Math.min(startY, endY);
		int maxY = Math.max(startY, endY);
		dst.x = minX;
		dst.y = minY;
		dst.width = maxX - minX + 1;
		dst.height = maxY - minY + 1;
		if (segmentIndex == 0) {
			ArrowStyle arrow = getSourceArrow();
			if (arrow != null) {
				Polygon poly = arrow.getArrowPolygon(endX, endY, startX, startY);
				dst.add(arrow.getArrowBounds(poly));
			}
		}
		if (segmentIndex == segmentCount - 1) {
			ArrowStyle arrow = getDestinationArrow();
			if (arrow != null) {
				Polygon poly = arrow.getArrowPolygon(startX, startY, endX, endY);
				dst.add(arrow.getArrowBounds(poly));
			}
		}
	}

	/**
	 * Returns the lineColor.
	 * @return Color
	 */
	public Color getLineColor() {
		return lineColor;
	}

	/**
	 * Returns the selectedLineColor.
	 * @return Color
	 */
	public Color getSelectedLineColor() {
		return selectedLineColor;
	}

	public ArrowStyle getSourceArrow() {
		return sourceArrow;
	}
	
	public void setDestinationArrow(ArrowStyle destinationArrow) {
		this.destinationArrow = destinationArrow;
	}

	/**
	 * Sets the lineColor.
	 * @param lineColor The lineColor to set
	 */
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	/**
	 * Sets the selectedLineColor.
	 * @param selectedLineColor The selectedLineColor to set
	 */
	public void setSelectedLineColor(Color selectedLineColor) {
		this.selectedLineColor = selectedLineColor;
	}

	public void setSourceArrow(ArrowStyle sourceArrow) {
		this.sourceArrow = sourceArrow;
	}
}
