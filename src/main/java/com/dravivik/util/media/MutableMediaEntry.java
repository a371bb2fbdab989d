package com.dravivik.util.media;

import com.dravivik.util.Resource;

import java.io.DataInput;
import java.io.IOException;

public interface MutableMediaEntry extends MediaEntry {
	void setAlbum(String album);
	void setAlbumArtist(String albumArtist);
	void setAlbumTrack(int albumTrack);
	void setArtist(String artist);
	void setDuration(double duration);

	/**
	 * Sets whether the file this Resource refers to is known to currently exist (=true)
	 * or not (=false).
	 * @param exists
	 */
	void setExisting(boolean exists);
	
	void setFileSize(long fileSize);
	void setFirstScanned(long firstScanned);
	void setFormat(String format);
	void setGenre(String genre);
	void setLastAnalyzed(long lastAnalyzed);
	void setLastAnalyzerChecksum(int checksum);
	void setLastModified(long lastModified);
	void setLastScanned(long lastScanned);
	void setLastScannerChecksum(int checksum);	
	void setMarkers(MediaMarker[] markers);
	void setResource(Resource resource);
	void setTitle(String title);
	void setUserRating(double rating);
	void setAudioEntry(AudioEntry entry);
	void setPictureEntry(PictureEntry entry);
	void setUserComment(String userComment);
	void setYear(String year);
	
	/**
	 * Sets the flags for this entry.
	 * @param flags
	 */
	void setFlags(int flags);

	/**
	 * Reads the entry's data from the data input object.
	 * @param input
	 * @param context
	 * @throws IOException if an I/O error occurs while reading the entry data.
	 */
	void readEntry(DataInput input, MediaContext context)
			throws IOException;
	
	/**
	 * Merges the values of the specified media entry into this media entry.
	 * @param entry
	 * @return true if this entry was modified, or false otherwise
	 * @throws NullPointerException if the specified entry is <code>null</code>
	 */
	boolean mergeEntry(MediaEntry entry);
}
