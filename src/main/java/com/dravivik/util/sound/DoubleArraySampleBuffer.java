/*
 * Wraps a caller-supplied double array as a linear sample store in which index i is array slot i,
 * with no offset or wrap. Bulk copies use System.arraycopy or NIO bulk transfers, the float
 * variants convert element by element, and the range statistics scan the slice once. Bounds are
 * not checked here, so an out-of-range request fails with whatever exception the array access or
 * library call throws.
 */
package com.dravivik.util.sound;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class DoubleArraySampleBuffer extends AbstractSampleBuffer {

	/**
	 * The array is kept by reference, not copied. samples goes to the superclass and is not
	 * compared with arr.length here.
	 */
	public DoubleArraySampleBuffer(int channels, int samples, float frameRate, double[] arr) {
		super(channels, samples, frameRate);
		this.arr = arr;
	}
	
	/**
	 * Returns the live backing array, so writes through it are seen by every accessor of this
	 * buffer.
	 */
	public final double[] array() {
		return this.arr;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}

	@Override
	public double getDouble(int i) {
		return this.arr[i];
	}

	@Override
	public float getFloat(int i) {
		return (float)this.arr[i];
	}

	@Override
	public void set(int i, double v) {
		this.arr[i] = v;
	}

	@Override
	public void get(int i, double[] dst, int off, int len) {
		System.arraycopy(this.arr, i, dst, off, len);
	}
	
	@Override
	public void set(int i, double[] src, int off, int len) {
		System.arraycopy(src, off, this.arr, i, len);
	}
	
	@Override
	public void get(int i, DoubleBuffer dst, int len) {
		// The relative put advances dst's position by len.
		dst.put(this.arr, i, len);
	}

	@Override
	public void set(int i, DoubleBuffer src, int len) {
		src.get(this.arr, i, len);
	}

	@Override
	public void get(int i, float[] dst, int off, int len) {
		int z = i + len;
		while(i < z) dst[off++] = (float)this.arr[i++];
	}
	
	@Override
	public void set(int i, float[] src, int off, int len) {
		int z = i + len;
		while(i < z) this.arr[i++] = (double)src[off++];
	}
	
	@Override
	public void get(int i, FloatBuffer dst, int len) {
		int z = i + len;
		while(i < z) dst.put((float)this.arr[i++]);
	}

	@Override
	public void set(int i, FloatBuffer src, int len) {
		int z = i + len;
		while(i < z) this.arr[i++] = (double)src.get();
	}

	@Override
	public void set(int i, SampleBuffer src, int off, int len) {
		// The source copies into this array starting at slot i, through its own bulk get.
		src.get(off, this.arr, i, len);
	}
	
	@Override
	public void set(int i, float v) {
		this.arr[i] = v;
	}
	
	@Override
	public void add(int i, double v) {
		this.arr[i] += v;
	}

	@Override
	public void add(int i, float v) {
		this.arr[i] += v;
	}

	@Override
	public void add(int i, double[] src, int off, int len) {
		// Adds onto the existing values instead of replacing them.
		int z = i + len;
		while(i < z) this.arr[i++] += src[off++];
	}

	@Override
	public void add(int i, float[] src, int off, int len) {
		int z = i + len;
		while(i < z) this.arr[i++] += (double)src[off++];
	}


	@Override
	public void clear(int i, int len) {
		Arrays.fill(this.arr, i, i + len, 0.0);
	}
	
	@Override
	public void fill(int i, int len, double v) {
		Arrays.fill(this.arr, i, i + len, v);
	}
	
	@Override
	public void fill(int i, int len, float v) {
		Arrays.fill(this.arr, i, i + len, v);
	}
	
	@Override
	public void multiply(int i, int len, double v) {
		int z = i + len;
		while(i < z) this.arr[i++] *= v;
	}
	
	@Override
	public void multiply(int i, int len, float v) {
		int z = i + len;
		while(i < z) this.arr[i++] *= v;
	}
	
	@Override
	public double minDouble(int i, int len) {
		if(len < 1) return Double.NaN;
		int z = i + len;
		// The first sample seeds the result, which is why a length below 1 is answered with NaN
		// before any index is read.
		double r = this.arr[i++];
		while(i < z) { if(this.arr[i] < r) r = this.arr[i]; i++; }
		return r;
	}
		
	@Override
	public double maxDouble(int i, int len) {
		if(len < 1) return Double.NaN;
		int z = i + len;
		double r = this.arr[i++];
		while(i < z) { if(this.arr[i] > r) r = this.arr[i]; i++; }
		return r;
	}
	
	@Override
	public float minFloat(int i, int len) {
		if(len < 1) return Float.NaN;
		int z = i + len;
		double r = this.arr[i++];
		while(i < z) { if(this.arr[i] < r) r = this.arr[i]; i++; }
		return (float)r;
	}
		
	@Override
	public float maxFloat(int i, int len) {
		if(len < 1) return Float.NaN;
		int z = i + len;
		double r = this.arr[i++];
		while(i < z) { if(this.arr[i] > r) r = this.arr[i]; i++; }
		return (float)r;
	}
	
	@Override
	public double peakDouble(int i, int len) {
		if(len < 1) return Double.NaN;
		double min, max, v;
		int z = i + len;
		min = max = this.arr[i++];
		while(i < z) {
			v = this.arr[i];
			if(v > max) max = v;
			else if(v < min) min = v;
			i++;
		}
		// Picks the signed extreme with the larger magnitude, and max wins ties: min -0.8 and max
		// 0.3 yield -0.8.
		if(Math.abs(min) > max) return min;
		return max;
	}
	
	@Override
	public float peakFloat(int i, int len) {
		if(len < 1) return Float.NaN;
		double min, max, v;
		int z = i + len;
		min = max = this.arr[i++];
		while(i < z) {
			v = this.arr[i];
			if(v > max) max = v;
			else if(v < min) min = v;
			i++;
		}
		if(Math.abs(min) > max) return (float)min;
		return (float)max;
	}
	
	/**
	 * Protected so subclasses can reach the samples directly; the reference itself never changes
	 * after construction.
	 */
	protected final double[] arr;
}
