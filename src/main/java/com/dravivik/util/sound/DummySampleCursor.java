/*
 * Acts as an endless source of silence: each get writes zeros into its destination, while move,
 * each set, flush and close do nothing, and position and sample count stay 0.
 */
package com.dravivik.util.sound;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * An infinite 0.0d SampleCursor. 
 *  
 */
public class DummySampleCursor implements SampleCursor {
	
	private final int nc;
	private final float fr;

	public DummySampleCursor(int channels, float frameRate) {
		nc = channels;
		fr = frameRate;
	}
	
	@Override public int getChannels() {
		return nc;
	}

	@Override public float getFrameRate() {
		return fr;
	}

	@Override public long getSamples() {
		return 0L;
	}

	@Override public long getPosition() {
		return 0L;
	}

	/**
	 * No state changes, so getPosition stays 0 however far a caller moves.
	 */
	@Override public void move(int n) {
		
	}

	@Override public void get(double[] dst, int off, int len) {
		// Zeros indices off to off+len-1; Arrays.fill throws if len is negative or the range
		// leaves dst.
		Arrays.fill(dst, off, off+len, 0d);
	}

	@Override public void get(float[] dst, int off, int len) {
		Arrays.fill(dst, off, off+len, 0f);
	}

	@Override public void get(SampleBuffer dst, int off, int len) {
		// Zeroing is handed to the destination buffer's own clear.
		dst.clear(off, len);
	}

	@Override public void get(DoubleBuffer dst, int len) {
		// Writes len zeros at the buffer's position, advancing it; fewer than len remaining makes
		// put throw BufferOverflowException.
		for (int i=0;i<len;i++)
			dst.put(0d);
	}

	@Override public void get(FloatBuffer dst, int len) {
		for (int i=0;i<len;i++) 
			dst.put(0f);
	}

	@Override public boolean isReadOnly() {
		// Reports writable even though written samples are discarded.
		return false;
	}

	/**
	 * Written samples are discarded.
	 */
	@Override public void set(double[] src, int off, int len) {
	}

	@Override public void set(float[] src, int off, int len) {
	}

	@Override public void set(SampleBuffer src, int off, int len) {
	}

	@Override public void set(DoubleBuffer src, int len) {
	}

	@Override public void set(FloatBuffer src, int len) {
	}

	@Override public void flush() {
	}

	@Override public void close() {
	}

}
