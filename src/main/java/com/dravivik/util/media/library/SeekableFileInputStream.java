/*
 * InputStream and SeekableStream over a RandomAccessFile supplied by SeekableFileInputModel.
 * Reads, position, seek, mark and reset all work on the file pointer directly, and close releases
 * the file.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.media.SeekableStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class SeekableFileInputStream extends InputStream implements SeekableStream {
	
	private final SeekableFileInputModel model;
	private final RandomAccessFile raf;
	private long mark;
	
	protected SeekableFileInputStream(SeekableFileInputModel model, RandomAccessFile raf) {
		this.model = model;
		this.raf = raf;
		this.mark = -1;
	}
	
	public String toString() {
		return super.toString()+"["+model+"]";
	}
	
	public SeekableFileInputModel getModel() {
		return model;
	}

	public InputStream getInputStream() {
		return this;
	}
	
	public void close() throws IOException {
		super.close();
		raf.close();
	}
	
	public int read() throws IOException {
		return raf.read();
	}
	
	public int read(byte[] b) throws IOException {
		return raf.read(b);
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return raf.read(b, off, len);
	}
	
	/**
	 * Loops because skipBytes takes an int: with 3 bytes left, skip(5) gets 3, then 0, and returns
	 * 3.
	 */
	public long skip(long n) throws IOException {
		if (n < 1L) {return 0L;}
		long done = 0L;
		while (done < n) {
			int num = (int)Math.min(n-done, Integer.MAX_VALUE);
			num = raf.skipBytes(num);
			// skipBytes returns 0 at end of file
			if (num <= 0) {break;}
			done += num;
		}
		// Returns 0 when nothing could be skipped.
		return done;
	}
	
	public boolean markSupported() {
		return true;
	}
	
	/**
	 * mark cannot throw a checked exception, so a failure reading the pointer is rethrown
	 * unchecked; readlimit is ignored.
	 */
	public synchronized void mark(int readlimit) {
		try {
			mark = raf.getFilePointer();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public synchronized void reset() throws IOException {
		// The mark is -1 until mark is first called.
		if (mark < 0) {
			throw new IOException("Resetting to invalid mark");
		}
		seek(mark);
	}

	public long position() throws IOException {
		return raf.getFilePointer();
	}

	public void seek(long position) throws IOException {
		raf.seek(position);
	}

}
