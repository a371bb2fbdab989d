/*
 * Exposes the ServiceManager this plugin creates once. getInstance finds the plugin in the
 * Platform by SERVICE_PLUGIN_ID, and getServiceManager hands out that manager.
 */
package com.dravivik.util.service.plugin;

import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.service.ServiceManager;

/**
 * Plugin that holds the program's {@link ServiceManager}.
 */
public class ServicePlugin extends Plugin
{
	/**
	 * The descriptor registers the plugin under this same id, so getInstance relies on the two
	 * matching.
	 */
	public static final String SERVICE_PLUGIN_ID = "com.dravivik.util.service.plugin";

	private final ServiceManager serviceManager = new ServiceManager();

	public static ServicePlugin getInstance()
	{
		return (ServicePlugin) Platform.getInstance().getPlugin(SERVICE_PLUGIN_ID);
	}

	public ServiceManager getServiceManager()
	{
		return serviceManager;
	}
}
