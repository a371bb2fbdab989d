/*
 * Keeps a page's bytes in one byte array of exactly size bytes. Each transfer first checks that
 * the range off..off+len lies inside the page, then copies between the array and a caller's array,
 * buffer, stream or another page. dispose drops the array reference.
 */
package com.dravivik.util.heap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Page on the Java heap, backed by a byte array.
 */
public class ByteArrayPage extends AbstractPage
{
	private byte[] array;

	public ByteArrayPage(Area area, int size)
	{
		super(area, size);
		// An OutOfMemoryError here is caught by JavaHeap.createPage, which returns null instead.
		this.array = new byte[size];
	}

	public void read(int off, byte[] arr, int ofs, int len) throws IOException
	{
		checkRange(off, len);
		System.arraycopy(array, off, arr, ofs, len);
	}

	public void write(int off, byte[] arr, int ofs, int len) throws IOException
	{
		checkRange(off, len);
		System.arraycopy(arr, ofs, array, off, len);
	}

	public void read(int off, ByteBuffer buf) throws IOException
	{
		final int len = buf.remaining();
		checkRange(off, len);
		// The length is what buf has room for, so this fills buf completely from the page.
		buf.put(array, off, len);
	}

	public void write(int off, ByteBuffer buf) throws IOException
	{
		final int len = buf.remaining();
		checkRange(off, len);
		buf.get(array, off, len);
	}

	public void read(int off, OutputStream dst, int len) throws IOException
	{
		checkRange(off, len);
		dst.write(array, off, len);
	}

	public int write(int off, InputStream src, int len) throws IOException
	{
		checkRange(off, len);
		// The stream may give fewer than len bytes. Any negative result is reported as -1 for the
		// end of the stream.
		final int n = src.read(array, off, len);
		return n < 0 ? -1 : n;
	}

	public void get(int off, Page dst, int ofs, int len) throws IOException
	{
		checkRange(off, len);
		// Only this page's range is checked here. dst checks ofs and len against its own size in
		// its write.
		dst.write(ofs, array, off, len);
	}

	public void put(int off, Page src, int ofs, int len) throws IOException
	{
		checkRange(off, len);
		// Here src copies straight into this page's array, so no intermediate buffer is needed.
		src.read(ofs, array, off, len);
	}

	protected synchronized void dispose() throws IOException
	{
		array = null;
	}
}
