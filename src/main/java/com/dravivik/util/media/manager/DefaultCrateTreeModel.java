package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * <p>
 * Defines a TreeModel implementation that represents a hierarchy of MediaCrate objects.
 * </p>
 * <p>
 * The implementation of this class is thread-safe, although it is not necessarily synchronized to
 * the Swing EDT.
 * </p>
 */
public class DefaultCrateTreeModel extends DefaultTreeModel implements CrateTreeModel {

	private static final long serialVersionUID = 7549181000816892170L;
	private static final Logger logger = Logger.getLogger(DefaultCrateTreeModel.class.getName());

	// State:
	private final CrateHandler crateHandler = new CrateHandler();
	private MediaCrate rootCrate;
	private DefaultCrateRootNode rootCrateNode;
	/**
	 * Maps each known MediaCrate to its tree node; guarded by locking on the map itself, separate
	 * from the model's own monitor.
	 */
	private Map crateMap = new HashMap();

	/**
	 * Internal class for handling MediaCrate events.
	 */
	protected class CrateHandler implements MediaCrateListener {
		public void structureChanged(MediaCrate crate) {
			if(logger.isLoggable(Level.FINER))
				logger.finer("structureChanged: crate="+crate);
			CrateTreeNode node = null;
			// Only the lookup holds the map lock; refresh and event firing run outside it.
			synchronized(crateMap) {
				node = (CrateTreeNode)crateMap.get(crate);
			}
			if(node != null) {
				// Drops the node's children so they are rebuilt from the crate on next access.
				node.refresh();
				fireTreeStructureChanged(this, getPathToRoot(node), null, null);
			}
		}
		public void crateUpdated(MediaCrate crate) {
			if(logger.isLoggable(Level.FINER))
				logger.finer("crateUpdated: crate="+crate);
			CrateTreeNode node = null;
			synchronized(crateMap) {
				node = (CrateTreeNode)crateMap.get(crate);
			}
			if(node != null) {
				TreeNode parentN = node.getParent();
				// A node without a parent is the root and is reported with null child indices.
				if(parentN == null) {
					fireTreeNodesChanged(this, getPathToRoot(node), null, null);
				}
				else {
					int nodeIndex = parentN.getIndex(node);
					// No event fires if the node is no longer among its parent's children.
					if(nodeIndex >= 0) {
						Object[] parentPath = getPathToRoot(parentN);
						int[] nodeIndices = {nodeIndex};
						Object[] nodes = {node};
						fireTreeNodesChanged(this, parentPath, nodeIndices, nodes);
					}
				}
			}
		}
		public void crateInserted(MediaCrate parent, MediaCrate child, final int index) {
			if(logger.isLoggable(Level.FINER))
				logger.finer("crateInserted: parent="+parent+", child="+child+", index="+index);
			CrateTreeNode parentN = null;
			synchronized(crateMap) {
				parentN = (CrateTreeNode)crateMap.get(parent);
				if(parentN == null) {
					return;
				}
			}
			// Forces the parent's children to be initialized before inserting:
			parentN.getChildCount();
			CrateTreeNode childN = null;
			boolean needsInsert = false;
			synchronized(crateMap) {
				childN = (CrateTreeNode)crateMap.get(child);
				// A crate with no node yet gets a new node, mapped before insertion; an existing
				// node is reinserted only when it sits under a different parent.
				if(childN == null) {
					childN = new DefaultCrateTreeNode(child);
					needsInsert = true;
					crateMap.put(child, childN);
				}
				else if(childN.getParent() != parentN) {
					needsInsert = true;
				}
			}
			if(needsInsert) {
				parentN.insert(childN, index);
			}
			Object[] parentPath = getPathToRoot(parentN);
			int[] nodeIndices = {index};
			Object[] nodes = {childN};
			fireTreeNodesInserted(this, parentPath, nodeIndices, nodes);
		}
		public void crateRemoved(MediaCrate parent, MediaCrate child, final int index) {
			if(logger.isLoggable(Level.FINER))
				logger.finer("crateRemoved: parent="+parent+", child="+child+", index="+index);
			CrateTreeNode parentN = null;
			CrateTreeNode childN = null;
			synchronized(crateMap) {
				parentN = (CrateTreeNode)crateMap.get(parent);
				if(parentN == null) {
					return;
				}
				childN = (CrateTreeNode)crateMap.get(child);
			}
			if(childN == null) {
				return;
			}
			int nodeIndex;
			// The reported index is used only when the node at that position is the expected
			// child; otherwise the child is searched for, and nothing happens if it is absent.
			if(index >= 0 && index < parentN.getChildCount() &&
			   parentN.getChildAt(index) == childN) {
				nodeIndex = index;
			}
			else {
				nodeIndex = parentN.getIndex(childN);
				if(nodeIndex < 0) {
					return;
				}
			}
			parentN.remove(nodeIndex);
			Object[] parentPath = getPathToRoot(parentN);
			int[] nodeIndices = {nodeIndex};
			Object[] nodes = {childN};
			fireTreeNodesRemoved(this, parentPath, nodeIndices, nodes);
		}
	}

	// CONSTRUCTORS:

	/**
	 * Constructs a new, initially empty tree model.
	 */
	public DefaultCrateTreeModel() {
		// Starts with a null root; setRootCrate installs one.
		super(null);
	}

	// INTERFACE METHODS:

	/**
	 * Returns the tree node object associated with the given media crate, or null if no such
	 * media crate is known.
	 * @param crate A media crate (must not be null).
	 * @return The associated tree node object, or null.
	 */
	public CrateTreeNode getCrateTreeNode(MediaCrate crate) {
		CrateTreeNode node = null;
		synchronized(crateMap) {
			node = (CrateTreeNode)crateMap.get(crate);
		}
		return node;
	}

	/**
	 * Returns the root media crate of this model, or null if none is set.
	 */
	public synchronized MediaCrate getRootCrate() {
		return rootCrate;
	}

	/**
	 * Sets the root crate of this model, replacing the root node with a new
	 * root node for the given crate.
	 * @param crate The new root crate, which may be null.
	 */
	public void setRootCrate(MediaCrate crate) {
		DefaultCrateRootNode rootN = null;
		synchronized(this) {
			// Identity comparison, so setting the same crate again rebuilds nothing.
			if(crate == rootCrate) return;

			// Remove our listener from the old root crate (as the old root node
			// dies beside it):
			MediaCrate oldCrate = rootCrate;
			if(oldCrate != null) {
				oldCrate.removeMediaCrateListener(crateHandler);
			}

			// Install a new root crate:
			if(crate != null) {
				rootN = new DefaultCrateRootNode(crate, this);
			}
			rootCrate = crate;
			rootCrateNode = rootN;

			// Adjust our mapping of crates to nodes:
			synchronized(crateMap) {
				// Drops every node of the old tree; the new tree's children register themselves as
				// they load.
				crateMap.clear();
				if(crate != null) {
					crateMap.put(crate, rootN);
				}
			}

			// Register our listener with the new root crate:
			if(rootN != null) {
				MediaCrate c = rootCrateNode.getCrate();
				if(c != null) {
					// The handler is attached to the root crate only.
					c.addMediaCrateListener(crateHandler);
				}
			}
		}
		// Runs after the model lock is released, so tree listeners notified by setRoot are not
		// called while it is held.
		super.setRoot(rootN);
	}

	/**
	 * Registers the node objects contained in the given list. This method should only
	 * be used by a CrateTreeNode object, or else synchronization will be violated.
	 * @param nodes The nodes to register.
	 */
	protected void registerNodes(List nodes) {
		int n = nodes.size();
		synchronized(crateMap) {
			for(int i = 0; i < n; i++) {
				Object val = nodes.get(i);
				// Entries that are not nodes, or nodes with no crate, are skipped; a later node
				// for the same crate replaces the earlier mapping.
				if(val != null && val instanceof CrateTreeNode) {
					CrateTreeNode node = (CrateTreeNode)val;
					MediaCrate crate = node.getCrate();
					if(crate != null) {
						crateMap.put(crate, node);
					}
				}
			}
		}
	}

	/**
	 * Unregisters the node objects contained in the given list. This method should only
	 * be used by a CrateTreeNode object, or else synchronization will be violated.
	 * @param nodes The nodes to unregister.
	 */
	protected void unregisterNodes(List nodes) {
		int n = nodes.size();
		synchronized(crateMap) {
			for(int i = 0; i < n; i++) {
				Object val = nodes.get(i);
				if(val != null && val instanceof CrateTreeNode) {
					CrateTreeNode node = (CrateTreeNode)val;
					MediaCrate crate = node.getCrate();
					// Removes the mapping only if it still points at this node, so a newer node
					// for the same crate stays mapped.
					if(crate != null && crateMap.get(crate) == node) {
						crateMap.remove(crate);
					}
				}
			}
		}
	}

}
