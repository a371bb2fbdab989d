package com.dravivik.util.workbench;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Where a view is to be shown when it is added to a perspective: its bounds in the desktop, whether
 * it starts minimized, and whether it is shown detached in a window of its own (with that window's
 * bounds).
 */
public class ViewConstraints implements Serializable {

	private static final long serialVersionUID = 4170457215513307161L;

	private Rectangle bounds;
	private boolean minimized;
	private boolean detached;
	private Rectangle detachedBounds;

	public ViewConstraints() {
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void setBounds(Rectangle bounds) {
		this.bounds = bounds;
	}

	public boolean isMinimized() {
		return minimized;
	}

	public void setMinimized(boolean minimized) {
		this.minimized = minimized;
	}

	public boolean isDetached() {
		return detached;
	}

	public void setDetached(boolean detached) {
		this.detached = detached;
	}

	public Rectangle getDetachedBounds() {
		return detachedBounds;
	}

	public void setDetachedBounds(Rectangle detachedBounds) {
		this.detachedBounds = detachedBounds;
	}

	public String toString() {
		return "ViewConstraints[bounds=" + bounds + ", minimized=" + minimized + ", detached=" + detached
				+ ", detachedBounds=" + detachedBounds + "]";
	}
}
