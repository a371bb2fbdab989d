package com.dravivik.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Small static helpers: icons, windows, files and URLs, instances.
 */
public class Tools {

	private static final Logger logger = Logger.getLogger(Tools.class.getName());

	private Tools() {
	}

	/**
	 * Loads an image of the class path as an icon: an absolute path ("/a/b.png") or one relative to the
	 * package of {@code clazz}.
	 *
	 * @return the icon, or null if there is no such image
	 */
	public static Icon getIcon(Class clazz, String path) {
		if (path == null) {
			return null;
		}
		URL url = (clazz != null ? clazz : Tools.class).getResource(path);
		if (url == null) {
			logger.warning("Icon not found: " + path);
			return null;
		}
		return new ImageIcon(url);
	}

	/** Centers the window on the parent's window, or on the screen if there is none. */
	public static void centerWindow(Component parent, Window window) {
		Window owner = parent == null ? null : parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		if (owner != null && owner.isShowing()) {
			window.setLocationRelativeTo(owner);
		} else {
			window.setLocationRelativeTo(null);
		}
		ensureWindowFitsScreen(window);
	}

	/** Moves and shrinks the window so that it lies on the usable area of its screen. */
	public static void ensureWindowFitsScreen(Window window) {
		if (GraphicsEnvironment.isHeadless()) {
			return;
		}
		GraphicsConfiguration gc = window.getGraphicsConfiguration();
		Rectangle screen;
		if (gc != null) {
			screen = gc.getBounds();
			Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			screen = new Rectangle(screen.x + in.left, screen.y + in.top, screen.width - in.left - in.right, screen.height - in.top - in.bottom);
		} else {
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			screen = new Rectangle(0, 0, d.width, d.height);
		}
		Rectangle b = window.getBounds();
		int w = Math.min(b.width, screen.width);
		int h = Math.min(b.height, screen.height);
		int x = Math.max(screen.x, Math.min(b.x, screen.x + screen.width - w));
		int y = Math.max(screen.y, Math.min(b.y, screen.y + screen.height - h));
		if (w != b.width || h != b.height) {
			window.setSize(w, h);
		}
		if (x != b.x || y != b.y) {
			window.setLocation(new Point(x, y));
		}
	}

	/** Creates an instance with the class's no-arg constructor. */
	public static Object newInstance(Class clazz) throws Exception {
		Constructor c = clazz.getDeclaredConstructor();
		c.setAccessible(true);
		return c.newInstance();
	}

	public static URL getFileURL(File file) throws MalformedURLException {
		return file.toURI().toURL();
	}

	public static URI getFileURI(File file) {
		return file.toURI();
	}

	public static File getURIFile(URI uri) {
		return new File(uri);
	}

	public static long floorMod(long x, long y) {
		return Math.floorMod(x, y);
	}

	/** @return a regular expression that matches the text literally */
	public static String quoteRegex(String s) {
		return Pattern.quote(s);
	}
}
