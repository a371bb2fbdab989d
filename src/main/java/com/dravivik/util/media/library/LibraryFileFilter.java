package com.dravivik.util.media.library;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for media library files: the ".mlf" files of import and export, and the
 * program's own library file ("media.registry"), which has the same format.
 */
public class LibraryFileFilter extends FileFilter {

	public LibraryFileFilter() {
		super();
	}

	public String getDescription() {
		return "Media Library File (" + LibraryFileUtil.LIBRARY_FILE_EXTENSION + ")";
	}

	public boolean accept(File f) {
		String fileName = f.getName().toLowerCase();
		if (fileName.endsWith(LibraryFileUtil.LIBRARY_FILE_EXTENSION) || fileName.endsWith(".registry")) {
			return true;
		}
		return f.isDirectory();
	}
}
