/*
 * Wraps one crate as a Swing tree node whose child nodes are built from the crate's sub-crates
 * only on first need, in lazyInit. Newly built children are passed up by registerNodes from parent
 * to parent until a node that handles them, such as the root, records them; refresh discards the
 * child list and unregisters it the same way, so the next access rebuilds it from the crate.
 * Building is guarded by the node's monitor, while insert and remove change the list without it.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrate;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * <p>
 * Defines a tree node type that contains a single MediaCrate object.
 * </p>
 * <p>
 * The implementation of this class lazily initializes child nodes as necessary, so it is cheap to
 * create an overall hierarchy of nodes and not pay the cost unless a branch becomes explicitly
 * required.
 * </p>
 */
public class DefaultCrateTreeNode implements CrateTreeNode {

	private MediaCrate crate;
	private CrateTreeNode parent;
	/**
	 * Null means not yet built or discarded by refresh; an empty vector means built with no
	 * children.
	 */
	private Vector children;

	public DefaultCrateTreeNode(MediaCrate crate) {
		super();

		this.crate = crate;
	}

	public String toString() {
		return String.valueOf(crate);
	}

	// INTERFACE METHODS:

	public MediaCrate getCrate() {
		return crate;
	}

	protected void setCrate(MediaCrate crate) {
		this.crate = crate;
	}

	public TreeNode getParent() {
		return parent;
	}

	public void setParent(CrateTreeNode parentN) {
		this.parent = parentN;
	}

	public boolean getAllowsChildren() {
		return true;
	}
	/**
	 * Before the list is built the crate decides; afterwards only the list does, so a non-leaf
	 * crate with no sub-crates shows as a leaf once built.
	 */
	public boolean isLeaf() {
		Vector v = children;
		if(v == null) {
			return crate.isLeafCrate();
		}
		return v.isEmpty();
	}
	public int getChildCount() {
		Vector v = children;
		if(v == null) {
			// Leaf crates report zero without building a list.
			if(crate.isLeafCrate()) {
				return 0;
			}
			else {
				v = lazyInit();
			}
		}
		return v.size();
	}
	public TreeNode getChildAt(int index) {
		return (CrateTreeNode)lazyInit().get(index);
	}
	public int getIndex(TreeNode node) {
		Vector v = lazyInit();
		return (v == null ? -1 : v.indexOf(node));
	}
	public Enumeration children() {
		return lazyInit().elements();
	}
	/**
	 * Detaching first means re-inserting an existing child uses the index after its removal: with
	 * [a, b, c], insert(a, 2) gives [b, c, a].
	 */
	public void insert(CrateTreeNode child, int index) {
		Vector v = lazyInit();
		child.removeFromParent();
		child.setParent(this);
		v.insertElementAt(child, index);
	}
	public void remove(int index) {
		CrateTreeNode child = (CrateTreeNode)lazyInit().remove(index);
		if(child != null) {
			child.setParent(null);
		}
	}
	public void remove(CrateTreeNode node) {
		if(lazyInit().remove(node)) {
			node.setParent(null);
		}
	}
	public void removeFromParent() {
		CrateTreeNode parentN = parent;
		if(parentN != null) {
			parentN.remove(this);
		}
	}
	/**
	 * The list is swapped out under the lock so a concurrent lazyInit rebuilds it; old children
	 * are refreshed first so their descendants are unregistered before the children themselves.
	 */
	public void refresh() {
		Vector v = null;
		synchronized(this) {
			v = children;
			children = null;
		}
		if(v != null) {
			for(int i = 0; i < v.size(); i++) {
				Object o = v.get(i);
				if(o instanceof DefaultCrateTreeNode) {
					((DefaultCrateTreeNode)o).refresh();
				}
			}
			unregisterNodes(v);
		}
	}

	/**
	 * The unlocked read is the fast path; the recheck under the lock lets only one thread build
	 * the list.
	 */
	protected Vector lazyInit() {
		Vector col = children;
		if(col != null) return col;
		synchronized(this) {
			col = children;
			if(col != null) return col;

			int n = crate.getCrateCount();
			col = new Vector(n);
			for(int i = 0; i < n; i++) {
				MediaCrate childCrate = crate.getCrateAt(i);
				// Null sub-crates are skipped, so node indices can shift: with three sub-crates
				// and the second null, sub-crate 2 becomes child 1.
				if(childCrate != null) {
					DefaultCrateTreeNode childNode = new DefaultCrateTreeNode(childCrate);
					childNode.setParent(this);
					col.add(childNode);
				}
			}
			children = col;
		}
		// Reached only when this call built the list, so each build registers its children once.
		registerNodes(col);

		return col;
	}

	public void registerNodes(List nodes) {
		CrateTreeNode parentN = parent;
		if(parentN != null) {
			parentN.registerNodes(nodes);
		}
	}
	public void unregisterNodes(List nodes) {
		CrateTreeNode parentN = parent;
		if(parentN != null) {
			parentN.unregisterNodes(nodes);
		}
	}
}
