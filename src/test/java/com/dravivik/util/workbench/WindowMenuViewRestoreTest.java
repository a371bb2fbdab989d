/*
 * Starts a platform with the tooling and workbench descriptors plus a test descriptor whose
 * perspective's menu bar holds the Window menu, and whose view provider offers NoteView. The test
 * clicks the provider's Window item and moves the opened view within its desktop. It then saves
 * the views, shuts down, and starts a new platform. On restart it checks the restored view's type,
 * title, installed component and bounds. The platform field holds the last started instance, so
 * the after-each method shuts it down even when a test fails.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.Platform;
import com.dravivik.util.tooling.TMenuBar;
import com.dravivik.util.tooling.ToolProviderMenuBarTest;
import com.dravivik.util.tooling.ToolingPluginDescriptor;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A view provider's item in the Window menu opens its view in the perspective's desktop; the view
 * is stored at exit and shown again, in the same place, when the platform starts the next time.
 */
@Timeout(60)
public class WindowMenuViewRestoreTest {

	/**
	 * A minimal view showing a label; the descriptor names this class as the provider's
	 * viewClassName.
	 */
	public static class NoteView extends View {
		protected Component createComponent() {
			return new JLabel("note");
		}

		protected void installChildComponent(View child, Component childComponent) {
		}

		protected void uninstallChildComponent(View child, Component childComponent) {
		}
	}

	/** A perspective whose menu bar holds the Window menu, and a provider of NoteView. */
	public static class TestDescriptor extends DefaultPluginDescriptor {
		private static final long serialVersionUID = 1L;

		/**
		 * The descriptor fills itself when constructed, so an added instance already carries its
		 * extensions.
		 */
		public TestDescriptor() {
			initPluginDescriptor();
		}

		protected void initPluginDescriptor() {
			setId("test.workbench");
			// A TMenuBar tool with id "Test_MenuBar" and a tool provider that fills it with
			// "Menu_Window"; the perspective's menuGroup node refers to the bar by that id.
			addExtension(extension("com.dravivik.util.tooling.Tool", "Test_MenuBar", TMenuBar.class));
			addExtension(ToolProviderMenuBarTest.provider("Test_MenuBar_Tools", "Test_MenuBar", "Menu_Window"));

			// The title "Test" is what the test later expects on the workbench frame.
			DefaultExtension perspective = extension(WorkbenchPlugin.POINT_PERSPECTIVE, "TestPerspective", DefaultPerspective.class);
			perspective.getConfigNode().addChild("title", "Test");
			DefaultConfigNode menu = new DefaultConfigNode();
			menu.setName("menuGroup");
			menu.setExtension("Test_MenuBar");
			perspective.getConfigNode().addChild(menu);
			addExtension(perspective);

			// The name "Notes" is the text the test expects on the Window menu item and as the
			// restored view's title.
			DefaultExtension views = extension(WorkbenchPlugin.POINT_VIEW_PROVIDER, "NoteViewExtension", DefaultViewProvider.class);
			views.getConfigNode().addChild("id", "NoteViewProvider");
			views.getConfigNode().addChild("name", "Notes");
			views.getConfigNode().addChild("viewClassName", NoteView.class.getName());
			addExtension(views);
		}

		/**
		 * Each extension gets a config node whose class name is the type it stands for.
		 */
		private static DefaultExtension extension(String point, String id, Class type) {
			DefaultExtension x = new DefaultExtension();
			x.setExtensionPointId(point);
			x.setId(id);
			DefaultConfigNode node = new DefaultConfigNode();
			node.setClassName(type);
			x.setConfigNode(node);
			return x;
		}
	}

	private Platform platform;

	/**
	 * Each call creates a new platform, adds the descriptors, starts the plugins and runs the
	 * post-startup hooks before returning the workbench plugin.
	 */
	private WorkbenchPlugin start() throws Exception {
		platform = Platform.createInstance(null);
		platform.addPluginDescriptor(new ToolingPluginDescriptor());
		platform.addPluginDescriptor(new WorkbenchPluginDescriptor());
		platform.addPluginDescriptor(new TestDescriptor());
		platform.startPlugins();
		platform.runPostStartupHooks();
		return WorkbenchPlugin.getInstance();
	}

	@AfterEach
	void stop() throws Exception {
		// platform is null only if the test failed before start; the empty task then lets Swing
		// work queued by the shutdown finish before the next test.
		if (platform != null) {
			platform.shutdown();
		}
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Assumes the workbench's perspective is a DefaultPerspective.
	 */
	private static View[] views(WorkbenchPlugin plugin) {
		return ((DefaultPerspective) plugin.getWorkbench().getPerspective()).getViews();
	}

	@Test
	void viewOpenedFromWindowMenuComesBackAfterRestart() throws Exception {
		// no session of an earlier run
		Platform.createInstance(null).getPreferencesRegistry().removePreferences(WorkbenchPlugin.PREFERENCES_WORKBENCH);
		WorkbenchPlugin plugin = start();
		DefaultWorkbench wb = (DefaultWorkbench) plugin.getWorkbench();
		assertEquals("Test", wb.getFrame().getTitle());
		SwingUtilities.invokeAndWait(() -> {
			JMenuBar bar = wb.getFrame().getJMenuBar();
			// The Window menu is the bar's first component, and the provider's item is its first
			// menu entry.
			JMenu window = (JMenu) bar.getComponent(0);
			assertEquals("Window", window.getText());
			JMenuItem open = (JMenuItem) window.getMenuComponent(0);
			assertEquals("Notes", open.getText());
			open.doClick(0);
		});
		View[] shown = views(plugin);
		assertEquals(1, shown.length);
		assertTrue(shown[0] instanceof NoteView);
		// The opened view sits in a DesktopView; its bounds are set there on the Swing thread so
		// they can be compared after the restart.
		DesktopView desk = (DesktopView) shown[0].getParent();
		Rectangle bounds = new Rectangle(40, 30, 300, 200);
		SwingUtilities.invokeAndWait(() -> desk.setViewBounds(shown[0], bounds));
		// The views are saved before shutdown, so the next start can read that session back.
		plugin.saveViews();
		platform.shutdown();

		plugin = start();
		View[] restored = views(plugin);
		assertEquals(1, restored.length);
		assertTrue(restored[0] instanceof NoteView);
		assertEquals("Notes", restored[0].getTitle());
		assertNotNull(restored[0].getComponent().getParent());
		// The restored view must sit in a desktop again, at exactly (40, 30, 300, 200).
		assertEquals(bounds, ((DesktopView) restored[0].getParent()).getViewBounds(restored[0]));
	}
}
