/*
 * Factory for seekable read streams on one file. Each created stream opens its own
 * RandomAccessFile, so streams seek independently and each must be closed by its user.
 */
package com.dravivik.util.media.library;

import com.dravivik.util.media.SeekableModel;
import com.dravivik.util.media.SeekableStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SeekableFileInputModel implements SeekableModel {

	private final File file;
	
	public SeekableFileInputModel(File file) {
		this.file = file;
	}
	
	public String toString() {
		return super.toString()+"["+file+"]";
	}
	
	public SeekableFileInputStream createInputStream(long pos) throws IOException {
		if (pos < 0) {
			throw new IOException("Invalid position: "+pos);
		}
		boolean done = false;
		// Closed here if the seek fails, since no stream is returned to own the handle.
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			SeekableFileInputStream fis = new SeekableFileInputStream(this, raf);
			fis.seek(pos);
			done = true;
			return fis;
		} finally {
			if (!done) {
				raf.close();
			}
		}
	}

	public SeekableStream createStream(long pos) throws IOException {
		return createInputStream(pos);
	}

	/**
	 * Nothing to release: the model keeps no open handle.
	 */
	public void close() throws IOException {
	}

}
