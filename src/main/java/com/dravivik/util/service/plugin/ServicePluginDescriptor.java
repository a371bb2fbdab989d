/*
 * Describes the service plugin to the platform: id, version, name and plugin class, with autostart
 * off. The constructor fills these in through initPluginDescriptor.
 */
package com.dravivik.util.service.plugin;

import com.dravivik.util.DefaultPluginDescriptor;

/**
 * Descriptor of the service plugin.
 */
public class ServicePluginDescriptor extends DefaultPluginDescriptor
{
	private static final long serialVersionUID = 1L;

	public ServicePluginDescriptor()
	{
		super();
		initPluginDescriptor();
	}

	protected void initPluginDescriptor()
	{
		setId(ServicePlugin.SERVICE_PLUGIN_ID);
		setVersion("1.0.0");
		setName("Services");
		setAutostart(false);
		setPluginClassName(ServicePlugin.class);
	}
}
