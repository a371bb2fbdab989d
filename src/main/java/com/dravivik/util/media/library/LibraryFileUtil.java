/*
 * Opens a media library file and brings it to the version-2 format. The header's magic int is
 * checked, then the version int is read; an empty file is treated as a new version-2 file. A
 * version-0 file is read with LibraryFileV1. In read-only mode that reader is returned; otherwise
 * its entries are migrated into a version-2 file that replaces the original, and the file is
 * reopened. A version-2 file flagged dirty is checked and force-recovered before it is returned.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.media.MediaEntry;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StreamCorruptedException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LibraryFileUtil {
	private static final Logger logger = Logger.getLogger(LibraryFileUtil.class.getName());

	private static final int DEFAULT_BUFFER_SIZE = 65536;

	public static final String LIBRARY_FILE_EXTENSION = ".mlf";
	
	/**
	 * First int of every non-empty library file; the int after it is the format version.
	 */
	public static final int HEADER_MAGIC = 0xBE1976DA;

    private LibraryFileUtil() {
    }

    public static String getLibraryFileExtension() {
    	return LIBRARY_FILE_EXTENSION;
    }
    
    /**
     * Every file handle opened here comes from this factory, with the default cache size.
     */
    protected static CachedRandomAccessFile createCachedRandomAccessFile(File file, String mode) throws IOException {
		int cacheSize = CachedRandomAccessFile.DEFAULT_CACHE_SIZE;
		return new CachedRandomAccessFile(file, mode, cacheSize);
    }
    
	/**
	 * The returned LibraryFile holds raf open; on any exception before that point, the success
	 * flag lets finally close the handle.
	 */
	public static LibraryFile openLibraryFile(MediaContext context, File file, boolean readOnly) throws IOException {
		int bufSize = DEFAULT_BUFFER_SIZE;
		String mode = readOnly ? "r" : "rw";
		boolean success = false;
		CachedRandomAccessFile raf = createCachedRandomAccessFile(file, mode);
		try {
			int ver;
			raf.seek(0L);
			// An empty file, for example one just created in rw mode, has no header and is opened
			// as a new version-2 file.
			if (raf.length() > 0L) {
				int magic = raf.readInt();
				if (magic != HEADER_MAGIC) {
					throw new StreamCorruptedException("Invalid media library file: magic="+magic+" != "+HEADER_MAGIC+", file="+file);
				}
				ver = raf.readInt();
			} else {
				ver = LibraryFileV2.VERSION_2; // default version for new file!
			}
			// Rewound so that the chosen reader parses the header itself.
			raf.seek(0L);
			LibraryFile milf = null;
			if (ver == LibraryFileV1.VERSION_0) {
				// migrate...?
				boolean lazyLoad=true;
				boolean autoRecover=true;
				milf = new LibraryFileV1(context, file, raf, lazyLoad, autoRecover);
				if (readOnly) {
					success = true;
					return milf; // can't create new one...
				}
				migrateLibraryFile(milf, context, file, raf, ver = LibraryFileV2.VERSION_2);
				// Migration has closed raf and replaced the file on disk, so a fresh handle is
				// opened on the migrated file.
				raf.close();
				raf = createCachedRandomAccessFile(file, mode);
			}
			if (ver != LibraryFileV2.VERSION_2) {
				throw new StreamCorruptedException("Unsupported media library file: version="+ver+", file="+file);
			}
			milf = new LibraryFileV2(context, file, raf, bufSize);
			// A dirty flag on open triggers a check and forced recovery before use.
			if (milf.isDirty()) {
				recoverLibraryFile(milf, context, file, raf, ver);
			}
			success = true;
			return milf;
		} finally {
			if (!success) {
				raf.close();
			}
		}
	}

	/**
	 * Copies all entries into a fresh version-2 file at the path plus ".mig" and verifies it by
	 * reopening it and calling check(). It then moves the old file to ".bkp" and the new file into
	 * its place. milf and the caller's raf are closed here.
	 */
	protected static void migrateLibraryFile(LibraryFile milf, MediaContext context, File file, RandomAccessFile raf, int ver) throws IOException {
		int bufSize = DEFAULT_BUFFER_SIZE;
		logger.info("Migrating old media library file: "+file);
		LinkedList list = new LinkedList();
		// All entries are loaded into memory before the new file is written; entries with a null
		// resource are dropped.
		milf.getAllMediaEntries(list);
		logger.info("migrateLibraryFile: entries="+list.size());
		String path2 = file.getPath()+".mig";
		File file2 = new File(path2);
		String mode = "rw";
		CachedRandomAccessFile raf2 = createCachedRandomAccessFile(file2, mode);
		try {
			// Truncates any leftover .mig file from an earlier attempt.
			raf2.setLength(0L);
			LibraryFileV2 milf2 = new LibraryFileV2(context, file2, raf2, bufSize);
			try {
				Iterator iter = list.iterator();
				while (iter.hasNext()) {
					MediaEntry me = (MediaEntry)iter.next();
					Resource res = me.getResource();
					if (res != null) {
						milf2.putMediaEntry(res, me);
					}
				}
			} finally {
				milf2.close();
			}
		} finally {
			raf2.close();
		}
		// Do a check of the new file...
		if (logger.isLoggable(Level.INFO)) {
			logger.info("migrateLibraryFile: Checking new library file: "+file2);
		}
		raf2 = createCachedRandomAccessFile(file2, mode);
		try {
			LibraryFileV2 milf2 = new LibraryFileV2(context, file2, raf2, bufSize);
			try {
				milf2.check();
			} finally {
				milf2.close();
			}
		} finally {
			raf2.close();
		}
		// The old store is closed only after the new file passes its check, so a failed check
		// leaves the original in place.
		milf.close();
		raf.close();
		// rename old file...
		String bkpFilePath = file.getPath()+".bkp";
		File bkpFile = new File(bkpFilePath);
		if (logger.isLoggable(Level.INFO)) {
			logger.info("migrateLibraryFile: Renaming old library file: "+file+" -> "+bkpFilePath);
		}
		// An older backup is removed first, because File.renameTo may fail when the target exists.
		if (bkpFile.exists() && bkpFile.isFile()) {
			if (!bkpFile.delete()) {
				// unable to delete old backup file!
				throw new IOException("Unable to delete old backup file: "+bkpFile);
			}
		}
		if (!file.renameTo(bkpFile)) {
			// unable to rename old file!
			throw new IOException("Unable to rename old library file: "+file+" -> "+bkpFilePath);
		}
		if (logger.isLoggable(Level.INFO)) {
			logger.info("migrateLibraryFile: Renaming new library file: "+file2+" -> "+file);
		}
		if (!file2.renameTo(file)) {
			// unable to rename new file!
			throw new IOException("Unable to rename old library file: "+file+" -> "+bkpFilePath);
		}
		logger.info("migrateLibraryFile: Completed successfully.");
	}

	/**
	 * Errors from check and recover are logged rather than thrown, so opening continues with
	 * whatever recovery achieved.
	 */
	protected static void recoverLibraryFile(LibraryFile milf, MediaContext context, File file, RandomAccessFile raf, int ver) throws IOException {
		try {
			long blockCount = milf.check();
			logger.info("Number of blocks: "+blockCount);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		try {
			boolean force = true;
			milf.recover(force);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

}
