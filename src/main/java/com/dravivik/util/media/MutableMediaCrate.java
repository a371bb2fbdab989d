/*
 * Adds mutation to MediaCrate: setting name and description, and editing the ordered entry and
 * child-crate lists by index or by value. newCrate builds a crate from a name and a description.
 */
package com.dravivik.util.media;

public interface MutableMediaCrate extends MediaCrate {
	void setName(String name);
	void setDescription(String description);

	void addEntry(MediaCrateEntry entry);
	void insertEntryAt(MediaCrateEntry entry, int index);
	MediaCrateEntry removeEntryAt(int index);
	int removeEntry(MediaCrateEntry entry);
	
	void addCrate(MediaCrate crate);
	void insertCrateAt(MediaCrate crate, int index);
	MediaCrate removeCrateAt(int index);
	int removeCrate(MediaCrate crate);

	MediaCrate newCrate(String name, String description);
}
