/*
 * Registers the heap manager plugin with the platform under the id that
 * HeapManagerPlugin.getInstance looks up; it is not started automatically.
 */
package com.dravivik.util.heap.plugin;

import com.dravivik.util.DefaultPluginDescriptor;

/**
 * Descriptor of the heap manager plugin.
 */
public class HeapManagerPluginDescriptor extends DefaultPluginDescriptor
{
	private static final long serialVersionUID = 1L;

	public HeapManagerPluginDescriptor()
	{
		super();
		initPluginDescriptor();
	}

	protected void initPluginDescriptor()
	{
		setId(HeapManagerPlugin.HEAP_MANAGER_PLUGIN_ID);
		setVersion("1.0.0");
		setName("Heap Manager");
		setAutostart(false);
		setPluginClassName(HeapManagerPlugin.class);
	}
}
