/*
 * Tests the MsPinky formats. A Torq format decoder is checked to be an audio decoder that stays in
 * relative mode, and one decode call on a stereo block must write every frame of its output array.
 * A separate test checks that createDecoder rejects input and output rates or block sizes that
 * differ.
 */
package com.peltadex.timecode.mspinky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.peltadex.timecode.TimecodeDecoder;

/**
 * The MsPinky formats create a relative decoder that takes stereo blocks and writes one position
 * per frame; createDecoder refuses rates and buffer sizes that differ between input and output.
 */
class MsPinkyDecoderCreationTest {

	@Test
	void formatCreatesARelativeDecoderThatWritesOnePositionPerFrame() {
		AbstractMsPinkyTimecodeFormat format = new MsPinkyTorqVinylTimecodeFormat();
		double[] out = new double[1024];
		// NaN marks frames that decode has not written, so the loop below detects any frame left
		// untouched.
		Arrays.fill(out, Double.NaN);
		TimecodeDecoder decoder = format.createDecoder(44100f, 1024, 44100f, 1024, out);
		try {
			assertSame(format, decoder.getFormat());
			assertTrue(decoder.isAudioDecoder());
			assertEquals(TimecodeDecoder.MODE_RELATIVE, decoder.getMode());
			assertFalse(decoder.isModeSupported(TimecodeDecoder.MODE_ABSOLUTE));
			decoder.setMode(TimecodeDecoder.MODE_ABSOLUTE);
			assertEquals(TimecodeDecoder.MODE_RELATIVE, decoder.getMode());

			double[] in = new double[2048];
			for (int i = 0; i < 1024; i++) {
				// A sine and cosine pair stepping 0.1 rad per frame, so one cycle takes about 62.8
				// frames.
				in[2 * i] = Math.sin(i * 0.1);
				in[2 * i + 1] = Math.cos(i * 0.1);
			}
			// Unlike the LFSR runs, no produce() call is made: decode() alone fills out.
			decoder.decode(0L, in, 0, in.length);
			for (int i = 0; i < out.length; i++) {
				assertFalse(Double.isNaN(out[i]), "frame " + i);
			}
		} finally {
			decoder.close();
		}
	}

	@Test
	void createDecoderRefusesDifferentRatesOrBufferSizes() {
		AbstractMsPinkyTimecodeFormat format = new MsPinky1stGenerationVinylTimecodeFormat();
		assertTrue(format.isScratchModeSupported(TimecodeDecoder.MODE_RELATIVE));
		assertFalse(format.isScratchModeSupported(TimecodeDecoder.MODE_INTERNAL));
		// Sample rates of 44100 and 48000 differ, so creation is rejected.
		assertThrows(IllegalArgumentException.class, () -> format.createDecoder(44100f, 1024, 48000f, 1024, new double[1024]));
		// Block sizes of 1024 and 512 differ, so creation is rejected.
		assertThrows(IllegalArgumentException.class, () -> format.createDecoder(44100f, 1024, 44100f, 512, new double[512]));
	}
}
