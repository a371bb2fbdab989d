package com.dravivik.util.media;

public interface MediaPlayerContext
{
	int getEntryCount();
	MediaCrateEntry getEntryAt(int index);
	int getEntryIndex(MediaCrateEntry entry);
	/**
	 * startIndex lets a lookup begin past earlier positions, for entries listed more than once.
	 */
	int getEntryIndex(MediaCrateEntry entry, int startIndex);
	
	MediaCrateEntry getSelectedEntry();
	int getSelectedIndex();
	void setSelectedEntry(MediaCrateEntry entry);
	void setSelectedEntry(MediaCrateEntry entry, int position);
	
	void playerEntryChanged(MediaPlayer player, MediaCrateEntry entry, int index);
	
	MediaEntry getMediaEntry(MediaCrateEntry entry);

	/**
	 * Creates an EntryOrder to sequentially select normal ordered entries 
	 * from the current player context (eq. from the media library like crate) 
	 * for playing.
	 * 
	 * @return The created EntryOrder or null if EntryOrder is not supported.
	 */
	EntryOrder createNormalEntryOrder();

	/**
	 * Creates an EntryOrder to sequentially select shuffled entries
	 * from the current player context (eq. from the media library like crate)  
	 * for playing.
	 * 
	 * @return The created EntryOrder or null if EntryOrder is not supported.
	 */
	EntryOrder createShuffledEntryOrder();
	
	/**
	 * Returns the resulting rating, unlike the update methods, which only report success.
	 */
	double increaseUserRating(MutableMediaEntry entry, double delta);
	
	boolean updateUserRating(MutableMediaEntry entry, double rating);
	
	boolean updateUserComment(MutableMediaEntry entry, String comment);

	boolean updateMediaMarkers(MutableMediaEntry entry, MediaMarker[] markers);
	
	boolean putMediaMarker(MutableMediaEntry entry, MediaMarker marker);

	/**
	 * Each navigation call names the requesting player and reports whether the move happened.
	 */
	boolean navigateCrateTree(MediaPlayer src);
	boolean navigatePlayList(MediaPlayer src);
	boolean navigateMove(MediaPlayer src, int steps);
	boolean navigatePush(MediaPlayer src);
	boolean navigateBack(MediaPlayer src);
}
