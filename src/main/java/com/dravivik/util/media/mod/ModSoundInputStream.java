package com.dravivik.util.media.mod;

import java.io.IOException;
import java.io.InputStream;

/**
 * The bytes a JavaMod mixer renders into a ModSoundOutputWrapper, as an endless stream. A read
 * blocks until the mixer has written the bytes asked for or playback ended; closing the stream stops
 * the mixer.
 */
public class ModSoundInputStream extends InputStream
{
	private final ModSoundOutputWrapper modOut;
	private boolean closed;
	
	public ModSoundInputStream(ModSoundOutputWrapper modOut) {
		this.modOut = modOut;
	}
	
	@Override
	public int read() throws IOException {
		byte[] b = new byte[1];
		int n = read(b, 0, 1);
		return (n < 1) ? -1 : (b[0] & 0xff);
	}
	
	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Stream closed");
		}
		if (len == 0) {
			return 0;
		}
		return modOut.read(b, off, len);
	}
	
	@Override
	public synchronized void close() throws IOException {
		if (!closed) {
			closed = true;
			modOut.stop();
		}
	}
}
