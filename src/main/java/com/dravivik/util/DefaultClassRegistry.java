/*
 * Lists top-level class names by scanning each entry of the java.class.path property. Folders are
 * walked recursively and files are read as zip archives; each .class path becomes a dotted name in
 * a sorted set. The scan runs on the first getClassDescriptors call and its result is cached.
 * Descriptors load their class only on request, through loadClass.
 */
package com.dravivik.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The top-level classes found in the folders and jars of the class path ({@code java.class.path}).
 */
class DefaultClassRegistry implements ClassRegistry {

	private static final Logger logger = Logger.getLogger(DefaultClassRegistry.class.getName());

	private ClassDescriptor[] descriptors;

	/**
	 * The check and the scan run under one lock, so callers that arrive together do not both scan.
	 */
	public synchronized ClassDescriptor[] getClassDescriptors() {
		if (descriptors == null) {
			TreeSet<String> names = new TreeSet<String>();
			String cp = System.getProperty("java.class.path", "");
			for (String entry : cp.split(File.pathSeparator)) {
				// Empty entries, as from a doubled separator or an unset property (where "" splits
				// to one empty entry), are skipped.
				if (entry.length() == 0) {
					continue;
				}
				File f = new File(entry);
				if (f.isDirectory()) {
					scanDir(f, "", names);
				} else if (f.isFile()) {
					scanJar(f, names);
				}
			}
			List<ClassDescriptor> list = new ArrayList<ClassDescriptor>();
			for (String name : names) {
				list.add(new Descriptor(name));
			}
			descriptors = list.toArray(new ClassDescriptor[list.size()]);
		}
		// The clone keeps callers from reordering or replacing entries of the cached array; the
		// descriptors themselves are shared.
		return descriptors.clone();
	}

	public Class loadClass(String className) throws ClassNotFoundException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// Loading with initialize false runs no static initializers; the context loader is used
		// when set, else this class's loader.
		return Class.forName(className, false, cl != null ? cl : DefaultClassRegistry.class.getClassLoader());
	}

	/**
	 * Inner and anonymous classes (any '$'), module and package info and META-INF entries are
	 * dropped. For example, com/x/A.class becomes com.x.A by cutting the 6-character ".class"
	 * suffix and replacing '/' with '.'.
	 */
	private static void add(String path, TreeSet<String> names) {
		if (!path.endsWith(".class") || path.indexOf('$') >= 0 || path.endsWith("module-info.class")
				|| path.endsWith("package-info.class") || path.startsWith("META-INF/")) {
			return;
		}
		names.add(path.substring(0, path.length() - 6).replace('/', '.'));
	}

	private static void scanDir(File dir, String prefix, TreeSet<String> names) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// The prefix grows by each folder name and '/', so folder paths take the same form
				// as jar entry names and add handles both alike.
				scanDir(f, prefix + f.getName() + "/", names);
			} else {
				add(prefix + f.getName(), names);
			}
		}
	}

	private static void scanJar(File jar, TreeSet<String> names) {
		try (ZipFile zip = new ZipFile(jar)) {
			Enumeration<? extends ZipEntry> en = zip.entries();
			while (en.hasMoreElements()) {
				add(en.nextElement().getName(), names);
			}
		} catch (IOException e) {
			// A file that cannot be read as a zip, such as a plain file on the path, is skipped
			// and logged only at FINE.
			logger.log(Level.FINE, "Cannot read " + jar + ": " + e, e);
		}
	}

	private class Descriptor implements ClassDescriptor {

		private final String className;

		Descriptor(String className) {
			this.className = className;
		}

		public String getClassName() {
			return className;
		}

		public Class getDescribedClass() throws ClassNotFoundException {
			return loadClass(className);
		}

		public String toString() {
			return className;
		}
	}
}
