/*
 * Maps between javax.sound AudioFormat descriptions and the SampleTypes constants, in both
 * directions. Both methods use PCM_SIGNED for integer types and PCM_FLOAT for floating ones. When
 * a byte-backed type and at least one channel are used, the format built by createAudioFormat
 * guesses back to the type it came from.
 */
package com.dravivik.util.sound;

import javax.sound.sampled.AudioFormat;

/** A collection of static utility methods. */
public class SoundUtil {

	protected static class PcmFloatEncoding extends AudioFormat.Encoding {
		protected PcmFloatEncoding(String name) {
			super(name);
		}
	}

	public static final AudioFormat.Encoding PCM_SIGNED = AudioFormat.Encoding.PCM_SIGNED;

	/**
	 * A separate Encoding named "PCM_FLOAT"; guessSampleType tests formats against it with equals.
	 */
	public static final AudioFormat.Encoding PCM_FLOAT = new PcmFloatEncoding("PCM_FLOAT");

	private SoundUtil() {
	}

	/** Guesses the sample type matching an audio format, or null if none matches. */
	public static SampleType guessSampleType(AudioFormat format)
    {
		AudioFormat.Encoding encoding = format.getEncoding();
		int channels = format.getChannels();
		int frameSize = format.getFrameSize();
		int bits = format.getSampleSizeInBits();
		// Bytes per channel sample, kept as a double. For 24-bit stereo, a frameSize of 8 gives
		// 4.0 and selects Int32Msb24 or Int32Lsb24, while a frameSize of 6 gives 3.0 and selects
		// Int24. A frameSize of -1 or zero channels gives a value that no case accepts, so the
		// result is null.
		double sampleSize = frameSize / (double)channels;
		
		if (PCM_SIGNED.equals(encoding)) {
			switch (bits) {
				case 16:
					if (sampleSize == 2) {
						if (format.isBigEndian()) return SampleTypes.Int16Msb;
						else return SampleTypes.Int16Lsb;
					}
					break;
				case 24:
					if (sampleSize == 3) {
						if (format.isBigEndian()) return SampleTypes.Int24Msb;
						else return SampleTypes.Int24Lsb;
					} else if (sampleSize == 4) {
						if (format.isBigEndian()) return SampleTypes.Int32Msb24;
						else return SampleTypes.Int32Lsb24;
					}
					break;
				case 32:
					if (sampleSize == 4) {
						if (format.isBigEndian()) return SampleTypes.Int32Msb;
						else return SampleTypes.Int32Lsb;
					}
					break;
				case 64:
					if (sampleSize == 8) {
						if (format.isBigEndian()) return SampleTypes.Int64Msb;
						else return SampleTypes.Int64Lsb;
					}
					break;
			}
		}
		
		// A PCM_SIGNED format whose bit depth or width matched no case also reaches this test,
		// fails it and returns null.
		if (PCM_FLOAT.equals(encoding)) {
			switch (bits) {
				case 32:
					if (sampleSize == 4) {
						if (format.isBigEndian()) return SampleTypes.Float32Msb;
						else return SampleTypes.Float32Lsb;
					}
					break;
				case 64:
					if (sampleSize == 8) {
						if (format.isBigEndian()) return SampleTypes.Double64Msb;
						else return SampleTypes.Double64Lsb;
					}
					break;
			}
		}
		return null;
	}

	/** Creates an AudioFormat object from a SoundFormat, or null for unsigned sample types. */
	public static AudioFormat createAudioFormat(SoundFormat format) throws Exception {
		
		int channels = format.getChannels();
		float frameRate = format.getFrameRate();
		SampleType sampleType = format.getSampleType();

		float sampleRate = frameRate;
		int sampleSizeInBits = sampleType.getSampleBits();
		// For example, Int32Lsb24 with 2 channels gives 24-bit samples in 8-byte frames.
		int frameSize = sampleType.getSampleSize() * channels;
		boolean bigEndian = sampleType.isBigEndian();

		AudioFormat.Encoding encoding;
		if (sampleType.isFloating()) encoding = PCM_FLOAT;
		else encoding = PCM_SIGNED;

		// No type in SampleTypes reports unsigned, so only other SampleType implementations can
		// reach this null.
		if (!sampleType.isSigned()) {
			return null;
		}
		return new AudioFormat(encoding, sampleRate, sampleSizeInBits, channels, frameSize, frameRate, bigEndian);
	}
}
