package com.dravivik.util.heap;

import java.io.Serializable;

/**
 * Settings of one area of a heap. A negative maximum size means no limit.
 */
public class DefaultAreaConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean areaEnabled;
	private long maxAreaSize = -1;

	public boolean isAreaEnabled()
	{
		return areaEnabled;
	}

	public void setAreaEnabled(boolean areaEnabled)
	{
		this.areaEnabled = areaEnabled;
	}

	public long getMaxAreaSize()
	{
		return maxAreaSize;
	}

	public void setMaxAreaSize(long maxAreaSize)
	{
		this.maxAreaSize = maxAreaSize;
	}

	public String toString()
	{
		return "[enabled=" + areaEnabled + ", max=" + maxAreaSize + "]";
	}
}
