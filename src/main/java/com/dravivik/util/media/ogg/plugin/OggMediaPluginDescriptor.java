/*
 * Declares the Ogg media plugin: its id, version, name, a DefaultPlugin class that does not
 * autostart, and one extension. That extension targets the file-type extension point and names
 * OggMediaFileType as the class in its config node.
 */
package com.dravivik.util.media.ogg.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.media.ogg.OggMediaFileType;

public class OggMediaPluginDescriptor extends DefaultPluginDescriptor {

	// CONSTANTS

	private static final long serialVersionUID = 1741302675182760917L;

	public static final String PLUGIN_ID = "com.dravivik.util.media.ogg.plugin";

	private static final String ID_OGGMEDIAFILETYPE = "OggMediaFileType";

	// CONSTRUCTORS

	public OggMediaPluginDescriptor() {
		super();
		// Runs during construction, so every field and the extension are filled in before any
		// caller sees the descriptor.
		this.initPluginDescriptor();
	}

	// METHODS

	protected void initPluginDescriptor() {
		this.setId(PLUGIN_ID);
		this.setVersion("1.0.0");
		this.setName("Nimbus OGG File Format Plugin");
		this.setTooltip(null);
		this.setDescription(null);
		this.setAutostart(false);
		this.setPluginClassName(DefaultPlugin.class);
		this.addExtension(this.createOggMediaFileType());
	}

	protected DefaultExtension createOggMediaFileType() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.beans.FileType");
		x.setId(ID_OGGMEDIAFILETYPE);
		DefaultConfigNode c = new DefaultConfigNode();
		// Only the class is recorded, not an instance; OggMediaFileType offers a no-argument
		// constructor.
		c.setClassName(OggMediaFileType.class);
		x.setConfigNode(c);
		return x;
	}

}
