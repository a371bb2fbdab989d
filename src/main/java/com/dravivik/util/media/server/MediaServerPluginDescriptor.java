/*
 * Describes the media server plugin to the platform: its id, name and version, that it does not
 * start automatically, the class to instantiate, and one extension contributing a preferences
 * page. The page entry is a config node that names MediaServerPreferencesPage and places it under
 * the "preferences.infection" parent.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPluginDescriptor;

public class MediaServerPluginDescriptor extends DefaultPluginDescriptor {

    private static final long serialVersionUID = -5193216587691041660L;

    private static final String ID_PREFERENCESPAGE_MEDIASERVER          = "PreferencesPage_MediaServer";

    public MediaServerPluginDescriptor() {
        super();
        initPluginDescriptor();
    }

    protected void initPluginDescriptor() {

        // Must equal MediaServerPlugin.MEDIA_SERVER_PLUGIN_ID, because
        // MediaServerPlugin.getInstance looks the plugin up by that constant and casts the result
        // to the class set below.
        setId(MediaServerPlugin.MEDIA_SERVER_PLUGIN_ID);
        setVersion("1.0.0");
        setName("Space-Killer Media Server");
        setTooltip(null);
        setDescription(null);
        setAutostart(false);

        setPluginClassName(MediaServerPlugin.class);

        // MediaServer preferences page
        addExtension(createPreferencesPage_MediaServer());
    }

    protected DefaultExtension createPreferencesPage_MediaServer() {
        DefaultExtension x = new DefaultExtension();
        // Attaches the page to the workbench's preferences-page extension point.
        x.setExtensionPointId("com.dravivik.util.workbench.PreferencesPage");
        x.setId(ID_PREFERENCESPAGE_MEDIASERVER);
        DefaultConfigNode c = new DefaultConfigNode();
        c.setClassName(MediaServerPreferencesPage.class);
        c.addChild("parentId", "preferences.infection");
        c.addChild("id", "preferences.infection.mediaserver");
        c.addChild("name", "Media Server");
        c.addChild("icon", "/com/dravivik/util/media/server/icons/media_server_icon16.png", "icon");
        c.addChild("tooltip", "Media Server preferences");
        c.addChild("priority", 698.247);
        x.setConfigNode(c);
        return x;
    }
}
