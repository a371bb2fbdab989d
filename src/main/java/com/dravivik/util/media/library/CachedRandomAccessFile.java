/*
 * Caches one window of a RandomAccessFile in memory. The window holds file bytes from fp up to fp
 * + len, and ofs is the cursor inside it. Reads and writes inside the window touch only the
 * buffer; writes mark a dirty range that flush writes to disk. When the cursor runs past the
 * window, the dirty bytes are flushed and load moves the window to the next bytes. Seeking inside
 * the window only moves ofs. length accounts for a window that has grown past the end of the file
 * on disk.
 */
package com.dravivik.util.media.library;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CachedRandomAccessFile extends RandomAccessFile {

    public static final int DEFAULT_CACHE_SIZE = 1024;

    private byte[] buf;

    /**
     * The cursor inside buf; getFilePointer reports fp + ofs.
     */
    private int ofs;

    private int len;

    /**
     * The file position of buf[0].
     */
    private long fp;

    /**
     * dirtOfs up to dirtEnd is the range of buf written but not yet flushed; the two are equal
     * when nothing is pending.
     */
    private int dirtOfs;

    private int dirtEnd;

    public CachedRandomAccessFile(File file, String mode, int cacheSize) throws FileNotFoundException {
        super(file, mode);
        initCachedRandomAccessFile(cacheSize);
    }

    public CachedRandomAccessFile(String name, String mode, int cacheSize) throws FileNotFoundException {
        super(name, mode);
        initCachedRandomAccessFile(cacheSize);
    }

    protected void initCachedRandomAccessFile(int cacheSize) {
        fp = 0;
        len = 0;
        buf = new byte[cacheSize];
    }

    public int read() throws IOException {
        if (ofs < len) {
            return buf[ofs++] & 0xFF;
        }
        if (dirtOfs < dirtEnd) {
            flush();
        }
        // The next window starts right after the current one, so reading continues in sequence.
        long pos = fp + len;

        // The window is clipped to the bytes left in the file. For example, with a 1024-byte
        // cache, a 1500-byte file and pos 1024, num = min(1024, 476) = 476.
        int num = (int) Math.min(buf.length, super.length() - pos);
        // At end of file this returns -1. The window is left empty at pos.
        if (num < 1) {
            len = 0;
            ofs = 0;
            fp = pos;
            return -1;
        }
        load(pos, num);
        return buf[ofs++] & 0xFF;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int num) throws IOException {
        if (num < 0) {
            throw new IllegalArgumentException("Invalid number of bytes: " + num);
        } else if (ofs + num <= len) {
            System.arraycopy(buf, ofs, b, off, num);
            ofs += num;
            return num;
        }
        // The per-byte path returns a short count when end of file is reached part-way, or -1 if
        // no byte was read.
        for (int i = 0; i < num; i++) {
            int c = read();
            if (c < 0) {
                return i == 0 ? -1 : i;
            }
            b[off++] = (byte) c;
        }
        return num;
    }

    // Advances the position and widens the dirty range to cover the bytes just written.
    private void touch(int num) {
        // For example, with no range pending, a write at ofs 10 sets the range to 10..11 and ofs
        // to 11. A second write then leaves dirtOfs at 10 and moves ofs and dirtEnd to 12.
        if (dirtOfs != dirtEnd) {
            if (ofs < dirtOfs) {
                dirtOfs = ofs;
            }
            ofs += num;
        } else {
            dirtOfs = ofs;
            dirtEnd = ofs + num;
            ofs = dirtEnd;
        }
        if (ofs > dirtEnd) {
            dirtEnd = ofs;
        }
    }

    public void write(int b) throws IOException {
        // There are three cases: overwrite a byte inside the window, append inside the buffer
        // while it has room (len grows, possibly past the file end), or flush and move the window.
        if (ofs < len) {
            buf[ofs] = (byte) b;
            touch(1);
            return;
        } else if (len < buf.length) {
            len++;
            buf[ofs] = (byte) b;
            touch(1);
            return;
        } else if (dirtOfs < dirtEnd) {
            flush();
        }
        long pos = fp + len;
        if (pos > super.length()) {
            super.seek(pos);
        }
        // Past the file end, num is clamped to 0, so load leaves an empty window at pos and the
        // byte is appended to it.
        int num = (int) Math.min(buf.length, super.length() - pos);
        if (num < 0) {
            num = 0;
        }
        load(pos, num);
        if (ofs < len) {
            buf[ofs] = (byte) b;
            touch(1);
            return;
        }
        len++;
        buf[ofs] = (byte) b;
        touch(1);
        return;
    }

    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    public void write(byte[] b, int off, int num) throws IOException {
        if (ofs + num <= len) {
            System.arraycopy(b, off, buf, ofs, num);
            touch(num);
            return;
        }
        for (int i = 0; i < num; i++) {
            write(b[off++] & 0xFF);
        }
    }

    public long getFilePointer() throws IOException {
        return fp + ofs;
    }

    public long length() throws IOException {
        // A non-empty window may reach past the file on disk. For example, a 1000-byte file with
        // fp 900 and len 200 reports a length of 1100.
        return len > 0 ? Math.max(super.length(), fp + len) : super.length();
    }

    public void seek(long pos) throws IOException {
        // Inside the window only the cursor moves. Any other target flushes, then leaves an empty
        // window at pos.
        if (pos >= fp && pos < fp + len) {
            ofs = (int) (pos - fp);
            return;
        }
        flush();
        len = 0;
        ofs = 0;
        fp = pos;
        super.seek(pos);
    }

    public void setLength(long newLength) throws IOException {
        // The window is emptied at the current pointer, which is pulled back to newLength if it
        // lies beyond it.
        flush();
        len = 0;
        fp += ofs;
        ofs = 0;
        if (fp > newLength) {
            fp = newLength;
        }
        super.setLength(newLength);
    }

    public void close() throws IOException {
        try {
            flush();
        } finally {
            super.close();
        }
    }

    private void load(long pos, int num) throws IOException {
        len = 0;
        ofs = 0;
        fp = pos;
        if (num > 0) {
            // This goes through the overridden seek; with len already 0 it flushes and then moves
            // the underlying file pointer.
            seek(pos);
            super.read(buf, 0, num);
            len = num;
        }
    }

    public void flush() throws IOException {
        // Both bounds are reset to 0 afterwards, so the next write starts a new range at its own
        // offset.
        if (dirtOfs < dirtEnd) {
            super.seek(fp + dirtOfs);
            super.write(buf, dirtOfs, dirtEnd - dirtOfs);
            dirtEnd = 0;
            dirtOfs = 0;
        }
    }
}
