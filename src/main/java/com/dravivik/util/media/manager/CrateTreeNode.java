package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrate;

import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Interface represents the type of nodes residing in a tree of MediaCrate objects.
 */
public interface CrateTreeNode extends TreeNode {

	/**
	 * Gets the associated MediaCrate object.
	 * @return The associated media crate, or null if it is undefined.
	 */
	public MediaCrate getCrate();

	/**
	 * registerNodes and unregisterNodes pass children that were loaded or discarded up the tree to
	 * the model's crate-to-node map.
	 */
	public void insert(CrateTreeNode child, int index);
	public void remove(int index);
	public void remove(CrateTreeNode node);
	public void removeFromParent();
	public void setParent(CrateTreeNode newParent);
	public void refresh();
	public void registerNodes(List nodes);
	public void unregisterNodes(List nodes);
}
