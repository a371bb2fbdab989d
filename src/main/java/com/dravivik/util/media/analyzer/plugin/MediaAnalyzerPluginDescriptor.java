/*
 * Describes a plugin with a fixed id and version that does not start on its own and uses the
 * generic DefaultPlugin class. It contributes one extension, which binds SoundMediaAnalyzer to the
 * media analyzer extension point. Everything is filled in by the constructor.
 */
package com.dravivik.util.media.analyzer.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.media.analyzer.SoundMediaAnalyzer;

public class MediaAnalyzerPluginDescriptor extends DefaultPluginDescriptor {

    private static final long serialVersionUID = -8221214181959704964L;

    public static final String PLUGIN_ID = "com.dravivik.util.media.analyzer.plugin";

    private static final String ID_SOUNDMEDIAANALYZER = "SoundMediaAnalyzer";

    public MediaAnalyzerPluginDescriptor() {
        initPluginDescriptor();
    }

    /**
     * Runs from the constructor, so an override in a subclass executes before that subclass's own
     * field initializers.
     */
    protected void initPluginDescriptor() {
        setId(PLUGIN_ID);
        setVersion("1.0.0");
        setName("Space-Killer Media Analyzer Plugin");
        setTooltip(null);
        setDescription(null);
        setAutostart(false);
        setPluginClassName(DefaultPlugin.class);

        addExtension(createSoundMediaAnalyzer());
    }

    /**
     * The id is the extension's own name; the config node names SoundMediaAnalyzer as the class
     * behind the extension.
     */
    protected DefaultExtension createSoundMediaAnalyzer() {
        DefaultExtension x = new DefaultExtension();
        x.setExtensionPointId("com.dravivik.util.media.MediaAnalyzer");
        x.setId(ID_SOUNDMEDIAANALYZER);

        DefaultConfigNode c = new DefaultConfigNode();
        c.setClassName(SoundMediaAnalyzer.class);

        x.setConfigNode(c);

        return x;
    }

}
