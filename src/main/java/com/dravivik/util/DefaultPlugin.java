package com.dravivik.util;

/**
 * A plugin with no behaviour of its own, for descriptors that only contribute extensions.
 */
public class DefaultPlugin extends Plugin {

	public DefaultPlugin() {
	}
}
