package com.dravivik.util.heap;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A source of pages of one kind (Java heap, direct memory, swap file), limited to a maximum number
 * of bytes (negative: no limit).
 */
public abstract class Area
{
	private static final Logger logger = Logger.getLogger(Area.class.getName());

	private final String name;
	private final long maxAreaSize;
	private long areaSize;

	protected Area(String name, long maxAreaSize)
	{
		this.name = name;
		this.maxAreaSize = maxAreaSize;
	}

	/**
	 * @return a new page, or null when the area has no room for it
	 */
	synchronized Page allocatePage(int size) throws IOException
	{
		if (maxAreaSize >= 0 && areaSize + size > maxAreaSize)
			return null;
		final Page page = createPage(size);
		if (page != null)
			areaSize += size;
		return page;
	}

	synchronized void releasePage(Page page) throws IOException
	{
		areaSize -= page.getSize();
		page.dispose();
	}

	/**
	 * @return the page, or null when the memory is not available
	 */
	protected abstract Page createPage(int size) throws IOException;

	/**
	 * Called once all pages are released.
	 */
	void dispose() throws IOException
	{
	}

	public synchronized String toString()
	{
		return name + "[size=" + areaSize + ", max=" + maxAreaSize + "]";
	}

	/** Byte array pages. */
	static final class JavaHeap extends Area
	{
		JavaHeap(long maxAreaSize)
		{
			super("JavaHeap", maxAreaSize);
		}

		protected Page createPage(int size)
		{
			try
			{
				return new ByteArrayPage(this, size);
			}
			catch (OutOfMemoryError e)
			{
				return null;
			}
		}
	}

	/**
	 * Native memory: UnsafePage from the j16 part when it is in the build and Unsafe works, else
	 * direct ByteBuffers.
	 */
	static final class DirectHeap extends Area
	{
		private static final Method createUnsafePage = findCreateUnsafePage();
		private final byte[] copyBuf;

		DirectHeap(long maxAreaSize, byte[] copyBuf)
		{
			super("DirectHeap", maxAreaSize);
			this.copyBuf = copyBuf;
		}

		private static Method findCreateUnsafePage()
		{
			try
			{
				return Class.forName("com.dravivik.util.heap.j16.UnsafePage")
					.getMethod("createUnsafePage", Area.class, int.class, byte[].class);
			}
			catch (ReflectiveOperationException | LinkageError e)
			{
				return null;
			}
		}

		protected Page createPage(int size)
		{
			try
			{
				if (createUnsafePage != null)
				{
					final Page page = (Page) createUnsafePage.invoke(null, this, size, copyBuf);
					if (page != null)
						return page;
				}
			}
			catch (Exception e)
			{
				logger.log(Level.WARNING, e.toString(), e);
			}
			catch (OutOfMemoryError e)
			{
				return null;
			}
			try
			{
				return new ByteBufferPage(this, ByteBuffer.allocateDirect(size), copyBuf);
			}
			catch (OutOfMemoryError e)
			{
				return null;
			}
		}
	}

	/**
	 * Pages mapped from one temporary file, which is deleted when the area is disposed. Regions of
	 * released pages are used again for pages of the same size.
	 */
	static final class SwapFile extends Area
	{
		private final String prefix;
		private final byte[] copyBuf;
		private final HashMap<Integer, ArrayDeque<Long>> freeRegions = new HashMap<Integer, ArrayDeque<Long>>();
		private File file;
		private RandomAccessFile raf;
		private long fileEnd;

		SwapFile(String prefix, long maxAreaSize, byte[] copyBuf)
		{
			super("SwapFile", maxAreaSize);
			this.prefix = prefix;
			this.copyBuf = copyBuf;
		}

		protected Page createPage(final int size) throws IOException
		{
			if (raf == null)
			{
				file = File.createTempFile(prefix, ".swap");
				file.deleteOnExit();
				raf = new RandomAccessFile(file, "rw");
			}
			final ArrayDeque<Long> free = freeRegions.get(size);
			final long pos;
			if (free != null && !free.isEmpty())
			{
				pos = free.pop();
			}
			else
			{
				pos = fileEnd;
				fileEnd += size;
			}
			final MappedByteBuffer buf = raf.getChannel().map(FileChannel.MapMode.READ_WRITE, pos, size);
			return new ByteBufferPage(this, buf, copyBuf)
			{
				protected synchronized void dispose() throws IOException
				{
					super.dispose();
					freeRegions.computeIfAbsent(size, k -> new ArrayDeque<Long>()).push(pos);
				}
			};
		}

		void dispose() throws IOException
		{
			if (raf != null)
			{
				raf.close();
				raf = null;
				file.delete();
			}
		}
	}
}
