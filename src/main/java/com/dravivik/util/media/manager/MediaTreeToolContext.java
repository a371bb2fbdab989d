package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.workbench.SelectionToolContext;

/**
 * Callback interface for crate manager components, such as tools and actions.
 */
public interface MediaTreeToolContext extends SelectionToolContext, MediaManagerToolContext {
	/**
	 * Returns the actual {@link MediaTreeView}.
	 * 
	 * @return the media tree view.
	 */
	MediaTreeView getMediaTreeView();

	/**
	 * Returns the actual {@link MediaTreeViewPanel} used by this tree view.
	 * 
	 * @return the media tree view panel
	 */
	MediaTreeViewPanel getMediaTreeViewPanel();

	/**
	 * Returns an array of all currently selected {@link MediaCrate}s in the
	 * crate tree of the manager.
	 * 
	 * @return the array of selected crates. Returns an empty array if no crate
	 *         selected
	 */
	MediaCrate[] getSelectedCrates();

	/**
	 * Selects a single crate in the crate tree.
	 * 
	 * @param crate the crate to be selected
	 */
	void setSelectedCrate(MediaCrate crate);
	
	/**
	 * Alters the currently selected crates in the crate tree.
	 * 
	 * @param crates the array of crates to be selected. If <code>null</code>,
	 *  then no crate will be selected
	 */
	void setSelectedCrates(MediaCrate[] crates);

	/**
	 * Refreshes the content of all selected crates.
	 */
	void refreshSelectedCrates();
	
	/**
	 * Removes all selected crates.
	 */
	void removeSelectedCrates();
	
	/**
	 * Moves all crates that are currently selected upwards one position.
	 */
	void moveSelectedCratesUp();
	
	/**
	 * Moves all crates that are currently selected downwards one position.
	 */
	void moveSelectedCratesDown();
	
	/**
	 * Creates a new default crate.
	 */
	void newDefaultCrate();

	/**
	 * Creates a new crate for traversing a directory.
	 */
	void newDirectoryCrate();

	/**
	 * Creates a new crate for loading a file resource.
	 */
	void newFileCrate();

	/**
	 * Creates a new remote crate.
	 */
	void newRemoteCrate();
	
	/**
	 * Shows the crate import dialog for importing a default crate from the
	 * filesystem.
	 */
	void showCrateImportDialog();
	
	/**
	 * Shows the crate export dialog for exporting the selected crates to
	 * a file on the filesystem.
	 */
	void showCrateExportDialog();
	
	/**
	 * Shows the Serato crate load dialog.
	 */
	void showSeratoLoadDialog();

	/**
	 * Shows the Serato crate export dialog.
	 */
	void showSeratoExportDialog();

	/**
	 * Shows the m3u export dialog.
	 */
	void showM3uExportDialog();
	
	/**
	 * Shows the crate convert dialog.
	 */
	void showCrateConvertDialog();

	/**
	 * Shows the crate properties dialog as modal dialog.
	 */
	void showCratePropertiesDialog();
}
