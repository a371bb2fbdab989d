package com.dravivik.util;

/**
 * An extension: a configured object that a plugin contributes to an extension point.
 */
public interface Extension {

	/** @return the extension id, unique over all plugins */
	String getId();

	/** @return the id of the extension point this extension is attached to */
	String getExtensionPointId();

	/** @return the configuration the platform turns into the extension's instance */
	DefaultConfigNode getConfigNode();
}
