/*
 * Stores 32-bit IEEE floats big-endian in the inherited byte array, with o as the byte offset of
 * one sample. The getters build an int from four bytes, first byte most significant, and convert
 * it with Float.intBitsToFloat; the setters split Float.floatToRawIntBits in the same order. set
 * copies raw bytes when the source has this exact layout and otherwise defers to the superclass.
 */
package com.dravivik.util.sound;

public class FloatMsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {

	public FloatMsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
		super(channels, frameRate, samples, SampleTypes.Float32Msb, arr);
	}

	@Override
	protected double getD(int o) {
		return Float.intBitsToFloat(
				((arr[o + 3] & 0xFF) << 0)
				| ((arr[o + 2] & 0xFF) << 8)
				| ((arr[o + 1] & 0xFF) << 16)
				| ((arr[o + 0] & 0xFF) << 24)
				);
	}

	@Override
	protected float getF(int o) {
		return Float.intBitsToFloat(
				((arr[o + 3] & 0xFF) << 0)
				| ((arr[o + 2] & 0xFF) << 8)
				| ((arr[o + 1] & 0xFF) << 16)
				| ((arr[o + 0] & 0xFF) << 24)
				);
	}

	@Override
	protected void setD(int o, double v) {
		// Narrowing to float rounds the value, and nothing is clamped, so values beyond ±1.0,
		// infinities and NaN are stored as they are.
		int x = Float.floatToRawIntBits((float)v);
		
		arr[o+0] = (byte) (x >> 24);
		arr[o+1] = (byte) (x >> 16);
		arr[o+2] = (byte) (x >> 8);
		arr[o+3] = (byte) ((x >> 0) & 0xFF);
	}

	@Override
	protected void setF(int o, float v) {
		int x = Float.floatToRawIntBits(v);
		
		arr[o+0] = (byte) (x >> 24);
		arr[o+1] = (byte) (x >> 16);
		arr[o+2] = (byte) (x >> 8);
		arr[o+3] = (byte) ((x >> 0) & 0xFF);
	}

	@Override
	public void set(int i, SampleBuffer src, int off, int len) {
		if(src instanceof FloatMsbByteArraySampleBuffer) {
			FloatMsbByteArraySampleBuffer s = (FloatMsbByteArraySampleBuffer)src;
			// Same layout, so raw bytes are copied; indexes are scaled by the 4-byte width, so off
			// 10 starts at byte 40.
			System.arraycopy(s.arr, off*4, this.arr, i*4, len*4);
		}else {
			super.set(i, src, off, len);
		}
	}

}
