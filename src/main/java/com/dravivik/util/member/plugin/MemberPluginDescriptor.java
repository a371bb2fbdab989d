/*
 * Describes the member plugin to the platform under MemberPlugin's id, with version 1.0.0, the
 * name "Members", MemberPlugin as its class, and no automatic start.
 */
package com.dravivik.util.member.plugin;

import com.dravivik.util.DefaultPluginDescriptor;

/**
 * Descriptor of the member plugin.
 */
public class MemberPluginDescriptor extends DefaultPluginDescriptor
{
	private static final long serialVersionUID = 1L;

	public MemberPluginDescriptor()
	{
		super();
		initPluginDescriptor();
	}

	protected void initPluginDescriptor()
	{
		setId(MemberPlugin.MEMBER_PLUGIN_ID);
		setVersion("1.0.0");
		setName("Members");
		setAutostart(false);
		setPluginClassName(MemberPlugin.class);
	}
}
