/*
 * Stores signed 24-bit samples big-endian, three bytes per sample at byte offset o with arr[o]
 * most significant, scaled by 2^23 = 8388608 to and from floating point. Writes round and clamp to
 * the 24-bit range so the value fits in three bytes. set copies raw bytes for a source of the same
 * layout and otherwise defers to the superclass.
 */
package com.dravivik.util.sound;

public class Int24MsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {
	
	private static final int MIN = -0x800000; // -8388608
	private static final int MAX = 0x7fffff; // 8388607
	private static final float MULf = 8388608f;
	private static final double MULd = 8388608.0;

	public Int24MsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
		super(channels, frameRate, samples, SampleTypes.Int24Msb, arr);
	}

	@Override
	protected double getD(int o) {
		// arr[o] holds the most significant byte and stays unmasked so that its sign carries into
		// the int; bytes FF FF FF give -1, about -1.19e-7.
		return ((arr[o+2] & 0xFF) | ((arr[o+1] & 0xFF) << 8) | (arr[o] << 16)) / MULd;
	}

	@Override
	protected float getF(int o) {
		return ((arr[o+2] & 0xFF) | ((arr[o+1] & 0xFF) << 8) | (arr[o] << 16)) / MULf;
	}

	@Override
	protected void setD(int o, double v) {
		int x = (int)Math.round(v * MULd);
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;
		
		arr[o+2] = (byte) (x & 0xFF);
		arr[o+1] = (byte) (x >> 8);
		arr[o] = (byte) (x >> 16);
	}

	@Override
	protected void setF(int o, float v) {
		// An input of 0.5 gives 4194304 (bytes 40 00 00); 1.0 gives 8388608, which is clamped to
		// 8388607 (bytes 7F FF FF).
		int x = Math.round(v * MULf);
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;
		
		arr[o+2] = (byte) (x & 0xFF);
		arr[o+1] = (byte) (x >> 8);
		arr[o] = (byte) (x >> 16);
	}

	@Override
	public void set(int i, SampleBuffer src, int off, int len) {
		if(src instanceof Int24MsbByteArraySampleBuffer) {
			Int24MsbByteArraySampleBuffer s = (Int24MsbByteArraySampleBuffer)src;
			System.arraycopy(s.arr, off*3, this.arr, i*3, len*3);
		}else {
			super.set(i, src, off, len);
		}
	}

}
