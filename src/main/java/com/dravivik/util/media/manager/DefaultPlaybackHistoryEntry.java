/*
 * Holds one play record, a crate entry, its expected row and start and end times, plus
 * package-visible prev and next links that DefaultPlaybackHistory uses to chain entries into its
 * ring.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.PlaybackHistoryEntry;

public class DefaultPlaybackHistoryEntry implements PlaybackHistoryEntry {

	DefaultPlaybackHistoryEntry prev, next;

	private MediaCrateEntry mediaCrateEntry;
	/**
	 * -1 and Long.MIN_VALUE mark values not yet set.
	 */
	private int expectedRow = -1;
	private long playbackStartTime = Long.MIN_VALUE;
	private long playbackEndTime = Long.MIN_VALUE;

	public MediaCrateEntry getMediaCrateEntry() {
		return mediaCrateEntry;
	}

	public void setMediaCrateEntry(MediaCrateEntry mediaCrateEntry) {
		this.mediaCrateEntry = mediaCrateEntry;
	}

	public int getExpectedRow() {
		return expectedRow;
	}

	public void setExpectedRow(int expectedRow) {
		this.expectedRow = expectedRow;
	}

	public long getPlaybackStartTime() {
		return playbackStartTime;
	}

	public void setPlaybackStartTime(long playbackStartTimeMillis) {
		this.playbackStartTime = playbackStartTimeMillis;
	}

	public long getPlaybackEndTime() {
		return playbackEndTime;
	}

	public void setPlaybackEndTime(long playbackEndTime) {
		this.playbackEndTime = playbackEndTime;
	}

	public long getPlaybackDuration() {
		// Start 1000 and end 4500 give 3500, an end before the start gives -1, and two unset times
		// give 0.
		return (playbackStartTime <= playbackEndTime ? playbackEndTime - playbackStartTime : -1L);
	}
}
