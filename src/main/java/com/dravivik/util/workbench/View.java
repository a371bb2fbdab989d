package com.dravivik.util.workbench;

import com.dravivik.util.EditorContext;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * A part of the user interface shown in a perspective. A view builds its component once, on the
 * first call of {@link #getComponent()}, and may hold child views whose components it installs
 * into its own. A view is shown by adding it to a {@link Perspective}; it is closed with
 * {@link #close()}.
 */
public abstract class View {

	private static final Logger logger = Logger.getLogger(View.class.getName());

	private View parent;
	private final List<View> children = new ArrayList<View>();
	private Component component;
	private Perspective perspective;

	private String name;
	private String title;
	private String tooltip;
	private Icon icon;
	private ViewConstraints viewConstraints;
	private EditorContext editorContext;

	/** The provider that created this view, if any. */
	ViewProvider viewProvider;

	protected View() {
	}

	// component

	/** Builds the component of this view; called once, by {@link #getComponent()}. */
	protected abstract Component createComponent();

	/** Puts the component of a child view into the component of this view. */
	protected abstract void installChildComponent(View child, Component childComponent);

	/** Takes the component of a child view out of the component of this view. */
	protected abstract void uninstallChildComponent(View child, Component childComponent);

	/**
	 * @return the component of this view, built on the first call
	 */
	public Component getComponent() {
		if (component == null) {
			component = createComponent();
		}
		return component;
	}

	// parent and children

	public View getParent() {
		return parent;
	}

	/**
	 * Makes the view a child of this view and installs its component.
	 */
	public void addChild(View child) {
		if (child == null || child.parent == this) {
			return;
		}
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		Component childComponent = child.getComponent();
		children.add(child);
		child.parent = this;
		try {
			installChildComponent(child, childComponent);
		} catch (RuntimeException e) {
			children.remove(child);
			child.parent = null;
			throw e;
		}
		child.parentChanged(null, this);
	}

	/**
	 * Uninstalls the component of a child view and lets it go; the child is not disposed.
	 */
	public void removeChild(View child) {
		if (child == null || child.parent != this) {
			return;
		}
		uninstallChildComponent(child, child.component);
		children.remove(child);
		child.parent = null;
		child.parentChanged(this, null);
	}

	/** @return the child views, in the order they were added */
	protected View[] getChildren() {
		return children.toArray(new View[children.size()]);
	}

	/** Called after the parent of this view changed; newParent is null when the view was removed. */
	protected void parentChanged(View oldParent, View newParent) {
	}

	/** Called when a child changed its title, icon or tooltip. */
	void childChanged(View child) {
	}

	// perspective and workbench

	/** @return the perspective this view is shown in, or null */
	public Perspective getPerspective() {
		if (parent != null) {
			return parent.getPerspective();
		}
		return perspective;
	}

	/** Set on the content view of a perspective. */
	void setPerspective(Perspective perspective) {
		this.perspective = perspective;
	}

	/** @return the workbench this view is shown in, or null */
	public Workbench getWorkbench() {
		Perspective p = getPerspective();
		return (p == null) ? null : p.getWorkbench();
	}

	/** Brings this view to the front of its perspective. */
	public void toFront() {
		Perspective p = getPerspective();
		if (p != null) {
			p.toFront(this);
		}
	}

	// closing

	/** @return true if a child view has unsaved changes */
	public boolean isDirty() throws Exception {
		for (View child : getChildren()) {
			if (child.isDirty()) {
				return true;
			}
		}
		return false;
	}

	/** Saves the changes of the child views. */
	public void save() throws Exception {
		for (View child : getChildren()) {
			if (child.isDirty()) {
				child.save();
			}
		}
	}

	/** @return false to keep the view open; asks the child views */
	public boolean promptClose() throws Exception {
		for (View child : getChildren()) {
			if (!child.promptClose()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks whether the changes of a dirty view are to be saved before it closes.
	 * 
	 * @return true if the view may close
	 */
	protected boolean promptSaveAndClose() throws Exception {
		toFront();
		String t = getTitle() != null ? getTitle() : getName();
		int rc = JOptionPane.showConfirmDialog(component, "Save changes of " + t + " ?", "Save",
				JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
		if (rc == JOptionPane.YES_OPTION) {
			save();
			return !isDirty();
		}
		return rc == JOptionPane.NO_OPTION;
	}

	/**
	 * Closes the view: asks {@link #promptClose()}, offers to save a dirty view, then disposes it and
	 * takes it out of its parent. Does nothing when the user cancels.
	 * 
	 * @return true if the view was closed
	 */
	public boolean close() {
		try {
			if (!promptClose()) {
				return false;
			}
			if (isDirty() && !promptSaveAndClose()) {
				return false;
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return false;
		}
		// disposed while still shown, so it can still read its place in the desktop
		dispose();
		View old = parent;
		if (old != null) {
			old.removeChild(this);
		}
		return true;
	}

	/**
	 * Releases what the view holds: disposes the child views and drops the component, which is
	 * built again if the view is shown again.
	 */
	protected synchronized void dispose() {
		for (View child : getChildren()) {
			child.dispose();
		}
		component = null;
	}

	// properties

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		fireChanged();
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
		fireChanged();
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
		fireChanged();
	}

	private void fireChanged() {
		if (parent != null) {
			parent.childChanged(this);
		}
	}

	public ViewConstraints getViewConstraints() {
		return viewConstraints;
	}

	public void setViewConstraints(ViewConstraints viewConstraints) {
		this.viewConstraints = viewConstraints;
	}

	/**
	 * @return the context through which an editor shown in this view sets the view's title
	 */
	public EditorContext getEditorContext() {
		if (editorContext == null) {
			editorContext = new EditorContext() {
				public void setTitle(String title) {
					View.this.setTitle(title);
				}
			};
		}
		return editorContext;
	}

	public String toString() {
		return getClass().getName() + "[name=" + name + ", title=" + title + "]";
	}
}
