package com.peltadex.audio.jsound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.media.control.AbstractAudioFormatControl;
import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.TestAudioDevices.Tone;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.studio.Device;
import com.peltadex.studio.impl.DefaultStudio;

import java.util.Properties;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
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

	private final DefaultStudio studio = TestAudioDevices.studio();

	@AfterEach
	void stop() throws Exception {
		studio.stop();
	}

	static JSoundDevice javaSound(DefaultStudio studio, String lineType, int channels, int bufferFrames) throws Exception {
		JSoundDevice device = (JSoundDevice) TestAudioDevices.add(studio, JSoundDeviceProvider.JSOUND_DEVICE_NAME);
		Properties props = AbstractAudioFormatControl.getAudioFormatProperties(new AudioFormat(44100f, 16, channels, true, false), "");
		props.setProperty("lineType", lineType);
		props.setProperty("lineName", "Null Sound Card");
		props.setProperty("bufferSize", String.valueOf(bufferFrames));
		device.setProperties(props);
		return device;
	}

	static Mixer nullSoundCard() {
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			if (info.getName().equals("Null Sound Card")) return AudioSystem.getMixer(info);
		}
		throw new IllegalStateException("stand-in mixer missing");
	}

	@Test
	void toneReachesTheOutputLineWhileStudioRuns() throws Exception {
		JSoundDevice javaSound = javaSound(studio, JSoundDevice.LINE_TYPE_TARGET, 2, 512);
		AudioPartDevice target = (AudioPartDevice) TestAudioDevices.add(studio, "Audio Target");
		target.setSelectedAudioDevice(javaSound);
		Tone tone = (Tone) TestAudioDevices.add(studio, "Stereo Tone");
		studio.connect(tone.out, target.getPorts()[0]);
		Mixer card = nullSoundCard();

		studio.start();
		assertTrue(target.isActive());
		assertEquals(1, card.getSourceLines().length, "one output line open");
		SourceDataLine line = (SourceDataLine) card.getSourceLines()[0];
		assertEquals(new AudioFormat(44100f, 16, 2, true, false).toString(), line.getFormat().toString());
		assertTrue(TestAudioDevices.await(() -> line.getLongFramePosition() > 4096), "frames played");
		assertEquals(TestAudioDevices.TONE, line.getLevel(), 0.001f, "the tone's level reaches the line");

		studio.stop();
		assertFalse(line.isOpen(), "stop closes the line");
		studio.start();
		assertTrue(TestAudioDevices.await(() -> card.getSourceLines().length == 1
				&& ((SourceDataLine) card.getSourceLines()[0]).getLongFramePosition() > 4096), "plays again after a restart");
	}

	@Test
	void portFollowsLineTypeAndChannels() throws Exception {
		JSoundDevice device = javaSound(studio, JSoundDevice.LINE_TYPE_SOURCE, 1, 256);
		AudioPartDevice source = (AudioPartDevice) TestAudioDevices.add(studio, "Audio Source");
		source.setSelectedAudioDevice(device);
		assertEquals("Mono-Out", source.getPorts()[0].getName(), "a capture line gives an output port");

		Properties props = device.getProperties();
		props.setProperty("channels", "2");
		device.setProperties(props);
		assertEquals("Stereo-Out", source.getPorts()[0].getName(), "the Audio Source follows the new channel count");

		Device target = TestAudioDevices.add(studio, "Audio Target");
		((AudioPartDevice) target).setSelectedAudioDevice(device);
		assertEquals(0, target.getPorts().length, "an Audio Target finds no input port on a capture device");
	}
}
