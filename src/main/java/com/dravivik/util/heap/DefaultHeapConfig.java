/*
 * Holds the settings that the DefaultManagedHeap constructor copies when HeapManager.createHeap
 * builds a heap: name, page size, copy buffer size, area order and three area configs. Edits made
 * later through the setters reach only heaps created afterwards.
 */
package com.dravivik.util.heap;

/**
 * Bean implementation of {@link HeapConfig}. The areas start disabled.
 */
public class DefaultHeapConfig implements HeapConfig
{
	private static final long serialVersionUID = 1L;

	/**
	 * The heap builds its swap file prefix from this name, replacing each character outside
	 * A-Za-z0-9_- with an underscore: "my heap" gives "heap-my_heap-".
	 */
	private String name = "Heap";
	/**
	 * A 1 MiB page; a block larger than this gets a page of its own, and the heap rejects values
	 * below 1 with IllegalArgumentException.
	 */
	private int defaultPageSize = 1024 * 1024;
	/**
	 * The heap raises any value below 1 to 1 when it allocates the buffer.
	 */
	private int copyBufferSize = 64 * 1024;
	private boolean javaHeapPreferred = true;
	/**
	 * Each area starts disabled with no limit (-1), so a heap built from an untouched config has
	 * no areas, and every allocate ends in "Heap full".
	 */
	private DefaultAreaConfig javaHeapAreaConfig = new DefaultAreaConfig();
	private DefaultAreaConfig directHeapAreaConfig = new DefaultAreaConfig();
	private DefaultAreaConfig swapFileAreaConfig = new DefaultAreaConfig();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getDefaultPageSize()
	{
		return defaultPageSize;
	}

	public void setDefaultPageSize(int defaultPageSize)
	{
		this.defaultPageSize = defaultPageSize;
	}

	public int getCopyBufferSize()
	{
		return copyBufferSize;
	}

	public void setCopyBufferSize(int copyBufferSize)
	{
		this.copyBufferSize = copyBufferSize;
	}

	public boolean isJavaHeapPreferred()
	{
		return javaHeapPreferred;
	}

	public void setJavaHeapPreferred(boolean javaHeapPreferred)
	{
		this.javaHeapPreferred = javaHeapPreferred;
	}

	public DefaultAreaConfig getJavaHeapAreaConfig()
	{
		return javaHeapAreaConfig;
	}

	/**
	 * A null area config is accepted; the heap treats it as disabled.
	 */
	public void setJavaHeapAreaConfig(DefaultAreaConfig javaHeapAreaConfig)
	{
		this.javaHeapAreaConfig = javaHeapAreaConfig;
	}

	public DefaultAreaConfig getDirectHeapAreaConfig()
	{
		return directHeapAreaConfig;
	}

	public void setDirectHeapAreaConfig(DefaultAreaConfig directHeapAreaConfig)
	{
		this.directHeapAreaConfig = directHeapAreaConfig;
	}

	public DefaultAreaConfig getSwapFileAreaConfig()
	{
		return swapFileAreaConfig;
	}

	public void setSwapFileAreaConfig(DefaultAreaConfig swapFileAreaConfig)
	{
		this.swapFileAreaConfig = swapFileAreaConfig;
	}

	public String toString()
	{
		return "DefaultHeapConfig[name=" + name + ", pageSize=" + defaultPageSize + ", copyBufferSize=" + copyBufferSize
			+ ", javaHeapPreferred=" + javaHeapPreferred + ", javaHeap=" + javaHeapAreaConfig + ", directHeap="
			+ directHeapAreaConfig + ", swapFile=" + swapFileAreaConfig + "]";
	}
}
