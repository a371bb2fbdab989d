package com.peltadex.studio;

import com.dravivik.util.Clock;
import com.dravivik.util.Platform;
import com.dravivik.util.PluginDescriptor;
import com.dravivik.util.ThreadManager;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.studio.impl.DeviceRegistryImpl;
import com.peltadex.studio.impl.PresetRegistryImpl;
import com.peltadex.studio.view.StudioPluginDescriptor;

/**
 * Test fixture: a studio offering the devices of the given providers, devices added by the name
 * the Studio Rack offers, and a started platform with the Studio plugin.
 */
public final class TestStudio {

	private TestStudio() {
	}

	/** A studio on the system clock whose registry holds the given providers, as the Studio Rack makes it. */
	public static DefaultStudio studio(DeviceProvider... providers) {
		DeviceRegistryImpl registry = new DeviceRegistryImpl();
		for (DeviceProvider provider : providers) {
			registry.addDeviceProvider(provider);
		}
		Clock clock = new Clock() {
			public long nanos() { return System.nanoTime(); }
			public long millis() { return System.currentTimeMillis(); }
		};
		ThreadManager threads = new ThreadManager() {
			public void registerThread(Thread thread) { }
			public void unregisterThread(Thread thread) { }
		};
		return new DefaultStudio(registry, new PresetRegistryImpl(), null, clock, null, threads, null);
	}

	/** Creates a device through its provider by the name the Studio Rack offers, and adds it. */
	public static Device add(Studio studio, String deviceName) throws StudioException {
		for (DeviceInfo info : studio.getDeviceRegistry().getDeviceInfo()) {
			if (info.getDeviceName().equals(deviceName)) {
				Device device = studio.getDeviceRegistry().getDeviceProvider(info).createDevice(info);
				studio.addDevice(device);
				return device;
			}
		}
		throw new IllegalArgumentException("Not offered: " + deviceName);
	}

	/** The device's port of that name. */
	public static Port port(Device device, String name) {
		for (Port p : device.getPorts()) {
			if (p.getName().equals(name)) return p;
		}
		throw new IllegalArgumentException("No port " + name + " on " + device);
	}

	/** A platform with the Studio plugin and the given plugins, started; the caller shuts it down. */
	public static Platform platform(PluginDescriptor... plugins) {
		Platform platform = Platform.createInstance(null);
		platform.addPluginDescriptor(new StudioPluginDescriptor());
		for (PluginDescriptor plugin : plugins) {
			platform.addPluginDescriptor(plugin);
		}
		platform.startPlugins();
		return platform;
	}
}
