/*
 * Holds one HeapManager for each plugin instance and disposes every heap it created when the
 * platform shuts the plugin down.
 */
package com.dravivik.util.heap.plugin;

import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.heap.HeapManager;

/**
 * Plugin that holds the program's {@link HeapManager}; its heaps are released at shutdown.
 */
public class HeapManagerPlugin extends Plugin
{
	public static final String HEAP_MANAGER_PLUGIN_ID = "com.dravivik.util.heap.plugin";

	private final HeapManager heapManager = new HeapManager();

	public static HeapManagerPlugin getInstance()
	{
		return (HeapManagerPlugin) Platform.getInstance().getPlugin(HEAP_MANAGER_PLUGIN_ID);
	}

	public HeapManager getHeapManager()
	{
		return heapManager;
	}

	protected void shutdown()
	{
		// HeapManager.dispose logs IOExceptions instead of throwing them, so super.shutdown() is
		// still reached.
		heapManager.dispose();
		super.shutdown();
	}
}
