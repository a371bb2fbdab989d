package com.peltadex.audio.jnajack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.audio.TestAudioDevices;
import com.peltadex.audio.TestAudioDevices.Mix;
import com.peltadex.audio.TestAudioDevices.Tone;
import com.peltadex.audio.device.AudioPartDevice;
import com.peltadex.audio.jsound.JSoundDevice;
import com.peltadex.studio.impl.DefaultStudio;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.jaudiolibs.jnajack.Jack;
import org.jaudiolibs.jnajack.JackClient;
import org.jaudiolibs.jnajack.JackOptions;
import org.jaudiolibs.jnajack.JackPort;
import org.jaudiolibs.jnajack.JackPortFlags;
import org.jaudiolibs.jnajack.JackPortType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A JACK device bound by an Audio Target plays what is connected to it through the JACK server
 * (the dummy driver here; skipped when no server runs): a probe client listens to the studio's
 * JACK output port.
 */
@Timeout(30)
public class JackPlaybackTest {

	private final DefaultStudio studio = TestAudioDevices.studio();
	private Jack jack;
	private JackClient probe;
	private volatile float probePeak;
	private volatile long probeFrames;
	/** Output ports of other programs' JACK clients named like the studio's, there before the test. */
	private final List<String> otherOutputs = new ArrayList<String>();

	@BeforeEach
	void probe() throws Exception {
		try {
			jack = Jack.getInstance();
			probe = jack.openClient("probe", EnumSet.of(JackOptions.JackNoStartServer), null);
		} catch (Throwable e) {
			Assumptions.assumeTrue(false, "no JACK server: " + e);
		}
		final JackPort in = probe.registerPort("in", JackPortType.AUDIO, JackPortFlags.JackPortIsInput);
		probe.setProcessCallback((client, frames) -> {
			FloatBuffer b = in.getFloatBuffer();
			float peak = 0;
			for (int i = 0; i < frames; i++) peak = Math.max(peak, Math.abs(b.get(i)));
			probePeak = peak;
			probeFrames += frames;
			return true;
		});
		probe.activate();
		otherOutputs.addAll(Arrays.asList(studioOutputs()));
	}

	private String[] studioOutputs() throws Exception {
		return jack.getPorts(probe, "^peltadex[^:]*:output_1$", JackPortType.AUDIO, null);
	}

	@AfterEach
	void stop() throws Exception {
		studio.stop();
		if (probe != null) probe.close();
	}

	private AudioPartDevice jackTarget() throws Exception {
		JackDevice jackDevice = (JackDevice) TestAudioDevices.add(studio, JackDeviceProvider.JACK_DEVICE_NAME);
		AudioPartDevice target = TestAudioDevices.part(studio, "Audio Target", jackDevice);
		assertTrue(target.getPorts().length > 0, "the Audio Target offers the JACK playback ports");
		return target;
	}

	private void listen() throws Exception {
		// another program on the same server may hold the client name, so JACK names ours "peltadex-NN"
		String output = null;
		for (String port : studioOutputs()) {
			if (!otherOutputs.contains(port)) output = port;
		}
		jack.connect(probe, output, "probe:in");
		assertTrue(TestAudioDevices.await(() -> probeFrames > 8192 && probePeak > 0), "frames reach JACK");
		assertEquals(TestAudioDevices.TONE, probePeak, 0.001f);
	}

	@Test
	void toneReachesJackOutput() throws Exception {
		AudioPartDevice target = jackTarget();
		Tone tone = (Tone) TestAudioDevices.add(studio, "Tone");
		studio.connect(tone.out, target.getPorts()[0]);
		studio.start();
		assertTrue(target.isActive());
		listen();
	}

	@Test
	void audioFromAnotherEngineReachesJackOutput() throws Exception {
		// a Java Sound capture line (256-frame buffers) and the tone are mixed, then played by JACK
		// (its own buffer size): the two engines meet in a sync manager
		AudioPartDevice source = TestAudioDevices.part(studio, "Audio Source",
				TestAudioDevices.javaSound(studio, JSoundDevice.LINE_TYPE_SOURCE, probe.getSampleRate(), 1, 256));
		AudioPartDevice target = jackTarget();
		Tone tone = (Tone) TestAudioDevices.add(studio, "Tone");
		Mix mix = (Mix) TestAudioDevices.add(studio, "Mix");
		studio.connect(tone.out, mix.in[0]);
		studio.connect(source.getPorts()[0], mix.in[1]);
		studio.connect(mix.out, target.getPorts()[0]);
		studio.start();
		assertTrue(source.isActive());
		assertTrue(target.isActive());
		assertEquals(0, target.getErrorCount() + source.getErrorCount());
		listen();
	}
}
