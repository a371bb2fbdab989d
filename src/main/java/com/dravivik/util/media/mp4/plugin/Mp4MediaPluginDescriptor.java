/*
 * Describes a plugin that adds MP4 support by registering two extensions, a file type and a media
 * scanner. The constructor runs initPluginDescriptor, which sets the identity fields and then adds
 * the extensions in that order. Each extension is tied to its extension point by an id string, and
 * to its class by a config node.
 */
package com.dravivik.util.media.mp4.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.media.mp4.Mp4MediaFileType;
import com.dravivik.util.media.mp4.Mp4MediaScanner;

public class Mp4MediaPluginDescriptor extends DefaultPluginDescriptor {
	private static final long serialVersionUID = -8356415571687666882L;

	public static final String PLUGIN_ID = "com.dravivik.util.media.mp4.plugin";
	private static final String ID_MP4MEDIAFILETYPE = "Mp4MediaFileType";
	private static final String ID_MP4MEDIASCANNER = "Mp4MediaScanner";
	
	public Mp4MediaPluginDescriptor() {
		super();
		// The descriptor is filled in during construction, so a new instance needs no further
		// setup calls.
		initPluginDescriptor();
	}

	protected void initPluginDescriptor() {
    setId(Mp4MediaPluginDescriptor.PLUGIN_ID);
    setVersion("1.0.0");
    setName("Space-Killer MP4 File Format Plugin");
    setTooltip(null);
    setDescription(null);
    setAutostart(false);
	  // The plugin class is the generic one, so the MP4 behaviour comes from the extensions added
	  // below.
	  setPluginClassName(DefaultPlugin.class);
	  addExtension(createMp4MediaFileType());
	  addExtension(createMp4MediaScanner());
	}
	
	protected DefaultExtension createMp4MediaFileType() {
		DefaultExtension x = new DefaultExtension();
    
    x.setExtensionPointId("com.dravivik.util.beans.FileType");
    x.setId(ID_MP4MEDIAFILETYPE);
    DefaultConfigNode c = new DefaultConfigNode();
    c.setClassName(Mp4MediaFileType.class);
    x.setConfigNode(c);

		return x;
	}
	
	protected DefaultExtension createMp4MediaScanner() {
	  DefaultExtension x = new DefaultExtension();
	  
	  // This factory follows the same steps as the file-type one, differing only in the extension
	  // point, the id and the class it names.
	  x.setExtensionPointId("com.dravivik.util.media.MediaScanner");
	  x.setId(ID_MP4MEDIASCANNER);
	  DefaultConfigNode c = new DefaultConfigNode();
	  c.setClassName(Mp4MediaScanner.class);
	  x.setConfigNode(c);
	  
	  return x;
	}
}
