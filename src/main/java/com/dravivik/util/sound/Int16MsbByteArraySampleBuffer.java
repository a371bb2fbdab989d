/*
 * Stores signed 16-bit samples big-endian, two bytes per sample at byte offset o with the first
 * byte most significant, scaled by 32768 to and from floating point. Writes round and clamp to the
 * short range; set copies raw bytes for a source of the same layout.
 */
package com.dravivik.util.sound;

public class Int16MsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {
	
	private static final int MIN = Short.MIN_VALUE;
	private static final int MAX = Short.MAX_VALUE;
	private static final float MULf = -(float)Short.MIN_VALUE;
	private static final double MULd = -(double)Short.MIN_VALUE;

	public Int16MsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
		super(channels, frameRate, samples, SampleTypes.Int16Msb, arr);
	}

	@Override
	protected double getD(int o) {
		// arr[o] is left unmasked so that its sign extension sets the sign; bytes 7F FF give
		// 32767, about 0.99997.
		return (((arr[o+1] & 0xFF) | (arr[o] << 8)) / MULd);
	}

	@Override
	protected float getF(int o) {
		return (((arr[o+1] & 0xFF) | (arr[o] << 8)) / MULf);
	}

	@Override
	protected void setD(int o, double v) {
		int x = (int)Math.round(v * MULd);
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;
		
		arr[o+1] = (byte) (x & 0xFF);
		arr[o] = (byte) (x >> 8);
	}

	@Override
	protected void setF(int o, float v) {
		// Math.round of a float returns an int; 1.0 gives 32768, which is clamped to 32767 before
		// the two bytes are written.
		int x = Math.round(v * MULf);
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;
		
		arr[o+1] = (byte) (x & 0xFF);
		arr[o] = (byte) (x >> 8);
	}

	@Override
	public void set(int i, SampleBuffer src, int off, int len) {
		if(src instanceof Int16MsbByteArraySampleBuffer) {
			Int16MsbByteArraySampleBuffer s = (Int16MsbByteArraySampleBuffer)src;
			System.arraycopy(s.arr, off*2, this.arr, i*2, len*2);
		}else {
			super.set(i, src, off, len);
		}
	}
	
}
