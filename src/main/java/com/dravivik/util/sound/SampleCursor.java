/*
 * Defines sequential access from a current position instead of explicit offsets. getPosition
 * reports that position and move shifts it by n, while get and set take only a count and, for
 * arrays, a start index. Unlike SampleModel, flush and close declare no IOException.
 */
package com.dravivik.util.sound;

import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;

public interface SampleCursor
{
	public int getChannels();

	public float getFrameRate();

	public long getSamples();

	public long getPosition();

	public void move(int n);

	public void get(double[] dst, int dstOfs, int len);

	public void get(float[] dst, int dstOfs, int len);

	public void get(SampleBuffer dst, int dstOfs, int len);

	public void get(DoubleBuffer dst, int len);

	public void get(FloatBuffer dst, int len);

	public boolean isReadOnly();

	public void set(double[] src, int srcOfs, int len);

	public void set(float[] src, int srcOfs, int len);

	public void set(SampleBuffer src, int srcOfs, int len);

	public void set(DoubleBuffer src, int len);

	public void set(FloatBuffer src, int len);

	public void flush();

	public void close();
}
