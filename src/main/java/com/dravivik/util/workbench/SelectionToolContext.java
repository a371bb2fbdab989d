package com.dravivik.util.workbench;

import com.dravivik.util.tooling.ToolContext;

/**
 * The context of tools that work on the selection of a view.
 */
public interface SelectionToolContext extends ToolContext {

	public SelectionManager getSelectionManager();
}
