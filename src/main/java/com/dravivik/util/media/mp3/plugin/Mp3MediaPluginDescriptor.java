/*
 * Describes an MP3 plugin that sets its own id, version, name and flags during construction and
 * registers two extensions: one for a file type and one for a media scanner. Each extension pairs
 * an extension point id and a local id with a config node that names the implementing class.
 */
package com.dravivik.util.media.mp3.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.media.mp3.Mp3MediaFileType;
import com.dravivik.util.media.mp3.Mp3MediaScanner;

public class Mp3MediaPluginDescriptor extends DefaultPluginDescriptor {
	private static final long serialVersionUID = -1350945962387052705L;

	public static final String PLUGIN_ID = "com.dravivik.util.media.mp3.plugin";

	private static final String ID_MP3MEDIAFILETYPE = "Mp3MediaFileType";
	private static final String ID_MP3MEDIASCANNER = "Mp3MediaScanner";

	public Mp3MediaPluginDescriptor() {
		super();

		// This runs inside the constructor, so a subclass override executes before that subclass's
		// own field initializers.
		initPluginDescriptor();
	}

	protected void initPluginDescriptor() {
		setId(PLUGIN_ID);
		setVersion("1.0.0");

		setName("Space-Killer MP3 File Format Plugin");
		setTooltip(null);
		setDescription(null);

		setAutostart(false);
		setPluginClassName(DefaultPlugin.class);

		addExtension(createMp3MediaFileType());
		addExtension(createMp3MediaScanner());
	}

	protected DefaultExtension createMp3MediaFileType() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.beans.FileType");
		x.setId(ID_MP3MEDIAFILETYPE);

		// The config node holds the implementing class, not an instance of it.
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(Mp3MediaFileType.class);

		x.setConfigNode(c);
		return x;
	}

	protected DefaultExtension createMp3MediaScanner() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.media.MediaScanner");
		x.setId(ID_MP3MEDIASCANNER);

		DefaultConfigNode c = new DefaultConfigNode();
		// Built the same way as the file type extension; only the extension point, id and class
		// differ.
		c.setClassName(Mp3MediaScanner.class);

		x.setConfigNode(c);
		return x;
	}
}
