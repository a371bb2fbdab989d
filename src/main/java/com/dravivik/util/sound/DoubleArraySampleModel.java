/*
 * Keeps a growable in-memory sequence of double samples. arr is the storage capacity and num is
 * how many samples are in use; long positions from the interface are cast to int indices. append,
 * insert and remove are synchronized and grow storage through resize, which copies the used prefix
 * into an array from create, by default sized to the larger of the request and twice the count.
 * Reads and element writes are not synchronized and depend on the volatile fields to see the
 * current array and count.
 */
package com.dravivik.util.sound;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;

public class DoubleArraySampleModel extends AbstractSampleModel {
	
	/**
	 * samples sets the initial count of used slots, which may be below arr.length to leave room
	 * for appends. The array is kept by reference.
	 */
	public DoubleArraySampleModel(int channels, float frameRate, double[] arr, int samples) {
		super(channels, frameRate);
		this.arr = arr;
		this.num = samples;
	}
	
	@Override
	public boolean isReadOnly() {
		return false;
	}
	
	@Override
	public boolean isEmpty() {
		// Empty means no samples in use, regardless of the array's capacity.
		return this.num < 1;
	}
	
	@Override
	public long getSamples() {
		return this.num;
	}
	
	@Override
	public double getDouble(long i) {
		// Positions are cast to int because the backing store is a single Java array.
		return this.arr[(int)i];
	}
	
	@Override
	public float getFloat(long i) throws IOException {
		return (float)this.arr[(int)i];
	}
	
	@Override
	public void set(long i, double v) {
		this.arr[(int)i] = v;
	}
	
	@Override
	public void set(long i, float v) {
		this.arr[(int)i] = v;
	}
	
	@Override
	public void get(long i, double[] dst, int off, int len) {
		System.arraycopy(this.arr, (int)i, dst, off, len);
	}

	@Override
	public void set(long i, double[] src, int off, int len) {
		System.arraycopy(src, off, this.arr, (int)i, len);
	}

	@Override
	public void get(long i, DoubleBuffer dst, int len) {
		dst.put(this.arr, (int)i, len);
	}

	@Override
	public void set(long i, DoubleBuffer src, int len) {
		src.get(this.arr, (int)i, len);
	}
	
	@Override
	public void get(long i, float[] dst, int off, int len) {
		int x = (int)i;
		int z = x + len;
		while(x < z) dst[off++] = (float)this.arr[x++];
	}

	@Override
	public void set(long i, float[] src, int off, int len) {
		int x = (int)i;
		int z = x + len;
		while(x < z) this.arr[x++] = (double)src[off++];
	}
	
	@Override
	public void get(long i, FloatBuffer dst, int len) {
		int x = (int)i;
		int z = x + len;
		while(x < z) dst.put((float)this.arr[x++]);
	}
	
	@Override
	public void set(long i, FloatBuffer src, int len) {
		int x = (int)i;
		int z = x + len;
		while(x < z) this.arr[x++] = (double)src.get();
	}
	
	@Override
	public void get(long i, SampleBuffer dst, int off, int len) {
		// Hands this array to dst, which copies len samples starting at slot i into its own
		// positions starting at off.
		dst.set(off, this.arr, (int)i, len);
	}
	
	@Override
	public void set(long i, SampleBuffer src, int off, int len) {
		src.get(off, this.arr, (int)i, len);
	}
	
	@Override
	public void clear(long i, int len) {
		int x = (int)i;
		Arrays.fill(this.arr, x, x + len, 0.0);
	}
	
	@Override
	public synchronized long append(int len) {
		// Reserves len samples at the end and returns the index of the first one. After a resize
		// by the default create, the new slots hold zeros because the array is freshly allocated.
		int x = this.num;
		int z = x + len;
		if(z > this.arr.length) resize(z);
		this.num = z;
		return x;
	}
	
	@Override
	public synchronized long append(double[] src, int off, int len) {
		int x = this.num;
		int z = x + len;
		// Growth example: num = 100, capacity 100 and len = 10 give z = 110, and the default
		// create allocates max(110, 200) = 200 slots, so the following appends do not each
		// reallocate.
		if(z > this.arr.length) resize(z);
		System.arraycopy(src, off, this.arr, this.num, len);
		this.num = z;
		return x;
	}
	
	@Override
	public synchronized long append(DoubleBuffer src, int len) {
		int x = this.num;
		int z = x + len;
		if(z > this.arr.length) resize(z);
		src.get(this.arr, this.num, len);
		this.num = z;
		return x;
	}

	@Override
	public synchronized long append(float[] src, int off, int len) {
		int x = this.num;
		int z = x + len;
		if(z > this.arr.length) resize(z);
		int i = x;
		while(i < z) this.arr[i++] = (double)src[off++];
		this.num = z;
		return x;
	}

	@Override
	public synchronized long append(FloatBuffer src, int len) {
		int x = this.num;
		int z = x + len;
		if(z > this.arr.length) resize(z);
		int i = x;
		while(i < z) this.arr[i++] = (double)src.get();
		this.num = z;
		return x;
	}
	
	@Override
	public synchronized long append(SampleBuffer src, int off, int len) {
		int x = this.num;
		int z = x + len;
		if(z > this.arr.length) resize(z);
		src.get(off, this.arr, this.num, len);
		this.num = z;
		return x;
	}
	
	@Override
	public synchronized void remove(long i, int len) {
		// A zero or negative length, a negative start, or a range ending beyond num is rejected
		// before any data moves.
		if(len < 1) throw new IllegalArgumentException("len=" + len);
		final int x = (int)i;
		if(x < 0) throw new ArrayIndexOutOfBoundsException(x);
		final int y = x + len;
		if(y > this.num) throw new ArrayIndexOutOfBoundsException(this.num);
		// Shifts the tail left over the removed range, then zeroes the vacated end. With num = 10,
		// remove(2, 3) copies slots 5 to 9 into 2 to 6, clears 7 to 9 and sets num to 7.
		System.arraycopy(this.arr, y, this.arr, x, this.num - y);
		final int z = this.num - len;
		Arrays.fill(this.arr, z, this.num, 0.0);
		this.num = z;
	}
	
	@Override
	public synchronized void insert(long i, int len) {
		if(len < 1) throw new IllegalArgumentException("len=" + len);
		int x = (int)i;
		if(x < 0) throw new ArrayIndexOutOfBoundsException(x);
		final int z = this.num + len;
		// Capacity is ensured before the shift so that the moved tail has room.
		if(z > this.arr.length) resize(z);
		final int y = x + len; 
		// Moves slots x to num-1 up by len, and the opened slots x to x+len-1 keep their previous
		// contents. Example: num = 4 and insert(1, 2) move slots 1 to 3 into 3 to 5 and set num to
		// 6.
		System.arraycopy(this.arr, x, this.arr, y, this.num - x);
		this.num = z;
	}
	
	@Override
	public void flush() throws IOException {
		// nothing
	}
	
	@Override
	public synchronized void close() throws IOException {
		// Resets the count and releases the array reference. Because the samples exist only in
		// memory, flush has nothing to write.
		this.num = 0;
		this.arr = null;
	}
	
	/**
	 * Resize array.
	 * @param minSize Requested size.
	 */
	protected synchronized void resize(int minSize) {
		// Only the num used samples are copied, so anything stored beyond num in the old array is
		// not carried over.
		final double[] newArray = create(minSize);
		System.arraycopy(this.arr, 0, newArray, 0, this.num);
		this.arr = newArray;
	}
	
	/**
	 * Create a new array; should be overridden to use another backend.
	 * @param minSize Requested size.
	 * @return New array with a length of at least minSize.
	 */
	protected double[] create(int minSize) {
		// Doubling the current count spreads the cost of growth over many appends. When num is 0,
		// the requested size alone decides.
		return new double[Math.max(minSize, this.num * 2)];
	}

	/**
	 * Volatile so that unsynchronized readers see the array installed by resize or cleared by
	 * close.
	 */
	private volatile double[] arr;
	/**
	 * Count of samples in use, kept separate from arr.length, which is the capacity.
	 */
	private volatile int num;
}
