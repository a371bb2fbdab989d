package com.dravivik.infection.platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.dravivik.infection.DistributionDescriptor;
import com.dravivik.util.Platform;
import com.dravivik.util.PluginDescriptor;

/**
 * Starts the program: creates the {@link Platform} with the distribution, loads every plugin descriptor
 * named in the descriptor lists, starts the plugins that need to run (those declaring an extension point
 * with extensions, then the autostart plugins such as the workbench, which opens the main window), and
 * runs the post-startup hooks.
 * <p>
 * Lists (class path resources, one class name a line, '#' comments):
 * {@value #DISTRIBUTION_LIST} names the distribution descriptor, {@value #PLUGIN_LIST} the plugin
 * descriptors. A class that is not in the build is skipped with a log line.
 */
public class InfectionPlatform {

	private static final Logger logger = Logger.getLogger(InfectionPlatform.class.getName());

	public static final String DISTRIBUTION_LIST = "META-INF/infection/distribution.list";
	public static final String PLUGIN_LIST = "META-INF/infection/plugins.list";

	public static void main(String[] args) throws Exception {
		DistributionDescriptor distribution = loadDistribution();
		logger.info("Distribution: " + distribution);
		final Platform platform = Platform.createInstance(distribution);
		Runtime.getRuntime().addShutdownHook(new Thread("Platform Shutdown") {
			public void run() {
				platform.shutdown();
			}
		});
		int loaded = 0;
		for (String name : readLists(PLUGIN_LIST)) {
			PluginDescriptor d = (PluginDescriptor) create(name);
			if (d == null) {
				continue;
			}
			platform.addPluginDescriptor(d);
			logger.info("Plugin descriptor loaded: " + d.getId() + " (" + name + ")");
			loaded++;
		}
		logger.info("Plugin descriptors loaded: " + loaded);
		platform.startPlugins();
		platform.runPostStartupHooks();
		logger.info("Platform started");
	}

	static DistributionDescriptor loadDistribution() throws IOException {
		for (String name : readLists(DISTRIBUTION_LIST)) {
			Object d = create(name);
			if (d instanceof DistributionDescriptor) {
				return (DistributionDescriptor) d;
			}
		}
		logger.warning("No distribution descriptor");
		return null;
	}

	private static Object create(String className) {
		try {
			Class c = Class.forName(className, true, InfectionPlatform.class.getClassLoader());
			return c.getConstructor().newInstance();
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			logger.info("Not in this build, skipped: " + className);
		} catch (Throwable e) {
			logger.log(Level.SEVERE, "Cannot create " + className + ": " + e, e);
		}
		return null;
	}

	private static List<String> readLists(String resource) throws IOException {
		List<String> names = new ArrayList<String>();
		Enumeration<URL> urls = InfectionPlatform.class.getClassLoader().getResources(resource);
		while (urls.hasMoreElements()) {
			for (String name : readList(urls.nextElement())) {
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		}
		return names;
	}

	/**
	 * Reads a list resource: one entry a line, blanks and text after '#' ignored.
	 */
	private static List<String> readList(URL url) throws IOException {
		List<String> list = new ArrayList<String>();
		BufferedReader r = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				int c = line.indexOf('#');
				if (c >= 0) {
					line = line.substring(0, c);
				}
				line = line.trim();
				if (line.length() > 0) {
					list.add(line);
				}
			}
		} finally {
			r.close();
		}
		return list;
	}
}
