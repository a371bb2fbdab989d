/*
 * Receives notice when child crates are inserted or removed at an index, when a crate is updated,
 * or when its structure changes.
 */
package com.dravivik.util.media;

import java.util.EventListener;

public interface MediaCrateListener extends EventListener
{
	void crateInserted(MediaCrate parent, MediaCrate crate, int index);
	void crateRemoved(MediaCrate parent, MediaCrate crate, int index);
	void crateUpdated(MediaCrate crate);
	
	void structureChanged(MediaCrate crate);
}
