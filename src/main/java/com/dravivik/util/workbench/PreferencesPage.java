package com.dravivik.util.workbench;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A page of the preferences dialog. Extensions of the point
 * {@code com.dravivik.util.workbench.PreferencesPage} are pages; the dialog shows them as a tree by
 * {@link #getId()} and {@link #getParentId()}, siblings ordered by descending priority.
 */
public interface PreferencesPage {

	public String getId();

	/** @return the id of the parent page; null or empty for a top page */
	public String getParentId();

	public String getName();

	public Icon getIcon();

	public String getTooltip();

	public double getPriority();

	/** Creates the component that edits the preferences of this page. */
	public Component createComponent();

	/** Shows the stored preferences in the page's component, which is {@code view.getComponent()}. */
	public void refreshPreferences(View view) throws Exception;

	/** Stores the values of the page's component. */
	public void savePreferences(View view) throws Exception;

	/** Shows the default values in the page's component. */
	public void resetPreferences(View view) throws Exception;
}
