/*
 * Strategy that LfsrTimecodeFormat delegates to: it answers whether a scratch mode works for a
 * format and builds that format's decoder for given rates, buffer sizes and output buffer.
 */
package com.peltadex.timecode.common;

import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.TimecodeFormat;

public interface TimecodeDecoderFactory {
	boolean isScratchModeSupported(TimecodeFormat format, int scratchMode);
	TimecodeDecoder createDecoder(TimecodeFormat format, float inputRate, int inputBufFrames, float outputRate, int outputBufFrames,
			double[] outputBuffer);
}
