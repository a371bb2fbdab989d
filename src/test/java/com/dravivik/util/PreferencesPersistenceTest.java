/*
 * Checks that preferences saved through one platform's registry are found by the registry of a
 * second platform instance, and that removing them there leaves a third instance seeing nothing.
 * The test removes any leftover "test.prefs" first, so a run that ended early cannot make the
 * first null check fail.
 */
package com.dravivik.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Preferences saved through the registry are there again for a new platform; removed ones are gone.
 */
@Timeout(30)
public class PreferencesPersistenceTest {

	@Test
	public void savedPreferencesSurviveANewPlatform() {
		PreferencesRegistry registry = Platform.createInstance(null).getPreferencesRegistry();
		registry.removePreferences("test.prefs");
		assertNull(registry.getPreferences("test.prefs"));
		Preferences prefs = registry.createPreferences("test.prefs");
		Properties props = new Properties();
		props.setProperty("a", "1");
		prefs.setObject("props", props);
		prefs.setBoolean("flag", true);
		registry.savePreferences(prefs);

		// A new platform holds none of the first registry's objects, so the values checked below
		// have to come from what savePreferences stored.
		PreferencesRegistry again = Platform.createInstance(null).getPreferencesRegistry();
		Preferences read = again.getPreferences("test.prefs");
		assertEquals(props, read.getObject("props"));
		assertTrue(read.getBoolean("flag"));
		// A key that was never set is reported as absent.
		assertFalse(read.contains("other"));

		again.removePreferences("test.prefs");
		assertNull(Platform.createInstance(null).getPreferencesRegistry().getPreferences("test.prefs"));
	}
}
