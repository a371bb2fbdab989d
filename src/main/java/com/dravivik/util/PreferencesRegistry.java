package com.dravivik.util;

/**
 * The persistent preferences of the program, by key.
 */
public interface PreferencesRegistry {

	/** @return the preferences of that key, or null if there are none */
	Preferences getPreferences(String key);

	/** @return the preferences of that key, new and empty if there were none */
	Preferences createPreferences(String key);

	/** @return whether preferences of that key exist (loaded or saved) */
	boolean containsKey(String key);

	void removePreferences(String key);

	/** Writes the preferences to the config folder. */
	void savePreferences(Preferences preferences);
}
