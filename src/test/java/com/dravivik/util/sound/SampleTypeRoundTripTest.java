package com.dravivik.util.sound;

import static org.junit.jupiter.api.Assertions.*;

import javax.sound.sampled.AudioFormat;

import org.junit.jupiter.api.Test;

/**
 * The sample library the audio engines, file readers and the lab rest on: each Java Sound PCM
 * format maps to one SampleType and back, and that type's buffer stores samples in the byte
 * layout the format names.
 */
class SampleTypeRoundTripTest {

	@Test
	void everyRawTypeMapsToItsAudioFormatAndBack() throws Exception {
		for (SampleType t : SampleTypes.getSampleTypeArray()) {
			if (!t.isRaw()) {
				continue;
			}
			AudioFormat f = SoundUtil.createAudioFormat(new SoundFormat("f", 2, 48000f, t));
			assertEquals(2 * t.getSampleSize(), f.getFrameSize(), t.getName());
			assertSame(t, SoundUtil.guessSampleType(f), t.getName());
			assertSame(t, SampleTypes.getSampleType(t.getName()));
		}
		// unsigned PCM and odd frame sizes have no type
		assertNull(SoundUtil.guessSampleType(new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 44100f, 8, 1, 1, 44100f, false)));
		assertNull(SoundUtil.guessSampleType(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100f, 16, 2, 7, 44100f, false)));
	}

	@Test
	void rawBuffersKeepSamplesInTheirOwnLayout() {
		double[] values = {0.5, -0.25, 0.0, -1.0};
		for (SampleType t : SampleTypes.getSampleTypeArray()) {
			SampleBuffer sb = t.createSampleBuffer(1, 44100f, values.length);
			for (int i = 0; i < values.length; i++) {
				sb.set(i, values[i]);
			}
			for (int i = 0; i < values.length; i++) {
				assertEquals(values[i], sb.getDouble(i), 1e-6, t.getName() + " #" + i);
			}
			if (t.isRaw()) {
				RawSampleBuffer rb = (RawSampleBuffer) sb;
				assertSame(t, rb.getSampleType());
				assertEquals(values.length * t.getSampleSize(), rb.getByteLength(), t.getName());
			}
		}
		// 16 bit: 0.5 is 0x4000, low byte first for Lsb, high byte first for Msb
		ByteArraySampleBuffer lsb = SampleTypes.Int16Lsb.createByteArraySampleBuffer(1, 44100f, 1);
		lsb.set(0, 0.5);
		assertArrayEquals(new byte[]{0x00, 0x40}, lsb.array());
		ByteArraySampleBuffer msb = SampleTypes.Int16Msb.createByteArraySampleBuffer(1, 44100f, 1);
		msb.set(0, 0.5);
		assertArrayEquals(new byte[]{0x40, 0x00}, msb.array());
		// the array types have no byte form
		assertNull(SampleTypes.Double64Array.createRawSampleBuffer(1, 44100f, 1));
	}
}
