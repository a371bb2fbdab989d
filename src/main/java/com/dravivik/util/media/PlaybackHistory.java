/*
 * Playback record that is walked through first, last, previous and next entries. appendEntry
 * records a crate entry with its expected row and its times; truncateAfter and clear remove
 * entries.
 */
package com.dravivik.util.media;

public interface PlaybackHistory {
	PlaybackHistoryEntry getFirstEntry();
	PlaybackHistoryEntry getLastEntry();
	
	PlaybackHistoryEntry getPrevEntry(PlaybackHistoryEntry entry);
	PlaybackHistoryEntry getNextEntry(PlaybackHistoryEntry entry);
	
	PlaybackHistoryEntry appendEntry(MediaCrateEntry crateEntry, int expectedRow, long startTime, long endTime);
	
	void clear();
	
	void truncateAfter(PlaybackHistoryEntry entry);

}
