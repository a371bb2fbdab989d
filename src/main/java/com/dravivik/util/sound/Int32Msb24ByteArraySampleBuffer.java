/*
 * Stores 24-bit sample values in four-byte big-endian slots, scaled by 2^23 = 8388608. Reads
 * assemble all four bytes into a signed int, with arr[o] most significant, and divide by 8388608.
 * Writes round and clamp to the 24-bit range, so arr[o] is written as the sign extension, 00 or
 * FF. set copies raw bytes for a source of the same layout and otherwise defers to the superclass.
 */
package com.dravivik.util.sound;

public class Int32Msb24ByteArraySampleBuffer extends AbstractByteArraySampleBuffer {

	private static final int MIN = -0x800000;
	private static final int MAX = 0x7fffff;
	private static final float MULf = 8388608f;
	private static final double MULd = 8388608.0;
	
	public Int32Msb24ByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
		super(channels, frameRate, samples, SampleTypes.Int32Msb24, arr);
	}

	@Override
	protected double getD(int o) {
		// The full 32 bits are used, so a first byte that is not the sign of the second moves the
		// value beyond ±1.0; bytes 01 00 00 00 read as 2.0.
		return (((arr[o+3] & 0xFF) | ((arr[o+2] & 0xFF) << 8) | ((arr[o+1] & 0xFF) << 16) | (arr[o] << 24)) / MULd);
	}

	@Override
	protected float getF(int o) {
		return (((arr[o+3] & 0xFF) | ((arr[o+2] & 0xFF) << 8) | ((arr[o+1] & 0xFF) << 16) | (arr[o] << 24)) / MULf);
	}

	@Override
	protected void setD(int o, double v) {
		int x = (int)Math.round(v * MULd);
		// An input of -1.0 gives -8388608, which is in range and stored as FF 80 00 00; 1.0 is
		// clamped to 8388607 and stored as 00 7F FF FF.
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;

		arr[o] = (byte) (x >> 24);
		arr[o + 1] = (byte) (x >> 16);
		arr[o + 2] = (byte) (x >> 8);
		arr[o + 3] = (byte) (x & 0xFF);
	}

	@Override
	protected void setF(int o, float v) {
		int x = Math.round(v * MULf);
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;

		arr[o] = (byte) (x >> 24);
		arr[o + 1] = (byte) (x >> 16);
		arr[o + 2] = (byte) (x >> 8);
		arr[o + 3] = (byte) (x & 0xFF);
	}
	
	@Override
	public void set(int i, SampleBuffer src, int off, int len) {
		if(src instanceof Int32Msb24ByteArraySampleBuffer) {
			Int32Msb24ByteArraySampleBuffer s = (Int32Msb24ByteArraySampleBuffer)src;
			System.arraycopy(s.arr, off*4, this.arr, i*4, len*4);
		}else {
			super.set(i, src, off, len);
		}
	}
	
	
}
