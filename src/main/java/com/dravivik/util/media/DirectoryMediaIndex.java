/*
 * Declares how the child crates and entries under a base directory file are added to a caller's
 * collection for a parent crate, and how a cache is cleared.
 */
package com.dravivik.util.media;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

public interface DirectoryMediaIndex
{
	void enumerateDirectoryMediaCrates(File base, DirectoryMediaCrate parentCrate, 
		Collection dst);
	
	void enumerateDirectoryMediaCrateEntries(File base, DirectoryMediaCrate parentCrate, 
		Collection dst);
	
	public void clearCache() throws IOException;
}
