package com.dravivik.util.media;

/**
 * EntryOrder can be used by a player to set the order in which its source
 * crate entries are sequentially selected for playing.
 */ 
public interface EntryOrder
{
	/**
	 * Loop mode values used by getLoopMode and setLoopMode. They are plain codes, not bit flags.
	 */
	int LOOP_MODE_NONE = 0;
	int LOOP_MODE_LIST = 1;

	MediaCrateEntry getCurrentEntry();
	void setCurrentEntry(MediaCrateEntry entry);
	
	int getCurrentIndex();
	void setCurrentIndex(int index);
	
	MediaCrateEntry skipPrevEntry();
	MediaCrateEntry skipNextEntry();
	
	int getLoopMode();
	void setLoopMode(int loopMode);
}
