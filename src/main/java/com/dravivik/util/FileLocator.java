package com.dravivik.util;

import java.io.File;

/**
 * Finds a file that has moved.
 */
public interface FileLocator {

	/**
	 * @param path the path where the file used to be
	 * @return the file now, or null if it is not found
	 */
	File locateFile(String path);
}
