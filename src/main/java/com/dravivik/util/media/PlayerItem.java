/*
 * Item accepted by Player.play: a crate entry and its index, a resource and a media entry.
 */
package com.dravivik.util.media;

import com.dravivik.util.Resource;

public interface PlayerItem {
	MediaCrateEntry getCrateEntry();
	int getCrateEntryIndex();

	Resource getResource();
	MediaEntry getMediaEntry();
}
