package com.dravivik.util.media.flac.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.media.flac.FlacMediaFileType;
import com.dravivik.util.media.flac.FlacMediaScanner;

/**
 * This class is the <code>Descriptor</code> for the FLAC media plug-in
 * package.
 * 
 */
public class FlacMediaPluginDescriptor extends DefaultPluginDescriptor {
	
	/**
	 * Changing this value makes previously serialized descriptors fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2785291879575677296L;
	
	/*** Plug-in Id. */
	public static final String PLUGIN_ID = "com.dravivik.util.media.flac.plugin";
	
	/*** Extension Id for the FLAC file type. */
	private static final String ID_FLACMEDIAFILETYPE = "FlacMediaFileType";
	
	/*** Extension Id for the FLAC media file scanner. */
	private static final String ID_FLACMEDIASCANNER = "FlacMediaScanner";

	/**
	 * Constructs a new plug-in descriptor for the FLAC media plug-in package.
	 */
	public FlacMediaPluginDescriptor() {
		super();
		// Runs from the constructor, so an override in a subclass executes before that subclass's
		// own field initializers.
		initPluginDescriptor();
	}

	/**
	 * Initializes the <code>Descriptor</code> of the FLAC media plug-in 
	 * package.
	 */
	protected void initPluginDescriptor() {
		this.setId(PLUGIN_ID);
		this.setVersion("1.0.0");
		this.setName("Space-Killer FLAC File Format Plugin");
		this.setTooltip(null);
		this.setDescription(null);
		this.setAutostart(false);
		this.setPluginClassName(DefaultPlugin.class);
		this.addExtension(createFlacMediaFileType());
		this.addExtension(createFlacMediaScanner());
	}
	
	/**
	 * Creates an <code>Extension</code> for the class that handles FLAC media
	 * files.
	 * 
	 * @return the created <code>Extension</code>.
	 * @see FlacMediaFileType
	 */
	protected DefaultExtension createFlacMediaFileType() {
		DefaultExtension x = new DefaultExtension();
		// Must exactly match the host's extension point id; being a plain string, a mismatch is
		// not caught at compile time.
		x.setExtensionPointId("com.dravivik.util.beans.FileType");
		x.setId(ID_FLACMEDIAFILETYPE);
		DefaultConfigNode c = new DefaultConfigNode();
		// Passing the Class rather than a name keeps renames compile-checked.
		c.setClassName(FlacMediaFileType.class);
		x.setConfigNode(c);
		return x;
	}
	
	/**
	 * Creates an <code>Extension</code> for the class that scans FLAC media
	 * files.
	 * 
	 * @return the created <code>Extension</code>.
	 * @see FlacMediaScanner
	 */
	protected DefaultExtension createFlacMediaScanner() {
		DefaultExtension x = new DefaultExtension();
		x.setExtensionPointId("com.dravivik.util.media.MediaScanner");
		x.setId(ID_FLACMEDIASCANNER);
		DefaultConfigNode c = new DefaultConfigNode();
		c.setClassName(FlacMediaScanner.class);
		x.setConfigNode(c);
		return x;
	}

}
