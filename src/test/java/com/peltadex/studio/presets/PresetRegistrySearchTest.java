/*
 * Checks the preset registry of the studio plugin started by TestStudio.platform. The first test
 * searches by device name and compares the preset names found for the scratch deck. It counts the
 * presets for two MIDI control device names and parses the audio player preset's mappings. Each
 * mapping must name an action that a newly built audio player device offers. The second test
 * stores a user preset under a unique device name, restarts, and finds it again with its
 * properties.
 */
package com.peltadex.studio.presets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.Platform;
import com.peltadex.audio.player.PeltaDexAudioPlayerDevice;
import com.peltadex.audio.player.PeltaDexAudioPlayerDeviceProvider;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.common.MidiMappingUtil;
import com.peltadex.studio.Preset;
import com.peltadex.studio.TestStudio;
import com.peltadex.studio.view.StudioPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The controller presets of the service-listed providers are found by the device name the MIDI
 * panels ask for, their mappings name actions the device has, and a preset kept in the user's
 * preset store (in the config folder) is found again after a restart.
 */
@Timeout(30)
public class PresetRegistrySearchTest {

	private Platform platform;

	@AfterEach
	void stop() {
		if (platform != null) {
			platform.shutdown();
		}
	}

	/**
	 * Starts a new platform and returns the plugin singleton; one test calls it twice, so the
	 * first platform must be shut down before the second call replaces the field.
	 */
	private StudioPlugin start() throws Exception {
		platform = TestStudio.platform();
		return StudioPlugin.getInstance();
	}

	/**
	 * searchByDeviceName fills the list it is given instead of returning one.
	 */
	private static List<Preset> search(StudioPlugin plugin, String deviceName) {
		List<Preset> found = new ArrayList<Preset>();
		plugin.getPresetRegistry().searchByDeviceName(deviceName, found);
		return found;
	}

	@Test
	void controllerPresetsAreFoundForTheirDevices() throws Exception {
		StudioPlugin plugin = start();

		// A TreeSet, so the comparison with Set.of ignores order; a name returned twice is
		// collapsed and goes unnoticed.
		Set<String> decks = new TreeSet<String>();
		for (Preset p : search(plugin, "WaxLabScratchDeck")) {
			decks.add(p.getPresetName());
		}
		assertEquals(Set.of("NovationDicer-LeftDeck", "NovationDicer-RightDeck", "NovationLaunchControl-Deck1",
				"NovationLaunchControl-Deck2", "Rane12-Deck1", "Rane12-Deck2", "Rane12-Deck3", "Rane12-Deck4",
				"Rane62-LeftDeck", "Rane62-RightDeck"), decks);
		assertEquals(1, search(plugin, "WaxLabMidiControl").size());

		List<Preset> player = search(plugin, "AudioPlayerMidiControl");
		assertEquals(1, player.size());
		Set<String> actions = new HashSet<String>();
		// A device built only to read its MIDI action names; the remaining constructor arguments
		// do not matter to this check.
		PeltaDexAudioPlayerDevice device = new PeltaDexAudioPlayerDevice(new PeltaDexAudioPlayerDeviceProvider(),
				"Audio Player", null, 2, null, null, null, null, null, null);
		for (MidiAction a : device.getAvailableMidiActions()) {
			actions.add(a.getName());
		}
		MidiMapping[] mappings = MidiMappingUtil.parsePresetMidiMappings(player.get(0));
		// The player preset holds six mappings; each must name an existing action, and the action
		// name is the failure message.
		assertEquals(6, mappings.length);
		for (MidiMapping m : mappings) {
			assertTrue(actions.contains(m.getAction()), m.getAction());
		}
	}

	@Test
	void userPresetInTheStoreIsFoundAfterRestart() throws Exception {
		// nanoTime keeps the device name unique, so exactly one match is expected even if earlier
		// runs left presets in the store.
		String deviceName = "TestDeck-" + System.nanoTime();
		Preset mine = new Preset();
		mine.setPresetName("My Deck");
		mine.setDeviceName(deviceName);
		Properties props = new Properties();
		// The count property is read back after the restart to show that properties are stored
		// with the preset.
		props.setProperty("midiMappingCount", "0");
		mine.setProperties(props);
		start().getPresetStore().addPreset(mine);
		platform.shutdown();

		List<Preset> found = search(start(), deviceName);
		assertEquals(1, found.size());
		assertEquals("My Deck", found.get(0).getPresetName());
		assertEquals("0", found.get(0).getProperties().getProperty("midiMappingCount"));
	}
}
