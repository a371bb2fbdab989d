/*
 * Drives the audio preferences page the way the preferences dialog does, starting a platform with
 * the sound plugin and looking the page up by extension id. The page's component is built through
 * a minimal view, and the custom-codecs checkbox and the file-reader CodecListPanel are found
 * inside it. Each save is checked against both the stored preferences and the live sound system's
 * readers. All Swing work runs in a single invokeAndWait, whose lambda wraps checked exceptions
 * because a Runnable cannot throw them.
 */
package com.dravivik.util.sound.plugin;

import static com.dravivik.util.media.PluginFixture.find;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.media.PluginFixture;
import com.dravivik.util.media.mp3.Mp3AudioFileReader;
import com.dravivik.util.workbench.PreferencesPage;
import com.dravivik.util.workbench.View;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The "Audio System" preferences page lists the sound system's codecs; ticking "Use Custom Codecs",
 * editing the list and saving applies it to the sound system, and Restore Defaults goes back to the
 * default codecs.
 */
@Timeout(30)
class AudioPreferencesPageTest {

	/** The view the preferences dialog wraps a page's component in. */
	static class PageView extends View {
		/**
		 * The page this view shows; the same page object is wrapped by more than one view in the
		 * test.
		 */
		final PreferencesPage page;

		PageView(PreferencesPage page) {
			this.page = page;
		}

		/**
		 * Hands the page's own component to the view, so the view's getComponent yields the page's
		 * controls.
		 */
		protected Component createComponent() {
			return page.createComponent();
		}

		/**
		 * Left empty because nothing in this test adds child views.
		 */
		protected void installChildComponent(View child, Component childComponent) {
		}

		protected void uninstallChildComponent(View child, Component childComponent) {
		}
	}

	/**
	 * Compares exact classes, so a subclass of the reader would not count; it reads the sound
	 * system's readers as they are at the time of the call.
	 */
	static boolean hasReader(Class<?> type) throws Exception {
		for (Object r : ((DefaultSoundSystem) SoundPlugin.getInstance().getSoundSystem()).getAudioFileReaders()) {
			if (r.getClass() == type) {
				return true;
			}
		}
		return false;
	}

	@Test
	void customCodecsAreSavedAppliedAndReset() throws Exception {
		Platform p = PluginFixture.start(new SoundPluginDescriptor(), PluginFixture.distribution());
		PreferencesPage page = (PreferencesPage) p.getExtensionInstance("PreferencesPage_AudioInfection");
		assertEquals("preferences.infection.audio", page.getId());
		assertEquals("preferences.infection", page.getParentId());
		// Counted before any save so the default reader list can be compared with what gets saved
		// and applied.
		int defaultReaders = ((DefaultSoundSystem) SoundPlugin.getInstance().getSoundSystem()).getAudioFileReaders().length;
		String mp3 = Mp3AudioFileReader.class.getName();

		SwingUtilities.invokeAndWait(() -> {
			try {
				PageView view = new PageView(page);
				page.refreshPreferences(view);
				Container panel = (Container) view.getComponent();
				JCheckBox custom = find(panel, JCheckBox.class).get(0);
				CodecListPanel readers = find(panel, CodecListPanel.class).get(0);
				assertFalse(custom.isSelected());
				assertTrue(Arrays.asList(readers.getCodecClassNames()).contains(mp3));

				// tick and save at once: the shown list is the one applied
				custom.doClick(0);
				page.savePreferences(view);
				Preferences prefs = p.getPreferencesRegistry().getPreferences("platform.audio");
				assertEquals(Boolean.TRUE, prefs.getObject("audio.custom.codecs"));
				assertEquals(defaultReaders, ((String[]) prefs.getObject("audio.custom.file.readers")).length);
				assertEquals(defaultReaders, ((DefaultSoundSystem) SoundPlugin.getInstance().getSoundSystem()).getAudioFileReaders().length);

				// remove the MP3 reader from the custom list
				readers.getListCodecs().setSelectedIndex(Arrays.asList(readers.getCodecClassNames()).indexOf(mp3));
				readers.getBtnRemove().doClick(0);
				page.savePreferences(view);
				// The save takes effect in the sound system at once; no restart is needed for the
				// reader to disappear.
				assertFalse(hasReader(Mp3AudioFileReader.class));

				// a new page shows the saved list
				PageView again = new PageView(page);
				page.refreshPreferences(again);
				assertTrue(find((Container) again.getComponent(), JCheckBox.class).get(0).isSelected());
				assertFalse(Arrays.asList(find((Container) again.getComponent(), CodecListPanel.class).get(0).getCodecClassNames()).contains(mp3));

				// Reset only changes what the page shows; the following save is what puts the
				// default readers, MP3 included, back into the sound system.
				page.resetPreferences(again);
				assertFalse(find((Container) again.getComponent(), JCheckBox.class).get(0).isSelected());
				page.savePreferences(again);
				assertTrue(hasReader(Mp3AudioFileReader.class));
				assertEquals(Boolean.FALSE, prefs.getObject("audio.custom.codecs"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}
}
