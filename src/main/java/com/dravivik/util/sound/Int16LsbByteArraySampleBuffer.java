/*
 * Stores signed 16-bit samples little-endian, two bytes per sample at byte offset o, and divides
 * or multiplies by 32768 to convert to and from floating point. Writes round and clamp to the
 * short range; set copies raw bytes for a source with this same layout.
 */
package com.dravivik.util.sound;

public class Int16LsbByteArraySampleBuffer extends AbstractByteArraySampleBuffer {
	
	private static final int MIN = Short.MIN_VALUE;
	private static final int MAX = Short.MAX_VALUE;
	private static final float MULf = -(float)Short.MIN_VALUE;
	private static final double MULd = -(double)Short.MIN_VALUE;

	public Int16LsbByteArraySampleBuffer(int channels, float frameRate, int samples, byte[] arr) {
		super(channels, frameRate, samples, SampleTypes.Int16Lsb, arr);
	}

	@Override
	protected double getD(int o) {
		// Only the low byte is masked, so the sign extension of the high byte gives the sign:
		// bytes 00 80 give -32768, which reads as -1.0.
		return (((arr[o] & 0xFF) | (arr[o+1] << 8)) / MULd);
	}

	@Override
	protected float getF(int o) {
		return (((arr[o] & 0xFF) | (arr[o+1] << 8)) / MULf);
	}

	@Override
	protected void setD(int o, double v) {
		int x = (int)Math.round(v * MULd);
		// Clamping keeps 1.0, which rounds to 32768, at 32767 (bytes FF 7F) instead of wrapping to
		// -32768.
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;
		
		arr[o] = (byte) (x & 0xFF);
		arr[o+1] = (byte) (x >> 8);
	}

	@Override
	protected void setF(int o, float v) {
		int x = Math.round(v * MULf);
		if(x > MAX) x = MAX;
		else if(x < MIN) x = MIN;
		
		arr[o] = (byte) (x & 0xFF);
		arr[o+1] = (byte) (x >> 8);
	}

	@Override
	public void set(int i, SampleBuffer src, int off, int len) {
		if(src instanceof Int16LsbByteArraySampleBuffer) {
			Int16LsbByteArraySampleBuffer s = (Int16LsbByteArraySampleBuffer)src;
			System.arraycopy(s.arr, off*2, this.arr, i*2, len*2);
		}else {
			super.set(i, src, off, len);
		}
	}
}
