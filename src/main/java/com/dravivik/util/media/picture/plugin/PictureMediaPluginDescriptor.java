/*
 * Describes the picture media plugin, filling in its descriptor from the constructor. It sets the
 * id and version, turns autostart off, uses DefaultPlugin as the plugin class, and adds two
 * extensions. The first is a workbench view provider whose config node gives the view's id, name,
 * icon, tooltip, priority and view class name. The second registers PictureMediaScanner at the
 * media scanner extension point, and its config node names only that class.
 */
package com.dravivik.util.media.picture.plugin;

import com.dravivik.util.DefaultConfigNode;
import com.dravivik.util.DefaultExtension;
import com.dravivik.util.DefaultPlugin;
import com.dravivik.util.DefaultPluginDescriptor;
import com.dravivik.util.media.picture.PictureMediaPlayerView;
import com.dravivik.util.media.picture.PictureMediaPlayerViewProvider;
import com.dravivik.util.media.picture.PictureMediaScanner;
import com.dravivik.util.media.picture.icons.Resources;

public class PictureMediaPluginDescriptor extends DefaultPluginDescriptor {
    private static final long serialVersionUID = -2035906121498563107L;

    public static final String PLUGIN_ID = "com.dravivik.util.media.picture.plugin";
    
    /**
     * Each of these ids serves as an extension id; the view provider's id is also repeated in its
     * config as the "id" child.
     */
    private static final String ID_PICTUREMEDIAPLAYERVIEWPROVIDER = "PictureMediaPlayerViewProvider";
    private static final String ID_PICTUREMEDIASCANNER = "PictureMediaScanner";
    
    
    public PictureMediaPluginDescriptor() {
        super();
        
        // Because this overridable method runs from the constructor, a subclass override runs
        // before the subclass's own field initializers.
        initPluginDescriptor();
    }
    
    protected void initPluginDescriptor() {
        setId(PLUGIN_ID);
        setVersion("1.0.0");
        
        setName("Acme Media Picture Plugin");
        setTooltip(null);
        setDescription(null);
        
        setAutostart(false);
        setPluginClassName(DefaultPlugin.class);
        
        addExtension(createPictureMediaPlayerViewProvider());
        addExtension(createPictureMediaScanner());
    }

    protected DefaultExtension createPictureMediaPlayerViewProvider() {
        final DefaultExtension x = new DefaultExtension();
        
        x.setExtensionPointId("com.dravivik.util.workbench.ViewProvider");
        
        x.setId(ID_PICTUREMEDIAPLAYERVIEWPROVIDER);
        
        DefaultConfigNode c = new DefaultConfigNode();
        c.setClassName(PictureMediaPlayerViewProvider.class);
        
        c.addChild("id", ID_PICTUREMEDIAPLAYERVIEWPROVIDER);
        
        c.addChild("name", "Picture Player");
        c.addChild("icon", Resources.PICTURE_PLAYER_ICON16_PNG, "icon");
        c.addChild("tooltip", "Picture Player");
        
        c.addChild("priority", 905.2766814);
        
        // The view class is given by its name as a string, while the provider class itself is set
        // as a Class object.
        c.addChild("viewClassName", PictureMediaPlayerView.class.getName());
        
        x.setConfigNode(c);
        
        return x;
    }
    
    protected DefaultExtension createPictureMediaScanner() {
        final DefaultExtension x = new DefaultExtension();
        
        x.setExtensionPointId("com.dravivik.util.media.MediaScanner");
        
        x.setId(ID_PICTUREMEDIASCANNER);
        
        DefaultConfigNode c = new DefaultConfigNode();
        c.setClassName(PictureMediaScanner.class);
                
        x.setConfigNode(c);
        
        return x;
    }
}
