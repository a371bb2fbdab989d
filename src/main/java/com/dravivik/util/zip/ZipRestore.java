/*
 * Extracts a zip stream into a target directory, reading entries in archive order and writing each
 * one through a reused buffer. Each entry name is resolved under the target, offered to an
 * optional filter, and rejected with an IOException if its canonical path leaves the target.
 * Depending on the two flags, existing targets are skipped, replaced or treated as errors.
 * restoreFile copies only the data of the entry most recently returned by getNextEntry. Directory
 * modification times are collected and applied after the last entry.
 */
package com.dravivik.util.zip;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipRestore {

    private static final Logger logger = Logger.getLogger(ZipRestore.class.getName());

    public static final int DEFAULT_BUFFER_SIZE = 64 * 1024;

    private ZipInputStream zis;
    private byte[] buf;

    public ZipRestore(InputStream in) throws IOException {
        this(in, DEFAULT_BUFFER_SIZE);
    }

    public ZipRestore(InputStream in, int bufferSize) throws IOException {
        if (bufferSize < 1) {
            throw new IllegalArgumentException("Invalid buffer size: " + bufferSize);
        }
        this.zis = new ZipInputStream(in);
        this.buf = new byte[bufferSize];
    }

    public void close() throws IOException {
        zis.close();
    }

    public void restoreRecursive(File targetDir, FileFilter targetFilter, boolean ignoreExisting, boolean overwrite) throws IOException {
        List<File> dirs = new ArrayList<File>();
        List<Long> dirTimes = new ArrayList<Long>();
        // Runs until getNextEntry returns null; an exception ends it early and leaves the
        // collected directory times unapplied.
        for (; ;) {
            ZipEntry entry = zis.getNextEntry();
            if (entry == null) {
                // End zip
                for (int i = dirs.size() - 1; i >= 0; i--) {
                    dirs.get(i).setLastModified(dirTimes.get(i));
                }
                break;
            }
            String name = entry.getName();
            File file = new File(targetDir, name);
            // The filter sees the resolved target file; a rejected entry's data is skipped by the
            // next getNextEntry.
            if (targetFilter == null || targetFilter.accept(file)) {
                // Reject entries that would escape the target directory
                String targetPath = targetDir.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                // With target /data/out, entry "../x" resolves to /data/x and throws; adding the
                // separator keeps /data/outside from passing as a child of /data/out.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
                    throw new IOException("Entry is outside of the target directory: " + name);
                }
                // Entries whose names end in "/" are directories.
                if (entry.isDirectory()) {
                    boolean exists = file.exists();
                    // An existing directory with overwrite set is left as is, and only its time is
                    // recorded below.
                    if (exists) {
                        if (ignoreExisting) {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("Ignored directory: name=" + name + " --> " + file);
                            }
                            continue;
                        }
                        if (!overwrite) {
                            throw new IOException("Target directory or file already exists: " + file);
                        }
                    } else {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.fine("Restore directory: name=" + name + " --> " + file);
                        }
                        // mkdirs also creates missing parents, so a directory entry may come
                        // before its parent's entry or without one.
                        if (!file.mkdirs()) {
                            throw new IOException("Failed to create directory: " + file);
                        }
                    }
                } else {
                    boolean exists = file.exists();
                    if (exists) {
                        if (ignoreExisting) {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.fine("Ignored file: name=" + name + " --> " + file);
                            }
                            continue;
                        }
                        // With overwrite set, restoreFile opens the existing file for writing,
                        // which truncates it.
                        if (!overwrite) {
                            throw new IOException("Target file or directory already exists: " + file);
                        }
                    }
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Restore file: name=" + name + " --> " + file);
                    }
                    restoreFile(entry, file);
                }
                // getTime() returns -1 when the entry carries no time, leaving the current time.
                // It is set after the data is written, since writing would change it again;
                // directory times are set at the end of the zip, after their children are written.
                long lastModified = entry.getTime();
                if (lastModified != -1) {
                    if (entry.isDirectory()) {
                        dirs.add(file);
                        dirTimes.add(lastModified);
                    } else {
                        file.setLastModified(lastModified);
                    }
                }
            }
        }
    }

    /**
     * Reads from the shared zip stream, so it must run while entry is the current one; missing
     * parents are created, and if copying fails the target is deleted, even a file that was being
     * overwritten.
     */
    protected void restoreFile(ZipEntry entry, File targetFile) throws IOException {
        boolean success = false;
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked here; a parent that still does not exist makes the
            // FileOutputStream constructor throw.
            parent.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(targetFile);
        try {
            for (; ; ) {
                // -1 marks the end of the current entry's data, not of the archive.
                int n = zis.read(buf);
                if (n < 0) {
                    // End file
                    break;
                }
                fos.write(buf, 0, n);
            }
            success = true;
        } finally {
            fos.close();
            if (!success) {
                targetFile.delete();
            }
        }
    }
}
