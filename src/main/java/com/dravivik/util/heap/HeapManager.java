package com.dravivik.util.heap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates heaps from their configs and releases them all on {@link #dispose()}.
 */
public class HeapManager
{
	private static final Logger logger = Logger.getLogger(HeapManager.class.getName());

	private final ArrayList<DefaultManagedHeap> heaps = new ArrayList<DefaultManagedHeap>();

	public synchronized ManagedHeap createHeap(HeapConfig config)
	{
		final DefaultManagedHeap heap = new DefaultManagedHeap(config);
		heaps.add(heap);
		return heap;
	}

	/**
	 * Releases the memory and swap files of every heap created here.
	 */
	public synchronized void dispose()
	{
		for (DefaultManagedHeap heap : heaps)
		{
			try
			{
				heap.dispose();
			}
			catch (IOException e)
			{
				logger.log(Level.WARNING, e.toString(), e);
			}
		}
		heaps.clear();
	}
}
