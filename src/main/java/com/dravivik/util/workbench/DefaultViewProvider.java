package com.dravivik.util.workbench;

import com.dravivik.util.Preferences;

import java.awt.Rectangle;

import javax.swing.Icon;

/**
 * A view provider that creates views of the class named by {@code viewClassName} (public no-arg
 * constructor). Subclasses hand the new view what it needs in {@link #initView(View)} and add their
 * own state to {@link #loadView(View, Preferences)} and {@link #saveView(View, Preferences)}.
 */
public class DefaultViewProvider implements ViewProvider {

	/** Preferences keys of the state every view keeps. */
	protected static final String KEY_TITLE = "viewTitle";
	protected static final String KEY_BOUNDS = "viewBounds";
	protected static final String KEY_MINIMIZED = "viewMinimized";
	protected static final String KEY_DETACHED = "viewDetached";
	protected static final String KEY_DETACHED_BOUNDS = "viewDetachedBounds";

	private String id;
	private String name;
	private Icon icon;
	private String tooltip;
	private double priority;
	private String viewClassName;

	public DefaultViewProvider() {
	}

	/**
	 * Creates an instance of the view class and initializes it with {@link #initView(View)}; the
	 * view's component is not built here.
	 */
	public View createView() throws Exception {
		String className = getViewClassName();
		if (className == null) {
			throw new IllegalStateException("No viewClassName in view provider " + getId());
		}
		Class<?> viewClass = Class.forName(className, true, getClass().getClassLoader());
		View view = (View) viewClass.getDeclaredConstructor().newInstance();
		view.viewProvider = this;
		initView(view);
		return view;
	}

	/**
	 * Gives a new view the provider's title, icon and tooltip where the view has none. Must not
	 * build the view's component.
	 */
	protected void initView(View v) {
		if (v.getName() == null) {
			v.setName(getId());
		}
		if (v.getTitle() == null) {
			v.setTitle(getName());
		}
		if (v.getIcon() == null) {
			v.setIcon(getIcon());
		}
		if (v.getTooltip() == null) {
			v.setTooltip(getTooltip());
		}
	}

	/**
	 * Creates a view and restores its stored state.
	 */
	public View loadView(Preferences prefs) throws Exception {
		View view = createView();
		loadView(view, prefs);
		return view;
	}

	/**
	 * Restores the title and the place (view constraints) of the view.
	 */
	protected void loadView(View view, Preferences prefs) throws Exception {
		if (view == null || prefs == null) {
			return;
		}
		Object title = prefs.getObject(KEY_TITLE);
		if (title instanceof String) {
			view.setTitle((String) title);
		}
		ViewConstraints constr = new ViewConstraints();
		Object bounds = prefs.getObject(KEY_BOUNDS);
		if (bounds instanceof Rectangle) {
			constr.setBounds((Rectangle) bounds);
		}
		Object detachedBounds = prefs.getObject(KEY_DETACHED_BOUNDS);
		if (detachedBounds instanceof Rectangle) {
			constr.setDetachedBounds((Rectangle) detachedBounds);
		}
		constr.setMinimized(Boolean.TRUE.equals(prefs.getObject(KEY_MINIMIZED)));
		constr.setDetached(Boolean.TRUE.equals(prefs.getObject(KEY_DETACHED)));
		view.setViewConstraints(constr);
	}

	/**
	 * Stores the title and the place of the view: taken from its desktop while it is shown there,
	 * else from its view constraints.
	 */
	public void saveView(View view, Preferences prefs) throws Exception {
		if (view == null || prefs == null) {
			return;
		}
		prefs.setObject(KEY_TITLE, view.getTitle());
		View parent = view.getParent();
		if (parent instanceof DesktopView) {
			DesktopView desk = (DesktopView) parent;
			prefs.setObject(KEY_BOUNDS, desk.getViewNormalBounds(view));
			prefs.setObject(KEY_DETACHED_BOUNDS, desk.getViewDetachedBounds(view));
			prefs.setObject(KEY_MINIMIZED, Boolean.valueOf(desk.isViewMinimized(view)));
			prefs.setObject(KEY_DETACHED, Boolean.valueOf(desk.isViewDetached(view)));
		} else {
			ViewConstraints constr = view.getViewConstraints();
			if (constr != null) {
				prefs.setObject(KEY_BOUNDS, constr.getBounds());
				prefs.setObject(KEY_DETACHED_BOUNDS, constr.getDetachedBounds());
				prefs.setObject(KEY_MINIMIZED, Boolean.valueOf(constr.isMinimized()));
				prefs.setObject(KEY_DETACHED, Boolean.valueOf(constr.isDetached()));
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public double getPriority() {
		return priority;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public String getViewClassName() {
		return viewClassName;
	}

	public void setViewClassName(String viewClassName) {
		this.viewClassName = viewClassName;
	}

	public String toString() {
		return getClass().getName() + "[id=" + id + ", viewClassName=" + viewClassName + "]";
	}
}
