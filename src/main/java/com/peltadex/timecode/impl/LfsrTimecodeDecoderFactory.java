/*
 * Supplies LFSR decoders through one lazily created instance whose table pool is passed to every
 * decoder it creates, so tables are shared while softly cached. isScratchModeSupported accepts
 * only an LfsrTimecodeFormat with a definition, limits zero-bit formats to modes 0 and 1, then
 * defers to the decoder class. createDecoder sizes and rates a new shader and wraps it in an
 * LfsrTimecodeDecoderV02.
 */
package com.peltadex.timecode.impl;

import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;
import com.peltadex.timecode.common.TimecodeDecoderFactory;
import com.peltadex.timecode.common.TimecodeShader;

/**
 * LFSR Timecode Decoder Factory.
 */
public class LfsrTimecodeDecoderFactory implements TimecodeDecoderFactory {
	private static volatile LfsrTimecodeDecoderFactory instance;

	private final LfsrTablePool lfsrTablePool;

	protected LfsrTimecodeDecoderFactory() {
		// Test is off by default, so pooled tables skip the lookup check after building.
		this(false);
	}

	protected LfsrTimecodeDecoderFactory(boolean test) {
		lfsrTablePool = new LfsrTablePool(test);
	}

	/**
	 * Get the static singleton instance of this factory.
	 *
	 * @return Static instance of this factory.
	 */
	public static LfsrTimecodeDecoderFactory getInstance() {
		// The first check skips the lock once the instance is set; the second, inside the lock,
		// stops two racing threads from both constructing one.
		if (instance == null) {
			synchronized (LfsrTimecodeDecoderFactory.class) {
				if (instance == null)
					instance = new LfsrTimecodeDecoderFactory();
			}
		}

		return instance;
	}

	@Override
	public boolean isScratchModeSupported(TimecodeFormat format, int scratchMode) {
		if ((format != null) && (format instanceof LfsrTimecodeFormat)) {
			LfsrTimecodeFormat lfsrFormat = (LfsrTimecodeFormat)format;
			LfsrTimecodeDefinition lfsrDef = lfsrFormat.getDefinition();

			if (lfsrDef == null)
				return false;

			int bits = lfsrDef.getBits();

			// Formats without timecode bits only support scratch modes 0 and 1
			if ((bits < 1) && (scratchMode != 0) &&
					(scratchMode != 1)) {
				return false;
			}

			return LfsrTimecodeDecoderV02.isScratchModeSupported(scratchMode);
		}

		return false;
	}

	@Override
	public TimecodeDecoder createDecoder(TimecodeFormat format, float inputRate, int inputBufFrames,
			float outputRate, int outputBufFrames, double[] outputBuffer) {
		if ((format != null) && (format instanceof LfsrTimecodeFormat)) {
			LfsrTimecodeFormat lfsrFormat = (LfsrTimecodeFormat)format;

			// Twice the input buffer; for example, 512 frames gives a 1,024-entry queue.
			int eventQueueSize = inputBufFrames * 2;

			TimecodeShader shader = TimecodeShaderSupport.getInstance().createTimecodeShader();
			shader.setEventQueueSize(eventQueueSize);
			shader.setSampleRate(outputRate);

			return new LfsrTimecodeDecoderV02(lfsrTablePool, lfsrFormat, inputRate, shader, outputRate, outputBuffer);
		}

		// Null or non-LFSR formats end here, and string concatenation shows a null format as
		// "null".
		throw new IllegalArgumentException("Unsupported TimecodeFormat: " + format);
	}
}
