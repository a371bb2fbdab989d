package com.dravivik.util.workbench;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Base of the preferences pages: holds the page's configuration (id, parentId, name, icon,
 * tooltip, priority). The dialog wraps {@link #createComponent()} in a view and hands that view to
 * {@link #refreshPreferences(View)} when the page is shown, to {@link #savePreferences(View)} on OK
 * and Apply, and to {@link #resetPreferences(View)} on Restore Defaults.
 */
public abstract class AbstractPreferencesPage implements PreferencesPage {

	private String id;
	private String parentId;
	private String name;
	private Icon icon;
	private String tooltip;
	private double priority;

	protected AbstractPreferencesPage() {
	}

	public abstract Component createComponent();

	public abstract void refreshPreferences(View view) throws Exception;

	public abstract void savePreferences(View view) throws Exception;

	public abstract void resetPreferences(View view) throws Exception;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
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

	public String toString() {
		return getClass().getName() + "[id=" + id + ", parentId=" + parentId + "]";
	}
}
