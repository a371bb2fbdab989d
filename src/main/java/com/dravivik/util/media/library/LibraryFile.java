package com.dravivik.util.media.library;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;

import java.io.IOException;
import java.util.Collection;

/**
 * A media library database file.
 */
public interface LibraryFile {
	/**
	 * @param resource the media entry resource
	 * @return true if file contains specified media entry ID
	 * @throws IOException if operation failed
	 */
	public abstract boolean containsMediaEntry(Resource resource) throws IOException;

	/**
	 * @param resource the media entry resource
	 * @return the MediaEntry or null if not found
	 * @throws IOException if operation failed
	 */
	public abstract MediaEntry getMediaEntry(Resource resource) throws IOException;

	/**
	 * Stores specified MediaEntry for the specified resource, replacing an existing entry if needed.
	 * @param resource the media resource
	 * @param entry the media entry or null to remove media entry
	 */
	public abstract void putMediaEntry(Resource resource, MediaEntry entry) throws IOException;

	/**
	 * @param resource the media entry resource
	 * @return true if the MediaEntry has been removed
	 * @throws IOException if operation failed
	 */
	public abstract boolean removeMediaEntry(Resource resource) throws IOException;

	/**
	 * Creates a new LibraryScanner for this LibraryFile.
	 * @return new library scanner
	 */
	public abstract LibraryScanner createLibraryScanner() throws IOException;

	/**
	 * Returns entire MediaLibrary.
	 * @param dst array list for collecting entries
	 */
	public abstract void getAllMediaEntries(Collection dst) throws IOException;

	/**
	 * Removes all media entries.
	 */
	public abstract void removeAllMediaEntries() throws IOException;

	/**
	 * Flushes library file to the disk.
	 * @throws IOException if operation failed
	 */
	public abstract void flush() throws IOException;

	/**
	 * Flush & close MediaLibrary.
	 * @throws IOException if operation failed
	 */
	public abstract void close() throws IOException;

	/**
	 * Compact and defragment library file.
	 * @return size saved after compaction
	 * @throws IOException if operation failed
	 */
	public abstract long compact() throws IOException;

	/**
	 * Returns dirty flag. Dirty files are usually need saving.
	 * @return true if file is dirty
	 */
	public abstract boolean isDirty();

	/**
	 * Checks whether library file is corrupted.
	 * @return returns corrupted file size
	 * @throws IOException if operation failed
	 */
	public abstract long check() throws IOException;

	/**
	 * Performs index recovery (useful when any invalid indices were found).
	 * @param force if true - always rebuild indices
	 * @throws IOException if operation failed
	 */
	public abstract void recover(boolean force) throws IOException;

}
