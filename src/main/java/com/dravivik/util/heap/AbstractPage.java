package com.dravivik.util.heap;

/**
 * Base of the page kinds: the area the page belongs to and its size.
 */
public abstract class AbstractPage extends Page
{
	protected final Area area;
	protected final int size;

	protected AbstractPage(Area area, int size)
	{
		this.area = area;
		this.size = size;
	}

	public Area getArea()
	{
		return area;
	}

	public int getSize()
	{
		return size;
	}

	/**
	 * Rejects a negative off or len, or a range ending past size. Package-private, so a page kind
	 * of another package keeps its own check.
	 */
	void checkRange(int off, int len)
	{
		if (off < 0 || len < 0 || off + len > size)
			throw new IndexOutOfBoundsException("off=" + off + ", len=" + len + ", size=" + size);
	}
}
