package com.dravivik.util;

/**
 * The file types the program knows: every instance of an extension on point
 * {@code com.dravivik.util.beans.FileType}, plus the types registered at run time.
 */
public interface FileTypeRegistry {

	FileType[] getFileTypes();

	void registerFileType(FileType fileType);
}
