/*
 * Cursor over media entries, advanced by next() and read through getMediaEntry().
 */
package com.dravivik.util.media.library;

import com.dravivik.util.media.MediaEntry;

import java.io.IOException;

public interface LibraryScanner {

	public boolean next() throws IOException;

	public MediaEntry getMediaEntry() throws IOException;

}
