package com.dravivik.util.heap;

import java.io.IOException;
import java.io.InputStream;

/**
 * A range of one page, allocated from a heap. Positions are relative to the block; a range outside
 * the block throws IndexOutOfBoundsException.
 */
public class Block
{
	private final DefaultManagedHeap heap;
	final DefaultManagedHeap.Slots slots;
	final int offset;
	final int size;
	private volatile Page page;

	Block(DefaultManagedHeap heap, Page page, DefaultManagedHeap.Slots slots, int offset, int size)
	{
		this.heap = heap;
		this.page = page;
		this.slots = slots;
		this.offset = offset;
		this.size = size;
	}

	private Page page(int pos, int len) throws IOException
	{
		final Page p = page;
		if (p == null)
			throw new IOException("Block closed");
		if (pos < 0 || len < 0 || pos + len > size)
			throw new IndexOutOfBoundsException("pos=" + pos + ", len=" + len + ", size=" + size);
		return p;
	}

	public void read(int pos, byte[] b, int off, int len) throws IOException
	{
		page(pos, len).read(offset + pos, b, off, len);
	}

	/**
	 * Reads at most len bytes from in into the block at pos; it may read fewer, so callers loop.
	 * 
	 * @return the number of bytes read, 0 if in gave none, -1 at the end of in
	 */
	public int write(int pos, InputStream in, int len) throws IOException
	{
		return page(pos, len).write(offset + pos, in, len);
	}

	/**
	 * Gives the memory back to the heap; a second call does nothing.
	 */
	public void close() throws IOException
	{
		heap.free(this);
	}

	/**
	 * @return the page, or null if the block was closed before
	 */
	synchronized Page detach()
	{
		final Page p = page;
		page = null;
		return p;
	}

	public String toString()
	{
		return "Block[size=" + size + ", page=" + page + ", offset=" + offset + "]";
	}
}
