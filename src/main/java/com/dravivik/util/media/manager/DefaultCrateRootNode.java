package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrate;

import java.util.List;

/**
 * Default implementation of the root tree node returned by the
 * {@link DefaultCrateTreeModel}.
 */
public class DefaultCrateRootNode extends DefaultCrateTreeNode {

	private final DefaultCrateTreeModel model;

	public DefaultCrateRootNode(MediaCrate crate, DefaultCrateTreeModel model) {
		super(crate);
		this.model = model;
	}

	public DefaultCrateTreeModel getModel() {
		return model;
	}

	/**
	 * The root has no parent to forward to, so it hands registrations straight to the owning
	 * model.
	 */
	public void registerNodes(List nodes) {
		model.registerNodes(nodes);
	}
	public void unregisterNodes(List nodes) {
		model.unregisterNodes(nodes);
	}

}
