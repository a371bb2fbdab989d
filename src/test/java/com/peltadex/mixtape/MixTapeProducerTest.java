package com.peltadex.mixtape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.Platform;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaEntry;
import com.peltadex.studio.plugin.PeltaDexMain;
import com.peltadex.waxlab.WaxLab;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Random;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The producer of the Media Manager's tool mixes two 20 s tracks at 120 BPM, 16 s of each with a 4 s
 * pitch/crossfade between them, into one WAV of 28 s.
 */
@Timeout(180)
class MixTapeProducerTest {

	@TempDir
	File dir;

	@BeforeAll
	static void start() throws Exception {
		PeltaDexMain.main(new String[0]);
	}

	@AfterAll
	static void stop() throws Exception {
		Platform.getInstance().shutdown();
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/** 20 s of a 16-bit stereo beat at 120 BPM: a 40 ms tone every 500 ms. */
	static MediaEntry track(File f, double hz) throws Exception {
		int frames = 20 * 44100;
		byte[] b = new byte[frames * 4];
		for (int i = 0; i < frames; i++) {
			short v = (short) (i % 22050 < 1764 ? 12000 * Math.sin(2 * Math.PI * hz * i / 44100.0) : 0);
			b[4 * i] = b[4 * i + 2] = (byte) v;
			b[4 * i + 1] = b[4 * i + 3] = (byte) (v >> 8);
		}
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(b), new AudioFormat(44100f, 16, 2, true, false), frames),
				AudioFileFormat.Type.WAVE, f);
		DefaultMediaEntry me = new DefaultMediaEntry();
		me.setResource(new FileResource(f));
		me.setDuration(20.0);
		DefaultAudioEntry ae = new DefaultAudioEntry();
		ae.setBpmCustom(120.0);
		me.setAudioEntry(ae);
		return me;
	}

	@Test
	void twoWavsGiveAMixedWavOfTheExpectedLength() throws Exception {
		MediaEntry[] entries = { track(new File(dir, "a.wav"), 220), track(new File(dir, "b.wav"), 330) };
		MixTapeProducerOptions options = new MixTapeProducerOptions();
		options.setMinTrackMillis(16000);
		options.setMaxTrackMillis(16000);
		options.setMinPitchMillis(4000);
		options.setMaxPitchMillis(4000);
		File out = new File(dir, "MixTape.wav");
		options.setAudioOutputFile(out);

		WaxLab lab = MixTapeExtensions.createWaxLab();
		MixTapeProducerExecution exec = new MixTapeProducerExecution(entries, options,
				new PeltaDexMixTapeProducer(lab, new Random(1)), lab);
		exec.start();
		exec.join();

		AudioInputStream in = AudioSystem.getAudioInputStream(out);
		assertEquals(44100f, in.getFormat().getFrameRate());
		assertEquals(2, in.getFormat().getChannels());
		assertEquals(28.0, in.getFrameLength() / 44100.0, 0.01);
		byte[] data = in.readAllBytes();
		int peak = 0;
		for (int i = 0; i + 1 < data.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
		}
		assertTrue(peak > 1000, "the mix holds the tracks' sound, peak " + peak);
	}
}
