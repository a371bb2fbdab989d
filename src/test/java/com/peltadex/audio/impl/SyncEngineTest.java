/*
 * Builds studios that combine devices of different engines and checks that they run together once
 * started. The first test mixes a tone with a 48000 Hz Java Sound capture line and plays the mix
 * on an ASIO target, reading one output sample at each buffer switch. The second test mixes a
 * capture line, the tone and an ASIO input, plays the result on a Java Sound output line and reads
 * that line's level. The third test joins a 44100 Hz capture with a 48000 Hz ASIO target and
 * expects the capture to be refused with an error. The after-each hook stops the single studio of
 * each test instance.
 */
package com.peltadex.audio.impl;

import static com.peltadex.audio.TestAudioDevices.javaSound;
import static com.peltadex.audio.TestAudioDevices.part;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.TestAudioDevices.Mix;
import com.peltadex.audio.TestAudioDevices.Tone;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.audio.jasiohost.AsioPlaybackTest;
import com.peltadex.audio.jsound.JSoundDevice;
import com.peltadex.studio.Device;
import com.peltadex.studio.impl.DefaultStudio;
import com.synthbot.jasiohost.AsioChannel;
import com.synthbot.jasiohost.AsioDriver;
import com.synthbot.jasiohost.AsioDriverListener;

import java.util.Set;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Devices driven by different engines (Java Sound lines, the ASIO driver) and devices without an
 * engine of their own run together in a started studio: the sync engine joins them.
 */
@Timeout(30)
public class SyncEngineTest {

	/**
	 * JUnit creates a new instance for each test by default, so each test gets its own studio.
	 */
	private final DefaultStudio studio = TestAudioDevices.studio();

	@AfterEach
	void stop() throws Exception {
		studio.stop();
	}

	@Test
	void toneMixedWithCaptureReachesAsioOutput() throws Exception {
		// A mono capture line with 256-frame buffers at the same rate as the ASIO device.
		AudioPartDevice capture = part(studio, "Audio Source", javaSound(studio, JSoundDevice.LINE_TYPE_SOURCE, 48000, 1, 256));
		AudioPartDevice asio = part(studio, "Audio Target", AsioPlaybackTest.asio(studio, 48000));
		Tone tone = (Tone) TestAudioDevices.add(studio, "Tone");
		Mix mix = (Mix) TestAudioDevices.add(studio, "Mix");
		// The capture input is expected to carry silence, so the mix output should equal the
		// tone's level alone.
		studio.connect(tone.out, mix.in[0]);
		studio.connect(capture.getPorts()[0], mix.in[1]);
		studio.connect(mix.out, asio.getPorts()[0]);

		// A device that failed to start shows a non-zero error count; the assertion message then
		// quotes its first error.
		studio.start();
		for (Device d : studio.getDevices()) {
			assertEquals(0, d.getErrorCount(), d + " " + (d.getErrorCount() > 0 ? d.getErrors()[0].getMessage() : ""));
		}
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals but still has to hand a value back to the test.
		final float[] first = new float[1];
		AsioDriver.getCurrentDriver().addAsioDriverListener(new AsioDriverListener() {
			public void bufferSwitch(long time, long position, Set<AsioChannel> channels) {
				for (AsioChannel c : channels) {
					// Keeps the first float of this output channel's buffer; it stays zero until
					// mixed audio reaches the channel.
					if (c.getChannelName().equals("Null Out 1")) first[0] = c.getByteBuffer().getFloat(0);
				}
			}
			public void sampleRateDidChange(double rate) { }
			public void resetRequest() { }
			public void resyncRequest() { }
			public void bufferSizeChanged(int size) { }
			public void latenciesChanged(int in, int out) { }
		});
		// Waits until a buffer switch shows a non-zero sample, then requires that sample to match
		// the tone level within 0.0001.
		assertTrue(TestAudioDevices.await(() -> first[0] != 0), "the mix reaches the ASIO output");
		assertEquals(TestAudioDevices.TONE, first[0], 0.0001f);
	}

	@Test
	void sourcesOfTwoEnginesAreMixedAndPlayed() throws Exception {
		// Every device runs at 44100 Hz, but the playback line uses 1024-frame buffers against the
		// capture's 256.
		AudioPartDevice capture = part(studio, "Audio Source", javaSound(studio, JSoundDevice.LINE_TYPE_SOURCE, 44100, 1, 256));
		AudioPartDevice asioIn = part(studio, "Audio Source", AsioPlaybackTest.asio(studio, 44100));
		AudioPartDevice playback = part(studio, "Audio Target", javaSound(studio, JSoundDevice.LINE_TYPE_TARGET, 44100, 1, 1024));
		Tone tone = (Tone) TestAudioDevices.add(studio, "Tone");
		Mix withCapture = (Mix) TestAudioDevices.add(studio, "Mix");
		Mix mix = (Mix) TestAudioDevices.add(studio, "Mix");
		// The mix runs in two stages: first capture plus tone, then that result plus the ASIO
		// input.
		studio.connect(capture.getPorts()[0], withCapture.in[0]);
		studio.connect(tone.out, withCapture.in[1]);
		studio.connect(withCapture.out, mix.in[0]);
		studio.connect(asioIn.getPorts()[0], mix.in[1]);
		studio.connect(mix.out, playback.getPorts()[0]);

		studio.start();
		for (Device d : studio.getDevices()) {
			assertEquals(0, d.getErrorCount(), d + " " + (d.getErrorCount() > 0 ? d.getErrors()[0].getMessage() : ""));
		}
		// The mixer from nullSoundCard is polled for the single source line that the playback
		// device opens.
		Mixer m = TestAudioDevices.nullSoundCard();
		// The level is read only after the line has played more than 8192 frames.
		assertTrue(TestAudioDevices.await(() -> m.getSourceLines().length == 1
				&& ((DataLine) m.getSourceLines()[0]).getLongFramePosition() > 8192), "the playback line plays");
		Line line = m.getSourceLines()[0];
		// The tone is the only input expected to be non-zero, so the line's level must equal the
		// tone's within 0.001.
		assertEquals(TestAudioDevices.TONE, ((DataLine) line).getLevel(), 0.001f, "the mix of silence and tone is played");
	}

	@Test
	void differentFrameRatesAreRefused() throws Exception {
		// The capture runs at 44100 Hz while the ASIO target runs at 48000 Hz.
		AudioPartDevice capture = part(studio, "Audio Source", javaSound(studio, JSoundDevice.LINE_TYPE_SOURCE, 44100, 1, 256));
		AudioPartDevice asio = part(studio, "Audio Target", AsioPlaybackTest.asio(studio, 48000));
		Mix mix = (Mix) TestAudioDevices.add(studio, "Mix");
		studio.connect(capture.getPorts()[0], mix.in[0]);
		studio.connect(mix.out, asio.getPorts()[0]);

		studio.start();
		// The mismatch does not stop the studio from starting; only the capture is left inactive.
		assertTrue(studio.isStarted());
		assertFalse(capture.isActive(), "the capture does not run");
		assertEquals(1, capture.getErrorCount(), "the mismatch is reported on the device");
		// The error message must name both rates in the form 44100.0 != 48000.0.
		assertTrue(capture.getErrors()[0].getMessage().contains("44100.0 != 48000.0"), capture.getErrors()[0].getMessage());
	}
}
