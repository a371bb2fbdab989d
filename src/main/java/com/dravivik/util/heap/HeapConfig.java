package com.dravivik.util.heap;

import java.io.Serializable;

/**
 * Settings of a heap: page size, copy buffer and its three areas. Stored in preferences, so it is
 * Serializable.
 */
public interface HeapConfig extends Serializable
{
	String getName();

	/**
	 * Size of the pages that blocks are cut from; a larger block gets a page of its own.
	 */
	int getDefaultPageSize();

	/**
	 * Size of the buffer that stream copies of native pages go through.
	 */
	int getCopyBufferSize();

	/**
	 * True: pages come from the Java heap area first, then the direct area; false: the other way
	 * round. The swap file area is always last.
	 */
	boolean isJavaHeapPreferred();

	DefaultAreaConfig getJavaHeapAreaConfig();

	DefaultAreaConfig getDirectHeapAreaConfig();

	DefaultAreaConfig getSwapFileAreaConfig();
}
