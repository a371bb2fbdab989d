/*
 * Wraps a SampleModel as a read-only view. The sample count and each read go straight to the
 * wrapped model. Each write, each structural edit (clear, remove, insert, append) and flush throws
 * UnsupportedOperationException. Channels and frame rate go to the superclass once at
 * construction, while getSamples asks the wrapped model on every call, so growth made elsewhere
 * shows up here.
 */
package com.dravivik.util.sound;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

public final class ReadOnlySampleModel
		extends AbstractSampleModel
{
	private final SampleModel sm;
	/**
	 * When true, close also closes the wrapped model; when false, the wrapped model stays open
	 * after this view is closed.
	 */
	private final boolean closeModel;

	public ReadOnlySampleModel(SampleModel sm, boolean closeModel)
	{
		// A null model throws NullPointerException on this line.
		super(sm.getChannels(), sm.getFrameRate());

		this.closeModel = closeModel;
		this.sm = sm;
	}

	@Override
	public final boolean isReadOnly()
	{
		return true;
	}

	public boolean isEmpty()
	{
		// Any count below one reports empty: 0 samples gives true, 1 gives false.
		return sm.getSamples() < 1;
	}

	public long getSamples()
	{
		return sm.getSamples();
	}

	/**
	 * Reads add no checks of their own; the IOException comes only from the wrapped model.
	 */
	public float getFloat(long ofs)
			throws IOException
	{
		return sm.getFloat(ofs);
	}

	public double getDouble(long ofs)
			throws IOException
	{
		return sm.getDouble(ofs);
	}

	public void get(long ofs, double[] dst, int dstOfs, int len)
			throws IOException
	{
		sm.get(ofs, dst, dstOfs, len);
	}

	public void get(long ofs, DoubleBuffer dst, int len)
			throws IOException
	{
		sm.get(ofs, dst, len);
	}

	public void get(long ofs, float[] dst, int dstOfs, int len)
			throws IOException
	{
		sm.get(ofs, dst, dstOfs, len);
	}

	public void get(long ofs, FloatBuffer dst, int len)
			throws IOException
	{
		sm.get(ofs, dst, len);
	}

	public void get(long ofs, SampleBuffer dst, int dstOfs, int len)
			throws IOException
	{
		sm.get(ofs, dst, dstOfs, len);
	}

	/**
	 * Writes throw the unchecked UnsupportedOperationException rather than IOException, so a
	 * caller that catches only IOException will not catch it.
	 */
	public void set(long ofs, float v)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public void set(long ofs, double v)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public void set(long ofs, float[] src, int srcOfs, int len)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public void set(long ofs, FloatBuffer src, int len)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public void set(long ofs, double[] src, int srcOfs, int len)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public void set(long ofs, DoubleBuffer src, int len)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public void set(long ofs, SampleBuffer src, int srcOfs, int len)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * clear, remove and insert drop the interface's throws clause, which Java allows when
	 * overriding.
	 */
	public void clear(long ofs, int len)
	{
		throw new UnsupportedOperationException();
	}

	public void remove(long ofs, int len)
	{
		throw new UnsupportedOperationException();
	}

	public void insert(long ofs, int len)
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Every append overload fails, append(0) included.
	 */
	public long append(int len)
	{
		throw new UnsupportedOperationException();
	}

	public long append(double[] src, int srcOfs, int len)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public long append(DoubleBuffer src, int len)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public long append(float[] src, int srcOfs, int len)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public long append(FloatBuffer src, int len)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public long append(SampleBuffer src, int srcOfs, int len)
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * flush throws as well, so code that flushes any SampleModel needs to check isReadOnly first
	 * or handle the exception.
	 */
	public void flush()
			throws IOException
	{
		throw new UnsupportedOperationException();
	}

	public void close()
			throws IOException
	{
		// A no-op when closeModel is false; when it is true, each call forwards to the wrapped
		// model's close, repeated calls included.
		if (closeModel) sm.close();
	}
}
