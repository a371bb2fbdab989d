/*
 * Builds a test descriptor in code with one extension point, three Bean extensions and one file
 * type extension, then registers it next to the core descriptor and starts all plugins. The test
 * then checks the order of the plugin callbacks. It also checks that each extension's config node
 * became a Bean whose setters got plain values, an icon, a reference to another extension's
 * instance and an ordered array. Instances are looked up through both the plugin and the platform
 * and must be the same cached objects.
 */
package com.dravivik.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The platform loads a plugin descriptor, starts the plugin that declares a point with extensions, and
 * builds each extension's object from its configuration node.
 */
@Timeout(30)
public class ExtensionInstanceTest {

	/**
	 * The point id is shared by the declared point and the b1, b2 and main extensions, so all
	 * three are reported to the plugin against it.
	 */
	static final String POINT = "test.Bean";

	/**
	 * Config node children are applied through the setters named after them, and the fields are
	 * package-private so the test can read them directly.
	 */
	public static class Bean {
		String name;
		double priority;
		boolean preferred;
		Icon icon;
		Bean partner;
		Bean[] items;

		public void setName(String name) { this.name = name; }
		public void setPriority(double priority) { this.priority = priority; }
		public void setPreferred(boolean preferred) { this.preferred = preferred; }
		public void setIcon(Icon icon) { this.icon = icon; }
		public void setPartner(Bean partner) { this.partner = partner; }
		public void setItems(Bean[] items) { this.items = items; }
	}

	/**
	 * Records each callback in order, so the test can check that extension notices come before
	 * startup.
	 */
	public static class TestPlugin extends Plugin {
		final List<String> events = new ArrayList<String>();

		protected void startup() {
			events.add("startup");
		}

		protected void extensionAvailable(ExtensionPoint point, Extension x) {
			events.add(point.getId() + ":" + x.getId());
		}
	}

	/**
	 * A minimal file type whose only checked trait is the name "Test"; the null icons and actions
	 * are never used by the test.
	 */
	public static class TestFileType implements FileType {
		public String getName() { return "Test"; }
		public Icon getIcon(int iconKind) { return null; }
		public Icon getIcon(File file, int iconKind) { return null; }
		public String getFileExtension() { return "tst"; }
		public String[] getFileExtensions() { return new String[] { "tst" }; }
		public String getFileName(File file) { return file.getName(); }
		public boolean matches(File file) { return file.getName().endsWith(".tst"); }
		public String[] getCustomizerClassNames() { return new String[0]; }
		public Iterator getOpenWithActions(File file) { return null; }
	}

	public static class TestPluginDescriptor extends DefaultPluginDescriptor {
		private static final long serialVersionUID = 1L;

		public TestPluginDescriptor() {
			super();
			// The test expects exactly four extensions after construction, so this must be the
			// only call to initPluginDescriptor.
			initPluginDescriptor();
		}

		protected void initPluginDescriptor() {
			setId("test.plugin");
			setPluginClassName(TestPlugin.class);
			DefaultExtensionPoint p = new DefaultExtensionPoint();
			p.setId(POINT);
			addExtensionPoint(p);
			addExtension(bean("b1", "one"));
			addExtension(bean("b2", "two"));

			DefaultExtension x = new DefaultExtension();
			x.setId("main");
			x.setExtensionPointId(POINT);
			DefaultConfigNode c = new DefaultConfigNode();
			c.setClassName(Bean.class);
			c.addChild("name", "main");
			c.addChild("priority", 12.5d);
			c.addChild("preferred", true);
			// The resource is a 16-pixel image, and the test checks that the built Icon is 16
			// wide.
			c.addChild("icon", "/com/dravivik/util/test_icon16.png", "icon");
			DefaultConfigNode ref = new DefaultConfigNode();
			ref.setName("partner");
			// Names extension b2 instead of giving a value, so partner must become the very
			// instance the platform holds for b2, not a copy.
			ref.setExtension("b2");
			c.addChild(ref);
			DefaultConfigNode arr = new DefaultConfigNode();
			arr.setName("items");
			arr.setClassName(Bean[].class);
			// Elements are listed as b2 then b1, and the test expects the array in that order.
			arr.addExtension("b2");
			arr.addExtension("b1");
			c.addChild(arr);
			x.setConfigNode(c);
			addExtension(x);

			DefaultExtension ft = new DefaultExtension();
			ft.setId("testFileType");
			ft.setExtensionPointId("com.dravivik.util.beans.FileType");
			DefaultConfigNode fc = new DefaultConfigNode();
			// Here the class is given by name, unlike Bean.class above, so both forms of
			// setClassName are exercised.
			fc.setClassName(TestFileType.class.getName());
			ft.setConfigNode(fc);
			addExtension(ft);
		}

		/**
		 * Builds an extension on POINT whose Bean gets only a name, leaving priority at zero and
		 * the other fields null or false.
		 */
		private static DefaultExtension bean(String id, String name) {
			DefaultExtension x = new DefaultExtension();
			x.setId(id);
			x.setExtensionPointId(POINT);
			DefaultConfigNode c = new DefaultConfigNode();
			c.setClassName(Bean.class);
			c.addChild("name", name);
			x.setConfigNode(c);
			return x;
		}
	}

	@Test
	public void descriptorLoadsAndExtensionsBecomeConfiguredObjects() throws Exception {
		Platform platform = Platform.createInstance(null);
		TestPluginDescriptor d = new TestPluginDescriptor();
		assertEquals(4, d.getExtensions().length, "initPluginDescriptor runs once");
		platform.addPluginDescriptor(new CorePluginDescriptor());
		platform.addPluginDescriptor(d);
		platform.startPlugins();

		TestPlugin plugin = (TestPlugin) platform.getPlugin("test.plugin");
		// The file type extension is missing from this list because it sits on another point and
		// not on one this plugin declares.
		assertEquals(List.of(POINT + ":b1", POINT + ":b2", POINT + ":main", "startup"), plugin.events);
		assertSame(plugin, platform.getPlugin("test.plugin"));

		Bean main = (Bean) plugin.getExtensionInstance(d.getExtension("main"));
		assertEquals("main", main.name);
		assertEquals(12.5d, main.priority);
		assertTrue(main.preferred);
		assertNotNull(main.icon);
		assertEquals(16, main.icon.getIconWidth());
		Bean b1 = (Bean) platform.getExtensionInstance("b1");
		Bean b2 = (Bean) platform.getExtensionInstance("b2");
		assertSame(b2, main.partner);
		assertArrayEquals(new Bean[] { b2, b1 }, main.items);
		// A second lookup must return the cached instance, which is also why partner and items can
		// be compared with assertSame.
		assertSame(main, platform.getExtensionInstance(d.getExtension("main")));
		assertNull(d.getExtension("unknown"));

		FileType[] types = platform.getFileTypeRegistry().getFileTypes();
		// The only file type is the one added by the testFileType extension.
		assertEquals(1, types.length);
		assertEquals("Test", types[0].getName());
	}
}
