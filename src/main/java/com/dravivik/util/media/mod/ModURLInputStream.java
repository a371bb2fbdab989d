package com.dravivik.util.media.mod;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stream behind a "javamod:" URL. JavaMod closes what it opens; with auto-close off that
 * leaves the caller's stream open (so it can still be reset and given to another reader), with
 * auto-close on it closes the caller's stream.
 */
public class ModURLInputStream extends FilterInputStream
{
	private volatile boolean autoClose = true;
	
	public ModURLInputStream(InputStream in) {
		super(in);
	}
	
	public void setAutoClose(boolean autoClose) {
		this.autoClose = autoClose;
	}
	
	@Override
	public void close() throws IOException {
		if (autoClose) {
			super.close();
		}
	}
}
