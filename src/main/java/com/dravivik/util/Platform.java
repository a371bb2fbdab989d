package com.dravivik.util;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import com.dravivik.infection.DistributionDescriptor;
import com.dravivik.util.beans.AbstractBeansToolkit;

/**
 * The running platform (one per program): plugin descriptors, plugins, extensions and the shared
 * services (preferences, executions, threads, file types, clock, timer ...).
 * <p>
 * Plugins start lazily: on the first {@link #getPlugin(String)}, on the first instance of one of their
 * extensions (except autostart plugins), or at boot when one of their extension points has extensions or the descriptor says
 * autostart. Starting a plugin creates it with its public no-arg constructor, hands it every extension
 * already attached to its extension points ({@code extensionAvailable}) and then calls {@code startup()}.
 * Extension ids form one namespace over all plugins.
 */
public class Platform {

	private static final Logger logger = Logger.getLogger(Platform.class.getName());

	private static Platform instance;

	private final DistributionDescriptor distribution;
	private final File configDir;
	private final File dataDir;

	/** descriptors by plugin id, in load order */
	private final Map<String, PluginDescriptor> descriptors = new LinkedHashMap<String, PluginDescriptor>();
	/** plugins by plugin id, once created */
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	/** ids of plugins whose start has begun */
	private final Set<String> started = new HashSet<String>();
	/** the same, in start order */
	private final List<String> startOrder = new ArrayList<String>();
	/** every extension by its id */
	private final Map<String, Extension> extensions = new HashMap<String, Extension>();
	/** owner descriptor of each extension */
	private final Map<Extension, PluginDescriptor> extensionOwners = new HashMap<Extension, PluginDescriptor>();
	/** extension points by id, and the descriptor declaring each */
	private final Map<String, ExtensionPoint> points = new LinkedHashMap<String, ExtensionPoint>();
	private final Map<String, PluginDescriptor> pointOwners = new HashMap<String, PluginDescriptor>();
	/** extensions of each point, in load order */
	private final Map<String, List<Extension>> pointExtensions = new HashMap<String, List<Extension>>();
	/** one instance per extension */
	private final Map<Extension, Object[]> instances = new HashMap<Extension, Object[]>();

	private final List<Thread> postStartupHooks = new ArrayList<Thread>();

	private final Injection defaultInjection = new DefaultInjection(this);
	private PreferencesRegistry preferencesRegistry;
	private ExecutionManager executionManager;
	private ThreadManager threadManager;
	private FileLocator fileLocator;
	private FileTypeRegistry fileTypeRegistry;
	private BeansToolkit beansToolkit;
	private LoginManager loginManager;
	private DesktopManager desktopManager;
	private ClassRegistry classRegistry;
	private Clock clock;
	private java.util.Timer timer;

	protected Platform(DistributionDescriptor distribution) {
		this.distribution = distribution;
		String home = System.getProperty("user.home");
		String configFolder = distribution != null ? distribution.getConfigFolder() : null;
		String dataFolder = distribution != null ? distribution.getDataFolder() : null;
		this.configDir = new File(home, configFolder != null ? configFolder : ".infection");
		this.dataDir = new File(home, dataFolder != null ? dataFolder : "Infection");
	}

	/**
	 * Creates the platform of this program, replacing any earlier one.
	 *
	 * @param distribution the distribution, or null
	 */
	public static synchronized Platform createInstance(DistributionDescriptor distribution) {
		instance = new Platform(distribution);
		return instance;
	}

	/**
	 * @return the platform; one without distribution is created if none was created yet
	 */
	public static synchronized Platform getInstance() {
		if (instance == null) {
			instance = new Platform(null);
		}
		return instance;
	}

	public static synchronized boolean isInstanceAvailable() {
		return instance != null;
	}

	public static Logger getLogger(Class clazz) {
		return Logger.getLogger(clazz.getName());
	}

	public DistributionDescriptor getDistributionDescriptor() {
		return distribution;
	}

	// descriptors, plugins, extensions

	/**
	 * Adds a plugin descriptor: its extension points and extensions join the registry. Extensions
	 * attached to the point of a plugin that has already started are handed to it at once.
	 */
	public void addPluginDescriptor(PluginDescriptor descriptor) {
		List<Object[]> deliveries = new ArrayList<Object[]>();
		synchronized (this) {
			String id = descriptor.getId();
			if (descriptors.containsKey(id)) {
				logger.warning("Plugin descriptor already loaded: " + id);
				return;
			}
			descriptors.put(id, descriptor);
			ExtensionPoint[] ps = descriptor.getExtensionPoints();
			for (int i = 0; i < ps.length; i++) {
				points.put(ps[i].getId(), ps[i]);
				pointOwners.put(ps[i].getId(), descriptor);
			}
			Extension[] xs = descriptor.getExtensions();
			for (int i = 0; i < xs.length; i++) {
				Extension x = xs[i];
				if (extensions.containsKey(x.getId())) {
					logger.warning("Duplicate extension id " + x.getId() + " in plugin " + id);
				}
				extensions.put(x.getId(), x);
				extensionOwners.put(x, descriptor);
				List<Extension> list = pointExtensions.get(x.getExtensionPointId());
				if (list == null) {
					list = new ArrayList<Extension>();
					pointExtensions.put(x.getExtensionPointId(), list);
				}
				list.add(x);
				PluginDescriptor owner = pointOwners.get(x.getExtensionPointId());
				if (owner != null && started.contains(owner.getId())) {
					deliveries.add(new Object[] { plugins.get(owner.getId()), points.get(x.getExtensionPointId()), x });
				}
			}
		}
		for (Object[] d : deliveries) {
			deliver((Plugin) d[0], (ExtensionPoint) d[1], (Extension) d[2]);
		}
	}

	public synchronized PluginDescriptor[] getPluginDescriptors() {
		return descriptors.values().toArray(new PluginDescriptor[descriptors.size()]);
	}

	/**
	 * Starts the plugins that declare an extension point with extensions, then the autostart plugins,
	 * each group in descriptor order; autostart plugins come last.
	 */
	public void startPlugins() {
		List<String> ids = new ArrayList<String>();
		List<String> autostart = new ArrayList<String>();
		synchronized (this) {
			for (PluginDescriptor d : descriptors.values()) {
				if (d.isAutostart()) {
					autostart.add(d.getId());
					continue;
				}
				ExtensionPoint[] ps = d.getExtensionPoints();
				for (int i = 0; i < ps.length; i++) {
					List<Extension> list = pointExtensions.get(ps[i].getId());
					if (list != null && !list.isEmpty()) {
						ids.add(d.getId());
						break;
					}
				}
			}
		}
		ids.addAll(autostart);
		for (String id : ids) {
			try {
				getPlugin(id);
			} catch (Throwable e) {
				logger.log(Level.SEVERE, "Plugin failed to start: " + id, e);
			}
		}
	}

	/**
	 * Returns the plugin of that id, starting it if needed.
	 *
	 * @return the plugin, or null if no descriptor of that id is loaded
	 */
	public Plugin getPlugin(String pluginId) {
		Plugin plugin;
		List<Object[]> deliveries = new ArrayList<Object[]>();
		synchronized (this) {
			plugin = plugins.get(pluginId);
			if (plugin == null) {
				PluginDescriptor d = descriptors.get(pluginId);
				if (d == null) {
					return null;
				}
				try {
					String className = d.getPluginClassName() != null ? d.getPluginClassName() : DefaultPlugin.class.getName();
					plugin = (Plugin) loadClass(className, d.getClass()).getConstructor().newInstance();
				} catch (Exception e) {
					throw new IllegalStateException("Cannot create plugin " + pluginId + ": " + e, e);
				}
				plugin.init(this, d);
				plugins.put(pluginId, plugin);
			}
			if (!started.add(pluginId)) {
				return plugin;
			}
			startOrder.add(pluginId);
			PluginDescriptor d = descriptors.get(pluginId);
			ExtensionPoint[] ps = d.getExtensionPoints();
			for (int i = 0; i < ps.length; i++) {
				List<Extension> list = pointExtensions.get(ps[i].getId());
				if (list != null) {
					for (Extension x : list) {
						deliveries.add(new Object[] { ps[i], x });
					}
				}
			}
		}
		logger.fine("Starting plugin " + pluginId);
		for (Object[] d : deliveries) {
			deliver(plugin, (ExtensionPoint) d[0], (Extension) d[1]);
		}
		try {
			plugin.startup();
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "Plugin startup failed: " + pluginId, e);
		}
		return plugin;
	}

	private void deliver(Plugin plugin, ExtensionPoint point, Extension x) {
		try {
			plugin.extensionAvailable(point, x);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "extensionAvailable failed: " + x, e);
		}
	}

	/** @return the extension of that id, from any plugin, or null */
	public synchronized Extension getExtension(String extensionId) {
		return extensions.get(extensionId);
	}

	/** @return the extensions attached to that point, in load order */
	public synchronized Extension[] getExtensions(String extensionPointId) {
		List<Extension> list = pointExtensions.get(extensionPointId);
		return list == null ? new Extension[0] : list.toArray(new Extension[list.size()]);
	}

	/**
	 * Returns the instance of an extension: created on the first call (which also starts the plugin
	 * that contributes the extension) by that plugin's injection, then the same object.
	 */
	public Object getExtensionInstance(Extension x) throws Exception {
		if (x == null) {
			return null;
		}
		Object[] holder;
		PluginDescriptor owner;
		synchronized (this) {
			holder = instances.get(x);
			if (holder == null) {
				holder = new Object[1];
				instances.put(x, holder);
			}
			owner = extensionOwners.get(x);
		}
		// autostart plugins (the workbench) start at boot only; others now, outside the instance lock
		Plugin plugin = null;
		if (owner != null) {
			synchronized (this) {
				plugin = owner.isAutostart() ? plugins.get(owner.getId()) : null;
			}
			if (plugin == null && !owner.isAutostart()) {
				plugin = getPlugin(owner.getId());
			}
		}
		synchronized (holder) {
			if (holder[0] == null) {
				Injection injection = plugin != null ? plugin.getInjection() : defaultInjection;
				Class context = owner != null ? owner.getClass() : Platform.class;
				holder[0] = injection.createObject(x.getConfigNode(), context);
			}
			return holder[0];
		}
	}

	/** @return the instance of the extension of that id, or null if no such extension exists */
	public Object getExtensionInstance(String extensionId) throws Exception {
		Extension x = getExtension(extensionId);
		if (x == null) {
			logger.warning("Unknown extension: " + extensionId);
			return null;
		}
		return getExtensionInstance(x);
	}

	Injection getDefaultInjection() {
		return defaultInjection;
	}

	static Class loadClass(String className, Class context) throws ClassNotFoundException {
		ClassLoader cl = context != null ? context.getClassLoader() : null;
		if (cl == null) {
			cl = Thread.currentThread().getContextClassLoader();
		}
		if (cl == null) {
			cl = Platform.class.getClassLoader();
		}
		return Class.forName(className, true, cl);
	}

	// services

	/**
	 * Creates one instance of each class named in the resources {@code META-INF/services/<service
	 * class name>} on the class path ({@link ServiceLoader}). A class that cannot be created is logged
	 * and skipped.
	 */
	public Iterator getServices(Class service) {
		List<Object> result = new ArrayList<Object>();
		ClassLoader cl = service.getClassLoader() != null ? service.getClassLoader() : Platform.class.getClassLoader();
		Iterator i = ServiceLoader.load(service, cl).iterator();
		while (true) {
			try {
				if (!i.hasNext()) {
					break;
				}
				result.add(i.next());
			} catch (ServiceConfigurationError e) {
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return result.iterator();
	}

	// shared services

	public synchronized PreferencesRegistry getPreferencesRegistry() {
		if (preferencesRegistry == null) {
			preferencesRegistry = new DefaultPreferencesRegistry(new File(getConfigDir(), "preferences"));
		}
		return preferencesRegistry;
	}

	public synchronized ExecutionManager getExecutionManager() {
		if (executionManager == null) {
			executionManager = new ExecutionManager();
		}
		return executionManager;
	}

	public synchronized ThreadManager getThreadManager() {
		if (threadManager == null) {
			threadManager = new DefaultThreadManager();
		}
		return threadManager;
	}

	public synchronized FileLocator getFileLocator() {
		if (fileLocator == null) {
			fileLocator = new DefaultFileLocator();
		}
		return fileLocator;
	}

	public synchronized FileTypeRegistry getFileTypeRegistry() {
		if (fileTypeRegistry == null) {
			fileTypeRegistry = new DefaultFileTypeRegistry();
		}
		return fileTypeRegistry;
	}

	/** @return the beans toolkit, an {@link AbstractBeansToolkit} */
	public synchronized BeansToolkit getBeansToolkit() {
		if (beansToolkit == null) {
			beansToolkit = new AbstractBeansToolkit();
		}
		return beansToolkit;
	}

	public synchronized LoginManager getLoginManager() {
		if (loginManager == null) {
			loginManager = new DefaultLoginManager();
		}
		return loginManager;
	}

	public synchronized DesktopManager getDesktopManager() {
		if (desktopManager == null) {
			desktopManager = new DesktopManager();
		}
		return desktopManager;
	}

	public synchronized ClassRegistry getClassRegistry() {
		if (classRegistry == null) {
			classRegistry = new DefaultClassRegistry();
		}
		return classRegistry;
	}

	public synchronized Clock getClock() {
		if (clock == null) {
			clock = new SystemClock();
		}
		return clock;
	}

	/** @return the shared daemon timer */
	public synchronized java.util.Timer getTimer() {
		if (timer == null) {
			timer = new java.util.Timer("Platform Timer", true);
		}
		return timer;
	}

	/** @return the folder of user data (created on first use) */
	public File getDataDir() {
		if (!dataDir.isDirectory()) {
			dataDir.mkdirs();
		}
		return dataDir;
	}

	/** @return the folder of settings (created on first use) */
	public File getConfigDir() {
		if (!configDir.isDirectory()) {
			configDir.mkdirs();
		}
		return configDir;
	}

	/**
	 * Creates an empty temporary file that is deleted when the program ends.
	 */
	public File createTempFile(String prefix, String suffix) throws IOException {
		File f = File.createTempFile(prefix, suffix);
		f.deleteOnExit();
		return f;
	}

	/**
	 * Adds a thread that {@link #runPostStartupHooks()} starts once the platform has started.
	 */
	public synchronized void addPostStartupHook(Thread hook) {
		postStartupHooks.add(hook);
	}

	/**
	 * Starts the post-startup hooks in the order they were added, each after the previous one ended.
	 */
	public void runPostStartupHooks() {
		List<Thread> hooks;
		synchronized (this) {
			hooks = new ArrayList<Thread>(postStartupHooks);
			postStartupHooks.clear();
		}
		for (Thread hook : hooks) {
			hook.start();
			try {
				hook.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * Shows the Java runtime this program runs on.
	 *
	 * @param invoker the component (or any object) that asks
	 */
	public void showJavaRuntimeWizard(Object invoker) {
		Component parent = invoker instanceof Component ? (Component) invoker : null;
		Runtime rt = Runtime.getRuntime();
		String text = "Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")\n"
				+ "Runtime: " + System.getProperty("java.runtime.name") + " " + System.getProperty("java.runtime.version") + "\n"
				+ "VM: " + System.getProperty("java.vm.name") + " " + System.getProperty("java.vm.version") + "\n"
				+ "Home: " + System.getProperty("java.home") + "\n"
				+ "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")\n"
				+ "Processors: " + rt.availableProcessors() + "\n"
				+ "Memory: " + (rt.maxMemory() >> 20) + " MB max, " + ((rt.totalMemory() - rt.freeMemory()) >> 20) + " MB used";
		JOptionPane.showMessageDialog(parent, text, "Java Runtime", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shuts the started plugins down (in reverse start order) and saves the preferences.
	 */
	public void shutdown() {
		List<Plugin> list;
		synchronized (this) {
			list = new ArrayList<Plugin>();
			for (String id : startOrder) {
				list.add(0, plugins.get(id));
			}
			startOrder.clear();
		}
		for (Plugin p : list) {
			try {
				p.shutdown();
			} catch (Throwable e) {
				logger.log(Level.SEVERE, "Plugin shutdown failed: " + p, e);
			}
		}
		PreferencesRegistry prefs;
		synchronized (this) {
			prefs = preferencesRegistry;
		}
		if (prefs instanceof DefaultPreferencesRegistry) {
			((DefaultPreferencesRegistry) prefs).saveAll();
		}
	}
}
