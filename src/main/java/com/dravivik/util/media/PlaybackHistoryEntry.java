/*
 * Read-only playback record: crate entry, expected row, start, end and duration.
 */
package com.dravivik.util.media;

public interface PlaybackHistoryEntry {
	MediaCrateEntry getMediaCrateEntry();
	int getExpectedRow();
	long getPlaybackStartTime();
	long getPlaybackEndTime();
	long getPlaybackDuration();
}
