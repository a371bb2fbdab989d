/*
 * Presents a read-only sample model in which every position reads as the same value, dummyValue,
 * and whose length is just the stored samples count. Reads ignore the position i and fill the
 * destination with that value. Each set, remove, insert and append throws
 * UnsupportedOperationException, while clear, flush and close do nothing. setSamples and
 * setDummyValue can still change what later reads, getSamples and isEmpty report.
 */
package com.dravivik.util.sound;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

/**
 * A read-only SampleModel filled with a constant value, for filler purposes. 
 *  
 */
public class DummySampleModel extends AbstractSampleModel {
	
	/**
	 * Reported length; reads do not check their positions against it.
	 */
	protected long samples;
	/**
	 * Value returned for every position; float reads narrow it with a cast.
	 */
	protected double dummyValue;
	
	/**
	 * Creates an empty SampleModel filled with zeros.
	 */
	public DummySampleModel(int channels, float frameRate) {
		// Zero samples and a value of 0, so isEmpty reports true.
		this(channels, frameRate, 0L, 0d);
	}
	
	public DummySampleModel(int channels, float frameRate, long samples, double dummyValue) {
		super(channels, frameRate);
		this.samples = samples;
		this.dummyValue = dummyValue;
	}

	@Override public final boolean isEmpty() {
		// Counts of zero or below are empty, e.g. after setSamples(-5).
		return samples < 1L;
	}

	@Override public final long getSamples() {
		return samples;
	}
	
	/**
	 * Set number of samples.
	 */
	public void setSamples(long samples) {
		// No range check is made, so any long, negative included, is stored.
		this.samples = samples;
	}
	
	public double getDummyValue() {
		return dummyValue;
	}

	public void setDummyValue(double dummyValue) {
		this.dummyValue = dummyValue;
	}

	@Override public final boolean isReadOnly() {
		return true;
	}

	@Override public float getFloat(long i) throws IOException {
		// The index i is ignored, even past getSamples.
		return (float) dummyValue;
	}

	@Override public double getDouble(long i) throws IOException {
		return dummyValue;
	}

	@Override public void get(long i, double[] dst, int off, int len) throws IOException {
		double val = dummyValue;
		// Fills dst from off to off+len-1, whatever i is; len of 0 or less writes nothing.
		int end = off+len;
		while (off < end) {
			dst[off++] = val;
		}
	}

	@Override public void get(long i, float[] dst, int off, int len) throws IOException {
		// Narrowed once before the loop so each element gets the same float.
		float val = (float) dummyValue;
		int end = off+len;
		while (off < end) {
			dst[off++] = val;
		}
	}

	@Override public void get(long i, DoubleBuffer dst, int len) throws IOException {
		double val = dummyValue;
		// Puts len copies at the buffer's position, advancing it; len of 0 or less puts nothing.
		while (len-- > 0) {
			dst.put(val);
		}
	}

	@Override public void get(long i, FloatBuffer dst, int len) throws IOException {
		float val = (float) dummyValue;
		while (len-- > 0) {
			dst.put(val);
		}
	}

	@Override public void get(long i, SampleBuffer dst, int off, int len) throws IOException {
		// The buffer's own fill writes the value over off to off+len-1.
		dst.fill(off, len, dummyValue);
	}

	@Override public void set(long i, float v) throws IOException {
		// Writing is refused, matching isReadOnly returning true.
		throw new UnsupportedOperationException();
	}

	@Override public void set(long i, double v) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public void set(long i, float[] src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public void set(long i, FloatBuffer src, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public void set(long i, double[] src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public void set(long i, DoubleBuffer src, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public void set(long i, SampleBuffer src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Unlike the other mutators this does not throw; it changes nothing.
	 */
	@Override public void clear(long i, int len) throws IOException {
	}

	@Override public void remove(long i, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public void insert(long i, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public long append(int len) throws IOException {
		// Every append overload throws, so the length changes only through setSamples.
		throw new UnsupportedOperationException();
	}

	@Override public long append(double[] src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public long append(DoubleBuffer src, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public long append(float[] src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public long append(FloatBuffer src, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public long append(SampleBuffer src, int off, int len) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override public void flush() throws IOException {

	}

	@Override public void close() throws IOException {

	}

}
