package com.dravivik.util.media.control;

import java.io.File;

/**
 * Control holding a file location, given both as a path string and as a File.
 */
public interface FileControl extends Control
{
	/** Returns the file path. */
	public String getPath();
	/** Sets the file path. */
	public void setPath(final String path);
	
	/** Returns the file. */
	public File getFile();
	/** Sets the file. */
	public void setFile(final File file);
}
