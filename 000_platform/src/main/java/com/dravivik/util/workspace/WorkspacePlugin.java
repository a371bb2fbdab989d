package com.dravivik.util.workspace;

import com.dravivik.util.BeansToolkit;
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

	/**
	 * @return the bean drop support, or null when the platform's toolkit has none
	 */
	public BeanDropSupport getBeanDropSupport()
	{
		AbstractBeansToolkit btk = getBeansToolkit();
		return (btk != null) ? btk.getBeanDropSupport() : null;
	}

	/**
	 * @return the clipboard manager, or null when the platform's toolkit has none
	 */
	public ClipboardManager getClipboardManager()
	{
		AbstractBeansToolkit btk = getBeansToolkit();
		return (btk != null) ? btk.getClipboardManager() : null;
	}

	private AbstractBeansToolkit getBeansToolkit()
	{
		BeansToolkit btk = Platform.getInstance().getBeansToolkit();
		return (btk instanceof AbstractBeansToolkit) ? (AbstractBeansToolkit) btk : null;
	}

}
