package com.peltadex.studio.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.peltadex.studio.Device;
import com.peltadex.studio.StudioAdapter;
import com.peltadex.studio.TestDevices;
import com.peltadex.studio.TestDevices.Box;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.studio.impl.DeviceRegistryImpl;
import com.peltadex.studio.impl.PresetRegistryImpl;

import java.awt.Component;
import java.awt.Point;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A device added from the Studio Rack's popup lands where the popup was opened: the studio
 * announces the device with its position already set, because the routing panel places a new
 * device component only once, when it refreshes after that announcement.
 */
@Timeout(30)
public class AddDevicePlacementTest {

	@Test
	void deviceAddedAtAPointIsPlacedThere() throws Exception {
		DefaultStudio studio = new DefaultStudio(new DeviceRegistryImpl(), new PresetRegistryImpl(), null, null, null, null, null);
		StudioView view = new StudioView();
		view.setStudio(studio);
		StudioPanel[] panel = new StudioPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = view.getStudioPanel());
		Point[] announced = new Point[1];
		studio.addStudioListener(new StudioAdapter() {
			public void deviceAdded(Device dev) {
				announced[0] = dev.getPosition();
			}
		});

		// Like AddDeviceExecution, off the event thread.
		Box box = new Box(new TestDevices(), "Box");
		panel[0].addDevice(box, 120, 80);
		assertEquals(new Point(120, 80), announced[0], "position known when the panel is told");

		SwingUtilities.invokeAndWait(() -> { });
		Component placed = null;
		for (Component c : panel[0].getRoutingPanel().getComponents()) {
			if (c instanceof DeviceComponent && ((DeviceComponent) c).getDevice() == box) placed = c;
		}
		assertNotNull(placed);
		assertEquals(new Point(120, 80), placed.getLocation());
	}
}
