package com.dravivik.util.media.library;

import com.dravivik.util.media.AbstractMediaCrate;
import com.dravivik.util.media.DefaultMediaCrate;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaCrate;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaLibrary;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A media crate that stores its sub crates in a CrateFile.
 */
public class CrateFileMediaCrate extends DefaultMediaCrate {
	/**
	 * logger
	 */
	private static final Logger logger = Logger.getLogger(CrateFileMediaCrate.class.getName());

	/**
	 * parent component for dialogs
	 */
	private Component parentComponent;

	/**
	 * media library
	 */
	private MediaLibrary library;

	/**
	 * crate file path
	 */
	private String path;

	/**
	 * the crate file is corrupted if true
	 */
	private transient boolean corrupted;

	/**
	 * thread currently holding crate init lock
	 */
	private transient Thread crateInitThread;

	/**
	 * Creates new media crate for specified crate file.
	 * @param id crate file entry ID
	 * @param parentComponent parent component for dialogs
	 * @param library media library
	 * @param crateFile crate file
	 */
	public CrateFileMediaCrate(String id, Component parentComponent, MediaLibrary library, File crateFile) {
		// The name is the file name cut at its last dot, so "rock.crate" gives "rock". The path is
		// kept so the sub crates can be read later.
		this(id, parentComponent, library, parseCrateNamePrefix(crateFile), crateFile.getPath());
	}

	/**
	 * Creates new media crate for specified crate file.
	 * @param id crate file entry ID
	 * @param parentComponent parent component for dialogs
	 * @param library media library
	 * @param name crate file name prefix
	 * @param crateFilePath crate file path
	 */
	public CrateFileMediaCrate(String id, Component parentComponent, MediaLibrary library, String name, String crateFilePath) {
		super(id, name);
		if (library == null) {
			throw new NullPointerException("MediaLibrary");
		}
		this.parentComponent = parentComponent;
		this.library = library;
		this.path = crateFilePath;
		// A null crates means the sub crates are not loaded yet. Every crate accessor below calls
		// lazyInitCrates first, so the file is read on first use only.
		this.crates = null;
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#setId(java.lang.String)
	 */
	protected void setId(String id) {
		super.setId(id);
	}

	/**
	 * Returns crate file path.
	 * @return crate file path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Set new crate file path.
	 * @param path crate file path
	 */
	protected void setPath(String path) {
		this.path = path;
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#getLibrary()
	 */
	public MediaLibrary getLibrary() {
		if (library != null) {
			return library;
		} else {
			return super.getLibrary();
		}
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#addEntry(com.dravivik.util.media.MediaCrateEntry)
	 * @throws UnsupportedOperationException
	 */
	public void addEntry(MediaCrateEntry entry) {
		// A crate file holds only sub crates, so adding entries to it directly is refused.
		throw new UnsupportedOperationException("Crate file cannot directly contain media entries!");
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#insertEntryAt(com.dravivik.util.media.MediaCrateEntry, int)
	 * @throws UnsupportedOperationException
	 */
	public void insertEntryAt(MediaCrateEntry entry, int index) {
		throw new UnsupportedOperationException("Crate file cannot directly contain media entries!");
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#getCrates(java.util.Collection)
	 */
	public void getCrates(Collection dst) {
		// Copies the sub crates into dst, reading the file first if it has not been read.
		lazyInitCrates(dst);
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#getCrateCount()
	 */
	public int getCrateCount() {
		lazyInitCrates(null);
		return super.getCrateCount();
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#getCrateAt(int)
	 */
	public MediaCrate getCrateAt(int index) {
		lazyInitCrates(null);
		return super.getCrateAt(index);
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#getCrateIndex(com.dravivik.util.media.MediaCrate)
	 */
	public int getCrateIndex(MediaCrate crate) {
		lazyInitCrates(null);
		return super.getCrateIndex(crate);
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#addCrate(com.dravivik.util.media.MediaCrate)
	 */
	public void addCrate(MediaCrate crate) {
		lazyInitCrates(null);
		super.addCrate(crate);
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#insertCrateAt(com.dravivik.util.media.MediaCrate, int)
	 */
	public void insertCrateAt(MediaCrate crate, int index) {
		lazyInitCrates(null);
		super.insertCrateAt(crate, index);
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#removeCrate(com.dravivik.util.media.MediaCrate)
	 */
	public int removeCrate(MediaCrate crate) {
		lazyInitCrates(null);
		return super.removeCrate(crate);
	}

	/**
	 * {@inheritDoc}
	 * @see DefaultMediaCrate#removeCrateAt(int)
	 */
	public MediaCrate removeCrateAt(int index) {
		lazyInitCrates(null);
		return super.removeCrateAt(index);
	}

	/**
	 * Lazy init crates, adds the sub crates to the optional collection.
	 * @param dst (optional) destination for lazy init crates
	 */
	protected void lazyInitCrates(Collection dst) {
		// Fast path that runs without the object lock once crates is set. The list itself is still
		// locked while it is copied.
		if (crates != null) {
			if (dst != null) {
				synchronized (crates) {
					dst.addAll(crates);
				}
			}
			return;
		}
		ArrayList listCrates;
		Thread thread = Thread.currentThread();
		// Checks again under the lock, because another thread may have finished loading since the
		// first check.
		synchronized (this) {
			if (crates != null) {
				if (dst != null) {
					synchronized (crates) {
						dst.addAll(crates);
					}
				}
				return;
			}
			// A thread that comes back here while it is itself loading would wait on itself
			// forever, so it fails instead.
			if (thread == crateInitThread) {
				// recursive !
				throw new IllegalStateException("Recursive invocation !");
			}
			// Other threads wait until the loading thread publishes crates and calls notifyAll.
			// Interrupts are ignored, so the wait ends only with a loaded list.
			while (crateInitThread != null) {
				try {
					wait();
				} catch (InterruptedException ignore) {
				}
			}
			// must re-check once more
			if (crates != null) {
				if (dst != null) {
					synchronized (crates) {
						dst.addAll(crates);
					}
				}
				return;
			}
			// flag
			crateInitThread = thread;
			listCrates = null;
		}
		try {
			// init crates
			corrupted = true;
			listCrates = new ArrayList();
			try {
				if (path != null) {
					File file = new File(path);
					MediaLibrary library = getLibrary();
					MediaContext context = library.getContext();
					CrateFile crateFile = new CrateFile(file, library, context, parentComponent);
					// A null path or a missing file is not an error. The crate starts with no sub
					// crates and is not marked corrupted.
					if (file.exists() && file.isFile()) {
						MediaCrate[] crates = crateFile.readMediaCrateFile();
						if (crates != null) {
							MediaCrate crate;
							AbstractMediaCrate amc;
							for (int n = 0, m = crates.length; n < m; n++) {
								crate = crates[n];
								// set parent
								if (crate instanceof AbstractMediaCrate) {
									amc = (AbstractMediaCrate) crate;
									// Loaded crates get this crate as their parent, which the
									// ancestor walk in isRecursiveChild depends on.
									setChildParent(amc, this);
								}
								// add/append
								listCrates.add(crate);
								// dst is filled during the load, because this path returns without
								// the copy steps above.
								if (dst != null) dst.add(crate);
							}
						}
					}
				}
				// flag
				corrupted = false;
			} catch (Exception ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		} finally {
			// set crates
			synchronized (this) {
				// Always published, even after a failure, so crates never stays null and waiting
				// threads always wake. After a failure it holds whatever was read before the
				// exception.
				crates = listCrates;
				// clear crate init flag
				crateInitThread = null;
				notifyAll();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * @see Object#toString()
	 */
	public String toString() {
		// String.valueOf gives "null" when path is null.
		return String.valueOf(path);
	}

	/**
	 * Parses crate name prefix from crate file.
	 * @param crateFile crate file
	 * @return crate name prefix or "root" if crateFile is null
	 */
	public static String parseCrateNamePrefix(File crateFile) {
		if (crateFile == null) {
			return "root";
		}
		// Only the last extension is removed: "a.b.crate" gives "a.b", and a name with no dot is
		// returned unchanged.
		String name = crateFile.getName();
		int x = name.lastIndexOf('.');
		if (x >= 0) {
			name = name.substring(0, x);
		}
		return name;
	}

	/**
	 * Saves CrateFile contents recursively.
	 * @throws IOException if operation failed
	 */
 	public void saveCrateFile() throws IOException {
 		// if not dirty, nothing to do
 		if (!isDirty()) {
 			return;
 		}
 		// init
		lazyInitCrates(null);
		// Makes sure crates is non-null and holds the file's sub crates before they are written
		// back.
		File file = new File(path);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Saving media crate file: " + file);
		}
		// check if corrupted
		synchronized (this) {
			// A file that failed to load is never overwritten, so its contents stay on disk.
			if (corrupted) {
				throw new StreamCorruptedException("Existing crate file seems to be corrupted: " + path);
			}
		}
		// backup existing crate file
		File backupFile = null;
		boolean backup = true;
		// The current file is moved to path + ".bak", so "a.crate" becomes "a.crate.bak". Any
		// older backup is deleted first.
		if (backup && file.exists() && file.isFile()) {
			backupFile = new File(path + ".bak");
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Backup crate file: " + file + " -> " + backupFile);
			}
			if (backupFile.exists() && !backupFile.delete()) {
				throw new IOException("Failed to delete old crate backup file: " + backupFile);
			}
			if (!file.renameTo(backupFile)) {
				throw new IOException("Failed to rename old crate file: " + file + " -> " + backupFile);
			}
		}
		// write
		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Writing crate file: " + file);
		}
		// writing crate file
		boolean success = false;
		try {
			MediaCrate[] crateArray;
			synchronized (crates) {
				crateArray = (MediaCrate[]) (MediaCrate[]) crates.toArray(new MediaCrate[crates.size()]);
			}
			MediaLibrary library = getLibrary();
			MediaContext context = library.getContext();
			CrateFile crateFile = new CrateFile(file, library, context, parentComponent);
			crateFile.writeMediaCrateFile(crateArray);
			// done
			setDirty(false);
			success = true;
		} finally {
			// restore backup on failure
			if (!success) {
				// On failure the partial file is deleted and the backup is moved back. If a
				// partial file remains and cannot be deleted, the backup is left where it is.
				if (file.delete() || !file.exists()) {
					if (backupFile != null) {
						if (backupFile.renameTo(file)) {
							logger.info("Restored backup file: " + backupFile + " -> " + file);
						} else {
							logger.warning("Failed to restore backup file: " + backupFile + " -> " + file);
						}
					}
				} else {
					logger.warning("Failed to delete corrupted file: " + file);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.dravivik.util.media.DefaultMediaCrate#isRecursiveChild(com.dravivik.util.media.MediaCrate)
	 */
	protected boolean isRecursiveChild(MediaCrate child) {
		// check parent crate
		if (super.isRecursiveChild(child)) {
			return true;
		}
		// check recursive crate file
		if (child == null) {
			return false;
		}
		// check
		if (child instanceof CrateFileMediaCrate) {
			CrateFileMediaCrate cfmc = (CrateFileMediaCrate) child;
			String path = cfmc.getPath();
			// A null or empty path never matches, so such a child is checked only by the
			// superclass.
			if (path != null && path.length() > 0) {
				// Walks from this crate up through its parents. A child whose path equals any
				// ancestor's path would make the crate tree contain itself.
				for (MediaCrate crate = this; crate != null; crate = crate.getParent()) {
					if ((crate instanceof CrateFileMediaCrate) && path.equals(((CrateFileMediaCrate) crate).getPath())) {
						logger.warning("Recursive child detected: " + path + ", crate=" + crate + ", this=" + this);
						return true;
					}
				}
			}
		}
		return false;
	}
}
