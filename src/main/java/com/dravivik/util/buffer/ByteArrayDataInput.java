package com.dravivik.util.buffer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * DataInput over a range of a byte array that can be pointed at another range without a new
 * object. Values are read as DataInputStream reads them; reading past the range throws
 * EOFException.
 */
public class ByteArrayDataInput extends DataInputStream
{
	public ByteArrayDataInput(byte[] buf, int off, int len)
	{
		super(new Range());
		setBuffer(buf, off, len);
	}

	public void setBuffer(byte[] buf, int off, int len)
	{
		((Range) in).set(buf, off, len);
	}

	/** The byte array stream, pointed at a new range in place. */
	private static class Range extends ByteArrayInputStream
	{
		Range()
		{
			super(new byte[0]);
		}

		synchronized void set(byte[] b, int off, int len)
		{
			buf = b;
			pos = off;
			mark = off;
			count = off + len;
		}
	}
}
