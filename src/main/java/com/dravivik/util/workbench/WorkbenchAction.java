package com.dravivik.util.workbench;

import com.dravivik.util.tooling.TAction;
import com.dravivik.util.tooling.ToolContext;

import java.awt.Component;

/**
 * An action that works on the workbench it is invoked in.
 */
public abstract class WorkbenchAction extends TAction {

	public WorkbenchAction() {
	}

	/**
	 * @return the workbench of the instance's tool context, else of the window the instance is
	 *         shown in; null if there is none
	 */
	protected Workbench getWorkbench(Object instance) {
		ToolContext ctx = getToolContext(instance);
		if (ctx instanceof WorkbenchToolContext) {
			Workbench wb = ((WorkbenchToolContext) ctx).getWorkbench();
			if (wb != null) {
				return wb;
			}
		}
		if (ctx instanceof SelectionToolContext) {
			SelectionManager sm = ((SelectionToolContext) ctx).getSelectionManager();
			View view = (sm == null) ? null : sm.getView();
			if (view != null && view.getWorkbench() != null) {
				return view.getWorkbench();
			}
		}
		if (instance instanceof Component) {
			return WorkbenchUtilities.getWorkbench((Component) instance);
		}
		return null;
	}
}
