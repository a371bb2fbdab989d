package com.dravivik.util.heap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * A fixed-size piece of memory of one {@link Area}. All offsets are relative to the page; a range
 * outside the page throws IndexOutOfBoundsException.
 */
public abstract class Page
{
	public abstract int getSize();

	public abstract void read(int off, byte[] arr, int ofs, int len) throws IOException;

	public abstract void write(int off, byte[] arr, int ofs, int len) throws IOException;

	/**
	 * Fills the remaining bytes of buf from off on.
	 */
	public abstract void read(int off, ByteBuffer buf) throws IOException;

	/**
	 * Writes the remaining bytes of buf from off on.
	 */
	public abstract void write(int off, ByteBuffer buf) throws IOException;

	public abstract void read(int off, OutputStream dst, int len) throws IOException;

	/**
	 * Reads at most len bytes from src into the page, in one read of src.
	 * 
	 * @return the number of bytes read, 0 if src gave none, -1 at the end of src
	 */
	public abstract int write(int off, InputStream src, int len) throws IOException;

	/**
	 * Copies len bytes at off of this page to ofs of dst.
	 */
	public abstract void get(int off, Page dst, int ofs, int len) throws IOException;

	/**
	 * Copies len bytes at ofs of src to off of this page.
	 */
	public abstract void put(int off, Page src, int ofs, int len) throws IOException;

	/**
	 * Releases the memory; the page is not used afterwards.
	 */
	protected abstract void dispose() throws IOException;
}
