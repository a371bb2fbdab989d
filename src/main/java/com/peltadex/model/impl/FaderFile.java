/*
 * Contract for a file of per-frame data with a frame rate, where reads and writes are addressed by
 * frame position and the file is released by flush and close.
 */
package com.peltadex.model.impl;

import java.io.File;
import java.io.IOException;

public interface FaderFile {
	public File getFile();

	public String getPath();

	public void flush() throws IOException;

	public void close() throws IOException;

	public float getFrameRate();

	public long getFrameLength();

	public void write(long framePosition, byte[] buffer, int offset, int byteCount) throws IOException;

	public void read(long framePosition, byte[] buffer, int offset, int byteCount) throws IOException;
}
