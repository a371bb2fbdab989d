/*
 * Holds a plugin's id, version, texts, autostart flag, plugin class name, extensions and extension
 * points, filled through the setters and add methods. Platform.addPluginDescriptor reads the
 * extension points and extensions to register them, and Platform.getPlugin loads the plugin class
 * name through this descriptor's class loader, using DefaultPlugin when the name is null. The two
 * lists keep add order and never drop entries.
 */
package com.dravivik.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Default plugin descriptor. Subclasses fill it in their no-arg constructor by calling
 * {@link #initPluginDescriptor()}; this constructor does not call it.
 */
public class DefaultPluginDescriptor implements PluginDescriptor, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String version;
	private String name;
	private String tooltip;
	private String description;
	private boolean autostart;
	private String pluginClassName;
	/**
	 * Platform registers extensions in this order, so the load order of each extension point
	 * follows it.
	 */
	private final List<DefaultExtension> extensions = new ArrayList<DefaultExtension>();
	private final List<DefaultExtensionPoint> extensionPoints = new ArrayList<DefaultExtensionPoint>();

	public DefaultPluginDescriptor() {
	}

	/**
	 * Fills this descriptor; called by the subclass constructor.
	 */
	protected void initPluginDescriptor() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isAutostart() {
		return autostart;
	}

	public void setAutostart(boolean autostart) {
		this.autostart = autostart;
	}

	public String getPluginClassName() {
		return pluginClassName;
	}

	/**
	 * Only the class name is kept; null clears it, which makes Platform create a DefaultPlugin.
	 */
	public void setPluginClassName(Class pluginClass) {
		this.pluginClassName = pluginClass == null ? null : pluginClass.getName();
	}

	public void addExtension(DefaultExtension extension) {
		extensions.add(extension);
	}

	public void addExtensionPoint(DefaultExtensionPoint extensionPoint) {
		extensionPoints.add(extensionPoint);
	}

	/**
	 * Linear scan in add order, so with duplicate ids the first added wins; an extension with a
	 * null id never matches, and a null argument finds nothing.
	 */
	public Extension getExtension(String extensionId) {
		for (DefaultExtension x : extensions) {
			if (x.getId() != null && x.getId().equals(extensionId)) {
				return x;
			}
		}
		return null;
	}

	/**
	 * A new array on each call, so a caller changing it does not change the list; the extensions
	 * in it are the same objects.
	 */
	public Extension[] getExtensions() {
		return extensions.toArray(new Extension[extensions.size()]);
	}

	public ExtensionPoint[] getExtensionPoints() {
		return extensionPoints.toArray(new ExtensionPoint[extensionPoints.size()]);
	}

	/**
	 * With id "a.b" and version "1.0" this gives "a.b 1.0 (" plus the runtime class name and ")";
	 * unset fields print as "null".
	 */
	public String toString() {
		return id + " " + version + " (" + getClass().getName() + ")";
	}
}
