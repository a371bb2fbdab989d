package com.dravivik.util.workbench;

import com.dravivik.util.workspace.WorkspacePlugin;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Static helpers of the workbench.
 */
public class WorkbenchUtilities {

	/** Client property of a root pane that names the workbench its window belongs to. */
	static final String WORKBENCH_PROPERTY = "com.dravivik.util.workbench.Workbench";

	private WorkbenchUtilities() {
	}

	public static WorkbenchPlugin getWorkbenchPlugin() throws Exception {
		return WorkbenchPlugin.getInstance();
	}

	public static WorkspacePlugin getWorkspacePlugin() throws Exception {
		return WorkspacePlugin.getInstance();
	}

	/**
	 * Finds the workbench a component is shown in: walks up its parents (the invoker of a popup
	 * menu, the owner of a window) to a window of a workbench. A component that is shown in no
	 * workbench window gets the main workbench, if one is open.
	 */
	public static Workbench getWorkbench(Component comp) {
		Component c = comp;
		while (c != null) {
			if (c instanceof JComponent) {
				Object wb = ((JComponent) c).getClientProperty(WORKBENCH_PROPERTY);
				if (wb instanceof Workbench) {
					return (Workbench) wb;
				}
			}
			if (c instanceof JPopupMenu) {
				c = ((JPopupMenu) c).getInvoker();
			} else if (c instanceof Window) {
				c = ((Window) c).getOwner();
			} else {
				c = c.getParent();
			}
		}
		return DefaultWorkbench.getMainWorkbench();
	}

	/**
	 * Shows a view of the provider of that id in the workbench's perspective: a view of that
	 * provider already shown is brought to the front unless a new instance is asked for.
	 * 
	 * @return the view, or null if there is no such provider or perspective
	 */
	public static View openView(Workbench wb, String viewProviderId, boolean newInstance) throws Exception {
		if (wb == null) {
			return null;
		}
		Perspective perspective = wb.getPerspective();
		if (perspective == null) {
			return null;
		}
		ViewProvider provider = getWorkbenchPlugin().getViewProvider(viewProviderId);
		if (provider == null) {
			throw new IllegalArgumentException("Unknown view provider: " + viewProviderId);
		}
		View view = null;
		if (!newInstance && perspective instanceof DefaultPerspective) {
			View[] views = ((DefaultPerspective) perspective).getViews();
			for (int i = 0; i < views.length && view == null; i++) {
				if (views[i].viewProvider == provider) {
					view = views[i];
				}
			}
		}
		if (view == null) {
			view = provider.createView();
			perspective.addView(view);
		}
		perspective.toFront(view);
		return view;
	}
}
