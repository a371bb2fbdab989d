/*
 * An InputStream paired with a position query and seek, each of which may throw IOException.
 */
package com.dravivik.util.media;

import java.io.IOException;
import java.io.InputStream;

public interface SeekableStream {
	InputStream getInputStream();
	long position() throws IOException;
	void seek(long position) throws IOException;	
}
