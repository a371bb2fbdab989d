/*
 * Tests the Java Sound device against the mixer that nullSoundCard returns. The first test plays a
 * stereo tone through an Audio Target on a 44100 Hz two-channel output line and checks the line's
 * format, its progress and its level. It then stops the studio, expects the line to be closed, and
 * after a restart expects one line playing again. The second test binds an Audio Source to a mono
 * capture device, checks that the port name follows a channel change made through properties, and
 * checks that an Audio Target finds no port on that capture device.
 */
package com.peltadex.audio.jsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.TestAudioDevices.Tone;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.studio.Device;
import com.peltadex.studio.impl.DefaultStudio;

import java.util.Properties;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A Java Sound device set to an output line of the sound card (here the stand-in "Null Sound
 * Card"), bound by an Audio Target, plays what is connected to it while the studio runs.
 */
@Timeout(30)
public class JSoundPlaybackTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets its own studio, which the
	 * after-each hook stops.
	 */
	private final DefaultStudio studio = TestAudioDevices.studio();

	@AfterEach
	void stop() throws Exception {
		studio.stop();
	}

	@Test
	void toneReachesTheOutputLineWhileStudioRuns() throws Exception {
		// An output line at 44100 Hz with two channels and 512-frame buffers.
		AudioPartDevice target = TestAudioDevices.part(studio, "Audio Target",
				TestAudioDevices.javaSound(studio, JSoundDevice.LINE_TYPE_TARGET, 44100f, 2, 512));
		// A two-channel tone, matching the stereo line.
		Tone tone = (Tone) TestAudioDevices.add(studio, "Stereo Tone");
		studio.connect(tone.out, target.getPorts()[0]);
		// The card is fetched before start; its source lines are read only after start, once the
		// device has opened its line.
		Mixer card = TestAudioDevices.nullSoundCard();

		studio.start();
		assertTrue(target.isActive());
		// Exactly one line is open on the card while the studio runs.
		assertEquals(1, card.getSourceLines().length, "one output line open");
		SourceDataLine line = (SourceDataLine) card.getSourceLines()[0];
		// The formats are compared through their text: 16-bit signed little-endian stereo at 44100
		// Hz.
		assertEquals(new AudioFormat(44100f, 16, 2, true, false).toString(), line.getFormat().toString());
		// Waits for more than 4096 frames, eight buffers of 512, before the level is checked.
		assertTrue(TestAudioDevices.await(() -> line.getLongFramePosition() > 4096), "frames played");
		assertEquals(TestAudioDevices.TONE, line.getLevel(), 0.001f, "the tone's level reaches the line");

		studio.stop();
		// Stopping must close the line, not only halt it.
		assertFalse(line.isOpen(), "stop closes the line");
		studio.start();
		// The card is queried again rather than reusing line, which the stop has closed.
		assertTrue(TestAudioDevices.await(() -> card.getSourceLines().length == 1
				&& ((SourceDataLine) card.getSourceLines()[0]).getLongFramePosition() > 4096), "plays again after a restart");
	}

	@Test
	void portFollowsLineTypeAndChannels() throws Exception {
		JSoundDevice device = TestAudioDevices.javaSound(studio, JSoundDevice.LINE_TYPE_SOURCE, 44100f, 1, 256);
		AudioPartDevice source = TestAudioDevices.part(studio, "Audio Source", device);
		// A capture line feeds the studio, so the Audio Source shows it as an output port; one
		// channel gives the name Mono-Out.
		assertEquals("Mono-Out", source.getPorts()[0].getName(), "a capture line gives an output port");

		// The channel count is changed through the device's properties, and the part already bound
		// to the device must follow the change.
		Properties props = device.getProperties();
		props.setProperty("channels", "2");
		device.setProperties(props);
		assertEquals("Stereo-Out", source.getPorts()[0].getName(), "the Audio Source follows the new channel count");

		Device target = TestAudioDevices.part(studio, "Audio Target", device);
		// device is a capture line, so it has no playback side for an Audio Target to expose.
		assertEquals(0, target.getPorts().length, "an Audio Target finds no input port on a capture device");
	}
}
