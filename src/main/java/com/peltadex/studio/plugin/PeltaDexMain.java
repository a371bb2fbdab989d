/*
 * Starts the application. Command-line arguments are scanned for an optional project file, which
 * is stored on the singleton. Then the main method of the platform class is called by reflection
 * with an empty argument array. The chosen file can be read back through getProjectFileToLoad on
 * the same instance. Any failure is logged and rethrown wrapped in a RuntimeException.
 */
package com.peltadex.studio.plugin;

import java.io.File;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PeltaDexMain {
	private static final String PLATFORM_MAIN_CLASS_NAME = "com.dravivik.infection.platform.InfectionPlatform";
	private static final Logger logger = Logger.getLogger(PeltaDexMain.class.getName());
	
	private static PeltaDexMain INSTANCE = null;

	private File projectFileToLoad;

	protected PeltaDexMain() {
	}

	/**
	 * Creates the single instance lazily. launch and getProjectFileToLoad share state only when
	 * both are reached through this method.
	 */
	protected static PeltaDexMain getInstance() {
		if (INSTANCE == null) {
			synchronized (PeltaDexMain.class) {
				if (INSTANCE == null) {
					INSTANCE = new PeltaDexMain();
				}
			}
		}
		return INSTANCE;
	}

	public static void main(String[] args) {
		try {
			getInstance().launch(args);
		}
		catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	protected void launch(String[] args) throws Exception {
		// args:
		int argCount = (args == null) ? 0 : args.length;
		if (logger.isLoggable(Level.INFO)) {
			logger.info("Launching Wax-Monster Studio...");
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Main arguments: "+argCount);
				for (int i = 0; i < argCount; i++) {
					logger.fine("Argument #"+i+" = "+args[i]);
				}
			}
		}
		projectFileToLoad = null;
		// Options starting with "-" are skipped. Only the last argument may name a project: its
		// peltadex.xml or the project folder holding it. Any other argument logs a warning.
		if (argCount > 0) {
			for (int i = 0; i < argCount; i++) {
				String arg = args[i];
				if (arg == null) {
				}
				else if (arg.startsWith("-")) {
					if (arg.startsWith("--")) {
					}
				}
				else {
					// Load Wax-Monster Project File:
					if (i == argCount - 1) {
						String path = arg;
						if (path != null && path.trim().length() > 0) {
							File file = new File(path);
							// A folder argument stands for the peltadex.xml inside it, so
							// "/music/set1" becomes "/music/set1/peltadex.xml". That file is used
							// only if it exists.
							if (file.isDirectory()) {
								file = new File(file, "peltadex.xml");
							}
							if (file.exists() && file.isFile()) {
								if (logger.isLoggable(Level.FINE)) {
									logger.fine("Project file to load: "+file);
								}
								projectFileToLoad = file;
								// The continue skips the invalid-argument warning below. A missing
								// file therefore logs both "File not found" and that warning.
								continue;
							}
							else {
								logger.warning("File not found: "+file);
							}
						}
					}
					logger.warning("Invalid main argument #"+i+": "+arg);
				}
			}
		}
		// main():
		String[] mainArgs = new String[0];
		// The command-line arguments are not passed to the platform's main, which always gets an
		// empty array. The project file is available only through getProjectFileToLoad.
		Class mainClass = Class.forName(PLATFORM_MAIN_CLASS_NAME);
		Method mainMethod = mainClass.getMethod("main", new Class[] { String[].class });
		mainMethod.invoke(null, new Object[] { mainArgs });
	}

	protected File getProjectFileToLoad() {
		return projectFileToLoad;
	}

}
