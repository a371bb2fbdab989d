/*
 * Tests the ASIO device with the first driver that the driver library lists. The static asio
 * helper adds an ASIO-Audio device and sets its driver name and sample rate through properties;
 * AudioPartDeviceTest and SyncEngineTest reuse it. The first test connects a tone to the second
 * output port of an Audio Target and starts the studio. It then listens to the driver's buffer
 * switches for the tone in output channel index 1 and silence in index 0, and checks that stopping
 * unloads the driver. The second test feeds buffer switches to the async runner after its only
 * processor has failed, and requires the calls to return within ten seconds.
 */
package com.peltadex.audio.jasiohost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.TestAudioDevices.Tone;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.studio.impl.DefaultStudio;
import com.synthbot.jasiohost.AsioChannel;
import com.synthbot.jasiohost.AsioDriver;
import com.synthbot.jasiohost.AsioDriverListener;

import java.time.Duration;
import java.util.Properties;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * An ASIO device set to a driver (the stand-in's "Null ASIO Driver") and bound by an Audio Target
 * fills the driver's output buffers at each buffer switch while the studio runs.
 */
@Timeout(30)
public class AsioPlaybackTest {

	/**
	 * JUnit creates a new instance for each test, so each test gets its own studio, which the
	 * after-each hook stops.
	 */
	private final DefaultStudio studio = TestAudioDevices.studio();

	@AfterEach
	void stop() throws Exception {
		studio.stop();
	}

	/** An ASIO device configured as its panel does it: driver name and sample rate. */
	public static AsioAudioDevice asio(DefaultStudio studio, double rate) throws Exception {
		// The device comes from the studio's ASIO-Audio provider.
		AsioAudioDevice device = (AsioAudioDevice) TestAudioDevices.add(studio, "ASIO-Audio");
		Properties props = new Properties();
		// Takes the first listed driver name; if no driver is listed, get(0) throws
		// IndexOutOfBoundsException.
		props.setProperty("asioDriverName", AsioDriver.getDriverNames().get(0));
		// The rate is stored as text, so 48000 becomes "48000.0".
		props.setProperty("sampleRate", String.valueOf(rate));
		device.setProperties(props);
		return device;
	}

	@Test
	void toneFillsTheDriverOutputBuffers() throws Exception {
		AsioAudioDevice asio = asio(studio, 48000);
		AudioPartDevice target = TestAudioDevices.part(studio, "Audio Target", asio);
		assertEquals(2, target.getPorts().length, "one port per driver output");
		Tone tone = (Tone) TestAudioDevices.add(studio, "Tone");
		studio.connect(tone.out, target.getPorts()[1]);

		studio.start();
		// After start, a current driver must exist and run at the device's rate.
		AsioDriver driver = AsioDriver.getCurrentDriver();
		assertNotNull(driver, "the driver is loaded");
		assertEquals(48000, driver.getSampleRate(), 0.0, "the device's rate is set on the driver");
		// Arrays let the anonymous listener hand results back; out is indexed by channel index, so
		// only indexes 0 and 1 fit.
		final float[] out = new float[2];
		final int[] switches = new int[1];
		driver.addAsioDriverListener(new AsioDriverListener() {
			public void bufferSwitch(long time, long position, Set<AsioChannel> channels) {
				for (AsioChannel c : channels) {
					// Only channels whose names start with "Null Out" are read; any other channel
					// is skipped.
					if (!c.getChannelName().startsWith("Null Out")) continue;
					out[c.getChannelIndex()] = c.getByteBuffer().getFloat(0);
				}
				// Counts every buffer switch, whatever channels it carries.
				switches[0]++;
			}
			public void sampleRateDidChange(double rate) { }
			public void resetRequest() { }
			public void resyncRequest() { }
			public void bufferSizeChanged(int size) { }
			public void latenciesChanged(int in, int out) { }
		});
		// Waits for more than four buffer switches and a non-zero first sample at output index 1.
		assertTrue(TestAudioDevices.await(() -> switches[0] > 4 && out[1] != 0));
		assertEquals(TestAudioDevices.TONE, out[1], 0.0001f, "Channel-2 plays the tone");
		// Output index 0 has nothing connected, so its sample must stay exactly zero.
		assertEquals(0f, out[0], 0f, "Channel-1 has no source");

		// The studio is stopped inside the test, before the after-each hook stops it, so the test
		// can check that the current driver is cleared.
		studio.stop();
		assertNull(AsioDriver.getCurrentDriver(), "stop unloads the driver");
	}

	@Test
	void asyncProcessingReturnsToTheDriverAfterAProcessorFails() throws Exception {
		// the studio's processors on the async thread, one of which fails
		AudioProcessor failing = new AudioProcessor() {
			// Every call of process throws, so the first processing pass on the async thread
			// fails.
			public void process(long time, int frames) throws AudioException {
				throw new AudioException("device failed");
			}
			public void shutdown() { }
		};
		// The async runner gets this one failing processor and a normal-priority thread named
		// JAsioAsync-test.
		JAsioAsync async = new JAsioAsync(new AudioProcessor[] { failing }, null, Thread.NORM_PRIORITY, "JAsioAsync-test");
		async.start();
		// the driver's buffer switches go on after the failure ended the async thread
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
			// Three calls act as 512-frame buffer switches at positions 0, 512 and 1024; each call
			// must return and not block, although the failure has ended the async thread.
			for (int i = 0; i < 3; i++) {
				async.process(i * 512L, 512);
				Thread.sleep(10);
			}
		}, "the buffer switches after the failure return");
		// shutdown is reached only when all three calls returned within the timeout.
		async.shutdown();
	}
}
