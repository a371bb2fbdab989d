/*
 * Checks device activation in a studio built without any optional collaborators. It does this
 * through the call logs of TestDevices boxes, first across start and stop, then while the studio
 * is already started as connections are made and removed.
 */
package com.peltadex.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.studio.TestDevices.Box;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.studio.impl.DeviceRegistryImpl;
import com.peltadex.studio.impl.PresetRegistryImpl;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Start Studio activates the enabled devices that are connected; Stop Studio deactivates them.
 */
@Timeout(30)
public class StudioStartStopTest {

	private final TestDevices provider = new TestDevices();
	/**
	 * The provider is not registered with this registry, and boxes are added directly.
	 */
	private final DefaultStudio studio = new DefaultStudio(new DeviceRegistryImpl(), new PresetRegistryImpl(), null, null, null, null, null);

	private Box box(String title) throws StudioException {
		Box box = (Box) provider.createDevice(provider.getDeviceInfo()[0]);
		box.setTitle(title);
		studio.addDevice(box);
		return box;
	}

	@Test
	void startActivatesConnectedEnabledDevicesAndStopDeactivatesThem() throws Exception {
		Box a = box("a");
		Box b = box("b");
		Box off = box("disabled");
		Box lone = box("unconnected");
		// The chain is a to b to off, so off is connected yet disabled, and lone has no cable at
		// all.
		studio.connect(a.port("out"), b.port("in"));
		studio.connect(b.port("out"), off.port("in"));
		studio.disableDevice(off);

		studio.start();
		assertTrue(studio.isStarted());
		assertTrue(a.isActive());
		assertTrue(b.isActive());
		assertFalse(off.isActive(), "a disabled device stays off");
		assertFalse(lone.isActive(), "a device without connections stays off");

		studio.stop();
		assertFalse(studio.isStarted());
		for (Box box : new Box[] { a, b, off, lone }) {
			assertFalse(box.isActive(), box.getTitle());
		}
		// A single activate followed by a single deactivate shows start and stop each reach a
		// once.
		assertEquals(List.of("activate", "deactivate"), a.calls);
		// A disabled device is never called, not even to be deactivated.
		assertEquals(List.of(), off.calls);
	}

	@Test
	void whileStartedConnectingActivatesAndLastDisconnectDeactivates() throws Exception {
		Box a = box("a");
		Box b = box("b");
		studio.start();
		// Starting alone does not activate a device that has no connection.
		assertFalse(a.isActive());

		Connection conn = studio.connect(a.port("out"), b.port("in"));
		assertTrue(a.isActive());
		assertTrue(b.isActive());

		// The disconnected cable was the only one for each box.
		studio.disconnect(conn);
		assertFalse(a.isActive());
		assertFalse(b.isActive());
		assertTrue(studio.isStarted());
	}
}
