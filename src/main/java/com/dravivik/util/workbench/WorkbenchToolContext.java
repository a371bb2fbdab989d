package com.dravivik.util.workbench;

import com.dravivik.util.tooling.ToolContext;

/**
 * The context of the tools of a workbench, such as its menu bar.
 */
public interface WorkbenchToolContext extends ToolContext {

	public Workbench getWorkbench();
}
