/*
 * Stores signed 24-bit samples little-endian, three bytes per sample at byte offset o, scaled by
 * 2^23 = 8388608 to and from floating point. Writes round and clamp to the 24-bit range so that
 * the three stored bytes always hold the value. set copies raw bytes for a source of the same
 * layout and otherwise defers to the superclass.
 */
package com.dravivik.util.sound;

public class Int24LsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {
	
	private static final int MIN = -0x800000; // -8388608
	private static final int MAX = 0x7fffff; // 8388607
	private static final float MULf = 8388608f;
	private static final double MULd = 8388608.0;

	public Int24LsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
		super(channels, frameRate, samples, SampleTypes.Int24Lsb, arr);
	}

	@Override
	protected double getD(int o) {
		// The top byte is not masked, so shifting it by 16 sign-extends the 24-bit value into an
		// int; bytes 00 00 80 give -8388608, which reads as -1.0.
		return ((arr[o] & 0xFF) | ((arr[o+1] & 0xFF) << 8) | (arr[o+2] << 16)) / MULd;
	}

	@Override
	protected float getF(int o) {
		return ((arr[o] & 0xFF) | ((arr[o+1] & 0xFF) << 8) | (arr[o+2] << 16)) / MULf;
	}

	@Override
	protected void setD(int o, double v) {
		int x = (int)Math.round(v * MULd);
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;
		
		arr[o] = (byte) (x & 0xFF);
		arr[o+1] = (byte) (x >> 8);
		arr[o+2] = (byte) (x >> 16);
	}

	@Override
	protected void setF(int o, float v) {
		int x = Math.round(v * MULf);
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;
		
		arr[o] = (byte) (x & 0xFF);
		arr[o+1] = (byte) (x >> 8);
		arr[o+2] = (byte) (x >> 16);
	}

	@Override
	public void set(int i, SampleBuffer src, int off, int len) {
		if(src instanceof Int24LsbByteArraySampleBuffer) {
			Int24LsbByteArraySampleBuffer s = (Int24LsbByteArraySampleBuffer)src;
			// There are three bytes per sample, so off 4 starts the copy at byte 12.
			System.arraycopy(s.arr, off*3, this.arr, i*3, len*3);
		}else {
			super.set(i, src, off, len);
		}
	}

}
