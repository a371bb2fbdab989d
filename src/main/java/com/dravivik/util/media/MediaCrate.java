/*
 * Describes a node in a tree of crates that has a parent, a library, an id, a name and a
 * description. Child crates and entries are reachable either by copying them into a caller's
 * collection or by count and index. Listeners can observe crate and entry changes, and refresh,
 * loadAll, cloning and the dirty and read-only flags manage the crate's state.
 */
package com.dravivik.util.media;

import java.util.Collection;

public interface MediaCrate extends Cloneable
{
	MediaCrate getParent();
	
	MediaLibrary getLibrary();
	
	String getId();
	
	String getName();
	
	String getDescription();
	
	/**
	 * Adds the entries to dst rather than returning a new collection.
	 */
	void getEntries(Collection dst);
	int getEntryCount();
	MediaCrateEntry getEntryAt(int index);
	int getEntryIndex(MediaCrateEntry entry);
	
	void getCrates(Collection dst);
	int getCrateCount();
	boolean isLeafCrate();
	MediaCrate getCrateAt(int index);
	int getCrateIndex(MediaCrate crate);

	void addMediaCrateListener(MediaCrateListener l);
	void removeMediaCrateListener(MediaCrateListener l);
	
	void addMediaCrateEntryListener(MediaCrateEntryListener l);
	void removeMediaCrateEntryListener(MediaCrateEntryListener l);
	
	void refresh();
	
	void loadAll();
	
	MediaCrate cloneMediaCrate() throws CloneNotSupportedException;
	
	boolean isReadOnly();
	boolean isDirty();
	
	void setDirty(boolean b);
}
