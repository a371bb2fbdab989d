/*
 * Registers one audio-player device description and builds player devices from it, wiring each new
 * device to two shared thread pools and to tool groups and toggle actions fetched from the plugin.
 * The constructor adds the description, and createDevice handles only that description type,
 * returning null for null or any other DeviceInfo. Both pools are created lazily, the first time a
 * device is created, under double-checked locking on this provider, and later devices reuse them.
 * Any failure while building a pool or looking up a plugin tool is rethrown as StudioException, so
 * no partly wired device is returned.
 */
package com.peltadex.audio.player;

import com.dravivik.util.Platform;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.Tools;
import com.dravivik.util.thread.DefaultThreadPool;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolGroup;
import com.peltadex.audio.AudioPortType;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import javax.swing.Icon;

public class PeltaDexAudioPlayerDeviceProvider extends DeviceProvider {
    public static final String PROVIDER_NAME = "PeltaDexAudioPlayerDeviceProvider";

    // THREAD POOL DEFAULT VALUES
    public static final int DEFAULT_PLAYER_THREAD_PRIORITY = Thread.NORM_PRIORITY + 1;
    /**
     * These are minimum thread counts; both create methods let a pool grow to a hard-coded 1000
     * threads.
     */
    public static final int DEFAULT_PLAYER_THREAD_COUNT = 8;
    public static final int DEFAULT_PLAYER_THREAD_TIMEOUT = 60000;

    public static final int DEFAULT_PREPARE_THREAD_PRIORITY = Thread.NORM_PRIORITY - 1;
    public static final int DEFAULT_PREPARE_THREAD_COUNT = 4;
    public static final int DEFAULT_PREPARE_THREAD_TIMEOUT = 60000;

    /**
     * Volatile so the unsynchronized first null check in each lazy getter sees a pool fully
     * published by another thread; null until first requested.
     */
    private volatile ThreadPool playerThreadPool;
    private volatile ThreadPool prepareThreadPool;

    /**
     * Constructor.
     * 
     * Registers the audio player device info.
     */
    public PeltaDexAudioPlayerDeviceProvider() {
        super(PROVIDER_NAME);
        // Runs from the constructor, so an override in a subclass executes before that subclass's
        // own field initialisers.
        initAudioPlayerDeviceProvider();
    }

    protected void initAudioPlayerDeviceProvider() {
        String name = "Audio Player";
        String tooltip = "Audio player";
        Icon playerIcon = Tools
                .getIcon(PeltaDexAudioPlayerDeviceProvider.class,
                        "/com/peltadex/audio/player/icons/peltadex_audio_player.gif");
        PeltaDexAudioPlayerDeviceInfo audioPlayerDevInfo = new PeltaDexAudioPlayerDeviceInfo(
                name, tooltip, playerIcon);
        // Only descriptions of this type are accepted by createDevice; all others yield null.
        addDeviceInfo(audioPlayerDevInfo);
    }

    /*
     * (non-Javadoc)
     * @see com.peltadex.studio.DeviceProvider#refreshDeviceInfo()
     */
    public void refreshDeviceInfo() {
        // Nothing to refresh: the provider's description list is only the fixed entry added at
        // construction.
        return;
    }

    /*
     * (non-Javadoc)
     * @see com.peltadex.studio.DeviceProvider#createDevice(com.peltadex.studio.DeviceInfo)
     */
    public Device createDevice(DeviceInfo info) throws StudioException {
        // A null description returns null rather than throwing.
        if (info == null) return null;
        Device audioPlayerDevice;
        String name = info.getDeviceName();
        Icon icon = info.getIcon(1);
        if (info instanceof PeltaDexAudioPlayerDeviceInfo) {
            // Every player device is built with two channels.
            int channels = 2;
            // Each of these calls may throw StudioException before any device is constructed; the
            // first call on a provider also creates the pools.
            ThreadPool playerThreadPool = getPlayerThreadPool();
            ThreadPool prepareThreadPool = getPrepareThreadPool();
            ToolGroup playerToolBarGroup = lookupPlayerToolBarGroup();
            ToolGroup playerPopupMenuGroup = lookupPlayerPopupMenuGroup();
            Tool toggleShuffleModeAction = lookupToggleShuffleModeAction();
            Tool togglePauseResumeAction = lookupTogglePauseResumeAction();
            audioPlayerDevice = new PeltaDexAudioPlayerDevice(this, name, icon, channels,
                    playerThreadPool, prepareThreadPool, playerToolBarGroup, playerPopupMenuGroup,
                    toggleShuffleModeAction, togglePauseResumeAction);
        } else return null;
        return audioPlayerDevice;
    }

    /*
     * (non-Javadoc)
     * @see com.peltadex.studio.DeviceProvider#getPortType(java.lang.String)
     */
    public PortType getPortType(String typeName) {
        return AudioPortType.getAudioPortType(typeName);
    }

    /**
     * Builds the playback pool through the platform thread manager with the daemon flag set, the
     * name prefix, this class's loader, 8 to 1000 threads and the default idle timeout; any
     * exception, including from Platform.getInstance, becomes StudioException.
     */
    protected ThreadPool createPlayerThreadPool() throws StudioException {
        // This is the loader that loaded the provider class, not the calling thread's context
        // loader.
        ClassLoader contextLoader = getClass().getClassLoader();
        int priority = DEFAULT_PLAYER_THREAD_PRIORITY;
        int minThreadCount = DEFAULT_PLAYER_THREAD_COUNT;
        int maxThreadCount = 1000;
        int idleTimeout = DEFAULT_PLAYER_THREAD_TIMEOUT;
        boolean daemon = true;
        String namePrefix = "PeltaDexAudioPlayer-";
        try {
            ThreadManager manager = Platform.getInstance().getThreadManager();
            return new DefaultThreadPool(manager, namePrefix, priority, daemon, contextLoader,
                    minThreadCount, maxThreadCount, idleTimeout);
        } catch (Exception e) {
            throw new StudioException(e);
        }
    }

    /**
     * The outer check skips the lock once the pool exists; the inner check under the lock stops
     * two threads that both saw null from creating two pools. If creation throws, the field stays
     * null and the next call tries again.
     */
    protected ThreadPool getPlayerThreadPool() throws StudioException {
        if (playerThreadPool == null) {
            synchronized (this) {
                if (playerThreadPool == null) setPlayerThreadPool(createPlayerThreadPool());
            }
        }
        return playerThreadPool;
    }

    /**
     * Only assigns the field; any pool it replaces is not shut down here.
     */
    protected void setPlayerThreadPool(ThreadPool playerThreadPool) {
        this.playerThreadPool = playerThreadPool;
    }

    /**
     * Same construction as the playback pool, but with lower priority, a minimum of 4 threads and
     * its own name prefix, so threads of the two pools can be told apart.
     */
    protected ThreadPool createPrepareThreadPool() throws StudioException {
        ClassLoader contextLoader = getClass().getClassLoader();
        int priority = DEFAULT_PREPARE_THREAD_PRIORITY;
        int minThreadCount = DEFAULT_PREPARE_THREAD_COUNT;
        int maxThreadCount = 1000;
        int idleTimeout = DEFAULT_PREPARE_THREAD_TIMEOUT;
        boolean daemon = true;
        String namePrefix = "PeltaDexAudioPrepare-";
        try {
            ThreadManager manager = Platform.getInstance().getThreadManager();
            return new DefaultThreadPool(manager, namePrefix, priority, daemon, contextLoader,
                    minThreadCount, maxThreadCount, idleTimeout);
        } catch (Exception e) {
            throw new StudioException(e);
        }
    }

    /**
     * Both getters lock on this provider, so creating one pool blocks creating the other.
     */
    protected ThreadPool getPrepareThreadPool() throws StudioException {
        if (prepareThreadPool == null) {
            synchronized (this) {
                if (prepareThreadPool == null) setPrepareThreadPool(createPrepareThreadPool());
            }
        }
        return prepareThreadPool;
    }

    protected void setPrepareThreadPool(ThreadPool prepareThreadPool) {
        this.prepareThreadPool = prepareThreadPool;
    }

    /**
     * Each lookup fetches the plugin singleton anew and wraps any exception from locating the
     * plugin or instantiating the extension as StudioException; a null result for an undeclared
     * extension is passed through to the device unchanged.
     */
    protected ToolGroup lookupPlayerToolBarGroup() throws StudioException {
        try {
            return PeltaDexAudioPlayerPlugin.getInstance().getPlayerToolBarGroup();
        } catch (Exception e) {
            throw new StudioException(e);
        }
    }

    protected ToolGroup lookupPlayerPopupMenuGroup() throws StudioException {
        try {
            return PeltaDexAudioPlayerPlugin.getInstance().getPlayerPopupMenuGroup();
        } catch (Exception e) {
            throw new StudioException(e);
        }
    }

    protected Tool lookupToggleShuffleModeAction() throws StudioException {
        try {
            return PeltaDexAudioPlayerPlugin.getInstance().getToggleShuffleModeAction();
        } catch (Exception e) {
            throw new StudioException(e);
        }
    }

    protected Tool lookupTogglePauseResumeAction() throws StudioException {
        try {
            return PeltaDexAudioPlayerPlugin.getInstance().getTogglePauseResumeAction();
        } catch (Exception e) {
            throw new StudioException(e);
        }
    }
}
