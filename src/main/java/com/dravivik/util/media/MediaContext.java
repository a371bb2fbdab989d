/*
 * Declares a context that looks up and lists media libraries, hands out unique library ids,
 * registers libraries and crates, and may have a parent context. DirectoryMediaCrate calls the two
 * enumerate methods to fill its lazily built lists of child crates and entries.
 */
package com.dravivik.util.media;

import java.io.IOException;
import java.util.Collection;

public interface MediaContext
{
	MediaContext getParent();
	
	MediaLibrary getMediaLibrary(String libraryId) throws IOException;
	MediaLibrary[] getMediaLibraryArray() throws IOException;
	
	String generateUniqueLibraryId() throws IOException;
	
	MediaLibrary[] getRegisteredMediaLibraryArray();
	
	void registerMediaLibrary(MediaLibrary lib) throws IOException;
	void unregisterMediaLibrary(MediaLibrary lib) throws IOException;

	boolean registerMediaCrate(MediaCrate crate);
	boolean unregisterMediaCrate(MediaCrate crate);
	
	void enumerateDirectoryMediaCrates(DirectoryMediaCrate parentCrate, Collection dst);
	void enumerateDirectoryMediaCrateEntries(DirectoryMediaCrate parentCrate, Collection dst);
}
