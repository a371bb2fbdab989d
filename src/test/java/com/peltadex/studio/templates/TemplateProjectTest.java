/*
 * Unpacks every template the PeltaDex plugin lists into its own temporary folder, as File > New
 * Project does, and loads it with a studio from the studio plugin. The expected map gives each of
 * the four template names the device names its project must hold, in order. No device may load as
 * a MissingDevice, and the studio comment must equal the template comment. The Java Sound template
 * must also have exactly one connection.
 */
package com.peltadex.studio.templates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.Platform;
import com.peltadex.audio.player.PeltaDexAudioPlayerPluginDescriptor;
import com.peltadex.studio.Device;
import com.peltadex.studio.TestStudio;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.studio.impl.MissingDevice;
import com.peltadex.studio.impl.StudioZipUtil;
import com.peltadex.studio.plugin.PeltaDexPlugin;
import com.peltadex.studio.plugin.PeltaDexPluginDescriptor;
import com.peltadex.studio.plugin.PeltaDexTemplate;
import com.peltadex.studio.view.StudioPlugin;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > New Project: each template the templates plugin offers is a project zip that becomes a
 * project folder with peltadex.xml, which loads with the devices the template's name promises.
 */
@Timeout(60)
public class TemplateProjectTest {

	@TempDir
	File dir;

	private Platform platform;

	@AfterEach
	void stop() {
		if (platform != null) {
			platform.shutdown();
		}
	}

	@Test
	void everyTemplateBecomesAProjectWithItsDevices() throws Exception {
		// Starts the core, templates and audio player plugins; every expected list begins with an
		// Audio Player device.
		platform = TestStudio.platform(new PeltaDexPluginDescriptor(), new StudioTemplatesPluginDescriptor(),
				new PeltaDexAudioPlayerPluginDescriptor());

		// The lists are in the order getDevices returns the devices, so a template whose devices
		// come in another order fails the comparison.
		Map<String, List<String>> expected = new HashMap<String, List<String>>();
		expected.put("AudioPlayerJava", List.of("Audio Player", "Java-Sound", "Audio Target"));
		expected.put("AudioPlayerAsio", List.of("Audio Player", "ASIO-Audio", "Audio Target"));
		expected.put("AudioPlayerAsioWithMidi", List.of("Audio Player", "ASIO-Audio", "Audio Target", "MIDI Device-Source"));
		expected.put("AudioPlayerJack", List.of("Audio Player", "JNAJack-Audio", "Audio Target", "Stereo Splitter"));

		PeltaDexTemplate[] templates = PeltaDexPlugin.getInstance().getPeltaDexTemplates();
		// Exactly four templates, and each name must be a key of the map, so an added or renamed
		// template fails here.
		assertEquals(4, templates.length);
		for (PeltaDexTemplate template : templates) {
			assertTrue(expected.containsKey(template.getName()), template.getName());
			// resolved and unpacked the way File > New Project does it
			URL zip = PeltaDexPlugin.class.getResource(template.getPath());
			// getResource returns null for a path not on the class path; the assertion names the
			// path.
			assertNotNull(zip, template.getPath());
			File project = new File(dir, template.getName());
			project.mkdirs();
			try (InputStream in = zip.openStream()) {
				new StudioZipUtil().importStudioProjectFromZipStream(in, project);
			}
			File studioFile = new File(project, "peltadex.xml");
			assertTrue(studioFile.isFile(), "peltadex.xml at the root of " + template.getPath());

			// A studio made by the plugin, so devices from the started plugins can be resolved
			// when the project loads.
			DefaultStudio studio = (DefaultStudio) StudioPlugin.getInstance().createStudio(null);
			studio.setDirectory(project);
			studio.load(studioFile, null);
			List<String> names = new ArrayList<String>();
			for (Device d : studio.getDevices()) {
				// Each device must load as a real device and not as a MissingDevice; the message
				// names the template and the device.
				assertFalse(d instanceof MissingDevice, template.getName() + ": " + d.getName());
				names.add(d.getName());
			}
			assertEquals(expected.get(template.getName()), names, template.getName());
			assertEquals(template.getComment(), studio.getComment());
			if (template.getName().equals("AudioPlayerJava")) {
				assertEquals(1, studio.getConnections().length, "player wired to the Java Sound output");
			}
		}
	}
}
