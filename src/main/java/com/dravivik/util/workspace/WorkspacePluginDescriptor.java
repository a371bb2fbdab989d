package com.dravivik.util.workspace;

import com.dravivik.util.DefaultPluginDescriptor;

/**
 * Declares the {@link WorkspacePlugin}; it has no extensions and starts on first use.
 */
public class WorkspacePluginDescriptor extends DefaultPluginDescriptor
{

	private static final long serialVersionUID = -2459330860385618410L;

	public WorkspacePluginDescriptor()
	{
		super();

		initPluginDescriptor();
	}

	protected void initPluginDescriptor()
	{
		setId(WorkspacePlugin.WORKSPACE_PLUGIN_ID);
		setVersion("1.0.0");
		setName("Workspace Plugin");
		setTooltip(null);
		setDescription(null);
		setAutostart(false);
		setPluginClassName(WorkspacePlugin.class);
	}

}
