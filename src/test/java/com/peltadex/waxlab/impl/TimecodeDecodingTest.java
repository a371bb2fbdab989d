/*
 * Builds two seconds of a quadrature sine from the Common1kRelative format's definition and writes
 * it as a stereo WAV. The WAV is decoded in relative mode into a timecode model. The test checks
 * that progress reaches 1.0, that the model has one value per audio frame, and that the decoded
 * position advances at normal speed.
 */
package com.peltadex.waxlab.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The timecode decoder tool: a stereo audio model holding a timecode signal becomes a timecode
 * model of the needle positions (ms).
 */
@Timeout(60)
class TimecodeDecodingTest {

	@TempDir
	Path dir;

	@Test
	void audioTimecodeDecodesToPositions() throws Exception {
		WaxLabImpl lab = Labs.newLab();
		lab.setContentDirectory(dir.toFile());
		TimecodeFormat format = lab.getTimecodeFormat("Common1kRelative");
		LfsrTimecodeDefinition def = ((LfsrTimecodeFormat) format).getDefinition();

		// two seconds of the 1 kHz signal played at normal speed
		int frames = (int) (2 * Labs.RATE);
		short[] l = new short[frames], r = new short[frames];
		for (int i = 0; i < frames; i++) {
			// Phase in cycles: the format's resolution in cycles a second times elapsed seconds,
			// plus the definition's angle.
			double w = i * def.getResolution() / Labs.RATE + def.getAngle();
			l[i] = (short) (Math.sin(w * 2 * Math.PI) * def.getAmp() * 32767);
			// The right channel leads the left by a quarter cycle, with the same amplitude scaled
			// to 16 bits.
			r[i] = (short) (Math.sin((w + 0.25) * 2 * Math.PI) * def.getAmp() * 32767);
		}
		File wav = Labs.wav(dir.resolve("deck.wav").toFile(), l, r);
		CachedAudioModel audio = lab.createCachedAudioModel(wav, null, true);

		double[] progress = new double[1];
		// progress[0] is written by the analysis and is expected to end at 1.0.
		CachedTimecodeModel tc = lab.analyzeTimecodeAudioModel(audio, format, TimecodeDecoder.MODE_RELATIVE, "decoded", progress);
		assertEquals(1.0, progress[0]);
		assertEquals(frames, tc.getFrameLength());
		double[] v = new double[2];
		// Two values 1000 frames apart are read from near the end of the signal.
		tc.get(frames - 2000, v, 0, 1);
		tc.get(frames - 1000, v, 1, 1);
		// the needle moves 1000 ms a second
		assertEquals(1000.0 / Labs.RATE * 1000, v[1] - v[0], 0.5);
	}
}
