package com.peltadex.fader.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.peltadex.fader.Fader;
import com.peltadex.fader.FaderCurve;
import com.peltadex.fader.VolumeShader;

import org.junit.jupiter.api.Test;

/**
 * Volume shading: a fader's curve volume becomes the per-frame gain of one output channel, moving
 * smoothly from the old to the new volume after a fader move and staying within 0..1.
 */
class VolumeShadingTest {

	/** A fader moved by position, its volume read through its curve (as the MIDI faders do). */
	private static final class CurveFader extends Fader {
		private final FaderCurve curve;

		CurveFader(FaderCurve curve, float pos) {
			this.curve = curve;
			move(pos);
		}

		void move(float pos) {
			volume = curve.getVolume(pos);
		}

		@Override
		public double getInitVolume() {
			return curve.getVolume(0.5f);
		}
	}

	private static final int RATE = 48000;
	private static final long NANOS_PER_FRAME = 1000000000L / RATE;

	@Test
	void faderMoveShadesTheChannelTowardsTheCurveVolume() {
		FaderCurve line = FaderCurveUtil.createDefaultFaderCurve("Line", false);
		FaderCurve cross = FaderCurveUtil.createDefaultFaderCurve("Cross", true);
		CurveFader lineFader = new CurveFader(line, 0.2f);
		CurveFader crossFader = new CurveFader(cross, 0.1f);

		// right channel of a stereo buffer
		double[] gains = new double[2 * 4800];
		VolumeShader shader = VolumeShaderSupport.getInstance().createVolumeShader();
		shader.setOutputChannels(2);
		shader.setOutputOffset(1);
		shader.setOutputBuffer(gains);
		shader.setEventQueueSize(16);
		shader.setSampleRate(RATE);
		shader.setFaders(new Fader[] { lineFader, crossFader });
		assertEquals(line.getVolume(0.5f) * cross.getVolume(0.5f), shader.getInitVolume(), 1e-6);
		double start = line.getVolume(0.2f) * cross.getVolume(0.1f);
		assertEquals(start, shader.seek(), 1e-6);

		long t = 1000000000L;
		shader.produce(t, 480);
		assertEquals(start, gains[1], 1e-6);
		assertEquals(start, gains[2 * 479 + 1], 1e-6);
		t += 480 * NANOS_PER_FRAME;

		// both faders move 5 ms into the next block: line fader to 0.8, cross fader past its decay
		lineFader.move(0.8f);
		crossFader.move(0.7f);
		assertTrue(shader.move(t + 240 * NANOS_PER_FRAME));
		assertFalse(shader.move(t + 250 * NANOS_PER_FRAME), "same volume, no new event");
		shader.produce(t, 4800);
		assertEquals(start, gains[2 * 200 + 1], 1e-6);
		double target = line.getVolume(0.8f);
		assertEquals(target, gains[2 * 4799 + 1], 0.01);
		for (int i = 0; i < 4800; i++) {
			assertTrue(gains[2 * i + 1] >= 0.0 && gains[2 * i + 1] <= 1.0);
			assertEquals(0.0, gains[2 * i], 0.0, "left channel untouched");
		}
	}
}
