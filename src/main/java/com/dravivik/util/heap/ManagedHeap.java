package com.dravivik.util.heap;

/**
 * A heap created by the {@link HeapManager}, which releases its memory when the platform shuts
 * down.
 */
public interface ManagedHeap extends Heap
{
}
