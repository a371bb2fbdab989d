package com.peltadex.studio.view;

import com.dravivik.util.Clock;
import com.dravivik.util.Extension;
import com.dravivik.util.ExtensionPoint;
import com.dravivik.util.Platform;
import com.dravivik.util.Plugin;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.TimerQueue;
import com.dravivik.util.timer.DefaultTimerQueue;
import com.dravivik.util.tooling.ToolGroup;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.DeviceRegistry;
import com.peltadex.studio.PresetProvider;
import com.peltadex.studio.PresetRegistry;
import com.peltadex.studio.PresetStore;
import com.peltadex.studio.Studio;
import com.peltadex.studio.common.FilePresetStore;
import com.peltadex.studio.impl.DefaultStudio;
import com.peltadex.studio.impl.DeviceRegistryImpl;
import com.peltadex.studio.impl.PresetRegistryImpl;

import java.io.File;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The main plugin class for the Studio plugin.
 * <p>
 * 
 * This plugin manages the service-related Studio components (e.g.
 * {@link DeviceProvider}s).
 * 
 * <p>
 * 
 * This plugin handles the following extension points:
 * <ul>
 * <li>{@link #POINT_DEVICE_PROVIDER}: Point representing the extension point of
 * implementations of {@link DeviceProvider}.</li>
 * <li>{@link #POINT_PRESET_PROVIDER}: Point representing the extension point of
 * implementations of {@link PresetProvider}.</li>
 * </ul>
 * 
 */
public class StudioPlugin extends Plugin {

	/**
	 * Defines the unique plugin id of the Studio plugin.
	 */
	public static final String PELTADEX_STUDIO_PLUGIN_ID = "com.peltadex.studio.view.StudioPlugin";

	/**
	 * Defines the id/ token of the "DeviceProvider" extension point.
	 */
	public static final String POINT_DEVICE_PROVIDER = "com.peltadex.studio.DeviceProvider";

	/**
	 * Defines the id/ token of the "PresetProvider" extension point.
	 */
	public static final String POINT_PRESET_PROVIDER = "com.peltadex.studio.PresetProvider";

	/**
	 * Defines the "default" file name for the standard {@link PresetStore}
	 * implementation (which is file based).
	 */
	public static final String DEFAULT_PRESET_STORE_FILE_NAME = "presets.registry";

	/**
	 * Id of the extension in this plugin's descriptor that holds the device layout tool group.
	 */
	private static final String DEVICE_LAYOUT_MENU_GROUP_ID = "WaxStudioView_DeviceLayoutMenu_Group";

	private static final Logger logger = Logger.getLogger(StudioPlugin.class.getName());

	/**
	 * Both registries exist from construction on, so their getters never return null, even before
	 * startup.
	 */
	private DeviceRegistry deviceRegistry = new DeviceRegistryImpl();
	private PresetRegistry presetRegistry = new PresetRegistryImpl();
	/**
	 * Stays null if startup cannot create the store; getPresetStore and createStudio then hand out
	 * null.
	 */
	private FilePresetStore presetStore;

	private volatile ThreadManager threadManager;
	private volatile TimerQueue timerQueue;

	/**
	 * Returns the single global instance of this plugin.
	 * 
	 * @return The single global instance of this plugin.
	 * @throws Exception
	 *             If the plugin instance could not be found.
	 */
	public static StudioPlugin getInstance() throws Exception {
		// Throws ClassCastException if the plugin under this id is not a StudioPlugin.
		return (StudioPlugin) Platform.getInstance().getPlugin(PELTADEX_STUDIO_PLUGIN_ID);
	}

	//
	// Plugin
	//

	/**
	 * Starts this plugin.
	 * 
	 */
	@Override
	protected void startup() {
		super.startup();

		// Init PresetStore
		try {
			File configDir = getPlatform().getConfigDir();
			String presetStoreFileName = DEFAULT_PRESET_STORE_FILE_NAME;
			// The store file is presets.registry inside the platform config directory.
			File presetStoreFile = new File(configDir, presetStoreFileName);

			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Loading PresetStore: " + presetStoreFile.getPath());
			}

			presetStore = new FilePresetStore(presetStoreFileName, presetStoreFile);
			// The file store is added before any service-supplied provider.
			presetRegistry.addPresetProvider(presetStore);
		} catch (Exception e) {
			// A failing store is only logged; startup goes on without a preset store.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		// Init DeviceProvider implementations (via platform services)
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Loading DeviceProviders...");
		}

		// Stays null if the service lookup fails, and then the loop is skipped.
		Iterator deviceProviderIter = null;
		try {
			deviceProviderIter = getPlatform().getServices(DeviceProvider.class);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		int numDeviceProvider = 0;
		while (deviceProviderIter != null && deviceProviderIter.hasNext()) {
			// Each provider gets its own try, so one bad entry (including a failing next()) does
			// not stop the others.
			try {
				Object obj = deviceProviderIter.next();

				// Objects of another type are skipped silently and not counted.
				if (obj != null && obj instanceof DeviceProvider) {
					final DeviceProvider provider = (DeviceProvider) obj;

					if (logger.isLoggable(Level.FINE)) {
						logger.fine("DeviceProvider: " + provider);
					}

					deviceRegistry.addDeviceProvider(provider);
					numDeviceProvider++;
				}
			} catch (Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		// The count includes only providers actually added to the registry.
		if (logger.isLoggable(Level.CONFIG)) {
			logger.config("DeviceProviders: " + numDeviceProvider);
		}

		// Init PresetProvider implementations (via platform services)
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Loading PresetProviders...");
		}

		// This uses the same lookup and per-entry error handling as for DeviceProviders above.
		Iterator presetProviderIter = null;
		try {
			presetProviderIter = getPlatform().getServices(PresetProvider.class);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		int numPresetProvider = 0;
		while (presetProviderIter != null && presetProviderIter.hasNext()) {
			try {
				Object obj = presetProviderIter.next();

				if (obj != null && obj instanceof PresetProvider) {
					final PresetProvider provider = (PresetProvider) obj;

					if (logger.isLoggable(Level.FINE)) {
						logger.fine("PresetProvider: " + provider);
					}

					presetRegistry.addPresetProvider(provider);
					numPresetProvider++;
				}
			} catch (Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		if (logger.isLoggable(Level.CONFIG)) {
			logger.config("PresetProviders: " + numPresetProvider);
		}
	}

	/**
	 * Stops this plugin.
	 * 
	 */
	@Override
	protected void shutdown() {
		// The store is flushed after the superclass shutdown. A flush failure is logged, not
		// thrown.
		super.shutdown();

		try {
			PresetStore presetStore = getPresetStore();
			if (presetStore != null) {
				presetStore.flush();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Returns the generic clock used in Studio.
	 * 
	 * @return The generic clock used in Studio.
	 */
	public Clock getClock() {
		return getPlatform().getClock();
	}

	/**
	 * Returns the global {@link ThreadManager} instance.
	 * 
	 * @return The global {@link ThreadManager} instance.
	 */
	protected ThreadManager getThreadManager() {
		// The thread manager is fetched from the platform once and then cached.
		if (threadManager == null) {
			synchronized (this) {
				if (threadManager == null) {
					threadManager = getPlatform().getThreadManager();
				}
			}
		}
		return threadManager;
	}

	/**
	 * Returns the global {@link TimerQueue} instance.
	 * 
	 * @return The global {@link TimerQueue} instance.
	 */
	protected TimerQueue getTimerQueue() {
		// This is created once on first use. Calling getThreadManager inside the lock is fine,
		// because Java monitors are reentrant.
		if (timerQueue == null) {
			synchronized (this) {
				if (timerQueue == null) {
					ThreadManager threadManager = getThreadManager();
					String timerThreadName = "StudioTimerQueue";
					// Priority 4 is one below Thread.NORM_PRIORITY (5).
					int timerThreadPrio = 4;

					timerQueue = new DefaultTimerQueue(threadManager, timerThreadName, timerThreadPrio);
				}
			}
		}
		return timerQueue;
	}

	/**
	 * Creates and returns a new {@link Studio} instance that uses Studio's
	 * {@link DeviceRegistry} and {@link PresetRegistry}.
	 * 
	 * @return A new {@link Studio} instance that uses Studio's
	 *         {@link DeviceRegistry} and {@link PresetRegistry}.
	 */
	public Studio createStudio(StudioView studioView) {
		// Every studio shares the plugin-wide registries, store, clock, timer queue and thread
		// manager; only the view is its own.
		DeviceRegistry deviceRegistry = getDeviceRegistry();
		PresetRegistry presetRegistry = getPresetRegistry();
		PresetStore presetStore = getPresetStore();
		Clock clock = getClock();
		TimerQueue timerQueue = getTimerQueue();
		ThreadManager threadManager = getThreadManager();

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("createStudio: deviceRegistry=" + deviceRegistry + ", presetRegistry=" + presetRegistry + ", presetStore=" + presetStore + ", clock=" + clock + ", timerQueue=" + timerQueue);
		}

		return new DefaultStudio(deviceRegistry, presetRegistry, presetStore, clock, timerQueue, threadManager, studioView);
	}

	/**
	 * Returns the one and only {@link DeviceRegistry} instance.
	 * 
	 * @return The one and only {@link DeviceRegistry} instance.
	 */
	public DeviceRegistry getDeviceRegistry() {
		return deviceRegistry;
	}

	/**
	 * Returns the one and only {@link PresetRegistry} instance.
	 * 
	 * @return The one and only {@link PresetRegistry} instance.
	 */
	public PresetRegistry getPresetRegistry() {
		return presetRegistry;
	}

	/**
	 * Returns the {@link PresetStore} instance.
	 * 
	 * @return The {@link PresetStore} instance.
	 */
	public PresetStore getPresetStore() {
		return presetStore;
	}

	/**
	 * Called when a new extension is available for a given extension point.
	 * 
	 * @param point
	 *            The extension point of the available extension x.
	 * @param x
	 *            The extension that just has become available.
	 */
	@Override
	protected void extensionAvailable(ExtensionPoint point, Extension x) {
		// Both points are checked independently. An extension whose instance fits neither type is
		// ignored, and any failure is logged rather than thrown.
		super.extensionAvailable(point, x);

		try {

			if (logger.isLoggable(Level.FINER)) {
				logger.finer("extensionAvailable: p=" + point + ", x=" + x);
			}

			if (POINT_DEVICE_PROVIDER.equals(point.getId())) {
				Object obj = getExtensionInstance(x);

				if (obj != null && obj instanceof DeviceProvider) {
					final DeviceProvider provider = (DeviceProvider) obj;

					if (logger.isLoggable(Level.FINE)) {
						logger.fine("DeviceProvider available: " + provider);
					}

					deviceRegistry.addDeviceProvider(provider);
				}
			}

			if (POINT_PRESET_PROVIDER.equals(point.getId())) {
				Object obj = getExtensionInstance(x);

				if (obj != null && obj instanceof PresetProvider) {
					final PresetProvider provider = (PresetProvider) obj;

					if (logger.isLoggable(Level.FINE)) {
						logger.fine("PresetProvider available: " + provider);
					}

					presetRegistry.addPresetProvider(provider);
				}
			}

		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Called when an extension is no longer available for a given extension
	 * point.
	 * 
	 * @param point
	 *            The extension point of the unavailable extension x.
	 * @param x
	 *            The extension that just has become unavailable.
	 */
	@Override
	protected void extensionUnavailable(ExtensionPoint point, Extension x) {
		super.extensionUnavailable(point, x);
	}

	/**
	 * Refreshes the "DeviceLayout" sub menu used for adding devices.
	 */
	public void refreshDeviceLayoutMenu() throws Exception {
		// This returns quietly when the extension or its instance is missing. The cast fails if
		// the instance is not a ToolGroup.
		Extension ext = getDescriptor().getExtension(DEVICE_LAYOUT_MENU_GROUP_ID);
		if (ext == null) {
			return;
		}

		ToolGroup group = (ToolGroup) getExtensionInstance(ext);
		if (group == null) {
			return;
		}

		group.refresh();
	}

}
