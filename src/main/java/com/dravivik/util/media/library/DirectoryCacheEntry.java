/*
 * Caches one directory listing (its path, a timestamp, and the names of crate files and of indexed
 * entries) and turns it into bytes and back. writeEntry emits a version byte, the timestamp as a
 * long, the path as UTF, then two count-prefixed lists of UTF strings, crate names first.
 * readEntry consumes fields in exactly that order and refills any list objects already held rather
 * than replacing them. The class fills the MutableMediaEntry and Resource roles by acting as its
 * own resource. Nearly all media metadata, stream and file accessors throw
 * UnsupportedOperationException, so callers may rely only on path, timestamp, the two name lists
 * and serialization.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.Resource;
import com.dravivik.util.media.AudioEntry;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.PictureEntry;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Directory index cache entry.
 */
public class DirectoryCacheEntry
implements MutableMediaEntry, Resource {
	/**
	 * supported format version
	 */
	private static final int VERSION_0 = 0x00;

	/**
	 * current format version
	 */
	private static final int VERSION = VERSION_0;

	/**
	 * resource path
	 */
	private String path;

	/**
	 * timestamp of the cached directory listing
	 */
	private long lastModified;

	/**
	 * list of crate files
	 */
	private List crateNames;

	/**
	 * list of cached indexed files
	 */
	private List entryNames;

	/**
	 * {@inheritDoc}
	 * @see Object#toString()
	 */
	public String toString() {
		// Returns the raw path, so the result is null until setPath or readEntry has assigned one.
		return path;
	}

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#getPath()
	 */
	public String getPath() {
		return path;
	}

	/**
	 * {@inheritDoc}
	 * @see MutableMediaEntry#setPath(java.lang.String)
	 */
	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#getResource()
	 */
	public Resource getResource() {
		// The entry serves as its own resource, which is why setResource below refuses to accept a
		// different one.
		return this;
	}

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#setResource(com.dravivik.util.Resource)
	 * @throws UnsupportedOperationException
	 */
	public void setResource(Resource resource) {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#getLastModified()
	 */
	public long getLastModified() {
		return lastModified;
	}

	/**
	 * {@inheritDoc}
	 * @see MutableMediaEntry#setLastModified(long)
	 */
	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * Returns list of crate names.
	 * @return list of crate names or null
	 */
	public List getCrateNames() {
		return crateNames;
	}

	/**
	 * Sets list of crate names.
	 * @param crateNames list of crate names or null
	 */
	public void setCrateNames(List crateNames) {
		// The list is kept by reference, not copied; writeEntry reads its contents at write time
		// and readEntry clears and refills this same object in place.
		this.crateNames = crateNames;
	}

	/**
	 * Returns list of cached entries.
	 * @return list of entries or null
	 */
	public List getEntryNames() {
		return entryNames;
	}

	/**
	 * Sets list of cached entries.
	 * @param entryNames list of entries or null
	 */
	public void setEntryNames(List entryNames) {
		// Same sharing rule as setCrateNames: a list passed here is later cleared and refilled by
		// readEntry.
		this.entryNames = entryNames;
	}

	/**
	 * {@inheritDoc}
	 * @see com.dravivik.util.media.MediaEntry#writeEntry(java.io.DataOutput, com.dravivik.util.Resource)
	 */
	public void writeEntry(DataOutput out, Resource resource) throws IOException {
		// The resource argument is ignored; the bytes written are identical to those of
		// writeEntry(out).
		writeEntry(out);
	}

	/**
	 * @see com.dravivik.util.media.MediaEntry#writeEntry(java.io.DataOutput)
	 */
	public void writeEntry(DataOutput out) throws IOException {
		// version
		out.writeByte(VERSION);
        // The timestamp follows the version byte as eight bytes, and the path follows as modified
        // UTF-8; readEntry expects this same order.
        out.writeLong(lastModified);
		out.writeUTF(path);
		// list of shared crate names
        List crateList = crateNames;
        // A null list is written with count 0, so null and empty lists look the same on the
        // stream. Example: crate names "a" and "b" produce the int 2 followed by two UTF strings.
        int n;
        if (crateList == null) {
            n = 0;
        } else {
            n = crateList.size();
        }
        out.writeInt(n);
        if (n > 0) {
            for (int i=0; i<n; i++) {
                // Each element is cast to String, so every list element must be a String for the
                // write to go through.
                out.writeUTF((String) crateList.get(i));
            }
        }
		// list of cached entries
        List entryList = entryNames;
        if (entryList == null) {
            n = 0;
        } else {
            n = entryList.size();
        }
        out.writeInt(n);
        if (n > 0) {
            for (int i=0; i<n; i++) {
                // Entry names use the same layout as crate names: an int count, then one UTF
                // string per element in list order.
                out.writeUTF((String) entryList.get(i));
            }
        }
	}

	/**
	 * @see com.dravivik.util.media.MediaEntry#readEntry(java.io.DataInput, com.dravivik.util.media.MediaContext)
	 */
	public void readEntry(DataInput in, MediaContext context) throws IOException {
		// version
		int version = in.readByte();
		// Any version byte other than VERSION (0) is rejected. readByte is signed, so a stored
		// byte 0xFF reads as -1 and also fails this check.
		if (version > VERSION || version < VERSION) {
			throw new StreamCorruptedException("Unsupported version: " + version + " > " + VERSION);
		}
        // Reads the fields in the exact order writeEntry wrote them; reordering either method
        // breaks every stored record.
        lastModified = in.readLong();
		path = in.readUTF();
		// list of shared crate names
        List crateList = crateNames;
		// A count of zero or less is read as no names; a negative count is not rejected but simply
		// behaves like zero.
		int n = in.readInt();
        if (n > 0) {
            if (crateList == null) {
                // A fresh list is sized to the count. An existing list is cleared and reused, so
                // anyone holding the reference from getCrateNames sees the new contents.
                crateList = new ArrayList(n);
                crateNames = crateList;
            } else {
                crateList.clear();
            }
            for (int i=0; i<n; i++) {
                crateList.add(in.readUTF());
            }
        } else {
            // A zero count clears an existing list but leaves a null field null. After reading,
            // getCrateNames therefore returns null or an empty list depending on the earlier
            // state.
            if (crateList != null) {
                crateList.clear();
            }
        }
		// list of cached entries
        List entryList = entryNames;
		// The second count, for entry names, is read only after all crate names have been
		// consumed.
		n = in.readInt();
        if (n > 0) {
            if (entryList == null) {
                // Sized and reused the same way as the crate list.
                entryList = new ArrayList(n);
                entryNames = entryList;
            } else {
                entryList.clear();
            }
            for (int i=0; i<n; i++) {
                entryList.add(in.readUTF());
            }
        } else {
            // As with crate names, zero entries leave a null field null and empty an existing
            // list.
            if (entryList != null) {
                entryList.clear();
            }
        }
	}

	// unsupported methods

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#isExisting()
	 * @throws UnsupportedOperationException
	 */
	public boolean isExisting() {
		// Existence, size, scan, analysis and format data do not apply to a cached listing, so
		// these accessors throw instead of returning defaults.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * @see com.dravivik.util.Resource#getFileSize()
	 * @throws UnsupportedOperationException
	 */
	public long getFileSize() {
		// Declared by Resource; the listing has no byte size of its own, so this throws.
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#getFirstScanned()
	 * @throws UnsupportedOperationException
	 */
	public long getFirstScanned() {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#getLastScanned()
	 * @throws UnsupportedOperationException
	 */
	public long getLastScanned() {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#getLastScannerChecksum()
	 * @throws UnsupportedOperationException
	 */
	public int getLastScannerChecksum() {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#getLastAnalyzed()
	 * @throws UnsupportedOperationException
	 */
	public long getLastAnalyzed() {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#getLastAnalyzerChecksum()
	 * @throws UnsupportedOperationException
	 */
	public int getLastAnalyzerChecksum() {
		throw new UnsupportedOperationException();
	}

	/**
	 * {@inheritDoc}
	 * @see MediaEntry#getFormat()
	 * @throws UnsupportedOperationException
	 */
	public String getFormat() {
		throw new UnsupportedOperationException();
	}

	public String getTitle() {
		throw new UnsupportedOperationException();
	}

	public String getArtist() {
		throw new UnsupportedOperationException();
	}

	public String getAlbum() {
		throw new UnsupportedOperationException();
	}

	public String getAlbumArtist() {
		throw new UnsupportedOperationException();
	}

	public int getAlbumTrack() {
		throw new UnsupportedOperationException();
	}

	public String getGenre() {
		throw new UnsupportedOperationException();
	}

	public String getYear() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Audio tag getters such as duration, rating and comment throw as well, since no tag data is
	 * stored.
	 */
	public double getDuration() {
		throw new UnsupportedOperationException();
	}

	public double getUserRating() {
		throw new UnsupportedOperationException();
	}

	public String getUserComment() {
		throw new UnsupportedOperationException();
	}

	public MediaMarker[] getMarkers() {
		throw new UnsupportedOperationException();
	}

	public AudioEntry getAudioEntry() {
		throw new UnsupportedOperationException();
	}

	public PictureEntry getPictureEntry() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Despite the declared CloneNotSupportedException, the exception actually thrown is
	 * UnsupportedOperationException.
	 */
	public MediaEntry cloneEntry() throws CloneNotSupportedException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Every tag setter below throws, so the only mutable state is the path, the timestamp and the
	 * two name lists.
	 */
	public void setAlbum(String album) {
		throw new UnsupportedOperationException();
	}

	public void setAlbumArtist(String albumArtist) {
		throw new UnsupportedOperationException();
	}

	public void setAlbumTrack(int albumTrack) {
		throw new UnsupportedOperationException();
	}

	public void setArtist(String artist) {
		throw new UnsupportedOperationException();
	}

	public void setDuration(double duration) {
		throw new UnsupportedOperationException();
	}

	public void setExisting(boolean existing) {
		throw new UnsupportedOperationException();
	}

	public void setFileSize(long fileSize) {
		throw new UnsupportedOperationException();
	}

	public void setFirstScanned(long firstScanned) {
		throw new UnsupportedOperationException();
	}

	public void setFormat(String format) {
		throw new UnsupportedOperationException();
	}

	public void setGenre(String genre) {
		throw new UnsupportedOperationException();
	}

	public void setLastAnalyzed(long lastAnalyzed) {
		throw new UnsupportedOperationException();
	}

	public void setLastAnalyzerChecksum(int lastAnalyzerChecksum) {
		throw new UnsupportedOperationException();
	}

	public void setLastScanned(long lastScanned) {
		throw new UnsupportedOperationException();
	}

	public void setLastScannerChecksum(int lastScannerChecksum) {
		throw new UnsupportedOperationException();
	}

	public void setMarkers(MediaMarker[] trackMarkers) {
		throw new UnsupportedOperationException();
	}

	public void setTitle(String title) {
		throw new UnsupportedOperationException();
	}

	public void setUserRating(double userRating) {
		throw new UnsupportedOperationException();
	}

	public void setUserComment(String userComment) {
		throw new UnsupportedOperationException();
	}

	public void setYear(String year) {
		throw new UnsupportedOperationException();
	}

	public void setAudioEntry(AudioEntry trackInfo) {
		throw new UnsupportedOperationException();
	}

	public void setPictureEntry(PictureEntry pictureEntry) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Merging throws, so entries of this type cannot be combined with another MediaEntry.
	 */
	public boolean mergeEntry(MediaEntry other) {
		throw new UnsupportedOperationException();
	}

	public boolean isFile() {
		// Answers false instead of throwing, so callers can test for a file before calling
		// getFile, which throws.
		return false;
	}

	public File getFile() throws IOException {
		throw new UnsupportedOperationException();
	}

	public URI getURI() throws IOException, URISyntaxException {
		throw new UnsupportedOperationException();
	}

	public URL getURL() throws IOException, MalformedURLException {
		throw new UnsupportedOperationException();
	}

	/**
	 * No stream can be opened on the listing; the cached data is reachable only through readEntry
	 * and writeEntry.
	 */
	public InputStream createInputStream() throws IOException{
		throw new UnsupportedOperationException();
	}

	public int getFlags() {
		throw new UnsupportedOperationException();
	}

	public void setFlags(int flags) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Corruption status is not tracked here; a bad record shows up only as the
	 * StreamCorruptedException from readEntry.
	 */
	public boolean isCorrupted() {
		throw new UnsupportedOperationException();
	}

	public boolean isInfinite() {
		throw new UnsupportedOperationException();
	}
}
