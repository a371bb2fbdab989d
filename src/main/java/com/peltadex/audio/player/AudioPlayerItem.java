/*
 * Wraps a media table entry as a player item holding its crate entry, index, resource, media entry
 * and frame length, and finds the item's media library through its crate entry's crate.
 */
package com.peltadex.audio.player;

import com.dravivik.util.media.AbstractPlayerItem;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.manager.MediaTableEntry;

public class AudioPlayerItem
	extends AbstractPlayerItem
{

    protected long frameLength;

    public AudioPlayerItem(final MediaTableEntry e, final int i, final MediaEntry me, final long frameLength)
    {
		// The entry must not be null, since its resource is read two lines below.
		setCrateEntry(e);
		setCrateEntryIndex(i);
		setResource(e.getResource());
		setMediaEntry(me);
		// The frame length is stored as given, without any range check.
		this.frameLength = frameLength;
    }

    public long getFrameLength()
    {
    	return frameLength;
    }

    public MediaLibrary getMediaLibrary()
    {
    	final MediaCrateEntry mce = getCrateEntry();
		// Returns null when there is no crate entry or no crate.
		if (mce == null) return null;
		final MediaCrate crate = mce.getCrate();
		if (crate == null) return null;
		return crate.getLibrary();
    }
}
