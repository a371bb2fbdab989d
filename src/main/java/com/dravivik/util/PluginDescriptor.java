package com.dravivik.util;

/**
 * Describes a plugin: its id, plugin class, extensions and extension points.
 */
public interface PluginDescriptor {

	String getId();

	String getVersion();

	String getName();

	boolean isAutostart();

	String getPluginClassName();

	/** @return this plugin's extension of that id, or null */
	Extension getExtension(String extensionId);

	Extension[] getExtensions();

	ExtensionPoint[] getExtensionPoints();
}
