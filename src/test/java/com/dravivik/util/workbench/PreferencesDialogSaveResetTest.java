/*
 * TextPage edits one string, "value", of the preferences "test.page" through a JTextField, and
 * shows "default" while no such preferences exist. The first test clears those preferences, then
 * opens a PreferencesDialog on the Swing thread. It types into the page's field, presses buttons
 * found by their component name, and checks both the registry and a second dialog. The second test
 * only calls the static buildTree and checks the parent and order of the nodes it builds.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The preferences dialog shows the pages as a tree by parentId and priority; Apply saves the
 * shown page into the registry, a new dialog shows the saved value, Restore Defaults resets it.
 */
@Timeout(30)
public class PreferencesDialogSaveResetTest {

	/** Edits one value of the preferences "test.page" in a text field. */
	public static class TextPage extends AbstractPreferencesPage {
		/**
		 * A new text field on each call; the page methods reach it through view.getComponent() and
		 * cast it back to JTextField.
		 */
		public Component createComponent() {
			return new JTextField();
		}

		private static PreferencesRegistry registry() {
			return Platform.getInstance().getPreferencesRegistry();
		}

		/**
		 * With no stored preferences the field shows "default"; otherwise it shows the stored
		 * "value".
		 */
		public void refreshPreferences(View view) throws Exception {
			Preferences prefs = registry().getPreferences("test.page");
			((JTextField) view.getComponent()).setText(prefs == null ? "default" : (String) prefs.getObject("value"));
		}

		/**
		 * Creates the preferences on the first save, then stores the field text and saves them, so
		 * after Apply the registry holds "test.page" with the typed text.
		 */
		public void savePreferences(View view) throws Exception {
			Preferences prefs = registry().getPreferences("test.page");
			if (prefs == null) {
				prefs = registry().createPreferences("test.page");
			}
			prefs.setObject("value", ((JTextField) view.getComponent()).getText());
			registry().savePreferences(prefs);
		}

		/**
		 * Only the field changes to "default"; the registry keeps the saved value until the page
		 * is saved again.
		 */
		public void resetPreferences(View view) throws Exception {
			((JTextField) view.getComponent()).setText("default");
		}
	}

	/**
	 * The name is the id; parentId chooses the parent node in buildTree, and priority orders
	 * siblings.
	 */
	private static TextPage page(String id, String parentId, double priority) {
		TextPage page = new TextPage();
		page.setId(id);
		page.setParentId(parentId);
		page.setName(id);
		page.setPriority(priority);
		return page;
	}

	/**
	 * Depth-first search through nested containers by component name, returning the first match or
	 * null; the cast assumes the named component is a button.
	 */
	private static AbstractButton button(Container c, String name) {
		for (Component k : c.getComponents()) {
			if (name.equals(k.getName())) {
				return (AbstractButton) k;
			}
			if (k instanceof Container) {
				AbstractButton b = button((Container) k, name);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	void pageSavesAndResets() throws Exception {
		Platform.createInstance(null);
		// Removing what an earlier run saved makes the first dialog start from "default".
		Platform.getInstance().getPreferencesRegistry().removePreferences("test.page");
		TextPage page = page("test", null, 1);
		// Dialogs and fields are Swing components, so the whole check runs on the event dispatch
		// thread; checked exceptions are wrapped because the Runnable cannot throw them.
		SwingUtilities.invokeAndWait(() -> {
			try {
				PreferencesDialog dialog = new PreferencesDialog(null, new PreferencesPage[] { page });
				JTextField field = (JTextField) dialog.getPageView(page).getComponent();
				assertEquals("default", field.getText());
				field.setText("saved");
				button(dialog.getContentPane(), "ApplyButton").doClick(0);
				dialog.dispose();
				assertEquals("saved", Platform.getInstance().getPreferencesRegistry().getPreferences("test.page").getObject("value"));

				// A second dialog for the same page reloads from the registry and shows "saved";
				// Restore Defaults then puts "default" back into the field.
				dialog = new PreferencesDialog(null, new PreferencesPage[] { page });
				field = (JTextField) dialog.getPageView(page).getComponent();
				assertEquals("saved", field.getText());
				button(dialog.getContentPane(), "DefaultsButton").doClick(0);
				assertEquals("default", field.getText());
				dialog.dispose();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	@Test
	void pagesFormTreeByParentAndPriority() {
		// Pages with parent "" are top level; "orphan" names a parent that does not exist and must
		// still appear as a child of the root.
		TextPage infection = page("preferences.infection", "", 1000);
		TextPage audio = page("preferences.infection.audio", "preferences.infection", 700.353);
		TextPage media = page("preferences.infection.media", "preferences.infection", 699.887);
		TextPage server = page("preferences.infection.mediaserver", "preferences.infection", 698.247);
		TextPage peltadex = page("preferences.peltadex", "", 900.78838);
		TextPage orphan = page("orphan", "missing.parent", 1);
		// The pages are passed in mixed order, so the result shows the sorting: root children by
		// descending priority are infection 1000, peltadex 900.78838 and orphan 1; infection's
		// children are audio 700.353, media 699.887 and server 698.247.
		DefaultMutableTreeNode root = PreferencesDialog.buildTree(new PreferencesPage[] { server, orphan, media, peltadex, audio, infection });
		assertEquals(3, root.getChildCount());
		assertSame(infection, ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject());
		assertSame(peltadex, ((DefaultMutableTreeNode) root.getChildAt(1)).getUserObject());
		assertSame(orphan, ((DefaultMutableTreeNode) root.getChildAt(2)).getUserObject());
		DefaultMutableTreeNode top = (DefaultMutableTreeNode) root.getChildAt(0);
		assertEquals(3, top.getChildCount());
		assertSame(audio, ((DefaultMutableTreeNode) top.getChildAt(0)).getUserObject());
		assertSame(media, ((DefaultMutableTreeNode) top.getChildAt(1)).getUserObject());
		assertSame(server, ((DefaultMutableTreeNode) top.getChildAt(2)).getUserObject());
	}
}
