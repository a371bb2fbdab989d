package com.dravivik.util.workbench;

import com.dravivik.util.Preferences;

import javax.swing.Icon;

/**
 * Creates the views of one kind. Extensions of the point
 * {@code com.dravivik.util.workbench.ViewProvider} are view providers; the workbench lists them in
 * its Window menu and finds them by {@link #getId()}.
 */
public interface ViewProvider {

	public String getId();

	public String getName();

	public Icon getIcon();

	public String getTooltip();

	public double getPriority();

	/** Creates a new view, not yet shown anywhere. */
	public View createView() throws Exception;

	/**
	 * Creates a view from the state that {@link #saveView(View, Preferences)} stored, or returns
	 * null when no view is to be restored.
	 */
	public View loadView(Preferences prefs) throws Exception;

	/** Stores the state of a view of this provider. */
	public void saveView(View view, Preferences prefs) throws Exception;
}
