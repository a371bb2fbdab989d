/*
 * Runs one configured media server as a platform service, with a small state machine kept in the
 * service status. start resolves the user registry, media library, media context and root crate
 * file from the config through the provider, builds a MediaServer and starts it outside the lock.
 * stop stops the running server the same way. The intermediate statuses 2 and 3 make a concurrent
 * start or stop fail fast instead of overlapping. Each call ends with the status at 0 or 1.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.library.CrateFileMediaCrate;
import com.dravivik.util.member.UserRegistry;
import com.dravivik.util.service.AbstractService;

import java.awt.Component;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaServerService extends AbstractService {

    private static final Logger logger = Logger.getLogger(MediaServerService.class.getName());

    /**
     * Owning provider, used at start to look up the user registry and media library for the
     * config.
     */
    private final MediaServerServiceProvider provider;
    private MediaServerConfig mediaServerConfig;
    private MediaServer mediaServer;

    public MediaServerService(MediaServerServiceProvider provider, String name) {

        this.provider           = provider;

        setName(name);

        // Default config, so a new service has one before the provider replaces it on load or
        // create. That replacement may be null.
        mediaServerConfig       = new MediaServerConfig();
    }

    // status values: 0 = stopped, 1 = started, 2 = starting, 3 = stopping
    public void start() throws Exception {
        MediaServer server = null;
        // Records whether server.start returned normally. The finally block uses it to choose
        // between publishing the server with status 1 and rolling back to 0.
        boolean success = false;
        synchronized (this) {
            int status = getStatus();
            // Starting an already started service is a no-op.
            if (status == 1) {
                return;
            }
            // Status 2 or 3 means another thread is part way through a start or stop.
            if (status != 0) {
                throw new IllegalStateException("Start/Stop is already in progress!");
            }
            final MediaServerConfig serverConfig = getMediaServerConfig();
            // A null config makes start return quietly, leaving the status at 0.
            if (serverConfig == null) {
                return;
            }
            final String serverName = serverConfig.getServerName();
            final UserRegistry userRegistry = provider.lookupUserRegistry(serverConfig);
            if (userRegistry == null) {
                throw new IllegalStateException("UserRegistry not available!");
            }
            final MediaLibrary mediaLibrary = provider.lookupMediaLibrary(serverConfig);
            if (mediaLibrary == null) {
                throw new IllegalStateException("MediaLibrary not available!");
            }
            final MediaContext mediaContext = mediaLibrary.getContext();
            if (mediaContext == null) {
                throw new IllegalStateException("MediaContext not available!");
            }
            final String mediaCrateFilePath = serverConfig.getMediaCrateFilePath();
            // Both null and "" are rejected.
            if (mediaCrateFilePath == null || mediaCrateFilePath.length() < 1) {
                throw new IllegalArgumentException("Media crate file not specified!");
            }
            final File rootCrateFile = new File(mediaCrateFilePath);
            // The root crate is built with no id and no parent UI component.
            final String rootId                                     = null;
            final Component parentComponent                         = null;
            final CrateFileMediaCrate rootCrate = new CrateFileMediaCrate(rootId, parentComponent, mediaLibrary, rootCrateFile);
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Starting MediaServer: serverName=" + serverName + ", userRegistry=" + userRegistry + ", mediaLibrary=" + mediaLibrary);
            }
            server = new MediaServer(serverName, serverConfig, userRegistry, mediaLibrary, mediaContext, rootCrate);
            setStatus(2);
        }
        // server.start runs outside the lock, so a slow start does not block the synchronized
        // getters and setters. Meanwhile status 2 keeps other start and stop calls out.
        try {
            if (server != null) {
                server.start();
            }
            success = true;
        } finally {
            synchronized (this) {
                if (success) {
                    // The server is stored only once it has started, so getMediaServer never
                    // returns a server whose start failed.
                    this.mediaServer = server;
                    setStatus(1);
                } else {
                    setStatus(0);
                }
            }
        }
    }

    public void stop() throws Exception {
        MediaServer server = null;
        boolean success = false;

        synchronized (this) {
            int status = getStatus();
            if (status == 0) {
                return;
            }
            if (status != 1) {
                throw new IllegalStateException("Start/Stop is already in progress!");
            }
            // Status 3 is set before the lock is released, so a start arriving during the stop
            // throws instead of running.
            setStatus(3);
            server = this.mediaServer;
        }
        try {
            if (server != null) {
                server.stop();
            }
            success = true;
        } finally {
            synchronized (this) {
                if (success) {
                    setStatus(0);
                    this.mediaServer = null;
                } else {
                    // If stop fails, the status returns to 1 and the field keeps the server, so a
                    // later stop can try again.
                    setStatus(1);
                }
            }
        }
    }

    /**
     * Not synchronized; start reads it while already holding the lock.
     */
    protected MediaServerConfig getMediaServerConfig() {
        return mediaServerConfig;
    }

    /**
     * A non-null config also renames the service to its server name, while a null config leaves
     * the name as it was. Listeners are notified in both cases.
     */
    protected synchronized void setMediaServerConfig(MediaServerConfig mediaServerConfig) throws Exception {
        this.mediaServerConfig = mediaServerConfig;
        if (mediaServerConfig != null) {
            setName(mediaServerConfig.getServerName());
        }
        fireServiceUpdated();
    }

    protected synchronized MediaServer getMediaServer() {
        return mediaServer;
    }

    protected synchronized void setMediaServer(MediaServer mediaServer) {
        this.mediaServer = mediaServer;
    }
}
