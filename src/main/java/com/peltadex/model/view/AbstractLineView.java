package com.peltadex.model.view;

import com.peltadex.view.AbstractView;

import java.awt.Rectangle;

/**
 * Base of the line views: keeps the orientation, the zoom rate (pixels per second) and the line
 * manager; subclasses paint.
 */
public abstract class AbstractLineView extends AbstractView implements LineView {

	protected int orientation = LEFT_RIGHT;

	protected double zoomRate;

	protected LineManager lineManager;

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public double getZoomRate() {
		return zoomRate;
	}

	public void setZoomRate(double zoomRate) {
		this.zoomRate = zoomRate;
	}

	public LineManager getLineManager() {
		return lineManager;
	}

	public void setLineManager(LineManager lineManager) {
		this.lineManager = lineManager;
	}

	/**
	 * Stores the overlap of a and b in dst (width or height 0 when they do not overlap).
	 */
	protected static void intersect(Rectangle a, Rectangle b, Rectangle dst) {
		int x1 = Math.max(a.x, b.x);
		int y1 = Math.max(a.y, b.y);
		int x2 = Math.min(a.x + a.width, b.x + b.width);
		int y2 = Math.min(a.y + a.height, b.y + b.height);
		dst.setBounds(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
	}
}
