/*
 * Stores 64-bit IEEE double samples in a byte array, most significant byte first, eight bytes per
 * sample starting at byte offset o. The get and set pairs mirror the least-significant-first
 * layout with the byte order reversed. set copies raw bytes only from a source with this same
 * layout, else defers to the inherited set.
 */
package com.dravivik.util.sound;

public class DoubleMsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {

	public DoubleMsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
		super(channels, frameRate, samples, SampleTypes.Double64Msb, arr);
	}

	@Override protected double getD(int o) {
		// arr[o] supplies the top bits 56-63, which hold the sign and high exponent; masking with
		// 0xFFL keeps each byte unsigned before the shift.
		return Double.longBitsToDouble(
			(arr[7+o] & 0xFFL) | ((arr[6+o] & 0xFFL) << 8L) | ((arr[5+o] & 0xFFL) << 16L)| ((arr[4+o] & 0xFFL) << 24L)
		| ((arr[3+o] & 0xFFL) << 32L) | ((arr[2+o] & 0xFFL) << 40L)| ((arr[1+o] & 0xFFL) << 48L)| ((arr[o] & 0xFFL)   << 56L));
	}

	@Override protected float getF(int o) {
		return (float) Double.longBitsToDouble(
			(arr[7+o] & 0xFFL) | ((arr[6+o] & 0xFFL) << 8L) | ((arr[5+o] & 0xFFL) << 16L)| ((arr[4+o] & 0xFFL) << 24L)
		| ((arr[3+o] & 0xFFL) << 32L) | ((arr[2+o] & 0xFFL) << 40L)| ((arr[1+o] & 0xFFL) << 48L)| ((arr[o] & 0xFFL)   << 56L));
	}

	@Override protected void setD(int o, double v) {
		long x = Double.doubleToRawLongBits(v);
		// The top byte goes first, so decoding reads it back from arr[o] into bits 56-63.
		arr[o]   = (byte) (x >> 56);
		arr[o+1] = (byte) (x >> 48);
		arr[o+2] = (byte) (x >> 40);
		arr[o+3] = (byte) (x >> 32);
		arr[o+4] = (byte) (x >> 24);
		arr[o+5] = (byte) (x >> 16);
		arr[o+6] = (byte) (x >> 8);
		arr[o+7] = (byte) (x);
	}

	@Override protected void setF(int o, float v) {
		// The float widens exactly to double, so the stored bytes decode to the same value through
		// getD.
		long x = Double.doubleToRawLongBits(v);
		arr[o]   = (byte) (x >> 56);
		arr[o+1] = (byte) (x >> 48);
		arr[o+2] = (byte) (x >> 40);
		arr[o+3] = (byte) (x >> 32);
		arr[o+4] = (byte) (x >> 24);
		arr[o+5] = (byte) (x >> 16);
		arr[o+6] = (byte) (x >> 8);
		arr[o+7] = (byte) (x);
	}

	@Override public void set(int i, SampleBuffer src, int off, int len) {
		if (src instanceof DoubleMsbByteArraySampleBuffer) {
			DoubleMsbByteArraySampleBuffer s = (DoubleMsbByteArraySampleBuffer) src;
			// Same layout on both sides, so raw bytes are moved; e.g. i 1 and len 4 write bytes 8
			// to 39.
			System.arraycopy(s.arr, off*8, arr, i*8, len*8);
		} else super.set(i, src, off, len);
	}

}
