/*
 * Starts the test platform and checks that the studio plugin's device registry offers the Memo
 * device in the Other Tools category. Its provider must be found both from its device info and by
 * provider name. The test then builds the Add Device menu on the event thread and waits one more
 * event-thread turn. It expects an Other Tools submenu whose first item is Memo.
 */
package com.peltadex.studio.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.Platform;
import com.dravivik.util.tooling.ToolContext;
import com.peltadex.other.tools.OtherToolsDeviceProvider;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceRegistry;
import com.peltadex.studio.TestStudio;

import java.awt.Component;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A device provider that only a META-INF/services file names (the Memo device's) is offered by the
 * studio plugin, and the Add Device menu shows it under its category.
 */
@Timeout(30)
public class DeviceProviderServicesTest {

	private Platform platform;

	@AfterEach
	void stop() {
		if (platform != null) {
			platform.shutdown();
		}
	}

	@Test
	void serviceListedProviderIsOfferedInAddDeviceMenu() throws Exception {
		platform = TestStudio.platform();

		DeviceRegistry registry = StudioPlugin.getInstance().getDeviceRegistry();
		DeviceInfo memo = null;
		// Keeps the last entry named Memo; any such entry makes the value non-null.
		for (DeviceInfo info : registry.getDeviceInfo()) {
			if ("Memo".equals(info.getDeviceName())) memo = info;
		}
		assertNotNull(memo, "Memo is offered");
		assertEquals("Other Tools", memo.getDeviceCategory());
		assertTrue(registry.getDeviceProvider(memo) instanceof OtherToolsDeviceProvider);
		assertTrue(registry.getDeviceProvider(OtherToolsDeviceProvider.PROVIDER_NAME) instanceof OtherToolsDeviceProvider,
				"projects find the provider by name");

		AddDeviceMenu menu = new AddDeviceMenu();
		JMenu[] shown = new JMenu[1];
		// createInstance is asked for a JPopupMenu item, and the result is cast through Object to
		// JMenu, so the test expects a JMenu back.
		SwingUtilities.invokeAndWait(() -> shown[0] = (JMenu) (Object) menu.createInstance(new ToolContext() { }, JPopupMenu.class));
		// An empty task, so work the menu queued on the event thread finishes before its items are
		// read.
		SwingUtilities.invokeAndWait(() -> { });
		JMenu category = null;
		for (Component c : shown[0].getMenuComponents()) {
			if (c instanceof JMenu && "Other Tools".equals(((JMenu) c).getText())) category = (JMenu) c;
		}
		assertNotNull(category, "category submenu");
		// Memo must be the first item of its category submenu.
		assertEquals("Memo", ((JMenuItem) category.getMenuComponent(0)).getText());
	}
}
