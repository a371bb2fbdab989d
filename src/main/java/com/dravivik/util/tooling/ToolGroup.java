package com.dravivik.util.tooling;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A tool that holds other tools, ordered by descending priority (tools of equal priority keep the
 * order they were added in). Its Swing instance is a container filled with the children's
 * instances, created in the same context. Adding or removing children updates the live
 * instances.
 */
public abstract class ToolGroup extends Tool {

	private static final String CHILDREN_KEY = ToolGroup.class.getName() + ".children";

	private final List children = new ArrayList();

	private boolean refreshPending;

	public ToolGroup() {
	}

	/**
	 * Adds a tool after the children of higher or equal priority.
	 */
	public void addChild(Tool tool) {
		if (tool == null) {
			return;
		}
		synchronized (children) {
			int index = children.size();
			while (index > 0 && ((Tool) children.get(index - 1)).getPriority() < tool.getPriority()) {
				index--;
			}
			children.add(index, tool);
		}
		scheduleRefresh();
	}

	public void removeAll() {
		synchronized (children) {
			children.clear();
		}
		scheduleRefresh();
	}

	/**
	 * @return the children, highest priority first
	 */
	Tool[] getChildren() {
		synchronized (children) {
			return (Tool[]) children.toArray(new Tool[children.size()]);
		}
	}

	/**
	 * Rebuilds the live instances once, later on the event dispatch thread.
	 */
	protected void scheduleRefresh() {
		if (!hasInstances()) {
			return;
		}
		synchronized (this) {
			if (refreshPending) {
				return;
			}
			refreshPending = true;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				synchronized (ToolGroup.this) {
					refreshPending = false;
				}
				refresh();
			}
		});
	}

	/**
	 * Sets text, icon and state, then fills the container anew with the children's instances.
	 */
	protected void refreshInstance(Object instance) {
		super.refreshInstance(instance);
		if (!(instance instanceof Container)) {
			return;
		}
		Container container = (Container) instance;
		releaseChildren(instance);
		container.removeAll();
		ToolContext context = getToolContext(instance);
		Tool[] tools = getChildren();
		List created = new ArrayList(tools.length);
		for (int i = 0; i < tools.length; i++) {
			Object child = tools[i].createInstance(context, instance.getClass());
			if (child instanceof Component) {
				container.add((Component) child);
				created.add(new Object[] { tools[i], child });
			}
		}
		if (instance instanceof JComponent) {
			((JComponent) instance).putClientProperty(CHILDREN_KEY, created);
		}
		container.validate();
		container.repaint();
	}

	void releaseInstance(Object instance) {
		super.releaseInstance(instance);
		releaseChildren(instance);
	}

	private void releaseChildren(Object instance) {
		if (!(instance instanceof JComponent)) {
			return;
		}
		JComponent c = (JComponent) instance;
		List old = (List) c.getClientProperty(CHILDREN_KEY);
		if (old == null) {
			return;
		}
		c.putClientProperty(CHILDREN_KEY, null);
		for (int i = 0; i < old.size(); i++) {
			Object[] pair = (Object[]) old.get(i);
			((Tool) pair[0]).releaseInstance(pair[1]);
		}
	}

}
