package com.peltadex.studio.plugin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds the class list at development time through main, and at run time loads every class named
 * in that list through preloadClasses.
 */
public class PeltaDexClassPreloader {

	private static final Logger logger = Logger.getLogger(PeltaDexClassPreloader.class.getName());

	private static final String PRELOAD_PATH = "/preloadclasses.txt";

	private static final String SRC_MAIN_RESOURCES = "/src/main/resources/";
	private static final String SRC_MAIN_JAVA = "src.main.java.";
	private static final String TARGET_CLASSES = "target.classes.";
	
	/*
		Scans the workspace for class files and writes the sorted list of
		selected class names to the preloadclasses.txt resource.
	*/
	public static void main(String[] args) {
		try {
			// Both paths are relative to the working directory, the checkout root (as ./run starts
			// it): the build's class folder is scanned and the list goes to the build's resources.
			String workspacePath = "target/classes";
			String outputFilePath = "."+SRC_MAIN_RESOURCES+PRELOAD_PATH;
			workspacePath = new File(workspacePath).getCanonicalPath();
			String fileSep = File.separator;
			char fileSepChar = File.separatorChar;
			// scan workspace_dir for class files:
			logger.info("Scanning class files: "+workspacePath);
			ArrayList paths = new ArrayList();
			scanClasses(new File(workspacePath), paths);
			logger.info("Total classes: "+paths.size());
			// select the class files we want to include in preloadclasses.txt and convert paths to class names:
			SortedSet classes = new TreeSet();
			for (Iterator pathIterator = paths.iterator(); pathIterator.hasNext(); ) {
				String path = (String)pathIterator.next();
				// Strips the class folder prefix so that the path starts with the package that the
				// include checks below compare against: "com/x/A.class" becomes "com.x.A.class".
				if (path.startsWith(workspacePath)) {
					path = path.substring(workspacePath.length());
				}
				if (path.startsWith(fileSep)) {
					path = path.substring(fileSep.length());
				}
				path = path.replace(fileSepChar, '.');
				boolean include = false;
				// include all PeltaDex classes, but not the external libraries:
				if (path.startsWith("com.dravivik.util.sound.")) {
					include = true;
				}
				if (path.startsWith("com.dravivik.util.thread.")) {
					include = true;
				}
				if (path.startsWith("com.dravivik.util.timer.")) {
					include = true;
				}
				if (path.startsWith("com.peltadex.studio.")) {
					include = true;
				}
				if (path.startsWith("com.peltadex.audio.")) {
					include = true;
				}
				if (path.startsWith("com.peltadex.fader.")) {
					include = true;
				}
				if (path.startsWith("com.peltadex.timecode.")) {
					include = true;
				}
				if (path.startsWith("com.peltadex.model.")) {
					include = true;
				}
				if (path.startsWith("com.peltadex.scratch.")) {
					include = true;
				}
				if (path.startsWith("com.peltadex.waxlab.")) {
					include = true;
				}
				if (include) {
					String className = path;
					if (className.endsWith(".class")) {
						// 6 is the length of ".class".
						className = className.substring(0, className.length()-6);
					}
					if (className.startsWith(SRC_MAIN_JAVA)) {
						className = className.substring(SRC_MAIN_JAVA.length());
					}
					if (className.startsWith(TARGET_CLASSES)) {
						className = className.substring(TARGET_CLASSES.length());
					}
					classes.add(className);
				}
			}
			logger.info("PeltaDex classes: "+classes.size());
			// Write the preloadclasses.txt file:			
			File outFile = new File(outputFilePath);
			logger.info("Output file: "+outFile.getAbsolutePath());
			FileWriter writer = new FileWriter(outFile);
			for (Iterator classIterator = classes.iterator(); classIterator.hasNext(); ) {
				String name = (String)classIterator.next();
				writer.write(name);
				writer.write("\n");
			}
			writer.close();
			logger.info("Output file written.");
			return;
		}
		catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return;
		}
	}
	
	/**
	 * Recursively adds the path of every .class file under file to dest. A directory whose listing
	 * returns null is skipped.
	 */
	protected static void scanClasses(File file, List dest) {
		if (file.isDirectory()) {
			File[] files= file.listFiles();
			if (files != null) {
				for (int i= 0; i < files.length; i++) {
					scanClasses(files[i], dest);
				}
			}
		}
		else if (file.isFile()) {
			if (file.getName().endsWith(".class")) {
				dest.add(file.getPath());
			}
		}
	}

	/**
	 * The resource must be on the classpath, because getResource returns null when it is absent.
	 * Each line is one class name, and a name that fails to load is logged and skipped, so one bad
	 * line does not stop the rest.
	 */
	public void preloadClasses(List dest) throws IOException {
		URL url = getClass().getResource(PRELOAD_PATH);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Preloading classes: "+url);
		}
		InputStream in = url.openStream();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			try {
				String name;
				while (true) {
					name = reader.readLine();
					if (name == null) {
						break;
					}
					try {
						Class clazz = preloadClass(name);
						if (clazz != null) {
							dest.add(clazz);
						}
					}
					catch (ClassNotFoundException e) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Class not found: "+name);
						}
					}
					catch (Throwable e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
			finally {
				// Closing the reader also closes in, and the outer finally still closes in if the
				// reader could not be built.
				reader.close();
			}
		}
		finally {
			in.close();
		}		
		if (logger.isLoggable(Level.FINE)) {
			// The count includes any entries dest already held before this call.
			logger.fine("Number of preloaded classes: "+dest.size());
		}
	}	
	
	/**
	 * Class.forName uses this class's defining loader and runs static initializers. Subclasses may
	 * override it, and a null return makes preloadClasses skip the name.
	 */
	protected Class preloadClass(String name) throws ClassNotFoundException {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("preloadClass: "+name);
		}
		return Class.forName(name);
	}

}
