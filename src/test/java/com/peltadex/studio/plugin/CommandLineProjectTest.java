/*
 * Runs the program's main entry point with a project folder, a bare file name, or no argument plus
 * saved preferences. It then polls the open windows until a Studio Rack view for that project file
 * shows its three devices, all with providers found. After each test the preferences are removed,
 * the platform is shut down, view loading is turned back on, and every window is disposed, so the
 * next test starts clean.
 */
package com.peltadex.studio.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.peltadex.studio.Device;
import com.peltadex.studio.impl.MissingDevice;
import com.peltadex.studio.dist.PeltaDexStudioDistributionDescriptor;
import com.peltadex.studio.impl.StudioZipUtil;
import com.peltadex.studio.view.StudioPanel;
import com.peltadex.studio.view.StudioViewProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * {@code PeltaDexMain <project folder>} starts the program and, once the window is up, the plugin
 * opens that project in a Studio Rack view with its devices; without an argument the default
 * project of the preferences opens.
 */
@Timeout(90)
public class CommandLineProjectTest {

	@TempDir
	File dir;

	@AfterEach
	void stop() throws Exception {
		Platform platform = Platform.getInstance();
		if (platform != null) {
			// the next start of the program in this home opens no default project
			platform.getPreferencesRegistry().removePreferences(PeltaDexPreferencesPage.PREFERENCES_PELTADEX);
			platform.shutdown();
		}
		StudioViewProvider.setLoadViewDisabled(false);
		// Windows are disposed on the Swing thread.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/**
	 * Unzips a template project into dir/gig and returns its peltadex.xml.
	 */
	private File project() throws Exception {
		File project = new File(dir, "gig");
		project.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/com/peltadex/studio/templates/AudioPlayerJava.zip")) {
			new StudioZipUtil().importStudioProjectFromZipStream(in, project);
		}
		return new File(project, "peltadex.xml");
	}

	@Test
	void projectFolderNamedOnCommandLineOpensWithItsDevices() throws Exception {
		File studioFile = project();
		// The option comes before the folder, and main gets the folder, not the file.
		PeltaDexMain.main(new String[] { "-someOption", studioFile.getParent() });
		assertOpened(studioFile);
	}

	@Test
	void projectFileNamedWithoutFolderOpensFromTheCurrentFolder() throws Exception {
		// A relative name resolves against the working folder; the nanoTime suffix keeps it
		// unique, and the finally block deletes it.
		File bare = new File("CommandLineProjectTest-" + System.nanoTime() + ".xml");
		try {
			Files.copy(project().toPath(), bare.toPath());
			PeltaDexMain.main(new String[] { bare.getPath() });
			assertOpened(bare);
		} finally {
			bare.delete();
		}
	}

	@Test
	void withoutArgumentTheDefaultProjectOfThePreferencesOpens() throws Exception {
		File studioFile = project();
		Platform platform = Platform.createInstance(new PeltaDexStudioDistributionDescriptor());
		Preferences prefs = platform.getPreferencesRegistry().createPreferences(PeltaDexPreferencesPage.PREFERENCES_PELTADEX);
		PeltaDexPreferences values = new PeltaDexPreferences();
		values.setLoadDefaultProject(true);
		values.setDefaultProjectType(PeltaDexPreferences.DEFAULT_PROJECT_PATH);
		values.setDefaultProjectPath(studioFile.getPath());
		PeltaDexPreferencesPage.setPeltaDexPreferences(values, prefs);
		platform.getPreferencesRegistry().savePreferences(prefs);
		// The platform is shut down after saving, so main's own platform reads the preferences
		// from storage.
		platform.shutdown();

		PeltaDexMain.main(new String[0]);
		assertOpened(studioFile);
	}

	private static void assertOpened(File studioFile) throws Exception {
		List<String> names = null;
		// Polls every 200 ms for up to 30 s, since the project opens only after the window is up.
		long end = System.currentTimeMillis() + 30000;
		while (names == null && System.currentTimeMillis() < end) {
			names = openedDevices(studioFile);
			if (names == null) {
				Thread.sleep(200);
			}
		}
		assertNotNull(names, "the project is opened in a Studio Rack view");
		// The three device names are expected in the template's device order.
		assertEquals(List.of("Audio Player", "Java-Sound", "Audio Target"), names);
	}

	/** @return the device names of the Studio Rack that holds studioFile, once it is loaded; else null */
	private static List<String> openedDevices(File studioFile) throws Exception {
		List<String> result = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					collect(w, studioFile, result);
				}
			}
		});
		// An empty list means the view is not found yet; a loaded project without devices would
		// also give null.
		return result.isEmpty() ? null : result;
	}

	/**
	 * Walks the whole component tree recursively, and fails on any MissingDevice in the matching
	 * view.
	 */
	private static void collect(Component c, File studioFile, List<String> result) {
		if (c instanceof StudioPanel && studioFile.equals(((StudioPanel) c).getStudioFile())) {
			for (Device d : ((StudioPanel) c).getStudio().getDevices()) {
				assertFalse(d instanceof MissingDevice, "provider found for " + d.getName());
				result.add(d.getName());
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, studioFile, result);
			}
		}
	}
}
