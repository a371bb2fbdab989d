/*
 * Opens SeekableStream instances starting at a given position, and can be closed.
 */
package com.dravivik.util.media;

import java.io.IOException;

public interface SeekableModel {
	SeekableStream createStream(long position) throws IOException;
	void close() throws IOException;
}
