package com.peltadex.waxlab.plugin;

import com.dravivik.util.Platform;
import com.dravivik.util.workbench.Workbench;
import com.dravivik.util.workbench.WorkbenchUtilities;
import com.peltadex.studio.Device;
import com.peltadex.studio.plugin.PeltaDexMain;
import com.peltadex.studio.view.StudioView;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.view.DefaultWaxLabPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * The program started from PeltaDexMain for the tests of a class (@ExtendWith(LabProgram.class)) and
 * shut down after them, with the steps a user takes to get a Wax Lab in the Studio Rack.
 */
public class LabProgram implements BeforeAllCallback, AfterAllCallback {

	@Override
	public void beforeAll(ExtensionContext context) throws Exception {
		PeltaDexMain.main(new String[0]);
		edt(() -> null);
	}

	@Override
	public void afterAll(ExtensionContext context) throws Exception {
		Platform platform = Platform.getInstance();
		if (platform != null) {
			platform.shutdown();
		}
		edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
			return null;
		});
	}

	static <T> T edt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				ex[0] = e;
			}
		});
		if (ex[0] != null) {
			throw ex[0];
		}
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	static Workbench workbench() {
		return WorkbenchUtilities.getWorkbench((Component) null);
	}

	static StudioView studioView(boolean newInstance) throws Exception {
		return edt(() -> (StudioView) WorkbenchUtilities.openView(workbench(), "StudioViewProvider", newInstance));
	}

	/** Adds a Wax Lab through the Studio Rack's Add Device menu and opens its panel. */
	static WaxLabDevice addLab(StudioView view) throws Exception {
		JPopupMenu menu = edt(() -> view.getStudioPanel().getRoutingPanel().getAddDevicePopupMenu());
		AbstractButton item = edt(() -> button(menu, "Wax Lab"));
		edt(() -> {
			item.doClick();
			return null;
		});
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Device d : view.getStudio().getDevices()) {
				if (d instanceof WaxLabDevice) {
					edt(() -> view.getStudioPanel().getRoutingPanel().showDeviceCustomizer(d, true));
					return (WaxLabDevice) d;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no Wax Lab added");
	}

	static DefaultWaxLabPanel panel(Device lab) {
		return (DefaultWaxLabPanel) lab.getCustomizer();
	}

	static AbstractButton button(MenuElement menu, String text) {
		for (MenuElement e : menu.getSubElements()) {
			Component c = e.getComponent();
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			AbstractButton b = button(e, text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** The first component of the type inside c (or c itself), or null. */
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c)) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T t = find(k, type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The component of that name (a tool's button is named after the tool). */
	static AbstractButton named(Container c, String name) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && name.equals(k.getName())) {
				return (AbstractButton) k;
			}
			if (k instanceof Container) {
				AbstractButton b = named((Container) k, name);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Clicks the tool of the lab's tool bar. */
	static void tool(DefaultWaxLabPanel panel, String name) throws Exception {
		edt(() -> {
			named(panel.getToolBar(), name).doClick();
			return null;
		});
	}
}
