/*
 * Writes a zip archive to a caller's stream: single entries from any input stream, files, or a
 * whole directory tree walked depth-first, with each entry's data copied through one reused
 * buffer. A directory walk first emits the directory's own entry, then names each child by
 * appending its file name to that entry's name. Canonical paths are recorded so that a file
 * reached twice through links is stored once. flush or close must be called last to write the
 * archive's central directory.
 */
package com.dravivik.util.zip;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipBackup {

    private static final Logger logger = Logger.getLogger(ZipBackup.class.getName());

    public static final int DEFAULT_BUFFER_SIZE = 64 * 1024;

    private ZipOutputStream zos;
    /**
     * Copy buffer reused by every entry write, so one instance copies one entry at a time.
     */
    private byte[] buf;

    public ZipBackup(OutputStream out) throws IOException {
        this(out, DEFAULT_BUFFER_SIZE);
    }

    public ZipBackup(OutputStream out, int bufferSize) throws IOException {
        // Sizes below 1, such as 0, are rejected; a zero-length buffer would make each read return
        // 0, and the copy would never progress.
        if (bufferSize < 1) {
            throw new IllegalArgumentException("Invalid buffer size: " + bufferSize);
        }
        this.zos = new ZipOutputStream(out);
        this.buf = new byte[bufferSize];
    }

    public void flush() throws IOException {
        // finish writes the central directory without closing the underlying stream; close then
        // closes it.
        zos.finish();
        zos.flush();
    }

    public void close() throws IOException {
        try {
            flush();
        } finally {
            zos.close();
        }
    }

    public void writeZipEntry(ZipEntry entry, InputStream in) throws IOException {
        zos.putNextEntry(entry);
        try {
            int n;
            while (true) {
                n = in.read(buf);
                // A read of 0 bytes writes nothing and loops again; only -1 ends the entry, and
                // the caller's stream is left open.
                if (n >= 0) {
                    zos.write(buf, 0, n);
                } else {
                    break;
                }
            }
        } finally {
            zos.closeEntry();
        }
    }

    public void writeFile(ZipEntry entry, File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            writeZipEntry(entry, fis);
        } finally {
            fis.close();
        }
    }

    public void writeDirectory(ZipEntry entry, File dir, FileFilter filter, boolean recursive) throws IOException {
        writeDirectory(entry, dir, filter, recursive, new HashSet());
    }

    protected void writeDirectory(ZipEntry entry, File dir, FileFilter filter, boolean recursive, Set done) throws IOException {
        zos.putNextEntry(entry);
        zos.closeEntry();
        String dirPath = entry.getName();
        // A leading slash is dropped, so the entry name "/docs/" gives children such as
        // "docs/a.txt"; the name should end with "/", or children are joined to it directly.
        if (dirPath.startsWith("/")) {
            dirPath = dirPath.substring(1);
        }
        File[] files = dir.listFiles();
        int num = files == null ? 0 : files.length;
        for (int i = 0; i < num; i++) {
            File file = files[i];
            if (file == null || (filter != null && !filter.accept(file))) {
                // Ignored
                continue;
            }
            // Canonical paths resolve links, so two links to one directory, or a link loop, are
            // walked only once.
            String canonPath = file.getCanonicalPath();
            if (!done.add(canonPath)) {
                // Symbolic link appeared multiple times?
                continue;
            }
            if (file.isDirectory()) {
                if (recursive) {
                    String childPath = dirPath + file.getName() + "/";
                    ZipEntry child = new ZipEntry(childPath);
                    child.setTime(file.lastModified());
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("Backup directory: " + file);
                    }
                    writeDirectory(child, file, filter, recursive, done);
                }
            } else if (file.isFile()) {
                String childPath = dirPath + file.getName();
                ZipEntry child = new ZipEntry(childPath);
                child.setTime(file.lastModified());
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Backup file: " + file);
                }
                writeFile(child, file);
            } else {
                // Other file types ignored
            }
        }
    }

}
