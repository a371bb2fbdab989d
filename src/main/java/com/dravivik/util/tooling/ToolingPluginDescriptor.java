/*
 * Describes the tooling plugin to the plugin framework: its id, version, name and plugin class,
 * plus the Tool and ToolProvider extension points. The constructor fills in all of it, so a new
 * instance is complete as soon as it exists.
 */
package com.dravivik.util.tooling;

import com.dravivik.util.DefaultExtensionPoint;
import com.dravivik.util.DefaultPluginDescriptor;

/**
 * Descriptor of the tooling plugin, which declares the Tool and ToolProvider extension points.
 */
public class ToolingPluginDescriptor extends DefaultPluginDescriptor {

	private static final long serialVersionUID = 1L;

	public static final String PLUGIN_ID = "com.dravivik.util.tooling";

	public ToolingPluginDescriptor() {
		super();
		// This runs inside the constructor, so a subclass override runs before that subclass's own
		// fields are initialized.
		initPluginDescriptor();
	}

	protected void initPluginDescriptor() {
		setId(PLUGIN_ID);
		setVersion("1.0.0");
		setName("Tooling");
		setAutostart(false);
		setPluginClassName(ToolingPlugin.class);

		DefaultExtensionPoint point = new DefaultExtensionPoint();
		point.setId(ToolingPlugin.POINT_TOOL);
		point.setName("Tools");
		point.setDescription("Actions, menus, tool bars and separators");
		addExtensionPoint(point);

		point = new DefaultExtensionPoint();
		// This id must equal the one ToolingPlugin.extensionAvailable compares against, which is
		// why both use the same constant.
		point.setId(ToolingPlugin.POINT_TOOL_PROVIDER);
		point.setName("Tool Providers");
		point.setDescription("Tools to add to a group");
		addExtensionPoint(point);
	}

}
