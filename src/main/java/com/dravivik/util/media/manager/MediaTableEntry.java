package com.dravivik.util.media.manager;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaEntry;

/**
 * Pooled wrapper around a crate entry. Entries are chained through next, and reset reuses an
 * instance for a new crate entry.
 */
public class MediaTableEntry implements MediaCrateEntry {

    MediaTableEntry next;
    MediaCrateEntry crateEntry;
    MediaEntry mediaEntry;
    
    public MediaTableEntry(MediaCrateEntry crateEntry) {
        reset(crateEntry);
    }
    
    /**
     * Clears next and mediaEntry so a reused entry keeps no link or media from its previous use.
     */
    final void reset(MediaCrateEntry entry) {
        next = null;
        mediaEntry = null;
        crateEntry = entry;
    }
    
    /**
     * Gets the crate entry that backs this table entry.<br/>
     * WARN: This entry may change so callers should cache the returned 
     * values locally instead of reusing this reference. <br/>
     */
    public MediaCrateEntry getCrateEntry() {
        return crateEntry;
    }
    
    @Override
    public MediaCrate getCrate() {
        return crateEntry.getCrate();
    }

    @Override
    public Resource getResource() {
        return crateEntry.getResource();
    }

    public MediaEntry getMediaEntry() {
        return mediaEntry;
    }

    public void setMediaEntry(MediaEntry mediaEntry) {
        this.mediaEntry = mediaEntry;
    }
}
