package com.peltadex.model.view;

import com.peltadex.view.View;

/**
 * A line view is a view that has an "orientation" and a zoom rate.
 * 
 * <p>
 * The orientation of a line view can be left, right, up or down.
 * <p>
 * The zoom rate is given in pixels per second.
 */
public interface LineView extends View {

	/**
	 * Orientation values for setOrientation; ChunkModelLineView paints only LEFT_RIGHT and
	 * TOP_DOWN.
	 */
	public static final int LEFT_RIGHT = 0;

	public static final int RIGHT_LEFT = 1;

	public static final int TOP_DOWN = 2;

	public static final int BOTTOM_UP = 3;

	int getOrientation();

	void setOrientation(int orientation);

	double getZoomRate();

	void setZoomRate(double zoomRate);

	LineManager getLineManager();

	void setLineManager(LineManager lineManager);
}
