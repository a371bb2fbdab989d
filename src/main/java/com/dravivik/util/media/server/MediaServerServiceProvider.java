/*
 * Manages the set of media server services and persists them in platform preferences under the key
 * given at construction. The "services" entry holds the list of service names. Each service's own
 * preferences, read and written through the base class hooks, carry a MediaServerConfig under
 * "mediaServerConfig". Construction loads every listed service, the plugin later starts those with
 * automatic startup mode, and create, delete and setMediaServerConfig each rewrite the name list
 * after changing the set. Services call back into lookupUserRegistry and lookupMediaLibrary when
 * they start.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.Platform;
import com.dravivik.util.Preferences;
import com.dravivik.util.PreferencesRegistry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.manager.MediaManagerPlugin;
import com.dravivik.util.member.UserRegistry;
import com.dravivik.util.member.UserRegistryManager;
import com.dravivik.util.service.AbstractServiceProvider;
import com.dravivik.util.service.Service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaServerServiceProvider extends AbstractServiceProvider {

    private static final Logger logger = Logger.getLogger(MediaServerServiceProvider.class.getName());

    /**
     * Preferences entry holding the list of service names.
     */
    private static final String KEY_SERVICES = "services";

    private final UserRegistryManager userRegistryManager;
    private final String preferencesKey;

    public MediaServerServiceProvider(UserRegistryManager userRegistryManager, String preferencesKey) {

        this.userRegistryManager            = userRegistryManager;
        this.preferencesKey                 = preferencesKey;

        // Loading happens in the constructor, so the services already exist when the plugin
        // registers this provider and starts them.
        initMediaServerServiceProvider();
    }

    protected final UserRegistryManager getUserRegistryManager() {
        return this.userRegistryManager;
    }

    protected void initMediaServerServiceProvider() {
        // A service that fails to load is logged and skipped, so later services still load; any
        // other error is logged and ends loading. Construction still succeeds.
        try {
            final Platform plat = Platform.getInstance();
            final PreferencesRegistry reg = plat.getPreferencesRegistry();
            Preferences prefs = reg.getPreferences(preferencesKey);
            // The provider's preferences are created on first use, so a fresh setup loads zero
            // services.
            if (prefs == null) {
                prefs = reg.createPreferences(preferencesKey);
            }
            final ArrayList serviceNames = new ArrayList();
            final Object obj = prefs.getObject(KEY_SERVICES);
            // A stored value that is not a List is ignored, which leaves the name list empty.
            if (obj != null) {
                if (obj instanceof List) {
                    final List list = (List) obj;
                    serviceNames.addAll(list);
                }
            }
            final Iterator i = serviceNames.iterator();
            while (i.hasNext()) {
                // String.valueOf turns a null element into the name "null" and any other object
                // into its string form.
                final String name = String.valueOf(i.next());
                try {
                    loadMediaServerService(name);
                } catch (Throwable e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
            }
        } catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Rebuilds the name list from the current services, skipping null and unnamed ones, then saves
     * it. For example, services named "A", "" and "B" store ["A", "B"]. Configs are not written
     * here.
     */
    protected synchronized void saveMediaServerServiceProvider()  throws Exception {
        final Platform plat = Platform.getInstance();
        final PreferencesRegistry reg = plat.getPreferencesRegistry();
        Preferences prefs = reg.getPreferences(preferencesKey);
        if (prefs == null) {
            prefs = reg.createPreferences(preferencesKey);
        }
        final ArrayList list = new ArrayList();
        final Iterator i = getServices();
        while (i.hasNext()) {
            final Service s = (Service) i.next();
            if (s == null) {
                continue;
            }
            final String name = s.getName();
            if (name == null || name.length() < 1) {
                continue;
            }
            list.add(name);
        }
        prefs.setObject(KEY_SERVICES, list);
        reg.savePreferences(prefs);
    }

    protected void startupMediaServerServiceProvider() throws Exception {
        final Iterator i = getServices();
        while (i.hasNext()) {
            final Service s = (Service) i.next();
            if (s == null) {
                continue;
            }
            final int mode = s.getStartupMode();
            // only services with automatic startup mode are started
            if (mode != 1) {
                continue;
            }
            // A failing service is logged and the loop continues, so one bad config does not keep
            // the others from starting.
            try {
                s.start();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Stops every service whatever its startup mode. A service that is already stopped returns at
     * once.
     */
    protected void shutdownMediaServerServiceProvider() throws Exception {
        final Iterator i = getServices();
        while (i.hasNext()) {
            final Service s = (Service) i.next();
            if (s == null) {
                continue;
            }
            try {
                s.stop();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Throws when the service has no preferences of its own. The caller catches this, and the
     * remaining names are still loaded.
     */
    protected MediaServerService loadMediaServerService(String name) throws Exception {

        final Preferences prefs = getServicePreferences(name);
        if (prefs == null) {
            throw new Exception("Preferences not found for service: " + name);
        }

        final MediaServerService service = new MediaServerService(this, name);
        // The stored config is loaded before addService, so the service is registered with its
        // config and the name that config gives it.
        loadServicePreferences(service);
        addService(service);

        return service;
    }

    protected void saveServicePreferences(Service service, Preferences prefs) throws Exception {

        // The cast holds for every service this class adds, since only MediaServerService
        // instances are created here.
        final MediaServerService mss = (MediaServerService) service;

        super.saveServicePreferences(service, prefs);

        final MediaServerConfig config = mss.getMediaServerConfig();
        prefs.setObject("mediaServerConfig", config);
    }

    protected void loadServicePreferences(Service service, Preferences prefs) throws Exception {

        final MediaServerService mss = (MediaServerService) service;

        super.loadServicePreferences(service, prefs);

        // A missing or wrongly typed entry leaves config null. The service then keeps its name,
        // and its start does nothing.
        MediaServerConfig config = null;
        final Object configObj = prefs.getObject("mediaServerConfig");
        if (configObj != null) {
            if (configObj instanceof MediaServerConfig) {
                config = (MediaServerConfig) configObj;
            }
        }

        mss.setMediaServerConfig(config);
    }

    public synchronized MediaServerService createMediaServerService(String name) throws Exception {

        final MediaServerService service = new MediaServerService(this, name);

        // Setting the config also renames the service to the config's server name, so the config
        // carries the given name.
        final MediaServerConfig config = new MediaServerConfig();
        config.setServerName(name);
        service.setMediaServerConfig(config);

        addService(service);

        saveMediaServerServiceProvider();

        return service;
    }

    public void deleteMediaServerService(MediaServerService service) throws Exception {

        // Stops outside the provider lock, so a slow server shutdown does not block other provider
        // calls. If stop throws, the service stays registered and the list is not rewritten.
        service.stop();
        synchronized (this) {
            removeService(service);
            saveMediaServerServiceProvider();
        }
    }

    public MediaServerConfig getMediaServerConfig(MediaServerService service) throws Exception {

        final MediaServerConfig config = service.getMediaServerConfig();

        // Hands out a clone, so callers can edit it without touching the service's own object.
        // Edits are stored only through setMediaServerConfig.
        return (config != null) ? config.cloneMediaServerConfig() : null;
    }

    /**
     * Swaps the service's config and persists the name list. A running server keeps the config
     * object it was started with.
     */
    public synchronized void setMediaServerConfig(MediaServerService service, MediaServerConfig config) throws Exception {
        service.setMediaServerConfig(config);
        saveMediaServerServiceProvider();
    }

    protected UserRegistry lookupUserRegistry(MediaServerConfig mediaServerConfig) throws Exception {
        if (userRegistryManager == null) {
            throw new NullPointerException("userRegistryManager");
        }
        String userRegistryName = mediaServerConfig.getUserRegistryName();
        // Only null falls back to "default"; an empty name is passed through as it is.
        if (userRegistryName == null) {
            userRegistryName = "default";
        }
        final UserRegistry userRegistry = userRegistryManager.getUserRegistry(userRegistryName);
        if (userRegistry == null) {
            throw new Exception("UserRegistry not found: " + userRegistryName);
        }
        return userRegistry;
    }

    /**
     * The config is not consulted, so every service uses the media manager plugin's single
     * library.
     */
    protected MediaLibrary lookupMediaLibrary(MediaServerConfig mediaServerConfig) throws Exception {
        final MediaManagerPlugin mmp = MediaManagerPlugin.getInstance();
        return mmp.getMediaLibrary();
    }
}
