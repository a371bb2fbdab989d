package com.dravivik.util.buffer;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * DataInput over a range of a byte array that can be pointed at another range without a new
 * object. Values are read big-endian, as DataInputStream reads them; reading past the range
 * throws EOFException.
 */
public class ByteArrayDataInput implements DataInput
{
	private byte[] buf;
	private int pos;
	private int end;

	public ByteArrayDataInput(byte[] buf, int off, int len)
	{
		setBuffer(buf, off, len);
	}

	public void setBuffer(byte[] buf, int off, int len)
	{
		if (off < 0 || len < 0 || off + len > buf.length)
			throw new IndexOutOfBoundsException("off=" + off + ", len=" + len + ", length=" + buf.length);
		this.buf = buf;
		this.pos = off;
		this.end = off + len;
	}

	private int next(int n) throws EOFException
	{
		if (end - pos < n)
			throw new EOFException();
		final int p = pos;
		pos += n;
		return p;
	}

	public void readFully(byte[] b) throws IOException
	{
		readFully(b, 0, b.length);
	}

	public void readFully(byte[] b, int off, int len) throws IOException
	{
		System.arraycopy(buf, next(len), b, off, len);
	}

	public int skipBytes(int n)
	{
		final int k = Math.max(0, Math.min(n, end - pos));
		pos += k;
		return k;
	}

	public boolean readBoolean() throws IOException
	{
		return buf[next(1)] != 0;
	}

	public byte readByte() throws IOException
	{
		return buf[next(1)];
	}

	public int readUnsignedByte() throws IOException
	{
		return buf[next(1)] & 0xFF;
	}

	public short readShort() throws IOException
	{
		final int p = next(2);
		return (short) ((buf[p] << 8) | (buf[p + 1] & 0xFF));
	}

	public int readUnsignedShort() throws IOException
	{
		return readShort() & 0xFFFF;
	}

	public char readChar() throws IOException
	{
		return (char) readShort();
	}

	public int readInt() throws IOException
	{
		final int p = next(4);
		return (buf[p] << 24) | ((buf[p + 1] & 0xFF) << 16) | ((buf[p + 2] & 0xFF) << 8) | (buf[p + 3] & 0xFF);
	}

	public long readLong() throws IOException
	{
		return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
	}

	public float readFloat() throws IOException
	{
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException
	{
		return Double.longBitsToDouble(readLong());
	}

	/**
	 * Reads bytes as ISO-8859-1 characters up to a line end (\n, \r or \r\n); null at the end of
	 * the range.
	 */
	public String readLine()
	{
		if (pos >= end)
			return null;
		final StringBuilder sb = new StringBuilder();
		while (pos < end)
		{
			final int c = buf[pos++] & 0xFF;
			if (c == '\n')
				break;
			if (c == '\r')
			{
				if (pos < end && buf[pos] == '\n')
					pos++;
				break;
			}
			sb.append((char) c);
		}
		return sb.toString();
	}

	public String readUTF() throws IOException
	{
		return DataInputStream.readUTF(this);
	}
}
