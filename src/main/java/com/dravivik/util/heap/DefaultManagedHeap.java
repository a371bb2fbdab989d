package com.dravivik.util.heap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Heap made by {@link HeapManager#createHeap(HeapConfig)}. A block up to the page size is cut from
 * a shared page (first fit); a larger block gets a page of its own. New pages come from the first
 * enabled area with room, in the order the config gives; a page whose blocks are all closed goes
 * back to its area.
 */
final class DefaultManagedHeap implements ManagedHeap
{
	private final String name;
	private final int pageSize;
	private final Area[] areas;
	private final ArrayList<Slots> pages = new ArrayList<Slots>();
	/** Pages of blocks larger than the page size, one block each. */
	private final ArrayList<Page> ownPages = new ArrayList<Page>();
	private boolean disposed;

	DefaultManagedHeap(HeapConfig config)
	{
		this.name = config.getName();
		this.pageSize = config.getDefaultPageSize();
		if (pageSize < 1)
			throw new IllegalArgumentException("defaultPageSize=" + pageSize);
		final byte[] copyBuf = new byte[Math.max(1, config.getCopyBufferSize())];
		final ArrayList<Area> list = new ArrayList<Area>();
		final DefaultAreaConfig javaHeap = config.getJavaHeapAreaConfig();
		final DefaultAreaConfig directHeap = config.getDirectHeapAreaConfig();
		final DefaultAreaConfig swapFile = config.getSwapFileAreaConfig();
		final Area java = enabled(javaHeap) ? new Area.JavaHeap(javaHeap.getMaxAreaSize()) : null;
		final Area direct = enabled(directHeap) ? new Area.DirectHeap(directHeap.getMaxAreaSize(), copyBuf) : null;
		if (config.isJavaHeapPreferred())
		{
			add(list, java);
			add(list, direct);
		}
		else
		{
			add(list, direct);
			add(list, java);
		}
		if (enabled(swapFile))
		{
			final String prefix = "heap-" + String.valueOf(name).replaceAll("[^A-Za-z0-9_-]", "_") + "-";
			list.add(new Area.SwapFile(prefix, swapFile.getMaxAreaSize(), copyBuf));
		}
		this.areas = list.toArray(new Area[list.size()]);
	}

	private static boolean enabled(DefaultAreaConfig c)
	{
		return c != null && c.isAreaEnabled();
	}

	private static void add(ArrayList<Area> list, Area a)
	{
		if (a != null)
			list.add(a);
	}

	public synchronized Block allocate(int size) throws IOException
	{
		if (size < 1)
			throw new IllegalArgumentException("size=" + size);
		if (disposed)
			throw new IOException("Heap disposed: " + name);
		if (size > pageSize)
		{
			final Page p = newPage(size);
			ownPages.add(p);
			return new Block(this, p, null, 0, size);
		}
		for (Slots s : pages)
		{
			final int off = s.take(size);
			if (off >= 0)
				return new Block(this, s.page, s, off, size);
		}
		final Slots s = new Slots(newPage(pageSize));
		pages.add(s);
		return new Block(this, s.page, s, s.take(size), size);
	}

	private Page newPage(int size) throws IOException
	{
		for (Area a : areas)
		{
			final Page p = a.allocatePage(size);
			if (p != null)
				return p;
		}
		throw new IOException("Heap full: " + this + ", size=" + size);
	}

	synchronized void free(Block b) throws IOException
	{
		final Page p = b.detach();
		if (p == null || disposed)
			return;
		final Slots s = b.slots;
		if (s == null)
		{
			ownPages.remove(p);
			release(p);
		}
		else if (s.give(b.offset, b.size))
		{
			pages.remove(s);
			release(p);
		}
	}

	private static void release(Page p) throws IOException
	{
		((AbstractPage) p).getArea().releasePage(p);
	}

	/**
	 * Releases every page and area; blocks still open are unusable afterwards.
	 */
	synchronized void dispose() throws IOException
	{
		if (disposed)
			return;
		disposed = true;
		for (Slots s : pages)
			release(s.page);
		pages.clear();
		for (Page p : ownPages)
			release(p);
		ownPages.clear();
		for (Area a : areas)
			a.dispose();
	}

	public synchronized String toString()
	{
		return "Heap[" + name + ", pages=" + pages.size() + ", areas=" + java.util.Arrays.toString(areas) + "]";
	}

	/**
	 * The free ranges (offset to length) of a shared page.
	 */
	static final class Slots
	{
		final Page page;
		private final TreeMap<Integer, Integer> free = new TreeMap<Integer, Integer>();

		Slots(Page page)
		{
			this.page = page;
			free.put(0, page.getSize());
		}

		/**
		 * @return the offset of a free range of len bytes, now taken, or -1
		 */
		int take(int len)
		{
			final Iterator<Map.Entry<Integer, Integer>> i = free.entrySet().iterator();
			while (i.hasNext())
			{
				final Map.Entry<Integer, Integer> e = i.next();
				final int off = e.getKey();
				final int n = e.getValue();
				if (n >= len)
				{
					i.remove();
					if (n > len)
						free.put(off + len, n - len);
					return off;
				}
			}
			return -1;
		}

		/**
		 * Frees the range, joined with free neighbours.
		 * 
		 * @return true if the whole page is free now
		 */
		boolean give(int off, int len)
		{
			final Map.Entry<Integer, Integer> before = free.floorEntry(off);
			if (before != null && before.getKey() + before.getValue() == off)
			{
				off = before.getKey();
				len += before.getValue();
				free.remove(off);
			}
			final Integer after = free.get(off + len);
			if (after != null)
			{
				free.remove(off + len);
				len += after;
			}
			free.put(off, len);
			return off == 0 && len == page.getSize();
		}
	}
}
