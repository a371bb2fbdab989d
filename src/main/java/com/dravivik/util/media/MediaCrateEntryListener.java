package com.dravivik.util.media;

import java.util.EventListener;

/**
 * Receives notice of entries inserted, updated or removed in a crate, either as a single entry
 * with its index or as a run given by a start index and a count.
 */
public interface MediaCrateEntryListener extends EventListener
{
	void entryInserted(MediaCrate crate, MediaCrateEntry entry, int index);
	void entriesInserted(MediaCrate crate, int fromIndex, int numEntries);
	
	void entryUpdated(MediaCrate crate, MediaCrateEntry oldEntry, int index);
	void entriesUpdated(MediaCrate crate, int fromIndex, int numEntries);
	
	void entryRemoved(MediaCrate crate, MediaCrateEntry oldEntry, int index);
	void entriesRemoved(MediaCrate crate, int fromIndex, int numEntries);
}
