package com.dravivik.util.workspace;

import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.beans.AbstractBeansToolkit;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.ClipboardManager;

/**
 * The workspace shared by all views: the clipboard of beans and the support for dropping beans.
 * Both come from the platform's beans toolkit, so every view that asks here or the toolkit gets the
 * same objects.
 */
public class WorkspacePlugin extends Plugin
{

	public static final String WORKSPACE_PLUGIN_ID = "com.dravivik.util.workspace.plugin";

	public WorkspacePlugin()
	{
		super();
	}

	public static WorkspacePlugin getInstance()
	{
		return (WorkspacePlugin) Platform.getInstance().getPlugin(WORKSPACE_PLUGIN_ID);
	}

	public BeanDropSupport getBeanDropSupport()
	{
		return getBeansToolkit().getBeanDropSupport();
	}

	public ClipboardManager getClipboardManager()
	{
		return getBeansToolkit().getClipboardManager();
	}

	private static AbstractBeansToolkit getBeansToolkit()
	{
		return (AbstractBeansToolkit) Platform.getInstance().getBeansToolkit();
	}

}
