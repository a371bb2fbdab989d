/*
 * Stores 32-bit IEEE float samples in a byte array, least significant byte first, four bytes per
 * sample starting at byte offset o. Double writes are narrowed to float before encoding. set
 * copies raw bytes when the source has the same layout, otherwise deferring to the inherited set.
 */
package com.dravivik.util.sound;

public class FloatLsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {

	public FloatLsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
		super(channels, frameRate, samples, SampleTypes.Float32Lsb, arr);
	}

	@Override protected double getD(int o) {
		// Masking with 0xFF keeps each byte unsigned before shifting; arr[3+o] supplies the sign
		// bit and high exponent bits.
		return Float.intBitsToFloat((arr[o]&0xFF) | ((arr[1+o]&0xFF) << 8) | ((arr[2+o]&0xFF) << 16)| ((arr[3+o]&0xFF) << 24));
	}

	@Override protected float getF(int o) {
		return Float.intBitsToFloat((arr[o]&0xFF) | ((arr[1+o]&0xFF) << 8) | ((arr[2+o]&0xFF) << 16)| ((arr[3+o]&0xFF) << 24));
	}

	@Override protected void setD(int o, double v) {
		// Narrowed to float first, so doubles outside float range are stored as infinity.
		int x = Float.floatToRawIntBits((float) v);
		arr[o]   = (byte) (x);
		arr[o+1] = (byte) (x >> 8);
		arr[o+2] = (byte) (x >> 16);
		arr[o+3] = (byte) (x >> 24);
	}

	@Override protected void setF(int o, float v) {
		int x = Float.floatToRawIntBits(v);
		arr[o]   = (byte) (x);
		arr[o+1] = (byte) (x >> 8);
		arr[o+2] = (byte) (x >> 16);
		arr[o+3] = (byte) (x >> 24);
	}

	@Override public void set(int i, SampleBuffer src, int off, int len) {
		if (src instanceof FloatLsbByteArraySampleBuffer) {
			FloatLsbByteArraySampleBuffer s = (FloatLsbByteArraySampleBuffer) src;
			// Sample indices times 4 give byte offsets, e.g. off 2 starts at byte 8.
			System.arraycopy(s.arr, off*4, arr, i*4, len*4);
		} else super.set(i, src, off, len);
	}

}
