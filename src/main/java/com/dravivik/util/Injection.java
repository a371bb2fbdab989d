package com.dravivik.util;

/**
 * Turns a configuration node into an object: creates the node's class and sets its properties from the
 * child nodes. Each plugin uses the injection returned by {@link Plugin#getInjection()} for its extensions.
 */
public interface Injection {

	/**
	 * @param node the configuration node
	 * @param context the class whose loader resolves names and relative image paths
	 * @return the new object
	 */
	Object createObject(DefaultConfigNode node, Class context) throws Exception;
}
