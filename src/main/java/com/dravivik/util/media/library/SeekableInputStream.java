/*
 * Reads bytes from the chain of blocks a SeekableInputModel loads, keeping the current entry, its
 * block, its length and an offset inside that block. Reads and skips use up the current block,
 * then ask the model's next for the following entry. Seek and reset find the entry for an absolute
 * position through the model's seek, and close tells the model so it can count open streams.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.heap.Block;
import com.dravivik.util.media.SeekableStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SeekableInputStream extends InputStream implements SeekableStream
{
	private final SeekableInputModel model;
	private SeekableInputEntry entry;
	private Block blk;
	private int len;
	private int pos;
	/**
	 * Absolute offset saved by mark; -1 means no mark has been set.
	 */
	private long mark;
	private final byte[] dat;

	protected SeekableInputStream(SeekableInputModel model, SeekableInputEntry entry, int off)
		throws IOException
	{
		super();

		this.model = model;
		this.dat = new byte[1];
		this.mark = -1L;
		this.entry = entry;
		this.blk = entry.blk;
		this.len = entry.len;
		this.pos = off;
	}
	public String toString()
	{
		return super.toString() + "[" + this.model + "]";
	}
	public SeekableInputModel getModel()
	{
		return this.model;
	}
	public InputStream getInputStream()
	{
		return this;
	}
	public synchronized int read()
		throws IOException
	{
		// Masking turns byte 0xFF into 255 so it is not mistaken for the end-of-stream value -1.
		return read(this.dat, 0, 1) == 1 ? (this.dat[0] & 0xFF) : -1;
	}
	public synchronized int read(byte[] b, int off, int len)
		throws IOException
	{
		final int n = this.len - this.pos;
		if ( n < 1 )
			return -1;

		if ( len < n )
		{
			if ( len < 1 )
				return 0;

			final Block blk = this.blk;
			blk.read(this.pos, b, off, len);
			this.pos += len;
			return len;
		}

		// The request reaches the block end, so only the n remaining bytes are copied before
		// moving on; for example, pos 4000 in a 4096-byte block with len 200 returns 96 and leaves
		// pos 0 in the next block.
		final Block blk = this.blk;
		blk.read(this.pos, b, off, n);

		final SeekableInputEntry en = this.model.next(this.entry);
		// There is no further block, so pos is parked at len and the next call returns -1.
		if ( en == null )
		{
			this.pos = this.len;
			return n;
		}

		this.entry = en;
		this.blk = en.blk;
		this.len = en.len;
		this.pos = 0;
		return n;
	}
	public synchronized long skip(long len)
		throws IOException
	{
		final int n = this.len - this.pos;
		if ( n < 1 )
			return 0L;

		if ( len < n )
		{
			if ( len < 1L )
				return 0L;

			this.pos += len;
			return len;
		}

		// As in read, a skip that reaches the block end skips only the rest of this block.
		final SeekableInputEntry en = this.model.next(this.entry);
		if ( en == null )
		{
			this.pos = this.len;
			return n;
		}

		this.entry = en;
		this.blk = en.blk;
		this.len = en.len;
		this.pos = 0;
		return n;
	}
	public synchronized int available()
		throws IOException
	{
		return this.len - this.pos;
	}
	public boolean markSupported()
	{
		return true;
	}
	public synchronized void mark(int readlimit)
	{
		// readlimit is ignored; the mark is the absolute position that reset passes to seek.
		this.mark = this.entry.ofs + this.pos;
	}
	public synchronized void reset()
		throws IOException
	{
		if ( this.mark < 0L )
			throw new IOException("Resetting to invalid mark");

		seek(this.mark);
	}
	public synchronized long position()
	{
		return this.entry.ofs + this.pos;
	}
	public synchronized void seek(long position)
		throws IOException
	{
		if ( position < 0L )
			throw new IOException("Invalid position: " + position);

		final SeekableInputEntry en = this.model.seek(position, this.entry);
		if ( en == null )
			throw new EOFException("Invalid position: " + position);

		this.entry = en;
		this.blk = en.blk;
		this.len = en.len;
		this.pos = (int)(position - en.ofs);
	}
	public synchronized void close()
		throws IOException
	{
		super.close();
		// Checking the entry means repeated closes, such as the one from finalize, report to the
		// model only once.
		if ( this.entry != null )
		{
			this.entry = null;
            this.blk = null;
            this.len = -1;
            this.pos = -1;
			this.model.streamClosed(this);
		}
	}
	protected void finalize()
		throws Throwable
	{
		super.finalize();
		close();
	}
}
