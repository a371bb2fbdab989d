package com.dravivik.util.media.library;

import com.dravivik.util.heap.Block;
import com.dravivik.util.heap.Heap;
import com.dravivik.util.media.SeekableModel;
import com.dravivik.util.media.SeekableStream;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffers an input stream into a doubly linked chain of heap blocks, loaded on demand, so that
 * several streams can read and seek over the same bytes. Blocks are only ever appended at the
 * tail, in stream order.
 */
public class SeekableInputModel implements SeekableModel
{
	private final InputStream stream;
	private final Heap heap;
	private final int blockSize;
	private SeekableInputEntry first;
	private SeekableInputEntry last;
	private int streamCount;
	private boolean autoClose;

	public SeekableInputModel(InputStream stream, Heap heap, int blockSize, boolean autoClose)
		throws IOException
	{
		super();

		if ( stream == null )
			throw new IllegalArgumentException("stream=" + stream);
		if ( heap == null )
			throw new IllegalArgumentException("heap=" + heap);
		if ( blockSize < 1 )
			throw new IllegalArgumentException("blockSize=" + blockSize);

		this.stream = stream;
		this.heap = heap;
		this.blockSize = blockSize;
		this.autoClose = autoClose;

		// The first block is loaded here, so first is set from construction until close; seek
		// relies on that.
		load(0);
	}

	/**
	 * Fills a block starting at ofs until it is full or the stream ends, then appends it, so a
	 * reader without the lock never sees it half filled. Callers pass the tail's end, so blocks
	 * stay contiguous. For example, blockSize 4096 with reads of
	 * 3000 then 1096 gives len 4096 and end ofs+4096.
	 */
	protected SeekableInputEntry load(long ofs)
		throws IOException
	{
		int num = this.blockSize;
		final Block block = this.heap.allocate(num);
		final SeekableInputEntry entry = new SeekableInputEntry(block, ofs);

		int off = 0;
		for (;;)
		{
			final int n = block.write(off, this.stream, num);
			if ( n > 0 )
			{
				off += n;
				if ( n < num )
				{
					num -= n;
					continue;
				}
				break;
			}
			// An empty read is retried once; a block that holds data then ends short, an empty one
			// waits for data (a decoder such as Vorbis returns nothing for its header pages)
			if ( n == 0 )
			{
				final int n2 = block.write(off, this.stream, num);
				if ( n2 > 0 )
				{
					off += n2;
					if ( n2 < num )
					{
						num -= n2;
						continue;
					}
					break;
				}
				// Partial data ends the fill without setting eof, so a later next() asks the
				// stream again.
				if ( off > 0 )
				{
					break;
				}
				if ( n2 == 0 )
				{
					continue;
				}
			}
			// Reached on a negative read. The block may then have len 0.
			entry.eof = true;
			break;
		}

		entry.len = off;
		entry.end = ofs + off;

		if ( this.last == null )
		{
			this.first = entry;
			this.last = entry;
		}
		else
		{
			entry.prev = this.last;
			this.last.next = entry;
			this.last = entry;
		}
		return entry;
	}
	public synchronized void close()
		throws IOException
	{
		try
		{
			SeekableInputEntry en = this.first;
			if ( en != null )
			{
				for (; en != null; en = en.next)
				{
					final Block b = en.blk;
					if ( b != null )
					{
						b.close();
					}
				}
				this.first = null;
				this.last = null;
			}
		}
		finally
		{
			this.stream.close();
		}
	}
	protected void finalize()
		throws Throwable
	{
		super.finalize();
		close();
	}
	public SeekableStream createStream(long pos)
		throws IOException
	{
		return createInputStream(pos);
	}
	public SeekableInputStream createInputStream(long pos)
		throws IOException
	{
		if ( pos < 0L )
			throw new IOException("Invalid position: " + pos);

		final SeekableInputEntry entry = seek(pos, this.first);
		if ( entry == null )
			throw new EOFException("Invalid position: " + pos);

		// The difference is at most entry.len, so it fits the int cast.
		final int off = (int)(pos - entry.ofs);
		final SeekableInputStream sis = new SeekableInputStream(this, entry, off);
		synchronized (this)
		{
			this.streamCount++;
		}
		return sis;
	}
	/**
	 * The last close resets the count and closes the model when autoClose is set. A close with the
	 * count already 0 throws.
	 */
	protected synchronized void streamClosed(SeekableInputStream sis)
		throws IOException
	{
		if ( this.streamCount > 1 )
		{
			this.streamCount--;
			return;
		}
		if ( this.streamCount == 1 )
		{
			this.streamCount = 0;

			if ( this.autoClose )
				close();

			return;
		}
		throw new IOException("Invalid number of streams: " + this.streamCount);
	}
	/**
	 * Checks once without the lock and again under it, so two readers at the same tail do not both
	 * append a block for one offset.
	 */
	protected SeekableInputEntry next(SeekableInputEntry entry)
		throws IOException
	{
		SeekableInputEntry next = entry.next;
		if ( next == null )
		{
			if ( entry.eof )
				return null;

			synchronized (this)
			{
				next = entry.next;
				if ( next == null )
					next = load(entry.end);
			}
		}
		return next;
	}
	/**
	 * Searches backward from entry, then forward through loaded blocks, then loads blocks under
	 * the lock until one covers pos. A pos equal to the end of the final block returns that block,
	 * positioned at its end.
	 */
	protected SeekableInputEntry seek(long pos, SeekableInputEntry entry)
		throws IOException
	{
		// Is in current block
		final long rel = pos - entry.ofs;
		if ( rel < 0L )
		{
			// A position inside the first block skips the backward walk.
			if ( pos < this.first.len )
				return this.first;

			for (entry = entry.prev; entry.ofs > pos; entry = entry.prev)
				;
			return entry;
		}
		if ( rel < entry.len )
		{
			return entry;
		}

		// Is in consecutive block
		for (entry = entry.next; entry != null; entry = entry.next)
		{
			if ( pos < entry.end )
				return entry;
		}

		// Load new blocks
		do
		{
			synchronized (this)
			{
				entry = this.last;
				if ( pos < entry.end )
					break;

				if ( entry.eof )
				{
					if ( pos == entry.end )
						return entry;

					throw new EOFException("Invalid position: " + pos + " > " + entry.end);
				}

				entry = load(entry.end);
				if ( pos < entry.end )
					break;
			}
		}
		while (true);

		// Locate position
		for (; entry.ofs > pos; entry = entry.prev)
			;

		return entry;
	}
	public String toString()
	{
		return super.toString() + "[" + getStreamInfo(this.stream) + "]";
	}
	private String getStreamInfo(final Object is)
	{
		return String.valueOf(is);
	}
}
