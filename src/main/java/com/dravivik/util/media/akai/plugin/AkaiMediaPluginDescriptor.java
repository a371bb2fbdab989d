/*
 * Declares the AKAI plugin to the plugin framework. Construction sets its id, version, name and
 * metadata, uses DefaultPlugin as the plugin class and turns autostart off. It then registers two
 * extensions: one contributes SampleMediaFileType as a file type, and the other contributes
 * SampleAudioFileMediaScanner as a media scanner.
 */
package com.dravivik.util.media.akai.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.media.akai.SampleAudioFileMediaScanner;
import com.dravivik.util.media.akai.SampleMediaFileType;

/**
 * Plugin Definition File for com.dravivik.util.media.akai.plugin.
 * 
 */

public class AkaiMediaPluginDescriptor extends DefaultPluginDescriptor {

    private static final long serialVersionUID = 79852493498759237L;
    public static final String PLUGIN_ID = "com.dravivik.util.media.akai.plugin";
    private static final String ID_AKAISAMPLEAUDIOFILEMEDIASCANNER = "AkaiSampleAudioFileMediaScanner";
    private static final String ID_AKAISAMPLEMEDIAFILETYPE = "AkaiSampleMediaFileType";
    
    public AkaiMediaPluginDescriptor() {
        initPluginDescriptor();
            
    }

    protected void initPluginDescriptor() {
        setId(PLUGIN_ID);
        setVersion("1.0.0");
        setName("Space-Killer AKAI Sample Format Plugin");
        setTooltip(null);
        setDescription(null);
        setAutostart(false);
        setPluginClassName(DefaultPlugin.class);

        addExtension(createAkaiSampleMediaFileType());
        addExtension(createAkaiSampleAudioFileMediaScanner());
    }

    /**
     * Binds the FileType extension point to SampleMediaFileType through a config node that names
     * the class to use, under the local id constant.
     */
    protected DefaultExtension createAkaiSampleMediaFileType() {
        DefaultExtension x = new DefaultExtension();
        x.setExtensionPointId("com.dravivik.util.beans.FileType");
        x.setId(ID_AKAISAMPLEMEDIAFILETYPE);
        DefaultConfigNode c = new DefaultConfigNode();
        c.setClassName(SampleMediaFileType.class);
        x.setConfigNode(c);
        return x;
    }

    /**
     * Offers the same scanner class that SampleMediaFileFormat creates in getMediaScanner, here
     * published separately through the MediaScanner extension point.
     */
    protected DefaultExtension createAkaiSampleAudioFileMediaScanner() {
        DefaultExtension x = new DefaultExtension();
        x.setExtensionPointId("com.dravivik.util.media.MediaScanner");
        x.setId(ID_AKAISAMPLEAUDIOFILEMEDIASCANNER);
        DefaultConfigNode c = new DefaultConfigNode();
        c.setClassName(SampleAudioFileMediaScanner.class);
        x.setConfigNode(c);
        return x;
    }
}
