package com.dravivik.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/**
 * Opens files with the desktop's own applications.
 */
public class DesktopManager {

	public DesktopManager() {
	}

	public boolean isDesktopSupported() {
		return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN);
	}

	/** Opens the file with the application the desktop associates with it. */
	public void open(File file) throws IOException {
		if (!isDesktopSupported()) {
			throw new IOException("Desktop not supported");
		}
		Desktop.getDesktop().open(file);
	}
}
