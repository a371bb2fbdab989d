/*
 * Wires the media server service provider into the platform's plugin lifecycle. On startup it
 * lazily builds one provider, bound to the member plugin's user registry manager and the
 * "media-server" preferences key. It registers that provider with the service plugin's service
 * manager and starts its automatic services. On shutdown it unregisters the provider and stops its
 * services. The preferences page reaches the same provider through getInstance and
 * getMediaServerServiceProvider, so both share one instance.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.member.UserRegistryManager;
import com.dravivik.util.member.plugin.MemberPlugin;
import com.dravivik.util.service.ServiceManager;
import com.dravivik.util.service.plugin.ServicePlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaServerPlugin extends Plugin {

    private static final Logger logger = Logger.getLogger(MediaServerPlugin.class.getName());

    public static final String MEDIA_SERVER_PLUGIN_ID      = "com.dravivik.util.media.server.plugin";
    private static final String MEDIA_SERVER_SERVICES_KEY = "media-server";

    private MediaServerServiceProvider mediaServerServiceProvider;

    /**
     * Casts whatever the platform returns for MEDIA_SERVER_PLUGIN_ID. This only works because the
     * descriptor names this class as the plugin class for that id.
     */
    public static MediaServerPlugin getInstance() throws Exception {
        return (MediaServerPlugin) Platform.getInstance().getPlugin(MEDIA_SERVER_PLUGIN_ID);
    }

    protected void startup() {

        super.startup();

        // Any failure, including a missing service or member plugin, is logged rather than thrown,
        // so the plugin still counts as started even if no provider was registered.
        try {
            final ServiceManager serviceManager = lookupServiceManager();
            final MediaServerServiceProvider sp = getMediaServerServiceProvider();
            if (sp != null) {
                serviceManager.registerServiceProvider(sp);
                sp.startupMediaServerServiceProvider();
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    protected void shutdown() {

        super.shutdown();

        try {
            final ServiceManager serviceManager = lookupServiceManager();
            // Reads the field instead of calling the getter, so shutdown never creates a provider
            // that startup did not.
            final MediaServerServiceProvider sp = mediaServerServiceProvider;
            if (sp != null) {
                serviceManager.unregisterServiceProvider(sp);
                sp.shutdownMediaServerServiceProvider();
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    protected ServiceManager lookupServiceManager() throws Exception {
        return ServicePlugin.getInstance().getServiceManager();
    }

    protected UserRegistryManager lookupUserRegistryManager() throws Exception {
        return MemberPlugin.getInstance().getUserRegistryManager();
    }

    protected synchronized MediaServerServiceProvider createMediaServerServiceProvider() throws Exception {
        final UserRegistryManager userRegistryManager = lookupUserRegistryManager();
        final String preferencesKey = MEDIA_SERVER_SERVICES_KEY;
        return new MediaServerServiceProvider(userRegistryManager, preferencesKey);
    }

    /**
     * Lazy creation under the instance lock, so startup and the preferences page get the same
     * provider even when called concurrently.
     */
    protected synchronized MediaServerServiceProvider getMediaServerServiceProvider() throws Exception {
        if (mediaServerServiceProvider == null) {
            setMediaServerServiceProvider(createMediaServerServiceProvider());
        }
        return mediaServerServiceProvider;
    }

    protected synchronized void setMediaServerServiceProvider(MediaServerServiceProvider mediaServerServiceProvider) {
        this.mediaServerServiceProvider = mediaServerServiceProvider;
    }
}
