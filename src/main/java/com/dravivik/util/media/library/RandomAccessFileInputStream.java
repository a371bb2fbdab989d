/*
 * Read-only InputStream over a file that keeps its own byte position next to the RandomAccessFile.
 * available, mark, reset and getPosition use that position without querying the file pointer, and
 * seek moves both.
 */
package com.dravivik.util.media.library;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileInputStream extends InputStream {

	private RandomAccessFile raf;
	private File file;
	/**
	 * Counts bytes consumed through this stream; it matches the file pointer only while every move
	 * goes through these methods.
	 */
	private long pos;
	/**
	 * -1 until mark is called.
	 */
	private long mark;

    public RandomAccessFileInputStream(File file) throws IOException {
        super();
        this.file = file;
        this.raf = new RandomAccessFile(file, "r");
        this.pos = 0;
        this.mark = -1;
    }

    public void close() throws IOException {
        raf.close();
    }

    public int read() throws IOException {
        int v = raf.read();
        if (v >= 0) {pos++;}
        return v;
    }

    public int read(byte[] b) throws IOException {
    	return read(b, 0, b.length);
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = raf.read(b, off, len);
        if (n > 0) {pos += n;}
        return n;
    }

    public long skip(long n) throws IOException {
    	// At most Integer.MAX_VALUE bytes per call; skipBytes stops at end of file, so the return
    	// can be less than n.
    	int skipped = raf.skipBytes((int)Math.min(n, Integer.MAX_VALUE));
    	pos += skipped;
    	return skipped;
    }

    public int available() throws IOException {
    	// File length minus the tracked position, capped to the int range.
    	long avail = raf.length()-pos;
    	return (int)Math.min(avail, Integer.MAX_VALUE);
    }

    /**
     * readlimit is ignored; the mark stays valid until the next mark.
     */
    public synchronized void mark(int readlimit) {
    	mark = pos;
    }

    public synchronized void reset() throws IOException {
    	if (mark < 0) {
    		throw new IOException("Resetting to invalid mark");
    	}
        seek(mark);
    }

    public boolean markSupported() {
		return true;
	}

	public void seek(long p) throws IOException {
        raf.seek(p);
        pos = p;
    }

    public long getPosition() throws IOException {
        return pos;
    }

	public File getFile() {
		return file;
	}

	
}
