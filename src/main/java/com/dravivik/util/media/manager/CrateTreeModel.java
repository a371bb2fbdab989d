package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrate;

import javax.swing.tree.TreeModel;

/**
 * A tree model type that operates over a tree of MediaCrate objects.
 */
public interface CrateTreeModel extends TreeModel {

	/**
	 * Retrieves the root crate of the model, which may be null.
	 * @return The model's root media crate, or null if it is undefined.
	 */
	public MediaCrate getRootCrate();

}
