package com.dravivik.util;

/**
 * A named set of settings. Values are serializable objects; the registry saves them.
 */
public interface Preferences {

	/** @return the key under which the registry holds these preferences */
	String getName();

	boolean contains(String key);

	Object getObject(String key);

	void setObject(String key, Object value);

	/** @return the boolean value, false if none */
	boolean getBoolean(String key);

	void setBoolean(String key, boolean value);
}
