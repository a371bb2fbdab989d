/*
 * Draws segments like DefaultLineStyle but with a separate stroke for plain and selected lines
 * when the Graphics is a Graphics2D; other Graphics ignore the strokes.
 */
package com.dravivik.util.visual;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class StrokeLineStyle extends DefaultLineStyle {

	private Stroke stroke;
	private Stroke selectedStroke;

	@Override
	public void drawLine(Graphics g, int startX, int startY, int endX, int endY, boolean selected, int segmentIndex, int segmentCount) {
		if (g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D)g;
			Stroke oldStroke = g2d.getStroke();
			// The finally block puts the caller's stroke back even if drawing throws; a null
			// stroke keeps whatever stroke is already set.
			try {
				Stroke s = selected ? selectedStroke : stroke;
				if (s != null) g2d.setStroke(s);
				super.drawLine(g, startX, startY, endX, endY, selected, segmentIndex, segmentCount);
			} finally {
				g2d.setStroke(oldStroke);
			}
		} else {
			super.drawLine(g, startX, startY, endX, endY, selected, segmentIndex, segmentCount);
		}
	}

	public Stroke getStroke() {
		return stroke;
	}
	
	public void setStroke(Stroke stroke) {
		this.stroke = stroke;
	}

	public Stroke getSelectedStroke() {
		return selectedStroke;
	}
	
	public void setSelectedStroke(Stroke selectedStroke) {
		this.selectedStroke = selectedStroke;
	}
}
