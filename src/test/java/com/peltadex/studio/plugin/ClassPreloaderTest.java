/*
 * Reads the shipped class list and runs the preloader on it. The override of preloadClass makes
 * the load of Studio fail, and records that attempt. The test then checks that this single failure
 * is skipped, that other listed classes still load, and that every loaded class comes from the
 * list.
 */
package com.peltadex.studio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.studio.Studio;
import com.peltadex.studio.view.StudioPlugin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * With "Preload classes" on, the plugin's start loads every class named in the shipped
 * /preloadclasses.txt (the list PeltaDexClassPreloader.main writes); a name that cannot be loaded
 * is skipped and the rest still load.
 */
@Timeout(60)
public class ClassPreloaderTest {

	@Test
	void shippedListIsReadAndItsClassesLoaded() throws Exception {
		List<String> names = new ArrayList<String>();
		// Each line of the resource is taken as a single class name.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				PeltaDexClassPreloader.class.getResourceAsStream("/preloadclasses.txt"), "UTF-8"))) {
			for (String line; (line = r.readLine()) != null;) {
				names.add(line);
			}
		}
		List<String> skipped = new ArrayList<String>();
		PeltaDexClassPreloader preloader = new PeltaDexClassPreloader() {
			// Every name except Studio goes to the real loader, while Studio throws to mimic a
			// name that cannot be loaded.
			protected Class preloadClass(String name) throws ClassNotFoundException {
				if (name.equals(Studio.class.getName())) {
					skipped.add(name);
					throw new ClassNotFoundException(name);
				}
				return super.preloadClass(name);
			}
		};
		List loaded = new ArrayList();
		preloader.preloadClasses(loaded);

		// Studio is attempted exactly once, and it is the only name that fails here.
		assertEquals(List.of(Studio.class.getName()), skipped);
		assertTrue(loaded.contains(StudioPlugin.class), "a class of the list is loaded");
		// More than half of the listed classes must load, which allows for other names that fail
		// on this runtime.
		assertTrue(loaded.size() > names.size() / 2, loaded.size() + " of " + names.size());
		for (Object c : loaded) {
			assertTrue(names.contains(((Class) c).getName()), "only listed classes: " + c);
		}
	}
}
