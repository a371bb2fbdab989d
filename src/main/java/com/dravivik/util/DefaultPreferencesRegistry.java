/*
 * Maps preference keys to files in one folder and caches each set once read or created.
 * getPreferences reads a file lazily, createPreferences makes an in-memory set that gets a file
 * only when savePreferences writes it, and saveAll, called from Platform.shutdown, writes every
 * cached set. The registry lock guards the cache and file work, while each set's own lock guards
 * its values.
 */
package com.dravivik.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps each preferences set in its own file {@code <key>.prefs} of a folder (a serialized map).
 */
class DefaultPreferencesRegistry implements PreferencesRegistry {

	private static final Logger logger = Logger.getLogger(DefaultPreferencesRegistry.class.getName());

	private final File dir;
	/**
	 * Holds sets read from disk and sets created but not yet saved; a cached key is not read from
	 * disk again unless removePreferences drops it.
	 */
	private final Map<String, DefaultPreferences> loaded = new HashMap<String, DefaultPreferences>();

	DefaultPreferencesRegistry(File dir) {
		this.dir = dir;
	}

	/**
	 * Each character other than a letter, digit, '.', '-' or '_' becomes '_', so "a/b c" maps to
	 * "a_b_c.prefs"; different keys such as "a b" and "a/b" share one file.
	 */
	private File fileOf(String key) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < key.length(); i++) {
			char c = key.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' ? c : '_');
		}
		return new File(dir, sb.toString() + ".prefs");
	}

	/**
	 * Returns null only when the key is neither cached nor on disk.
	 */
	public synchronized Preferences getPreferences(String key) {
		DefaultPreferences p = loaded.get(key);
		if (p == null) {
			File f = fileOf(key);
			if (!f.isFile()) {
				return null;
			}
			p = new DefaultPreferences(key);
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(f)) {
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						try {
							// The context class loader is tried first so stored values of classes
							// it can see can be read; otherwise default resolution is used.
							return Class.forName(desc.getName(), false, Thread.currentThread().getContextClassLoader());
						} catch (ClassNotFoundException e) {
							return super.resolveClass(desc);
						}
					}
				};
				try {
					p.values.putAll((Map<String, Object>) in.readObject());
				} finally {
					in.close();
				}
			} catch (Exception e) {
				logger.log(Level.WARNING, "Cannot read preferences " + f + ": " + e, e);
				// An unreadable file is moved aside to "<name>.bad" so its content survives the
				// next save of this key.
				File bad = new File(dir, f.getName() + ".bad");
				if (!f.renameTo(bad)) {
					logger.warning("Cannot move unreadable " + f + " to " + bad);
				}
			}
			// Cached even after a failed read, so later calls get the same empty set instead of
			// null.
			loaded.put(key, p);
		}
		return p;
	}

	public synchronized Preferences createPreferences(String key) {
		Preferences p = getPreferences(key);
		if (p == null) {
			DefaultPreferences dp = new DefaultPreferences(key);
			loaded.put(key, dp);
			p = dp;
		}
		return p;
	}

	public synchronized boolean containsKey(String key) {
		return loaded.containsKey(key) || fileOf(key).isFile();
	}

	/**
	 * A set a caller still holds and later passes to savePreferences is cached and written again.
	 */
	public synchronized void removePreferences(String key) {
		loaded.remove(key);
		File f = fileOf(key);
		if (f.exists() && !f.delete()) {
			logger.warning("Cannot delete " + f);
		}
	}

	public void savePreferences(Preferences preferences) {
		if (!(preferences instanceof DefaultPreferences)) {
			throw new IllegalArgumentException("Not preferences of this registry: " + preferences);
		}
		DefaultPreferences p = (DefaultPreferences) preferences;
		Map<String, Object> copy;
		// Copying under the set's lock lets the write run without holding it; the two locks are
		// taken one after the other, never nested.
		synchronized (p) {
			copy = new LinkedHashMap<String, Object>(p.values);
		}
		synchronized (this) {
			loaded.put(p.getName(), p);
			File f = fileOf(p.getName());
			dir.mkdirs();
			// Writes to a temporary file, then deletes the old file and renames; on failure the
			// temporary file is removed and the error is only logged.
			File tmp = new File(dir, f.getName() + ".tmp");
			try {
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
				try {
					out.writeObject(copy);
				} finally {
					out.close();
				}
				if (f.exists() && !f.delete()) {
					throw new IOException("Cannot replace " + f);
				}
				if (!tmp.renameTo(f)) {
					throw new IOException("Cannot rename " + tmp + " to " + f);
				}
			} catch (IOException e) {
				tmp.delete();
				logger.log(Level.SEVERE, "Cannot save preferences " + f + ": " + e, e);
			}
		}
	}

	/** Saves every preferences set read or created so far. */
	void saveAll() {
		DefaultPreferences[] all;
		synchronized (this) {
			// Snapshot under the lock; each savePreferences takes the locks itself.
			all = loaded.values().toArray(new DefaultPreferences[loaded.size()]);
		}
		for (DefaultPreferences p : all) {
			savePreferences(p);
		}
	}

	static class DefaultPreferences implements Preferences, Serializable {

		private static final long serialVersionUID = 1L;

		private final String name;
		final Map<String, Object> values = new LinkedHashMap<String, Object>();

		DefaultPreferences(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public synchronized boolean contains(String key) {
			return values.containsKey(key);
		}

		public synchronized Object getObject(String key) {
			return values.get(key);
		}

		/**
		 * A null value removes the key, so contains then returns false.
		 */
		public synchronized void setObject(String key, Object value) {
			if (value == null) {
				values.remove(key);
			} else {
				values.put(key, value);
			}
		}

		public synchronized boolean getBoolean(String key) {
			Object v = values.get(key);
			// A Boolean is returned as is; another value is parsed from its toString, so "TRUE"
			// gives true and "yes" false; a missing key gives false.
			return v instanceof Boolean ? ((Boolean) v).booleanValue() : v != null && Boolean.parseBoolean(v.toString());
		}

		public synchronized void setBoolean(String key, boolean value) {
			values.put(key, Boolean.valueOf(value));
		}

		public String toString() {
			return "Preferences[" + name + "]";
		}
	}
}
