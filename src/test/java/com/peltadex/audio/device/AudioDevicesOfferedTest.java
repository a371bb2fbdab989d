/*
 * Starts a platform with one plugin descriptor, the studio's, and reads the studio's device
 * registry. Each device the registry files under "Audio Devices" is collected by name with the
 * name of its provider. The five expected name-to-provider pairs must be among them, and each
 * expected provider must also be found by its name alone. The platform field keeps the started
 * instance so the after-each hook can shut it down even when an assertion fails.
 */
package com.peltadex.audio.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dravivik.util.Platform;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceRegistry;
import com.peltadex.studio.view.StudioPlugin;
import com.peltadex.studio.view.StudioPluginDescriptor;

import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The studio offers the audio devices (listed in META-INF/services, named by no descriptor) under
 * "Audio Devices", and a project finds each provider by its name.
 */
@Timeout(30)
public class AudioDevicesOfferedTest {

	private Platform platform;

	@AfterEach
	void stop() {
		// The field is null when the test failed before createInstance returned, so shutdown is
		// skipped then.
		if (platform != null) platform.shutdown();
	}

	@Test
	void audioDevicesAreOffered() throws Exception {
		platform = Platform.createInstance(null);
		platform.addPluginDescriptor(new StudioPluginDescriptor());
		platform.startPlugins();
		DeviceRegistry registry = StudioPlugin.getInstance().getDeviceRegistry();

		// Maps device name to provider name; a later device with the same name would overwrite an
		// earlier one.
		Map<String, String> offered = new TreeMap<String, String>();
		for (DeviceInfo info : registry.getDeviceInfo()) {
			if ("Audio Devices".equals(info.getDeviceCategory())) {
				offered.put(info.getDeviceName(), registry.getDeviceProvider(info).getName());
			}
		}
		Map<String, String> expected = new TreeMap<String, String>();
		expected.put("ASIO-Audio", "AsioDeviceProvider");
		expected.put("Audio Source", "AudioDeviceProvider");
		expected.put("Audio Target", "AudioDeviceProvider");
		expected.put("JNAJack-Audio", "JNAJackDeviceProvider");
		expected.put("Java-Sound", "JSoundDeviceProvider");
		for (Map.Entry<String, String> e : expected.entrySet()) {
			// Only the expected names are checked, so extra audio devices do not fail the test; a
			// missing name gives null and fails with that name as the message.
			assertEquals(e.getValue(), offered.get(e.getKey()), e.getKey());
		}
		// AudioDeviceProvider appears twice among the values, once for each of its two devices, so
		// it is looked up twice and must give the same name both times.
		for (String provider : expected.values()) {
			assertEquals(provider, registry.getDeviceProvider(provider).getName());
		}
	}
}
