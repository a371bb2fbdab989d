package com.dravivik.util;

/**
 * An extension point, declared by a plugin; the declaring plugin receives each extension attached to it.
 */
public interface ExtensionPoint {

	String getId();
}
