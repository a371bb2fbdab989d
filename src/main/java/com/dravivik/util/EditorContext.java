package com.dravivik.util;

/**
 * What an editor can change of the frame that holds it.
 */
public interface EditorContext {

	void setTitle(String title);
}
