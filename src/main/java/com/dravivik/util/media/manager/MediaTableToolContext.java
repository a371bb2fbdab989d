package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.workbench.SelectionToolContext;

/**
 * Callback interface for tools and actions with access to a media table.
 */
public interface MediaTableToolContext extends SelectionToolContext {
	/** The maximum for the <em>user rating</em> attribute */
	final static double MAX_USER_RATING = 1.0;
	
	/** The minimum for the <em>user rating</em> attribute */
	final static double MIN_USER_RATING = -1.0;
	
	/** The increment for the <em>user rating</em> attribute */
	final static double INC_USER_RATING = 0.1;
	
	/** The decrement for the <em>user rating</em> attribute */
	final static double DEC_USER_RATING = -0.1;
	
	/**
	 * Returns the actual {@link MediaTableView}.
	 * 
	 * @return the media table view
	 */
	MediaTableView getMediaTableView();
	
	/**
	 * Returns the media table view panel component.
	 * 
	 * @return the panel
	 */
	MediaTableViewPanel getMediaTableViewPanel();
	
	/**
	 * Removes all selected entries.
	 */
	void removeSelectedEntries();
	
	/**
	 * Moves all selected entries upwards to a new position. This method has no effect
	 * if the table is sorted or if the selected entries cannot be moved.
	 */
	void moveSelectedEntriesUp();
	
	/**
	 * Moves all selected entries downwards to a new position. This method has no effect
	 * if the table is sorted or if the selected entries cannot be moved.
	 */
	void moveSelectedEntriesDown();
	
	/**
	 * Copies the filesystem paths of all selected entries to the clipboard.
	 * If the entry is a remote file, the remote URL is copied.
	 */
	void copySelectedPathsToClipboard();
	
	/**
	 * Starts the default application for opening the directory location
	 * of the selected entries.
	 */
	void openSelectedFileLocation();
	
	/**
	 * Shows the relocate files dialog.
	 */
	void openRelocateFilesDialog();
	
	/**
	 * Rescans media information about the selected entries.
	 */
	void rescanSelectedEntries();
	
	/**
	 * Analyzes both the basic and the sound information about the selected
	 * entries.
	 */
	void analyzeSelectedEntries();
	
	/**
	 * Removes entries in the table where the media resource could not
	 * be found.
	 */
	void removeMissingFileEntries();

	/**
	 * Finds and removes duplicate entries in the table.
	 */
	void detectDuplicateEntries();

	/**
	 * Returns whether a single entry is selected.
	 * 
	 * @return <code>true</code> if a single entry selected, <code>false</code>
	 *  if either no entry is selected or multiple entries
	 */
	boolean isEntrySelected();

	/**
	 * Returns the indexes of all selected entries.
	 * 
	 * @return the selected indexes of the entries or <code>null</code> if
	 *  no entry is selected
	 */
	int[] getSelectedEntryRows();
	
	/**
	 * Returns the {@link MediaCrateEntry} located at the given row index in
	 * the entry table.
	 * 
	 * @param rowIndex the row index to lookup the entry for
	 * @return the {@link MediaCrateEntry} 
	 * 
	 * @throws IndexOutOfBoundsException
	 */
	MediaCrateEntry getEntryAt(int rowIndex);

	/**
	 * Opens the advanced search dialog for selecting and applying a specific
	 * search filter on the data.
	 */
	void openAdvancedSearchDialog();

	/**
	 * Applies a simple search filter where the given <em>text</em> must
	 * appear somewhere in the entry. 
	 * 
	 * @param text the text to search for
	 */
	void setSimpleSearchText(String text);
	
	/**
	 * Applies advanced search options to the table. Options may include such
	 * criteria as <code>rating >= 4</code> or <code>genre contains 'jazz'</code>.
	 * 
	 * @param options the advanced search options to use for filtering
	 */
	public void setAdvancedSearchOptions(AdvancedSearchOptions options);
	
	/**
	 * Resets the search filter to show all entries that can be loaded into the
	 * table.
	 */
	void resetSearchFilter();
	
	/**
	 * Resets the sorting order of the table to the default.
	 */
	void resetSortingOrder();
	
	/**
	 * Sorts the table entries based on the default comparator from the table view
	 * properties.
	 */
	void applySortingOrder();
	
	/**
	 * Returns an array of all supported entry table column providers of
	 * this data manager.
	 * 
	 * @return the column provider array
	 */
	EntryTableColumnProvider[] getEntryTableColumnProviders();
	
	/**
	 * Returns whether the given {@link EntryTableColumnProvider} is currently
	 * enabled in the table view.
	 *  
	 * @param provider the column provider
	 * 
	 * @return <code>true</code> when enabled, <code>false</code> otherwise
	 */
	boolean isEntryTableColumnProviderEnabled(EntryTableColumnProvider provider);
	
	/**
	 * Enables or disables the given {@link EntryTableColumnProvider} in the
	 * table view.
	 * 
	 * @param provider the column provider to enable or disable
	 * @param enable <code>true</code> if to enable the column,
	 * 	<code>false</code> if to disable the column
	 */
	void setEntryTableColumnProviderEnabled(EntryTableColumnProvider provider,
			boolean enable);
	
	/**
	 * Shows the entry properties dialog for the selected entries.
	 */
	void showEntryPropertiesDialog();

	/**
	 * Increases the user rating attribute of all selected {@link MutableMediaEntry}s.
	 * 
	 * @return <code>true</code> if rating has been updated,
	 *  <code>false</code> otherwise
	 */
	public boolean increaseSelectedUserRating();

	/**
	 * Decreases the user rating attribute of all selected {@link MutableMediaEntry}s.
	 * 
	 * @return <code>true</code> if rating has been updated,
	 *  <code>false</code> otherwise
	 */
	public boolean decreaseSelectedUserRating();

	/**
	 * Sets the user rating attribute of all selected {@link MutableMediaEntry}s.
	 * 
	 * @param userRating the new user rating
	 * @return <code>true</code> if rating has been updated,
	 * 	<code>false</code> otherwise
	 */
	public boolean setSelectedUserRating(double userRating);
	
	/**
	 * Sets the user rating attribute of the given {@link MutableMediaEntry}.
	 * 
	 * @param userRating the new user rating
	 * @return <code>true</code> if rating has been updated,
	 * 	<code>false</code> otherwise
	 */
	public boolean setUserRating(MutableMediaEntry entry, double userRating);

	/**
	 * Sets the text comment of the given {@link MutableMediaEntry}.
	 * 
	 * @param text the new text comment
	 * @return <code>true</code> if comment has been updated,
	 * 	<code>false</code> otherwise
	 */
	public boolean setUserComment(MutableMediaEntry entry, String text);

	/**
	 * Sets the {@link MediaMarker}s to the given {@link MutableMediaEntry}.
	 * 
	 * @param markers the array of {@link MediaMarker}s to be set
	 * @return <code>true</code> if markers have been set, <code>false</code>
	 *  otherwise
	 */
	public boolean setMediaMarkers(MutableMediaEntry entry, MediaMarker[] markers);

	/**
	 * Puts a {@link MediaMarker} for the given {@link MutableMediaEntry}.
	 * 
	 * @param marker the {@link MediaMarker} to put
	 * @return <code>true</code> if marker has been put, <code>false</code>
	 *  otherwise
	 */
	public boolean putMediaMarker(MutableMediaEntry entry, MediaMarker marker);

	/**
	 * Lays out the entry table to fit into the actual window.
	 */
	void layoutTableToFitWindow();
	
	/**
	 * Lays out the entry table to fit the size of the actual values.
	 */
	void layoutTableToFitValues();
	
	/**
	 * Prompts the user for a remote URI and adds it to the current playlist.
	 */
	void addRemoteResource();
	
	/**
	 * Returns a list of the currently available {@link MediaPlayer}s.
	 * 
	 * @return the available media players
	 */
	MediaPlayer[] getMediaPlayers();
	
	/**
	 * Returns the currently selected {@link MediaPlayer}. 
	 * 
	 * @return the selected media player
	 */
	MediaPlayer getSelectedMediaPlayer();
	
	/**
	 * Selects the given {@link MediaPlayer}. Has no effect if the given
	 * media player is not selectable.
	 * 
	 * @param player the media player to select
	 */
	void setSelectedMediaPlayer(MediaPlayer player);
	
	/**
	 * Invokes the default action for the selected table entries. 
	 */
	void invokeDefaultEntryAction();
	
	/**
	 * Shows the table export wizard.
	 */
	void showTableExportWizard();

	/**
	 * Shows the table font dialog.
	 */
	void showTableFontDialog();

	/**
	 * Enumerates all supported file formats.
	 * 
	 * @return the supported file formats
	 */
	String[] enumerateFileFormats();
}
