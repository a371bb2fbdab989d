/*
 * Checks that values set in the PeltaDex preferences panel survive a platform restart. The test
 * wraps the page's component in a minimal View and refreshes it. On the event thread it ticks both
 * checkboxes, picks the default project radio button and types a path, then saves and shuts the
 * platform down. A second platform reads the stored preferences directly, and a fresh page's panel
 * must show the same path and selection.
 */
package com.peltadex.studio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.Platform;
import com.dravivik.util.workbench.View;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The "preferences.peltadex" page stores what is set in its panel, and the values are there again
 * after a restart, for the page and for the plugin's start.
 */
@Timeout(30)
public class PeltaDexPreferencesPageTest {

	/**
	 * The running platform; after each test it is shut down even if an assertion failed part-way.
	 */
	private Platform platform;

	@AfterEach
	void stop() {
		if (platform != null) {
			platform.shutdown();
		}
	}

	/**
	 * A View whose component is the page's panel; the child install hooks are empty because
	 * nothing nests under it.
	 */
	private static View viewOf(PeltaDexPreferencesPage page) {
		return new View() {
			protected Component createComponent() {
				return page.createComponent();
			}

			protected void installChildComponent(View child, Component childComponent) {
			}

			protected void uninstallChildComponent(View child, Component childComponent) {
			}
		};
	}

	@Test
	void savedValuesAreThereAfterRestart() throws Exception {
		// nanoTime makes the path differ on every run, so a value left in the store by an earlier
		// run cannot make the test pass.
		String path = "/projects/gig-" + System.nanoTime() + "/peltadex.xml";
		platform = Platform.createInstance(null);
		PeltaDexPreferencesPage page = new PeltaDexPreferencesPage();
		View view = viewOf(page);
		PeltaDexPreferencesPanel panel = (PeltaDexPreferencesPanel) view.getComponent();
		page.refreshPreferences(view);
		SwingUtilities.invokeAndWait(() -> {
			// Click only when unselected, because clicking a selected checkbox would clear it.
			if (!panel.getChckbxPreloadClasses().isSelected()) panel.getChckbxPreloadClasses().doClick();
			if (!panel.getChckbxLoadDefaultProject().isSelected()) panel.getChckbxLoadDefaultProject().doClick();
			panel.getRdbtnDefaultProject().doClick();
			panel.getTextFieldDefaultProject().setText(path);
		});
		// Runs after invokeAndWait has returned, so every edit above is already in the panel when
		// it is saved.
		page.savePreferences(view);
		// The platform is shut down before the second createInstance, so the values checked below
		// must come back from storage.
		platform.shutdown();

		platform = Platform.createInstance(null);
		PeltaDexPreferences stored = PeltaDexPreferencesPage.getPeltaDexPreferences(
				platform.getPreferencesRegistry().getPreferences(PeltaDexPreferencesPage.PREFERENCES_PELTADEX));
		assertTrue(stored.isPreloadClasses());
		assertTrue(stored.isLoadDefaultProject());
		assertEquals(PeltaDexPreferences.DEFAULT_PROJECT_PATH, stored.getDefaultProjectType());
		assertEquals(path, stored.getDefaultProjectPath());

		PeltaDexPreferencesPage again = new PeltaDexPreferencesPage();
		View view2 = viewOf(again);
		again.refreshPreferences(view2);
		PeltaDexPreferencesPanel panel2 = (PeltaDexPreferencesPanel) view2.getComponent();
		assertEquals(path, panel2.getTextFieldDefaultProject().getText());
		assertTrue(panel2.getRdbtnDefaultProject().isSelected());
	}
}
