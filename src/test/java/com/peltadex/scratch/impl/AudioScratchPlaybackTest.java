package com.peltadex.scratch.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.DoubleArraySampleModel;
import com.peltadex.scratch.AudioScratchPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The scratch engine plays the audio at the speed and in the direction that the timecode (the
 * needle position in milliseconds, one value a timecode frame) gives.
 */
@Timeout(30)
class AudioScratchPlaybackTest {

	static final float RATE = 8000f;

	static final double MS_PER_FRAME = 1000.0 / RATE;

	static DoubleArraySampleModel ramp(int frames, int channels) {
		double[] a = new double[frames * channels];
		for (int i = 0; i < frames; i++) {
			for (int c = 0; c < channels; c++) {
				a[i * channels + c] = (c == 0 ? i : -i);
			}
		}
		return new DoubleArraySampleModel(channels, RATE, a, a.length);
	}

	@Test
	void needleMovingBackwardPlaysTheRampReversed() throws Exception {
		int frames = 8000;
		// the needle runs backward at normal speed: frame i of the timecode is at (frames - i) ms/8
		double[] tc = new double[frames];
		for (int i = 0; i < frames; i++) {
			tc[i] = (frames - i) * MS_PER_FRAME;
		}
		CubicTimecodeScratchModel tcModel = new CubicTimecodeScratchModel(
				new DoubleArraySampleModel(1, RATE, tc, frames), 800, 64, 5, null, true, 0);
		double needle = tcModel.get(800);
		CubicAudioScratchModel audio = new CubicAudioScratchModel(
				ramp(frames, 2), needle * RATE / 1000, 120, 1000, 64, 5, null, true, 0);
		double[] out = new double[2 * 1000];
		DefaultAudioScratchPlayer player = new DefaultAudioScratchPlayer(tcModel, 800, -MS_PER_FRAME, 1.0,
				audio, needle, 1.0, AudioScratchPlayer.PITCH_MODE_NORMAL, 1.0, 0.0, null,
				new DoubleArraySampleBuffer(2, out.length, RATE, out), DefaultAudioScratchPlayer.DEFAULT_NEEDLE_SKIP_THRESHOLD);

		player.process(0L, 1000);

		// audio frame 7200 is under the needle at the start; each output frame is one frame earlier
		for (int k = 0; k < 1000; k++) {
			assertEquals(7199 - k, out[2 * k], 1e-6, "left at " + k);
			assertEquals(-(7199 - k), out[2 * k + 1], 1e-6, "right at " + k);
		}
		assertEquals(-MS_PER_FRAME, player.getVelocity(), 1e-9);
		player.shutdown();
	}

	@Test
	void needleSkipsAreSilencedAndPitchModesFallBack() throws Exception {
		int frames = 4000;
		double[] tc = new double[frames];
		for (int i = 0; i < frames; i++) {
			// forward at normal speed, then a jump of 200 ms (a needle drop) at frame 500
			tc[i] = i * MS_PER_FRAME + (i >= 500 ? 200 : 0);
		}
		CubicTimecodeScratchModel tcModel = new CubicTimecodeScratchModel(
				new DoubleArraySampleModel(1, RATE, tc, frames), 0, 64, 5, null, true, 0);
		CubicAudioScratchModel audio = new CubicAudioScratchModel(ramp(frames, 1), 0, 120, 500, 64, 5, null, true, 0);
		double[] out = new double[1000];
		DefaultAudioScratchPlayer player = new DefaultAudioScratchPlayer(tcModel, 0, MS_PER_FRAME, 1.0,
				audio, 0, 1.0, AudioScratchPlayer.PITCH_MODE_BPM, 1.0, 126.0, null,
				new DoubleArraySampleBuffer(1, out.length, RATE, out), DefaultAudioScratchPlayer.DEFAULT_NEEDLE_SKIP_THRESHOLD);
		assertEquals(126.0 / 120.0, player.getPitch(), 1e-12, "BPM mode pitches to the target BPM");
		player.setPitchMode(AudioScratchPlayer.PITCH_MODE_NORMAL);

		player.process(0L, 1000);

		// the jump is followed rather than played: one silent frame, the track jumps with the needle
		assertEquals(0.0, out[500], 1e-9);
		assertEquals(1000 + 1600, player.getOffset() * RATE / 1000, 2.0);

		// a target BPM far outside the pitch range falls back to the custom pitch
		player.setPitchCustom(0.5);
		player.setPitchMode(AudioScratchPlayer.PITCH_MODE_BPM);
		player.setPitchBPM(120.0 * 20);
		assertEquals(0.5, player.getPitch(), 1e-12);

		// the audio model must have the channels of the output
		assertThrows(IllegalArgumentException.class, () -> player.setAudioScratchModel(
				new CubicAudioScratchModel(ramp(frames, 2), 0, 120, 500, 64, 5, null, true, 0)));
		player.shutdown();
	}

	@Test
	void timecodeIsReadAcrossBufferSwitchesBothWays() throws Exception {
		double[] tc = new double[5000];
		for (int i = 0; i < tc.length; i++) {
			tc[i] = i;
		}
		CubicTimecodeScratchModel tcModel = new CubicTimecodeScratchModel(
				new DoubleArraySampleModel(1, 1000f, tc, tc.length), 1000, 64, 5, null, true, 0);
		for (double p = 1000; p < 3000; p += 0.5) {
			assertEquals(p, tcModel.get(p), 1e-9, "forward at " + p);
		}
		for (double p = 3000; p > 1000; p -= 0.5) {
			assertEquals(p, tcModel.get(p), 1e-9, "backward at " + p);
		}
		// a position outside the buffered window (a needle skip) reloads around it
		assertEquals(4500.5, tcModel.get(4500.5), 1e-9);
		tcModel.close();
	}
}
