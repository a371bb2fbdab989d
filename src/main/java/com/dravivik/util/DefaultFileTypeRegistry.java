/*
 * Keeps file types in registration order; null and types already present by equals are ignored.
 * Both methods hold the registry's lock, and getFileTypes returns a new array each time.
 */
package com.dravivik.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's file type registry, in registration order.
 */
class DefaultFileTypeRegistry implements FileTypeRegistry {

	private final List<FileType> fileTypes = new ArrayList<FileType>();

	public synchronized FileType[] getFileTypes() {
		return fileTypes.toArray(new FileType[fileTypes.size()]);
	}

	public synchronized void registerFileType(FileType fileType) {
		if (fileType != null && !fileTypes.contains(fileType)) {
			fileTypes.add(fileType);
		}
	}
}
