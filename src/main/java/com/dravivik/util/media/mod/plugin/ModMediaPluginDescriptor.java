/*
 * Builds the descriptor for the MOD audio plugin: the constructor calls initPluginDescriptor,
 * which sets the plugin's id, version, name and start flag and then adds three extensions. Each
 * extension comes from a protected factory method that pairs an extension point id, an extension
 * id and a config node naming the class to use. Two extensions attach to the FileType extension
 * point, for the MOD and SID file types, and one to the MediaScanner extension point.
 */
package com.dravivik.util.media.mod.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.media.mod.ModMediaFileType;
import com.dravivik.util.media.mod.ModMediaScanner;
import com.dravivik.util.media.sid.SidMediaFileType;

/**
 * Descriptor-implementation provided for the MOD audio-format plugin. 
 * This plugin provides MOD file format support using a general Java 
 * implementation.
 * <br>
 * <br>
 * As result this plugin provides support for these plugins and extension points:
 * <br>
 * <ul>
 * <li>{@link com.dravivik.util.media.mod.ModMediaFileType}</li>
 * <li>{@link com.dravivik.util.media.sid.SidMediaFileType}</li>
 * <li>{@link com.dravivik.util.media.mod.ModMediaScanner}</li>
 * </ul>
 * 
 */

public class ModMediaPluginDescriptor extends DefaultPluginDescriptor {

	// --------------------------------------------------------------------------------
	// Static definitions
	// --------------------------------------------------------------------------------
	private static final long serialVersionUID = -8049715368928186924L;
	// --
	public static final String PLUGIN_ID = "com.dravivik.util.media.mod.plugin";
	// --
	private static final String ID_JAVAMODMEDIASCANNER = "JavaModMediaScanner";
	private static final String ID_MODMEDIAFILETYPE = "ModMediaFileType";
	private static final String ID_SIDMEDIAFILETYPE = "SidMediaFileType"; 
	
	// --------------------------------------------------------------------------------
	// Constructors
	// --------------------------------------------------------------------------------
	public ModMediaPluginDescriptor() {
		// The superclass must be set up first, because initPluginDescriptor calls its setters.
		super();
		
		// Config this newly generated descriptor
		initPluginDescriptor();
	}

	// --------------------------------------------------------------------------------
	// Protected methods
	// --------------------------------------------------------------------------------
	protected void initPluginDescriptor() {
		
		// General definitions
		this.setId(PLUGIN_ID);
		this.setVersion("1.0.0");
		this.setName("Space-Killer MOD Audio Format Plugin");
		this.setTooltip(null);
		this.setDescription(null);
		this.setAutostart(false);
		// No plugin class of its own is named, so DefaultPlugin is used and everything this plugin
		// offers comes from the extensions below.
		this.setPluginClassName(DefaultPlugin.class);
		
		// Available extensions
		this.addExtension(createModMediaFileType());
		// The SID file type is registered here because SidMediaFileFormat.getMediaScanner returns
		// a ModMediaScanner, which this plugin also provides.
		this.addExtension(createSidMediaFileType());
		this.addExtension(createJavaModMediaScanner());
		
	}

	protected DefaultExtension createModMediaFileType() {
		DefaultExtension x = new DefaultExtension(); 
		// This literal has to match the FileType extension point id; createSidMediaFileType uses
		// the same string.
		x.setExtensionPointId("com.dravivik.util.beans.FileType");
		x.setId(ID_MODMEDIAFILETYPE);	
		DefaultConfigNode c = new DefaultConfigNode();
		// Only the class is recorded here; this method creates no ModMediaFileType object.
		c.setClassName(ModMediaFileType.class);
		x.setConfigNode(c);
		return x;		
	}

	protected DefaultExtension createSidMediaFileType() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.beans.FileType");
		x.setId(ID_SIDMEDIAFILETYPE);
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(SidMediaFileType.class);
		x.setConfigNode(c);
		return x;		
	}

	protected DefaultExtension createJavaModMediaScanner() {
		DefaultExtension x = new DefaultExtension();
		// This points at a different extension point from the two file types.
		x.setExtensionPointId("com.dravivik.util.media.MediaScanner");
		x.setId(ID_JAVAMODMEDIASCANNER);
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(ModMediaScanner.class);
		x.setConfigNode(c);
		return x;		
	}
	
}
