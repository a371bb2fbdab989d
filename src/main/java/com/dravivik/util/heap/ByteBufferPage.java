package com.dravivik.util.heap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Page backed by a ByteBuffer: direct memory or a mapped region of a swap file. Only absolute
 * operations and duplicates are used, so the buffer's own position never changes. Stream copies of
 * a buffer without an array go through the heap's shared copy buffer.
 */
public class ByteBufferPage extends AbstractPage
{
	private ByteBuffer buffer;
	protected final byte[] cb;

	public ByteBufferPage(Area area, ByteBuffer buffer, byte[] copyBuf)
	{
		super(area, buffer.capacity());
		this.buffer = buffer;
		this.cb = copyBuf;
	}

	/**
	 * A view of the range off .. off+len of the buffer.
	 */
	private ByteBuffer range(int off, int len)
	{
		checkRange(off, len);
		final ByteBuffer b = buffer.duplicate();
		b.limit(off + len).position(off);
		return b;
	}

	public void read(int off, byte[] arr, int ofs, int len) throws IOException
	{
		checkRange(off, len);
		buffer.get(off, arr, ofs, len);
	}

	public void write(int off, byte[] arr, int ofs, int len) throws IOException
	{
		checkRange(off, len);
		buffer.put(off, arr, ofs, len);
	}

	public void read(int off, ByteBuffer buf) throws IOException
	{
		buf.put(range(off, buf.remaining()));
	}

	public void write(int off, ByteBuffer buf) throws IOException
	{
		range(off, buf.remaining()).put(buf);
	}

	public void read(int off, OutputStream dst, int len) throws IOException
	{
		checkRange(off, len);
		if (buffer.hasArray())
		{
			dst.write(buffer.array(), buffer.arrayOffset() + off, len);
			return;
		}
		synchronized (cb)
		{
			while (len > 0)
			{
				final int n = Math.min(len, cb.length);
				buffer.get(off, cb, 0, n);
				dst.write(cb, 0, n);
				off += n;
				len -= n;
			}
		}
	}

	/**
	 * Without an array, at most one copy buffer's worth is read per call.
	 */
	public int write(int off, InputStream src, int len) throws IOException
	{
		checkRange(off, len);
		if (buffer.hasArray())
		{
			final int n = src.read(buffer.array(), buffer.arrayOffset() + off, len);
			return n < 0 ? -1 : n;
		}
		synchronized (cb)
		{
			final int n = src.read(cb, 0, Math.min(len, cb.length));
			if (n < 1)
				return n == 0 ? 0 : -1;
			buffer.put(off, cb, 0, n);
			return n;
		}
	}

	public void get(int off, Page dst, int ofs, int len) throws IOException
	{
		dst.write(ofs, range(off, len));
	}

	public void put(int off, Page src, int ofs, int len) throws IOException
	{
		src.read(ofs, range(off, len));
	}

	protected synchronized void dispose() throws IOException
	{
		buffer = null;
	}
}
