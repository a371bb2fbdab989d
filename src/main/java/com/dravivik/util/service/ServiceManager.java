package com.dravivik.util.service;

import java.util.ArrayList;

/**
 * The service providers of the running program. A provider starts its own services whose startup
 * mode is automatic, after it registered here.
 */
public class ServiceManager
{
	private final ArrayList<AbstractServiceProvider> providers = new ArrayList<AbstractServiceProvider>();

	public synchronized void registerServiceProvider(AbstractServiceProvider sp)
	{
		if (!providers.contains(sp))
			providers.add(sp);
	}

	public synchronized void unregisterServiceProvider(AbstractServiceProvider sp)
	{
		providers.remove(sp);
	}
}
