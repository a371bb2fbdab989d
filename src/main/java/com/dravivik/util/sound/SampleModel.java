/*
 * Defines sample storage addressed by long offsets, so it can exceed the int range that
 * SampleBuffer uses. Its length can change through insert, remove and append. Every read, write,
 * edit, flush and close declares IOException, so implementations may sit on I/O.
 * ReadOnlySampleModel implements it by forwarding reads and rejecting every change.
 */
package com.dravivik.util.sound;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

public interface SampleModel
{
	public boolean isEmpty();

	public long getSamples();

	public int getChannels();

	public float getFrameRate();

	public boolean isReadOnly();

	public float getFloat(long ofs)
			throws IOException;

	public double getDouble(long ofs)
			throws IOException;

	public void get(long ofs, double[] dst, int dstOfs, int len)
			throws IOException;

	public void get(long ofs, DoubleBuffer dst, int len)
			throws IOException;

	public void get(long ofs, float[] dst, int dstOfs, int len)
			throws IOException;

	public void get(long ofs, FloatBuffer dst, int len)
			throws IOException;

	/**
	 * Offsets are long but lengths stay int, so a single call moves at most Integer.MAX_VALUE
	 * samples.
	 */
	public void get(long ofs, SampleBuffer dst, int dstOfs, int len)
			throws IOException;

	public void set(long ofs, float v)
			throws IOException;

	public void set(long ofs, double v)
			throws IOException;

	public void set(long ofs, float[] src, int srcOfs, int len)
			throws IOException;

	public void set(long ofs, FloatBuffer src, int len)
			throws IOException;

	public void set(long ofs, double[] src, int srcOfs, int len)
			throws IOException;

	public void set(long ofs, DoubleBuffer src, int len)
			throws IOException;

	public void set(long ofs, SampleBuffer src, int srcOfs, int len)
			throws IOException;

	public void clear(long ofs, int len)
			throws IOException;

	public void remove(long ofs, int len)
			throws IOException;

	public void insert(long ofs, int len)
			throws IOException;

	/**
	 * append(int) takes only a length and no data; the other overloads also take a source. All of
	 * them return a long.
	 */
	public long append(int len)
			throws IOException;

	public long append(double[] src, int srcOfs, int len)
			throws IOException;

	public long append(DoubleBuffer src, int len)
			throws IOException;

	public long append(float[] src, int srcOfs, int len)
			throws IOException;

	public long append(FloatBuffer src, int len)
			throws IOException;

	public long append(SampleBuffer src, int srcOfs, int len)
			throws IOException;

	public void flush()
			throws IOException;

	/**
	 * ReadOnlySampleModel shows that close need not release the storage behind it: it closes the
	 * wrapped model only when built with closeModel true.
	 */
	public void close()
			throws IOException;
}
