/*
 * Defines random access to samples by int offset: single values or ranges can be read and written
 * as float or double, through arrays or NIO buffers. It also offers in-place range edits (add,
 * clear, fill, multiply) and min, max and peak queries over a range. ReadOnlySampleBuffer answers
 * true from isReadOnly and rejects every write.
 */
package com.dravivik.util.sound;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

public interface SampleBuffer
{
	public int getSamples();

	public int getChannels();

	public float getFrameRate();

	public boolean isReadOnly();

	public float getFloat(int ofs);

	public double getDouble(int ofs);

	/**
	 * Range methods take a starting offset and a count len; the array forms also take a start
	 * index into the array, while the NIO forms take none.
	 */
	public void get(int ofs, float[] dst, int dstOfs, int len);

	public void get(int ofs, FloatBuffer dst, int len);

	public void get(int ofs, double[] dst, int dstOfs, int len);

	public void get(int ofs, DoubleBuffer dst, int len);

	public void set(int ofs, float v);

	public void set(int ofs, double v);

	public void set(int ofs, float[] src, int srcOfs, int len);

	public void set(int ofs, FloatBuffer src, int len);

	public void set(int ofs, double[] src, int srcOfs, int len);

	public void set(int ofs, DoubleBuffer src, int len);

	/**
	 * Copies a range from another SampleBuffer, starting at srcOfs in src.
	 */
	public void set(int ofs, SampleBuffer src, int srcOfs, int len);

	public void add(int ofs, float v);

	public void add(int ofs, double v);

	public void add(int ofs, double[] src, int srcOfs, int len);

	public void add(int ofs, float[] src, int srcOfs, int len);

	public void clear(int ofs, int len);

	public void fill(int ofs, int len, double v);

	public void fill(int ofs, int len, float v);

	public void multiply(int ofs, int len, double v);

	public void multiply(int ofs, int len, float v);

	public double minDouble(int ofs, int len);

	public float minFloat(int ofs, int len);

	public double maxDouble(int ofs, int len);

	public float maxFloat(int ofs, int len);

	public double peakDouble(int ofs, int len);

	public float peakFloat(int ofs, int len);
}
