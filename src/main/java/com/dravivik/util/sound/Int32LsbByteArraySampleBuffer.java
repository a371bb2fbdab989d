/*
 * Stores signed 32-bit samples little-endian, four bytes per sample at byte offset o, scaled by
 * 2^31 to and from floating point. Both getters compute in double, and getF narrows the result.
 * Both setters round into a long so that clamping to the int range happens before any byte is
 * written. set copies raw bytes for a source of the same layout.
 */
package com.dravivik.util.sound;

public class Int32LsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {

	private static final int MIN = Integer.MIN_VALUE;
	private static final int MAX = Integer.MAX_VALUE;
	/**
	 * This is 2^31 as a double; it cannot be negated as an int, because -Integer.MIN_VALUE
	 * overflows back to itself.
	 */
	private static final double MUL = -(double)Integer.MIN_VALUE;
	
	public Int32LsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
		super(channels, frameRate, samples, SampleTypes.Int32Lsb, arr);
	}

	@Override
	protected double getD(int o) {
		return (((arr[o] & 0xFF) | ((arr[o+1] & 0xFF) << 8) | ((arr[o+2] & 0xFF) << 16) | (arr[o+3] << 24)) / MUL);
	}

	@Override
	protected float getF(int o) {
		return (float)(((arr[o] & 0xFF) | ((arr[o+1] & 0xFF) << 8) | ((arr[o+2] & 0xFF) << 16) | (arr[o+3] << 24)) / MUL);
	}

	@Override
	protected void setD(int o, double v) {
		// Math.round of a double yields a long, so 1.0 gives 2147483648 without overflow and is
		// clamped to 2147483647 (bytes FF FF FF 7F).
		long x = Math.round(v * MUL);
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;
		
		arr[o] = (byte) (x & 0xFF);
		arr[o+1] = (byte) (x >> 8);
		arr[o+2] = (byte) (x >> 16);
		arr[o+3] = (byte) (x >> 24);
	}

	@Override
	protected void setF(int o, float v) {
		// v is widened to double before the multiply, so the float path rounds and clamps exactly
		// like setD.
		long x = Math.round(v * MUL);
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;
		
		arr[o] = (byte) (x & 0xFF);
		arr[o+1] = (byte) (x >> 8);
		arr[o+2] = (byte) (x >> 16);
		arr[o+3] = (byte) (x >> 24);
	}
	
	@Override
	public void set(int i, SampleBuffer src, int off, int len) {
		if(src instanceof Int32LsbByteArraySampleBuffer) {
			Int32LsbByteArraySampleBuffer s = (Int32LsbByteArraySampleBuffer)src;
			System.arraycopy(s.arr, off*4, this.arr, i*4, len*4);
		}else {
			super.set(i, src, off, len);
		}
	}
	
	
}
