package com.dravivik.util.workbench;

import com.dravivik.util.swing.FullscreenSupport;

/**
 * A view that can fill a whole screen. When such a view is detached from its desktop, the desktop
 * ties the view's fullscreen support to the window the view is detached into.
 */
public interface FullscreenView {

	public boolean isFullscreen();

	public void setFullscreen(boolean fullscreen);

	public FullscreenSupport getFullscreenSupport();
}
