/*
 * Wraps a SampleBuffer so it can be read but not changed through this reference. Each read,
 * including the min, max and peak queries, is passed unchanged to the wrapped buffer, so this view
 * shows changes made later through other references to that buffer. Each write throws
 * UnsupportedOperationException before touching anything.
 */
package com.dravivik.util.sound;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

public final class ReadOnlySampleBuffer
		extends AbstractSampleBuffer
{
	/**
	 * The wrapped buffer is held rather than copied, so reads always reflect its current contents.
	 */
	private final SampleBuffer sb;

	public ReadOnlySampleBuffer(SampleBuffer sb)
	{
		// Channels, samples and frame rate are read from the wrapped buffer once, here. A null
		// argument throws NullPointerException on this line.
		super(sb.getChannels(), sb.getSamples(), sb.getFrameRate());

		this.sb = sb;
	}

	/**
	 * Lets callers test whether writes are allowed instead of catching the exceptions thrown by
	 * the methods below.
	 */
	@Override
	public final boolean isReadOnly()
	{
		return true;
	}

	/**
	 * Every add, clear, fill, multiply and set overload throws without looking at its arguments,
	 * so even an empty range (len 0) fails.
	 */
	public void add(int ofs, double v)
	{
		throw new UnsupportedOperationException();
	}

	public void add(int ofs, double[] src, int srcOfs, int len)
	{
		throw new UnsupportedOperationException();
	}

	public void add(int ofs, float v)
	{
		throw new UnsupportedOperationException();
	}

	public void add(int ofs, float[] src, int srcOfs, int len)
	{
		throw new UnsupportedOperationException();
	}

	public void clear(int ofs, int len)
	{
		throw new UnsupportedOperationException();
	}

	public void fill(int ofs, int len, double v)
	{
		throw new UnsupportedOperationException();
	}

	public void fill(int ofs, int len, float v)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Nothing is validated here, so bad offsets or lengths in reads fail, if at all, inside the
	 * wrapped buffer.
	 */
	public void get(int ofs, double[] dst, int dstOfs, int len)
	{
		sb.get(ofs, dst, dstOfs, len);
	}

	public void get(int ofs, DoubleBuffer dst, int len)
	{
		sb.get(ofs, dst, len);
	}

	public void get(int ofs, float[] dst, int dstOfs, int len)
	{
		sb.get(ofs, dst, dstOfs, len);
	}

	public void get(int ofs, FloatBuffer dst, int len)
	{
		sb.get(ofs, dst, len);
	}

	public double getDouble(int ofs)
	{
		return sb.getDouble(ofs);
	}

	public float getFloat(int ofs)
	{
		return sb.getFloat(ofs);
	}

	public double maxDouble(int ofs, int len)
	{
		return sb.maxDouble(ofs, len);
	}

	public float maxFloat(int ofs, int len)
	{
		return sb.maxFloat(ofs, len);
	}

	public double minDouble(int ofs, int len)
	{
		return sb.minDouble(ofs, len);
	}

	public float minFloat(int ofs, int len)
	{
		return sb.minFloat(ofs, len);
	}

	public void multiply(int ofs, int len, double v)
	{
		throw new UnsupportedOperationException();
	}

	public void multiply(int ofs, int len, float v)
	{
		throw new UnsupportedOperationException();
	}

	public double peakDouble(int ofs, int len)
	{
		return sb.peakDouble(ofs, len);
	}

	public float peakFloat(int ofs, int len)
	{
		return sb.peakFloat(ofs, len);
	}

	public void set(int ofs, double v)
	{
		throw new UnsupportedOperationException();
	}

	public void set(int ofs, double[] src, int srcOfs, int len)
	{
		throw new UnsupportedOperationException();
	}

	public void set(int ofs, DoubleBuffer src, int len)
	{
		throw new UnsupportedOperationException();
	}

	public void set(int ofs, float v)
	{
		throw new UnsupportedOperationException();
	}

	public void set(int ofs, float[] src, int srcOfs, int len)
	{
		throw new UnsupportedOperationException();
	}

	public void set(int ofs, FloatBuffer src, int len)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Rejected even when src is the wrapped buffer itself.
	 */
	public void set(int ofs, SampleBuffer src, int srcOfs, int len)
	{
		throw new UnsupportedOperationException();
	}
}
