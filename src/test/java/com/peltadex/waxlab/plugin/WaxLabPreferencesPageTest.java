/*
 * Drives the preferences dialog from the menu bar and reads back what it stored, then checks the
 * static readers of WaxLabPreferencesPage on foreign or null preferences. text finds a button by
 * its label and descends into JMenu popups, and dialog polls for any showing JDialog. The first
 * test opens Preferences..., selects the Wax Lab page in the tree, sets the audio line thickness
 * to 7 and clicks OK. It then expects 7 both in the stored preferences and in a lab added
 * afterwards.
 */
package com.peltadex.waxlab.plugin;

import static com.peltadex.waxlab.plugin.LabProgram.edt;
import static com.peltadex.waxlab.plugin.LabProgram.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * The Wax Lab page of the preferences dialog (preferences.peltadex.waxlab) stores the view settings and
 * the lab preferences, and a Wax Lab added afterwards uses them.
 */
@Timeout(120)
@ExtendWith(LabProgram.class)
class WaxLabPreferencesPageTest {

	/**
	 * Runs once after all tests of the class; pageSettingsReachANewLab leaves a thickness of 7
	 * stored under this key.
	 */
	@AfterAll
	static void removePreferences() throws Exception {
		Platform.getInstance().getPreferencesRegistry().removePreferences(WaxLabPreferencesPage.PREFERENCES_WAXLAB);
	}

	static AbstractButton text(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
			return (AbstractButton) c;
		}
		// A JMenu's items live in its popup rather than among its own components, so
		// getMenuComponents is used to reach them; components that are not containers have no
		// children to search.
		Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component k : kids) {
			AbstractButton b = text(k, text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	static JDialog dialog() throws Exception {
		// Polls from the test thread every 100 ms for up to 20 s; the first showing JDialog found
		// is returned, whichever dialog it is.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			JDialog d = edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						return (JDialog) w;
					}
				}
				return null;
			});
			if (d != null) {
				return d;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	@Test
	void pageSettingsReachANewLab() throws Exception {
		AbstractButton item = edt(() -> {
			for (Frame f : Frame.getFrames()) {
				if (f.isShowing() && f instanceof JFrame && ((JFrame) f).getJMenuBar() != null) {
					JMenuBar bar = ((JFrame) f).getJMenuBar();
					return text(bar, "Preferences...");
				}
			}
			return null;
		});
		// invokeLater rather than edt: showing a modal dialog does not return until the dialog
		// closes, so waiting for the click would block the test.
		SwingUtilities.invokeLater(item::doClick);
		JDialog dialog = dialog();
		edt(() -> {
			JTree tree = find(dialog, JTree.class);
			// getRowCount counts only visible rows, so the rows are expanded first; the bound is
			// re-read each pass, so rows revealed by an expansion are reached too.
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
			for (int i = 0; i < tree.getRowCount(); i++) {
				// Matched by the node's string form containing the page id; if several rows match,
				// the last one stays selected.
				if (String.valueOf(tree.getPathForRow(i).getLastPathComponent()).contains("preferences.peltadex.waxlab")) {
					tree.setSelectionRow(i);
				}
			}
			return null;
		});
		// The panel is looked up after the selection task has run.
		WaxLabPreferencesPanel panel = edt(() -> find(dialog, WaxLabPreferencesPanel.class));
		assertNotNull(panel, "the Wax Lab page is shown");
		edt(() -> {
			// The value is set and OK is clicked in one event-thread task, so the dialog stores
			// the changed settings when it closes.
			panel.getWaxLabViewSettings().setAudioLineThickness(7);
			text(dialog, "OK").doClick();
			return null;
		});

		Preferences prefs = Platform.getInstance().getPreferencesRegistry().getPreferences(WaxLabPreferencesPage.PREFERENCES_WAXLAB);
		assertEquals(7, WaxLabPreferencesPage.getWaxLabViewSettings(prefs).getAudioLineThickness());
		WaxLabViewSettings used = LabProgram.panel(LabProgram.addLab(LabProgram.studioView(false))).getViewSettings();
		assertEquals(7, used.getAudioLineThickness(), "a new lab shows the stored settings");
	}

	@Test
	void missingOrForeignEntriesGiveDefaults() throws Exception {
		// A separate key holds a String where settings are expected; the test expects the readers
		// to return defaults for it.
		Preferences prefs = Platform.getInstance().getPreferencesRegistry().createPreferences("test.waxlab.foreign");
		prefs.setObject(WaxLabPreferencesPage.PROPERTY_WAXLAB_VIEW_SETTINGS, "not settings");
		int defaultThickness = new WaxLabViewSettings().getAudioLineThickness();
		assertEquals(defaultThickness, WaxLabPreferencesPage.getWaxLabViewSettings(prefs).getAudioLineThickness());
		// Null preferences must also give the default thickness.
		assertEquals(defaultThickness, WaxLabPreferencesPage.getWaxLabViewSettings(null).getAudioLineThickness());
		assertNotNull(WaxLabPreferencesPage.getWaxLabPreferences(prefs));
		// The two preferences objects are compared through their toString output.
		assertEquals(new WaxLabPreferences().toString(), WaxLabPreferencesPage.getWaxLabPreferences(null).toString());
		Platform.getInstance().getPreferencesRegistry().removePreferences("test.waxlab.foreign");
	}
}
