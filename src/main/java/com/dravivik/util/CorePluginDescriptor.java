/*
 * Builds the core plugin's descriptor in the constructor: its id, version and name, no autostart,
 * CorePlugin as plugin class, and one extension point whose id is the id CorePlugin checks before
 * registering file types.
 */
package com.dravivik.util;

/**
 * Descriptor of the platform's core plugin, which declares the file type extension point.
 */
public class CorePluginDescriptor extends DefaultPluginDescriptor {

	private static final long serialVersionUID = 1L;

	public static final String PLUGIN_ID = "com.dravivik.util";

	public CorePluginDescriptor() {
		super();
		initPluginDescriptor();
	}

	protected void initPluginDescriptor() {
		setId(PLUGIN_ID);
		setVersion("1.0.0");
		setName("Platform Core");
		setAutostart(false);
		setPluginClassName(CorePlugin.class);

		DefaultExtensionPoint point = new DefaultExtensionPoint();
		point.setId(CorePlugin.POINT_FILE_TYPE);
		point.setName("File Types");
		point.setDescription("File types; each instance goes into the FileTypeRegistry");
		addExtensionPoint(point);
	}
}
