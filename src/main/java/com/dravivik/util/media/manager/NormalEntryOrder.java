package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaPlayerContext;

/**
 * Determines the {@link MediaCrateEntry} to play next based on a normal
 * crate traversal.
 */
public class NormalEntryOrder extends AbstractEntryOrder {
    /** the media player context */
    private final MediaPlayerContext playerContext;
    
    /**
     * Default constructor.
     * 
     * @param playerContext the player context
     */
    public NormalEntryOrder(MediaPlayerContext playerContext) {
    	super();
    	
    	// Fails at construction rather than on the first skip.
    	if (playerContext == null)
    		throw new NullPointerException("playerContext");
    	
    	this.playerContext = playerContext; 
    }
    
	/**
	 * Skips to the previous entry, wrapping around to the last entry
	 * unless looping is disabled.
	 */
	public MediaCrateEntry skipPrevEntry() {
		int count = playerContext.getEntryCount();
		// An empty list resets the position to -1, so a later skipNextEntry starts at index 0.
		if (count < 1) {
			this.currentEntry = null;
			this.currentIndex = -1;
			return null;
		}
		
		MediaCrateEntry entry = null;
		
		int index = currentIndex - 1;
		if (index < 0) {
			// A loop mode of 0 stops at the start and resets the position. Otherwise the index
			// wraps, so 0 in 5 entries goes to 4.
			if (loopMode == LOOP_MODE_NONE) {
				this.currentEntry = null;
				this.currentIndex = -1;
				return null;
			}
			
			index = count - 1;
		}

		if (index >= 0 && index < count) {
			entry = playerContext.getEntryAt(index);
		}
		
		this.currentEntry = entry;
		this.currentIndex = index;
		return entry;
	}

	/**
	 * Skips to the next entry, wrapping around to the first entry
	 * unless looping is disabled.
	 */
	public MediaCrateEntry skipNextEntry() {
		int count = playerContext.getEntryCount();
		if (count < 1) {
			this.currentEntry = null;
			this.currentIndex = -1;
			return null;
		}
		
		MediaCrateEntry entry = null;
		
		int index = currentIndex + 1;
		if (index >= count) {
			// A loop mode of 0 stops at the end and resets the position. Otherwise the index
			// wraps, so 4 in 5 entries goes to 0.
			if (loopMode == LOOP_MODE_NONE) {
				this.currentEntry = null;
				this.currentIndex = -1;
				return null;
			}
		
			index = 0;
		}

		if (index >= 0 && index < count) {
			entry = playerContext.getEntryAt(index);
		}
		
		this.currentEntry = entry;
		this.currentIndex = index;
		return entry;
	}
}
