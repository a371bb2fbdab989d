package com.dravivik.util.swing;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Switches one window between its normal bounds and the whole screen it is on. The window is the
 * one that the owner of this support gives it, for a workbench view the window the view is detached
 * into (set by the desktop; null while the view is docked, and then nothing happens). Subclasses
 * hear of each switch through {@link #handleFullscreenChanged(boolean)}.
 */
public class FullscreenSupport
{

	private Window window;

	private boolean windowFullscreen;

	/**
	 * The bounds to go back to.
	 */
	private Rectangle normalBounds;

	public FullscreenSupport()
	{
	}

	/**
	 * Ties this support to a window, or unties it with null; a fullscreen window is switched back
	 * before it is let go.
	 */
	public void setWindow(Window window)
	{
		if (this.window == window) {
			return;
		}
		if (windowFullscreen) {
			setWindowFullscreen(false);
		}
		this.window = window;
	}

	public boolean isWindowFullscreen()
	{
		return windowFullscreen;
	}

	/**
	 * Call on the event thread. Uses the screen device's fullscreen mode where it has one, else
	 * gives the window the bounds of its screen.
	 */
	public void setWindowFullscreen(boolean fullscreen)
	{
		Window w = window;
		if (w == null || fullscreen == windowFullscreen) {
			return;
		}

		GraphicsConfiguration gc = w.getGraphicsConfiguration();
		GraphicsDevice device = (gc != null) ? gc.getDevice() : null;
		if (fullscreen) {
			normalBounds = w.getBounds();
			if (w instanceof Frame) {
				((Frame) w).setExtendedState(Frame.NORMAL);
			}
			if (device != null && device.isFullScreenSupported()) {
				device.setFullScreenWindow(w);
			} else if (gc != null) {
				w.setBounds(gc.getBounds());
			}
		} else {
			if (device != null && device.getFullScreenWindow() == w) {
				device.setFullScreenWindow(null);
			}
			if (normalBounds != null) {
				w.setBounds(normalBounds);
			}
		}
		w.toFront();
		w.validate();

		windowFullscreen = fullscreen;
		handleFullscreenChanged(fullscreen);
	}

	/**
	 * Called after the window was switched.
	 */
	protected void handleFullscreenChanged(boolean fullscreen)
	{
	}

}
