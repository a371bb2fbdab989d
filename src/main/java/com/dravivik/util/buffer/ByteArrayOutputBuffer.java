package com.dravivik.util.buffer;

import java.io.ByteArrayOutputStream;

/**
 * ByteArrayOutputStream whose internal buffer can be read without a copy: the valid bytes are
 * getBuffer()[0 .. getCount()).
 */
public class ByteArrayOutputBuffer extends ByteArrayOutputStream
{
	public ByteArrayOutputBuffer(int size)
	{
		super(size);
	}

	public synchronized int getCount()
	{
		return count;
	}

	/**
	 * The internal buffer itself; it is replaced when the stream grows.
	 */
	public synchronized byte[] getBuffer()
	{
		return buf;
	}
}
