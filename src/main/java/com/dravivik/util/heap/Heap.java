package com.dravivik.util.heap;

import java.io.IOException;

/**
 * Memory handed out in blocks; a block is given back with {@link Block#close()}.
 */
public interface Heap
{
	/**
	 * @throws IOException if no area of the heap has room for the block
	 */
	Block allocate(int size) throws IOException;
}
