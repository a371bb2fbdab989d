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
			String workspacePath = "../";
			// Built from the relative "../" before line 37 canonicalizes workspacePath, so the
			// output location stays relative to the working directory.
			String outputFilePath = workspacePath+"/peltadex_studio_dist/"+SRC_MAIN_RESOURCES+"/"+PRELOAD_PATH;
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
				// Strips the workspace prefix so that the path starts with the project folder name
				// that the include checks below compare against.
				if (path.startsWith(workspacePath)) {
					path = path.substring(workspacePath.length());
				}
				if (path.startsWith(fileSep)) {
					path = path.substring(fileSep.length());
				}
				boolean include = false;
				// include all PeltaDex classes, but not the external libraries:
				if (path.startsWith("mmutil_sound")) {
					include = true;
				}
				if (path.startsWith("mmutil_thread")) {
					include = true;
				}
				if (path.startsWith("mmutil_timer")) {
					include = true;
				}
				if (path.startsWith("peltadex_studio")) {
					include = true;
				}
				if (path.startsWith("peltadex_audio")) {
					include = true;
				}
				if (path.startsWith("peltadex_fader")) {
					include = true;
				}
				if (path.startsWith("peltadex_timecode")) {
					include = true;
				}
				if (path.startsWith("peltadex_model")) {
					include = true;
				}
				if (path.startsWith("peltadex_scratch")) {
					include = true;
				}
				if (path.startsWith("peltadex_waxlab")) {
					include = true;
				}
				if (include) {
					String className = path;
					// Drops the project folder. Example:
					// "peltadex_audio/target/classes/com/x/A.class" becomes
					// "target/classes/com/x/A.class", then "target.classes.com.x.A.class", then
					// "com.x.A".
					int x = className.indexOf(fileSep);
					if (x >= 0) {
						className = className.substring(x+fileSep.length());
					}
					// Separators become dots before the prefix checks, which is why SRC_MAIN_JAVA
					// and TARGET_CLASSES are written with dots.
					className = className.replace(fileSepChar, '.');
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
		Class clazz = Class.forName(name);
		return clazz;
	}

}
