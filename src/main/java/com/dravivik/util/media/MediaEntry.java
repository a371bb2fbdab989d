/*
 * Describes the stored metadata of one media resource: file size and timestamps, scan and analyze
 * times with checksums, tag fields, user rating and comment, markers, and audio or picture views.
 * An entry can be cloned and written to a DataOutput, optionally under another resource.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

import java.io.DataOutput;
import java.io.IOException;

public interface MediaEntry
{
	/**
	 * These flags are single bits, so both can be set at once in getFlags.
	 */
	int FLAG_CORRUPTED = 0x1;	// entry is corrupted
	int FLAG_INFINITE = 0x2;	// entry is not finite / endless stream
	
	/**
	 * Type codes are plain ints rather than bits, unlike the flags above.
	 */
	int TYPE_AUDIO = 42;
	int TYPE_PICTURE = 47;
	
	Resource getResource();
	
	boolean isExisting();
	
	long getFileSize();
	long getLastModified();

	long getFirstScanned();
	long getLastScanned();
	int getLastScannerChecksum();

	long getLastAnalyzed();
	int getLastAnalyzerChecksum();
	
	String getFormat();
	
	String getTitle();
	String getArtist();
	
	String getAlbum();
	
	String getAlbumArtist();
	
	int getAlbumTrack();
	
	String getGenre();
	
	String getYear();
	
	double getDuration();
	
	double getUserRating();
	
	String getUserComment();
	
	MediaMarker[] getMarkers();

	AudioEntry getAudioEntry();
	PictureEntry getPictureEntry();

	int getFlags();
	boolean isCorrupted();
	boolean isInfinite();

	MediaEntry cloneEntry() throws CloneNotSupportedException;

	void writeEntry(DataOutput dout) throws IOException;
	void writeEntry(DataOutput dout, Resource resource) throws IOException;
}
