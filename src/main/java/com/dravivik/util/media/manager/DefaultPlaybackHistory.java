/*
 * Keeps a fixed-size play history in a ring of preallocated entries linked both ways. next is the
 * slot the next append overwrites, head the oldest kept entry and tail the newest; once the ring
 * is full each append reuses the oldest slot and moves head forward. Navigation stops at head and
 * tail instead of wrapping.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.PlaybackHistory;
import com.dravivik.util.media.PlaybackHistoryEntry;

public class DefaultPlaybackHistory implements PlaybackHistory {

	private DefaultPlaybackHistoryEntry next, head, tail;

	public DefaultPlaybackHistory(int limit) {
		DefaultPlaybackHistoryEntry first = (next = new DefaultPlaybackHistoryEntry());
		DefaultPlaybackHistoryEntry prev = first;
		// Create remaining elements:
		int n = limit;
		// A limit of 0 or less still leaves one slot, since first is created before the loop.
		for(int i = 1; i < n; i++) {
			DefaultPlaybackHistoryEntry e = new DefaultPlaybackHistoryEntry();
			e.prev = prev;
			prev.next = e;
			prev = e;
		}
		// Create the circular reference to make this
		// a circular list:
		first.prev = prev;
		prev.next = first;
	}

	public synchronized PlaybackHistoryEntry getFirstEntry() {
		return head;
	}

	public synchronized PlaybackHistoryEntry getLastEntry() {
		return tail;
	}

	public synchronized PlaybackHistoryEntry getPrevEntry(PlaybackHistoryEntry entry) {
		// Entries are cast, so one from another implementation throws ClassCastException.
		return (entry == head ? null : ((DefaultPlaybackHistoryEntry)entry).prev);
	}

	public synchronized PlaybackHistoryEntry getNextEntry(PlaybackHistoryEntry entry) {
		return (entry == tail ? null : ((DefaultPlaybackHistoryEntry)entry).next);
	}

	public synchronized PlaybackHistoryEntry appendEntry(MediaCrateEntry mce,
																 int expectedRowIndex,
																 long playbackStartTime,
																 long playbackEndTime) {
		DefaultPlaybackHistoryEntry entry = next;
		next = next.next;

		entry.setMediaCrateEntry(mce);
		entry.setExpectedRow(expectedRowIndex);
		entry.setPlaybackStartTime(playbackStartTime);
		entry.setPlaybackEndTime(playbackEndTime);

		// With limit 3 and appends A, B, C, D: D overwrites A's slot, which was head, so head
		// moves to B and the history reads B, C, D.
		if(head == entry) {
			head = entry.next;
		}
		else if(head == null) {
			head = entry;
		}
		return tail = entry;
	}

	/**
	 * Slot contents and the write position stay; the next append fills whatever slot next points
	 * to.
	 */
	public synchronized void clear() {
		head = tail = null;
	}

	/**
	 * The tail moves and the write slot follows it; entries after it stay in the ring but are no
	 * longer reachable through getNextEntry.
	 */
	public synchronized void truncateAfter(PlaybackHistoryEntry entry) {
		// An empty history ignores the call.
		if(head == null) return;
		tail = (DefaultPlaybackHistoryEntry)entry;
		next = tail.next;
	}
}
