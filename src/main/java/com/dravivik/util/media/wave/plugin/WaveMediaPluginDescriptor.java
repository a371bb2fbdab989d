/*
 * Builds the descriptor for a plugin that contributes WAVE support: the constructor sets its id,
 * version, name and flags, then adds three extensions. Two go under the file-type extension point,
 * naming the WAVE and AIFF file type classes; one goes under the media scanner extension point,
 * naming WaveMediaScanner. Each extension carries only an id and a config node holding the class
 * to use.
 */
package com.dravivik.util.media.wave.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.media.aiff.AiffMediaFileType;
import com.dravivik.util.media.wave.WaveMediaFileType;
import com.dravivik.util.media.wave.WaveMediaScanner;

public class WaveMediaPluginDescriptor 
extends DefaultPluginDescriptor 
{
	private static final long serialVersionUID = 8817585211260130310L;
	public static final String PLUGIN_ID = "com.dravivik.util.media.wave.plugin";
	
	/**
	 * These ids tell apart the extensions of this plugin; the AIFF type shares the WAVE type's
	 * extension point and differs only by id and class.
	 */
	private static final String ID_WAVEMEDIAFILETYPE = "WaveMediaFileType";
	private static final String ID_AIFFMEDIAFILETYPE = "AiffMediaFileType";
	private static final String ID_WAVEMEDIASCANNER = "WaveMediaScanner";
	
	public WaveMediaPluginDescriptor() {
		super();
		// initPluginDescriptor runs inside the constructor, so a subclass override executes before
		// that subclass's own field initializers have run.
		initPluginDescriptor();
	}
	
	protected void initPluginDescriptor() 
	{
		//  Attributes:
		setId(PLUGIN_ID);
		setVersion("1.0.0");
		setName("Space-Killer WAVE File Format Plugin");
		setTooltip(null);
		setDescription(null);
		setAutostart(false);
		// The plugin class is the generic DefaultPlugin, so this descriptor's effect lies only in
		// the extensions it adds.
		setPluginClassName(DefaultPlugin.class);
		addExtension(createWaveMediaFileType());
		addExtension(createAiffMediaFileType());
		addExtension(createWaveMediaScanner());
	}
	
	protected DefaultExtension createWaveMediaFileType() 
	{
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.beans.FileType");
		extension.setId(ID_WAVEMEDIAFILETYPE);
		DefaultConfigNode configNode = new DefaultConfigNode();
		configNode.setClassName(WaveMediaFileType.class);
		extension.setConfigNode(configNode);
		return extension;
	}
	
	protected DefaultExtension createAiffMediaFileType() 
	{
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.beans.FileType");
		extension.setId(ID_AIFFMEDIAFILETYPE);
		DefaultConfigNode configNode = new DefaultConfigNode();
		configNode.setClassName(AiffMediaFileType.class);
		extension.setConfigNode(configNode);
		return extension;
	}
	
	protected DefaultExtension createWaveMediaScanner() 
	{
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.media.MediaScanner");
		extension.setId(ID_WAVEMEDIASCANNER);
		DefaultConfigNode configNode = new DefaultConfigNode();
		configNode.setClassName(WaveMediaScanner.class);
		extension.setConfigNode(configNode);
		return extension;
	}

}
