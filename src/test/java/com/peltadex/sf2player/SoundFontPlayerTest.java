/*
 * Builds a tiny SoundFont file in a temporary folder with the JDK's SF2 classes and drives a
 * SoundFont Player device through the same properties a saved project holds. One test wires a MIDI
 * keyboard to the player and the player to an audio target, starts the studio, and polls the level
 * of the most recently opened playback line before and after a key press. The other test drops a
 * folder onto the customizer's bank list and checks which banks and instruments end up loaded.
 * Each test gets its own studio from the field initializer, and that studio is stopped after the
 * test.
 */
package com.peltadex.sf2player;

import static com.peltadex.audio.TestAudioDevices.add;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.audio.jsound.JSoundDevice;
import com.peltadex.midi.keyboard.MidiKeyboardDeviceProvider;
import com.peltadex.midi.keyboard.TestKeyboard;
import com.peltadex.studio.Device;
import com.peltadex.studio.impl.DefaultStudio;
import com.sun.media.sound.SF2Instrument;
import com.sun.media.sound.SF2InstrumentRegion;
import com.sun.media.sound.SF2Layer;
import com.sun.media.sound.SF2LayerRegion;
import com.sun.media.sound.SF2Region;
import com.sun.media.sound.SF2Sample;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Properties;

import javax.sound.midi.Patch;
import javax.sound.sampled.DataLine;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SoundFont Player plays the notes arriving at its MIDI-In through the instrument selected
 * from a loaded SoundFont, into a Java Sound device on the stand-in sound card.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class SoundFontPlayerTest {

	/**
	 * JUnit injects a new temporary directory for each test; the SoundFont files are written
	 * there.
	 */
	@TempDir
	Path tmp;

	/**
	 * This is an instance field, so JUnit's default per-method lifecycle gives every test a fresh
	 * studio whose registry offers the keyboard and SoundFont devices to add().
	 */
	private final DefaultStudio studio = TestAudioDevices.studio(new MidiKeyboardDeviceProvider(), new SoundFontDeviceProvider());

	@AfterEach
	void stop() throws Exception {
		// Stopping deactivates whatever the test started, so no device keeps playing into the next
		// test.
		studio.stop();
	}

	/** An instrument of one looped 0.1 s sample at 44.1 kHz: a sine of the given amplitude. */
	private static void instrument(com.sun.media.sound.SF2Soundbank bank, String name, int program, double amplitude) {
		// 4410 frames at 44100 Hz is 0.1 s, and the whole sample is looped below.
		int n = 4410;
		byte[] data = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			// For example, an amplitude of 0.9 peaks at about 29490 on the 16-bit scale, while an
			// amplitude of 0 gives all-zero samples, which is the silent instrument.
			short v = (short) Math.round(Math.sin(2 * Math.PI * i * 441 / 44100.0) * amplitude * 32767);
			// The samples are stored as 16-bit little-endian, low byte first.
			data[2 * i] = (byte) v;
			data[2 * i + 1] = (byte) (v >> 8);
		}
		SF2Sample sample = new SF2Sample(bank);
		sample.setName(name);
		sample.setData(data);
		sample.setSampleRate(44100);
		// MIDI key 69 plays the sample at its recorded pitch.
		sample.setOriginalPitch(69);
		sample.setStartLoop(0);
		// The loop spans the whole sample, from frame 0 to n.
		sample.setEndLoop(n);
		bank.addResource(sample);
		SF2Layer layer = new SF2Layer(bank);
		layer.setName(name);
		SF2LayerRegion layerRegion = new SF2LayerRegion();
		layerRegion.setSample(sample);
		// In the SoundFont 2 format, sample mode 1 loops continuously, so a held key keeps
		// sounding.
		layerRegion.putInteger(SF2Region.GENERATOR_SAMPLEMODES, 1);
		layer.getRegions().add(layerRegion);
		bank.addResource(layer);
		SF2Instrument instrument = new SF2Instrument(bank);
		instrument.setName(name);
		// Bank 0 with the given program lets the player tell the instruments apart, as program 0
		// and program 5 in the tests.
		instrument.setPatch(new Patch(0, program));
		SF2InstrumentRegion region = new SF2InstrumentRegion();
		region.setLayer(layer);
		instrument.getRegions().add(region);
		bank.addInstrument(instrument);
	}

	/** The highest level the stand-in card's playback line opened last reports within the given time. */
	private static float peak(long millis) throws Exception {
		float peak = 0;
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			DataLine line = TestAudioDevices.playbackLine();
			if (line != null) peak = Math.max(peak, line.getLevel());
			// The level is polled every 10 ms until the time runs out, so the call always takes
			// about the given time.
			Thread.sleep(10);
		}
		return peak;
	}

	@Test
	void aKeyPlaysTheSelectedInstrumentOfTheSoundFont() throws Exception {
		// a SoundFont with a silent instrument on program 0 and a sine on program 5
		File file = tmp.resolve("tiny.sf2").toFile();
		com.sun.media.sound.SF2Soundbank bank = new com.sun.media.sound.SF2Soundbank();
		instrument(bank, "Silence", 0, 0);
		instrument(bank, "Sine", 5, 0.9);
		bank.save(file);

		// The target uses a Java Sound target line at 44100 Hz with 2 channels.
		AudioPartDevice target = TestAudioDevices.part(studio, "Audio Target",
				TestAudioDevices.javaSound(studio, JSoundDevice.LINE_TYPE_TARGET, 44100f, 2, 1024));
		Device keyboard = add(studio, "MIDI Keyboard");
		SoundFontPlayerDevice player = (SoundFontPlayerDevice) add(studio, "SoundFont Player");

		// both instruments loaded and the sine selected, as a saved project holds them
		Properties sf2 = new Properties();
		// Instrument entries are indexed and name an instrument inside a SoundFont path, so both
		// entries can point to the same file.
		sf2.setProperty("soundbank.0.path", file.getPath());
		sf2.setProperty("instrument.0.path", file.getPath());
		sf2.setProperty("instrument.0.name", "Silence");
		sf2.setProperty("instrument.1.path", file.getPath());
		sf2.setProperty("instrument.1.name", "Sine");
		// Index 1 is "Sine", so a key plays the audible instrument instead of the silent one.
		sf2.setProperty("selectedInstrumentIndex", "1");
		player.setProperties(sf2);
		assertEquals(2, player.getInstrumentInfoCount());

		// Keyboard port 0 feeds the player's MIDI-In at port 0, and player port 1 feeds the audio
		// target.
		studio.connect(keyboard.getPorts()[0], player.getPorts()[0]);
		studio.connect(player.getPorts()[1], target.getPorts()[0]);
		studio.start();
		// The silent check must read exactly 0, so any noise before a key is pressed fails the
		// test.
		assertEquals(0f, peak(300), "silent before a key is played");

		TestKeyboard.click(keyboard, 1, MouseEvent.MOUSE_PRESSED);
		float level = peak(1000);
		// A threshold of 0.05 is far below the 0.9 sine, so a single quiet frame does not matter.
		assertTrue(level > 0.05f, "the note sounds: " + level);
	}

	@Test
	void droppingAFolderAddsItsSoundFontsAndKeepsTheLoadedInstrument() throws Exception {
		File file = tmp.resolve("tiny.sf2").toFile();
		com.sun.media.sound.SF2Soundbank bank = new com.sun.media.sound.SF2Soundbank();
		instrument(bank, "Silence", 0, 0);
		instrument(bank, "Sine", 5, 0.9);
		bank.save(file);
		// a folder with another SoundFont and a text file beside it
		File folder = tmp.resolve("more").toFile();
		folder.mkdir();
		com.sun.media.sound.SF2Soundbank other = new com.sun.media.sound.SF2Soundbank();
		instrument(other, "Other", 0, 0.5);
		other.save(new File(folder, "other.sf2"));
		// The text file checks that only .sf2 files in the folder are taken as SoundFonts.
		java.nio.file.Files.writeString(folder.toPath().resolve("readme.txt"), "not a SoundFont");

		SoundFontPlayerDevice player = (SoundFontPlayerDevice) add(studio, "SoundFont Player");
		Properties sf2 = new Properties();
		sf2.setProperty("soundbank.0.path", file.getPath());
		// With Auto-Load on, selecting an instrument in the panel loads it.
		sf2.setProperty("autoLoadInstruments", "true");
		player.setProperties(sf2);
		// invokeAndWait runs the panel actions on the Swing thread and waits for them, so the
		// assertions below see their result.
		SwingUtilities.invokeAndWait(() -> {
			SoundFontPlayerPanel panel = (SoundFontPlayerPanel) player.getCustomizer();
			// with Auto-Load on, the user picks the bank and then its sine
			panel.getListBanks().setSelectedIndex(0);
			panel.getListInstruments().setSelectedIndex(1);
			// and drops the folder onto the bank list
			panel.dropBean(folder);
		});

		// The count is the bank set by the properties plus other.sf2; readme.txt is not added.
		assertEquals(2, player.getSoundbankInfoCount(), "only the SoundFonts of the folder are added");
		assertEquals(1, player.getInstrumentInfoCount(), "the loaded instrument stays loaded");
		assertEquals("Sine", player.getInstrumentInfoAt(0).getInstrument().getName());
	}
}
