package com.dravivik.util.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;

/**
 * Static Swing helpers: dialogs owned by a component's window, list selections, and window shape
 * and always-on-top where the system supports them.
 */
public class SwingTools
{

	private SwingTools()
	{
	}

	/**
	 * @return a new modeless dialog owned by the window of the component (or by no window)
	 */
	public static JDialog createJDialog(Component c)
	{
		Window owner = (c instanceof Window) ? (Window) c : (c != null) ? SwingUtilities.getWindowAncestor(c) : null;
		if (owner == null) {
			return new JDialog((Frame) null);
		}
		return new JDialog(owner);
	}

	public static Object[] getSelectedObjects(JList list)
	{
		return list.getSelectedValuesList().toArray();
	}

	/**
	 * A shape needs per-pixel transparency and, for frames and dialogs, an undecorated window.
	 */
	public static boolean supportsWindowShape(Window window)
	{
		if (window == null) {
			return false;
		}
		if (window instanceof Frame && !((Frame) window).isUndecorated()) {
			return false;
		}
		if (window instanceof Dialog && !((Dialog) window).isUndecorated()) {
			return false;
		}
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		if (gc == null) {
			return false;
		}
		return gc.getDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.PERPIXEL_TRANSPARENT);
	}

	public static void setWindowShape(Window window, Shape shape)
	{
		window.setShape(shape);
	}

	public static boolean supportsWindowAlwaysOnTop(Window window)
	{
		return window != null && Toolkit.getDefaultToolkit().isAlwaysOnTopSupported() && window.isAlwaysOnTopSupported();
	}

	public static void setWindowAlwaysOnTop(Window window, boolean alwaysOnTop)
	{
		window.setAlwaysOnTop(alwaysOnTop);
	}

}
