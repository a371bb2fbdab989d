/*
 * When the platform hands this plugin an extension, only those of the file type point are used.
 * Each is instantiated through the plugin and registered in the platform's FileTypeRegistry if it
 * is a FileType; anything else is logged and skipped.
 */
package com.dravivik.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The platform's core plugin: registers each extension of the file type point in the FileTypeRegistry.
 */
public class CorePlugin extends Plugin {

	private static final Logger logger = Logger.getLogger(CorePlugin.class.getName());

	public static final String POINT_FILE_TYPE = "com.dravivik.util.beans.FileType";

	public CorePlugin() {
	}

	protected void extensionAvailable(ExtensionPoint point, Extension x) {
		if (!POINT_FILE_TYPE.equals(point.getId())) {
			return;
		}
		// A failing extension is only logged, so one bad file type does not stop the others.
		try {
			Object obj = getExtensionInstance(x);
			if (obj instanceof FileType) {
				getPlatform().getFileTypeRegistry().registerFileType((FileType) obj);
			} else {
				logger.warning("Not a FileType: " + x);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "FileType " + x + ": " + e, e);
		}
	}
}
