/*
 * Writes two synthetic 20 s beat tracks as WAV files in a temporary folder and wraps them as media
 * entries tagged 120 BPM. It then runs the producer in a separate execution, with track and pitch
 * lengths fixed at 16 s and 4 s. After joining that execution, the test opens the output WAV and
 * checks its frame rate, channel count and length, and that it holds sound.
 */
package com.peltadex.mixtape;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileResource;
import com.dravivik.util.media.DefaultAudioEntry;
import com.dravivik.util.media.DefaultMediaEntry;
import com.dravivik.util.media.MediaEntry;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.impl.Labs;
import com.peltadex.waxlab.plugin.LabProgram;

import java.io.File;
import java.util.Random;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/**
 * The producer of the Media Manager's tool mixes two 20 s tracks at 120 BPM, 16 s of each with a 4 s
 * pitch/crossfade between them, into one WAV of 28 s.
 */
@Timeout(180)
@ExtendWith(LabProgram.class)
class MixTapeProducerTest {

	@TempDir
	File dir;

	/** 20 s of a 16-bit stereo beat at 120 BPM: a 40 ms tone every 500 ms. */
	static MediaEntry track(File f, double hz) throws Exception {
		short[] v = new short[20 * 44100];
		for (int i = 0; i < v.length; i++) {
			// At 44100 Hz, 22050 frames are 500 ms and 1764 frames are 40 ms, so each half second
			// starts with a 40 ms sine of amplitude 12000 and is silent after it. One beat per 500
			// ms is 120 beats per minute.
			v[i] = (short) (i % 22050 < 1764 ? 12000 * Math.sin(2 * Math.PI * hz * i / 44100.0) : 0);
		}
		Labs.wav(f, v);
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
		// join waits until the execution has finished, so the output file is complete before it is
		// read.
		exec.join();

		AudioInputStream in = AudioSystem.getAudioInputStream(out);
		assertEquals(44100f, in.getFormat().getFrameRate());
		assertEquals(2, in.getFormat().getChannels());
		// Two 16 s tracks overlapping by 4 s give 16 + 16 - 4 = 28 s, checked to within 10 ms.
		assertEquals(28.0, in.getFrameLength() / 44100.0, 0.01);
		byte[] data = in.readAllBytes();
		int peak = 0;
		// Each byte pair is combined as a little-endian signed 16-bit sample: the low byte is
		// masked to 0..255, and the high byte is shifted with its sign.
		for (int i = 0; i + 1 < data.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
		}
		// Against tones of amplitude 12000, a threshold of 1000 only tells sound from near
		// silence.
		assertTrue(peak > 1000, "the mix holds the tracks' sound, peak " + peak);
	}
}
