package com.dravivik.util.media.manager;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CratesFileFilter extends FileFilter {
	
	// CONSTRUCTORS:
	
	public CratesFileFilter() {
		super();
	}

	// INTERFACE METHODS:
	
	/**
	 * The file filter property that might represent this filter in a human-readable way.
	 * @return The file filter name.
	 */
	public String getDescription() {
		return "Crates File (.crates)";
	}
	
	/**
	 * Whether or not the given file is accepted by the filter.
	 * @param f The file in question.
	 * @return true iff file is accepted by this filter.
	 */
	public boolean accept(File f) {
		String fileName = f.getName();
		// The extension check ignores case, so "A.CRATES" also matches.
		if(fileName != null && fileName.toLowerCase().endsWith(".crates")) {
			return true;
		}
		// Directories are accepted so a file chooser can still open them.
		if(f.isDirectory()) return true;
		return false;
	}
}
