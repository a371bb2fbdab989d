/*
 * Stores the bits in a boolean array sized once by the constructor, so any index outside 0 to
 * length-1 fails with the array's own bounds exception.
 */
package com.peltadex.timecode.debug;

public class BitArrayImpl implements BitArray
{
	private boolean[] data;
	private int       len;

	public BitArrayImpl(int len)
	{
		super();

		this.len = len;
		this.data = new boolean[len];
	}

	@Override
	public int length()
	{
		return len;
	}

	@Override
	public boolean get(int i)
	{
		return data[i];
	}

	@Override
	public void set(int i, boolean v)
	{
		data[i] = v;
	}

	@Override
	public void set(int i)
	{
		data[i] = true;
	}

	@Override
	public void clear(int i)
	{
		data[i] = false;
	}
}
