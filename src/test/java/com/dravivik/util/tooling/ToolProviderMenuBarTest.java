/*
 * Two plugin descriptors declare Tool extensions for a menu bar, menus, actions and a separator,
 * each with a priority. Their ToolProvider extensions place tools in groups by extension id, and
 * one of them places a tool of the first plugin from the second plugin. After the platform starts
 * the plugins, the Bar group builds a JMenuBar whose children are expected in falling priority
 * order, and a click on an item passes the item and the context to the action. The second test
 * changes a TMenu's children after its JMenu is built and expects the JMenu to follow.
 */
package com.dravivik.util.tooling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.Platform;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Tool and ToolProvider extensions of two plugins, joined by the platform, build a menu bar whose
 * children follow descending priority; a click runs the action with its instance and context.
 */
@Timeout(30)
public class ToolProviderMenuBarTest {

	/**
	 * Static so that action instances made by the platform can report to the test; the first test
	 * clears it before use.
	 */
	static final List<Object> invoked = new ArrayList<Object>();

	public static class RecordingAction extends TAction {
		public void invoke(Object instance) {
			invoked.add(instance);
			// Records the Swing instance that was clicked, then the context that instance was
			// built with.
			invoked.add(getToolContext(instance));
		}
	}

	static class Context extends AbstractToolContext {
	}

	/**
	 * A Tool extension whose config node names the class to create and holds name, text and
	 * priority as children; a null text leaves the text child out.
	 */
	static DefaultExtension tool(String id, Class type, String text, double priority) {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.Tool");
		x.setId(id);
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName(type);
		node.addChild("name", id);
		if (text != null) {
			node.addChild("text", text);
		}
		node.addChild("priority", priority);
		x.setConfigNode(node);
		return x;
	}

	/** A ToolProvider extension that adds the tools to the group (also used by the workbench tests). */
	public static DefaultExtension provider(String id, String group, String... tools) {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.tooling.ToolProvider");
		x.setId(id);
		DefaultConfigNode node = new DefaultConfigNode();
		node.setClassName(ToolProvider.class);
		// The group child refers to a Tool extension by id; the tools child is a Tool array built
		// from the given ids in the given order.
		DefaultConfigNode sub = new DefaultConfigNode();
		sub.setName("group");
		sub.setExtension(group);
		node.addChild(sub);
		sub = new DefaultConfigNode();
		sub.setName("tools");
		sub.setClassName(Tool[].class);
		for (String t : tools) {
			sub.addExtension(t);
		}
		node.addChild(sub);
		x.setConfigNode(node);
		return x;
	}

	public static class FirstDescriptor extends DefaultPluginDescriptor {
		private static final long serialVersionUID = 1L;

		public FirstDescriptor() {
			setId("test.tooling.first");
			setPluginClassName(DefaultPlugin.class);
			// File (100) comes before Edit (50); in the File menu Save (20), separator (15) and
			// Open (10), so the menu reads Save, separator, Open although the provider lists them
			// the other way round.
			addExtension(tool("Bar", TMenuBar.class, null, 0));
			addExtension(tool("Menu_Edit", TMenu.class, "Edit", 50));
			addExtension(tool("Menu_File", TMenu.class, "File", 100));
			addExtension(tool("Item_Open", RecordingAction.class, "Open", 10));
			addExtension(tool("Item_Save", RecordingAction.class, "Save", 20));
			addExtension(tool("Sep", TSeparator.class, null, 15));
			// Edit enters Bar from this plugin and File from the second plugin's provider, so the
			// bar joins both plugins' contributions.
			addExtension(provider("Provider_Bar", "Bar", "Menu_Edit"));
			addExtension(provider("Provider_File", "Menu_File", "Item_Open", "Sep", "Item_Save"));
		}
	}

	public static class SecondDescriptor extends DefaultPluginDescriptor {
		private static final long serialVersionUID = 1L;

		public SecondDescriptor() {
			setId("test.tooling.second");
			setPluginClassName(DefaultPlugin.class);
			addExtension(provider("Provider_Bar_2", "Bar", "Menu_File"));
		}
	}

	private static List<String> names(Component[] components) {
		List<String> names = new ArrayList<String>();
		for (Component c : components) {
			names.add(c.getName());
		}
		return names;
	}

	@Test
	public void providersOfTwoPluginsBuildMenuBarInPriorityOrderAndClickRunsAction() throws Exception {
		// A fresh platform with the tooling plugin added before the two test plugins.
		Platform platform = Platform.createInstance(null);
		platform.addPluginDescriptor(new ToolingPluginDescriptor());
		platform.addPluginDescriptor(new FirstDescriptor());
		platform.addPluginDescriptor(new SecondDescriptor());
		platform.startPlugins();
		// Looked up by extension id: the TMenuBar created from the Bar extension.
		final ToolGroup bar = (ToolGroup) platform.getExtensionInstance("Bar");
		final Context context = new Context();
		final Object[] result = new Object[1];
		invoked.clear();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				result[0] = bar.createInstance(context, JMenuBar.class);
			}
		});
		JMenuBar menuBar = (JMenuBar) result[0];
		// Each component carries its tool's name, so the order can be checked by name.
		assertEquals(List.of("Menu_File", "Menu_Edit"), names(menuBar.getComponents()));
		JMenu file = menuBar.getMenu(0);
		assertEquals("File", file.getText());
		assertEquals(List.of("Item_Save", "Sep", "Item_Open"), names(file.getMenuComponents()));
		// Index 2 is Open, the item with the lowest priority.
		final JMenuItem open = (JMenuItem) file.getMenuComponent(2);
		assertEquals("Open", open.getText());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				open.doClick();
			}
		});
		assertEquals(2, invoked.size());
		assertSame(open, invoked.get(0));
		assertSame(context, invoked.get(1));
	}

	@Test
	public void changingChildrenRebuildsLiveInstances() throws Exception {
		final TMenu menu = new TMenu();
		final RecordingAction low = new RecordingAction();
		low.setName("low");
		low.setPriority(1);
		final RecordingAction high = new RecordingAction();
		high.setName("high");
		high.setPriority(2);
		menu.addChild(low);
		final Object[] result = new Object[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// A TMenu asked for a JMenuBar-typed instance still yields a JMenu, as the cast
				// below shows.
				result[0] = menu.createInstance(new Context(), JMenuBar.class);
			}
		});
		JMenu swingMenu = (JMenu) result[0];
		assertEquals(List.of("low"), names(swingMenu.getMenuComponents()));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The children are changed on the event dispatch thread; the empty invokeAndWait
				// that follows lets any rebuild posted by these changes run before the check.
				menu.removeAll();
				menu.addChild(low);
				menu.addChild(high);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		// high, with priority 2, now comes before low.
		assertEquals(List.of("high", "low"), names(swingMenu.getMenuComponents()));
	}

}
