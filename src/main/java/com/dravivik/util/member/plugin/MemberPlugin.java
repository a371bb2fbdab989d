package com.dravivik.util.member.plugin;

import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.member.UserRegistryManager;

import java.io.File;

/**
 * Plugin that holds the {@link UserRegistryManager}; the registries are the files of the "users"
 * folder in the platform's config folder.
 */
public class MemberPlugin extends Plugin
{
	public static final String MEMBER_PLUGIN_ID = "com.dravivik.util.member.plugin";

	private UserRegistryManager userRegistryManager;

	public static MemberPlugin getInstance()
	{
		return (MemberPlugin) Platform.getInstance().getPlugin(MEMBER_PLUGIN_ID);
	}

	public synchronized UserRegistryManager getUserRegistryManager()
	{
		if (userRegistryManager == null)
			userRegistryManager = new UserRegistryManager(new File(getPlatform().getConfigDir(), "users"));
		return userRegistryManager;
	}
}
