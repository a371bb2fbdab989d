/*
 * Feeds two 4-frame blocks of a one-channel signal through an AudioDelay that writes into a
 * separate buffer. The first output block must be silent, and the second must equal the first
 * input block.
 */
package com.peltadex.audio.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;

import org.junit.jupiter.api.Test;

/** The delay line: a mono signal comes out wet only, delayed by the set number of frames. */
class AudioDelayTest {

	@Test
	void delayAtMaximumGivesTheFullDelay() throws Exception {
		double[] in = new double[4];
		double[] out = new double[4];
		// The buffers are built over the arrays in and out, and the test feeds and reads the delay
		// through those arrays.
		SampleBuffer inBuf = new DoubleArraySampleBuffer(1, 4, 44100f, in);
		SampleBuffer outBuf = new DoubleArraySampleBuffer(1, 4, 44100f, out);
		AudioDelay delay = new AudioDelay(new SampleBuffer[] { inBuf }, new SampleBuffer[] { outBuf }, 4, 4, 0.0, 1.0);

		System.arraycopy(new double[] { 1, 2, 3, 4 }, 0, in, 0, 4);
		// The first block has no earlier input to put out, so every output frame is 0.
		delay.process(0, 4);
		assertArrayEquals(new double[] { 0, 0, 0, 0 }, out);
		System.arraycopy(new double[] { 5, 6, 7, 8 }, 0, in, 0, 4);
		// The time 4 continues after the first block's 4 frames; the output is now the first
		// block, 1 to 4.
		delay.process(4, 4);
		assertArrayEquals(new double[] { 1, 2, 3, 4 }, out);
	}
}
