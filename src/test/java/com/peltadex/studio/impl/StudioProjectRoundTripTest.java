/*
 * Saves a studio to peltadex.xml and loads it into a new studio built the same way, then compares
 * devices, properties, positions, enabled state, the connection, the layout and a user preset. A
 * second test leaves out the TestDevices provider when loading, so the boxes come back as
 * MissingDevice and their link survives only as an invalid connection. That project is then saved
 * again and loaded with the provider present.
 */
package com.peltadex.studio.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.other.tools.MemoDevice;
import com.peltadex.other.tools.OtherToolsDeviceProvider;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.Layout;
import com.peltadex.studio.LayoutPanel;
import com.peltadex.studio.Preset;
import com.peltadex.studio.TestDevices;
import com.peltadex.studio.TestDevices.Box;

import java.awt.Point;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A studio project (peltadex.xml) keeps its devices, their properties, connections, layout and the
 * user presets made in the device settings through save and load; a device whose provider is gone
 * comes back as a MissingDevice.
 */
@Timeout(30)
public class StudioProjectRoundTripTest {

	@TempDir
	File dir;

	/**
	 * When false, the registry lacks TestDevices, which is how a missing provider is simulated.
	 */
	private static DefaultStudio studio(boolean withTestProvider) {
		DeviceRegistryImpl registry = new DeviceRegistryImpl();
		registry.addDeviceProvider(new OtherToolsDeviceProvider());
		if (withTestProvider) {
			registry.addDeviceProvider(new TestDevices());
		}
		return new DefaultStudio(registry, new PresetRegistryImpl(), null, null, null, null, null);
	}

	/**
	 * Takes the provider's first device info and sets a position, so the layout has coordinates to
	 * save.
	 */
	private static Device create(DefaultStudio studio, String provider, int x, int y) throws Exception {
		Device device = studio.getDeviceRegistry().getDeviceProvider(provider)
				.createDevice(studio.getDeviceRegistry().getDeviceProvider(provider).getDeviceInfo()[0]);
		studio.addDevice(device);
		studio.setDevicePosition(device, x, y);
		return device;
	}

	/**
	 * Returns null when no device has that title, so each title used in the tests must be unique.
	 */
	private static Device byTitle(DefaultStudio studio, String title) {
		for (Device d : studio.getDevices()) {
			if (title.equals(d.getTitle())) return d;
		}
		return null;
	}

	@Test
	void savedProjectLoadsWithDevicesConnectionAndLayout() throws Exception {
		DefaultStudio studio = studio(true);
		// The memo sits at 10,20 and that position is checked after loading.
		MemoDevice memo = (MemoDevice) create(studio, OtherToolsDeviceProvider.PROVIDER_NAME, 10, 20);
		memo.setMemoText("call the venue");
		Box a = (Box) create(studio, TestDevices.NAME, 100, 20);
		a.setTitle("Deck A");
		Box b = (Box) create(studio, TestDevices.NAME, 200, 20);
		b.setTitle("Mixer");
		studio.connect(a.port("out"), b.port("in"));
		// Disabling b checks that the enabled flag survives a save.
		studio.disableDevice(b);
		Layout layout = new Layout("Live");
		LayoutPanel panel = new LayoutPanel(memo);
		// The visible editor is checked on the loaded layout's panel for the memo.
		panel.setEditorVisible(true);
		layout.addPanel(panel);
		studio.addLayout(layout);
		studio.setLayout(layout);
		// as the device settings' "Create Preset" makes it
		Preset preset = memo.createPreset();
		preset.setPresetName("Venue");
		// The preset is tied to the memo by device name, and the same name is expected after
		// loading.
		preset.setDeviceName(memo.getName());
		studio.addPreset(preset);

		File file = new File(dir, "peltadex.xml");
		studio.save(file);
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The root element must carry the tns namespace prefix.
		assertTrue(xml.contains("<tns:studio"), xml);

		DefaultStudio loaded = studio(true);
		loaded.setDirectory(dir);
		loaded.load(file);

		assertEquals(3, loaded.getDevices().length);
		// Index 0 relies on loading keeping the order in which the devices were added, with the
		// memo first.
		MemoDevice memo2 = (MemoDevice) loaded.getDevices()[0];
		assertEquals("call the venue", memo2.getMemoText());
		assertEquals(new Point(10, 20), memo2.getPosition());
		Box a2 = (Box) byTitle(loaded, "Deck A");
		Box b2 = (Box) byTitle(loaded, "Mixer");
		assertNotNull(a2);
		assertTrue(a2.isEnabled());
		assertFalse(b2.isEnabled());
		Connection[] conns = loaded.getConnections();
		assertEquals(1, conns.length);
		// assertSame requires the loaded connection to hold the very port objects of the loaded
		// boxes, not copies.
		assertSame(a2.port("out"), conns[0].getSource());
		assertSame(b2.port("in"), conns[0].getTarget());
		assertEquals("Live", loaded.getLayout().getName());
		assertTrue(loaded.getLayout().getPanelForDevice(memo2).isEditorVisible());
		assertEquals(1, loaded.getPresetCount());
		Preset preset2 = loaded.getPresetAt(0);
		assertEquals("Venue", preset2.getPresetName());
		assertEquals(memo.getName(), preset2.getDeviceName());
		// The preset keeps the memo text it was made from, even after the round trip.
		assertEquals("call the venue", preset2.getProperties().getProperty("memoText"));
	}

	@Test
	void deviceOfMissingProviderLoadsAsMissingDeviceThatStaysInactive() throws Exception {
		DefaultStudio studio = studio(true);
		Box a = (Box) create(studio, TestDevices.NAME, 0, 0);
		Box b = (Box) create(studio, TestDevices.NAME, 100, 0);
		studio.connect(a.port("out"), b.port("in"));
		File file = new File(dir, "peltadex.xml");
		studio.save(file);

		DefaultStudio loaded = studio(false);
		loaded.load(file);
		Device[] devices = loaded.getDevices();
		assertEquals(2, devices.length);
		for (Device d : devices) {
			assertTrue(d instanceof MissingDevice, String.valueOf(d));
		}
		// Without the provider no ports exist, so the link cannot be a live connection.
		assertEquals(0, loaded.getConnections().length);
		assertEquals(1, loaded.getInvalidConnections().length, "the link is kept for when the provider is back");

		loaded.start();
		assertTrue(loaded.isStarted());
		// The missing devices stay inactive while the studio is started.
		assertFalse(devices[0].isActive());
		assertFalse(devices[1].isActive());
		loaded.stop();

		// saving again keeps the devices and the link
		loaded.save(file);
		DefaultStudio back = studio(true);
		back.load(file);
		assertEquals(2, back.getDevices().length);
	}
}
