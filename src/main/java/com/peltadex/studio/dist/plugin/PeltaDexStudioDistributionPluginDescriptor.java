/*
 * Builds a fixed plugin description when the object is constructed: the constructor calls
 * initPluginDescriptor, which sets the identity fields and then registers ten extensions. One
 * extension is a workbench perspective. The other nine register audio file readers and format
 * conversion providers under the javax.sound.sampled.spi interface names used as extension point
 * ids. Each create method returns a new DefaultExtension whose config node names the class to use,
 * so no state is shared between calls beyond the constants.
 */
package com.peltadex.studio.dist.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.workbench.DefaultPerspective;
import com.peltadex.studio.dist.resources.Resources;

/**
 * wax monster studio distribution plugin descriptor
 *
 */
public class PeltaDexStudioDistributionPluginDescriptor extends DefaultPluginDescriptor {

	/**
	 * Java serialization checks this fixed id, so changing it stops instances serialized under the
	 * old value from being read back.
	 */
	private static final long serialVersionUID = -6505037686131913545L;
	
	/**
	 * Public so other code can refer to this plugin by the same id that initPluginDescriptor
	 * passes to setId.
	 */
	public static final String PLUGIN_ID = "com.peltadex.studio.dist.plugin";
	
	/**
	 * Each of these strings is used twice, as the extension id and as the config node's class
	 * name, so every audio extension is identified by the fully qualified name of the class it
	 * names.
	 */
	private static final String ID_FLACAUDIOFILEREADER = "com.dravivik.util.media.flac.FlacAudioFileReader";
	private static final String ID_FLACFORMATCONVERSIONPROVIDER = "com.dravivik.util.media.flac.FlacFormatConversionProvider";
	private static final String ID_MODAUDIOFILEREADER = "com.dravivik.util.media.mod.ModAudioFileReader";
	private static final String ID_MP3AUDIOFILEREADER = "com.dravivik.util.media.mp3.Mp3AudioFileReader";
	private static final String ID_MP3FORMATCONVERSIONPROVIDER = "com.dravivik.util.media.mp3.Mp3FormatConversionProvider";
	private static final String ID_MP4AUDIOFILEREADER = "com.dravivik.util.media.mp4.Mp4AudioFileReader";
	private static final String ID_OGGAUDIOFILEREADER = "com.dravivik.util.media.ogg.OggAudioFileReader";
	private static final String ID_OGGFORMATCONVERSIONPROVIDER = "com.dravivik.util.media.ogg.OggFormatConversionProvider";
	private static final String ID_SAMPLEAUDIOFILEREADER = "com.dravivik.util.media.akai.SampleAudioFileReader";
	
	/**
	 * Unlike the audio ids, this is a plain name rather than a class name.
	 */
	private static final String ID_WAXLABPERSPECTIVE = "WaxLabPerspective";
	
	/**
	 * The descriptor is complete once construction returns; no separate init call is needed.
	 */
	public PeltaDexStudioDistributionPluginDescriptor() {
		super();
		
		// init plugin descriptor
		initPluginDescriptor();		
	}
	
	/**
	 * initiate plugin descriptor
	 */
	protected void initPluginDescriptor() {
		// Version and name are literals here, so changing either means editing this method.
		setId(PLUGIN_ID);
		setVersion("1.0.0");
		setName("Wax Monster Studio Distribution");
		// Tooltip and description are set to null explicitly rather than left at whatever the
		// superclass default is.
		setTooltip(null);
		setDescription(null);
		setAutostart(false);
		
		// The plugin class is given as a Class object, while the audio extensions below pass class
		// names as strings to setClassName.
		setPluginClassName(DefaultPlugin.class);
		
		// setup extensions
		addExtension(createWaxLabPerspective());
		// Extensions are added in a fixed order: the perspective, then six readers, then three
		// conversion providers.
		addExtension(createMp3AudioFileReader());
		addExtension(createSampleAudioFileReader());
		addExtension(createModAudioFileReader());
		addExtension(createMp4AudioFileReader());
		addExtension(createFlacAudioFileReader());
		addExtension(createOggAudioFileReader());
		addExtension(createFlacFormatConversionProvider());
		addExtension(createMp3FormatConversionProvider());
		addExtension(createOggFormatConversionProvider());
	}
	
	/**
	 * create wax monster perspective extension
	 * 
	 * @return extension
	 */
	protected DefaultExtension createWaxLabPerspective() {
		// Unlike the audio factories, this one fills the config node with child values and a
		// nested child node.
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("com.dravivik.util.workbench.Perspective");
		extension.setId(ID_WAXLABPERSPECTIVE);
		
		DefaultConfigNode configNode = new DefaultConfigNode();		
		configNode.setClassName(DefaultPerspective.class);
		configNode.addChild("name", "peltadex");
		// Resources here is the imported class from the resources package, not the same-named
		// class in the dist package, so the path is
		// "/com/peltadex/studio/dist/resources/peltadex_icon16.png"; the third argument tags the
		// child as an icon.
		configNode.addChild("icon", Resources.PELTADEX_ICON16_PNG, "icon");
		configNode.addChild("title", "Studio");
		configNode.addChild("tooltip", "Studio Perspective");
		
		// The menu group is built as its own node, given a name and an extension reference, and
		// attached with the addChild(node) overload instead of the name/value form.
		DefaultConfigNode menuGroupNode = new DefaultConfigNode();
		menuGroupNode.setName("menuGroup");
		menuGroupNode.setExtension("WaxLab_MenuBar_Group");
		configNode.addChild(menuGroupNode);
				
		extension.setConfigNode(configNode);
		
		return extension;
	}
	
	/**
	 * create mp3 audio file reader extension
	 * 
	 * @return extension
	 */
	protected DefaultExtension createMp3AudioFileReader() {
		// The extension point id is the standard javax.sound.sampled AudioFileReader interface
		// name, and the class name equals the extension id.
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("javax.sound.sampled.spi.AudioFileReader");
		extension.setId(ID_MP3AUDIOFILEREADER);
		
		DefaultConfigNode configNode = new DefaultConfigNode();		
		configNode.setClassName(ID_MP3AUDIOFILEREADER);		
		extension.setConfigNode(configNode);
		
		return extension;
	}
	
	/**
	 * create sample audio file reader extension
	 * 
	 * @return extension
	 */
	protected DefaultExtension createSampleAudioFileReader() {
		// Same shape as the MP3 reader; the class named is in the akai media package.
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("javax.sound.sampled.spi.AudioFileReader");
		extension.setId(ID_SAMPLEAUDIOFILEREADER);
		
		DefaultConfigNode configNode = new DefaultConfigNode();		
		configNode.setClassName(ID_SAMPLEAUDIOFILEREADER);		
		extension.setConfigNode(configNode);
		
		return extension;
	}
	
	/**
	 * create mod audio file reader extension
	 * 
	 * @return extension
	 */
	protected DefaultExtension createModAudioFileReader() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("javax.sound.sampled.spi.AudioFileReader");
		extension.setId(ID_MODAUDIOFILEREADER);
		
		DefaultConfigNode configNode = new DefaultConfigNode();		
		configNode.setClassName(ID_MODAUDIOFILEREADER);		
		extension.setConfigNode(configNode);
		
		return extension;
	}
	
	/**
	 * create mp4 audio file reader extension
	 * 
	 * @return extension
	 */
	protected DefaultExtension createMp4AudioFileReader() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("javax.sound.sampled.spi.AudioFileReader");
		extension.setId(ID_MP4AUDIOFILEREADER);
		
		DefaultConfigNode configNode = new DefaultConfigNode();		
		configNode.setClassName(ID_MP4AUDIOFILEREADER);		
		extension.setConfigNode(configNode);
		
		return extension;
	}
	
	/**
	 * create flac audio file reader extension
	 * 
	 * @return extension
	 */
	protected DefaultExtension createFlacAudioFileReader() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("javax.sound.sampled.spi.AudioFileReader");
		extension.setId(ID_FLACAUDIOFILEREADER);
		
		DefaultConfigNode configNode = new DefaultConfigNode();		
		configNode.setClassName(ID_FLACAUDIOFILEREADER);		
		extension.setConfigNode(configNode);
		
		return extension;
	}
	
	/**
	 * create ogg audio file reader extension
	 * 
	 * @return extension
	 */
	protected DefaultExtension createOggAudioFileReader() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("javax.sound.sampled.spi.AudioFileReader");
		extension.setId(ID_OGGAUDIOFILEREADER);
		
		DefaultConfigNode configNode = new DefaultConfigNode();		
		configNode.setClassName(ID_OGGAUDIOFILEREADER);		
		extension.setConfigNode(configNode);
		
		return extension;
	}
	
	/**
	 * create flac format conversion provider extension
	 * 
	 * @return extension
	 */
	protected DefaultExtension createFlacFormatConversionProvider() {
		// The three conversion providers share one extension point id and differ only in the class
		// named.
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("javax.sound.sampled.spi.FormatConversionProvider");
		extension.setId(ID_FLACFORMATCONVERSIONPROVIDER);
		
		DefaultConfigNode configNode = new DefaultConfigNode();		
		configNode.setClassName(ID_FLACFORMATCONVERSIONPROVIDER);		
		extension.setConfigNode(configNode);
		
		return extension;
	}
	
	/**
	 * create mp3 format conversion provider extension
	 * 
	 * @return extension
	 */
	protected DefaultExtension createMp3FormatConversionProvider() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("javax.sound.sampled.spi.FormatConversionProvider");
		extension.setId(ID_MP3FORMATCONVERSIONPROVIDER);
		
		DefaultConfigNode configNode = new DefaultConfigNode();		
		configNode.setClassName(ID_MP3FORMATCONVERSIONPROVIDER);		
		extension.setConfigNode(configNode);
		
		return extension;
	}
	
	/**
	 * create ogg format conversion provider extension
	 * 
	 * @return extension
	 */
	protected DefaultExtension createOggFormatConversionProvider() {
		DefaultExtension extension = new DefaultExtension();
		extension.setExtensionPointId("javax.sound.sampled.spi.FormatConversionProvider");
		extension.setId(ID_OGGFORMATCONVERSIONPROVIDER);
		
		DefaultConfigNode configNode = new DefaultConfigNode();		
		configNode.setClassName(ID_OGGFORMATCONVERSIONPROVIDER);		
		extension.setConfigNode(configNode);
		
		return extension;
	}	
}
