/*
 * Wraps one input stream opened for a client, pairing it with its numeric id, its source resource
 * and, when the stream supports it, a seekable view. read fills the caller's buffer as far as the
 * stream allows, and close closes the stream.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.Resource;
import com.dravivik.util.media.SeekableStream;

import java.io.IOException;
import java.io.InputStream;

public class MediaInputHandler {

	private final int id;
	
	private final Resource resource;
	
	private final InputStream stream;
	
	private final SeekableStream seekable;

	public MediaInputHandler(int id, Resource resource, InputStream stream, SeekableStream seekable) {
		this.id = id;
		this.resource = resource;
		this.stream = stream;
		this.seekable = seekable;
	}
	
	public String toString() {
		return (super.toString()
				+ "[id=" + id
				+ ", resource=" + resource
				+ ", stream=" + stream
				+ "]");
	}

	public final int getId() {
		return id;
	}

	public final Resource getResource() {
		return resource;
	}

	public final InputStream getStream() {
		return stream;
	}

	public final SeekableStream getSeekable() {
		return seekable;
	}

    /**
     * Returns -1 only when the first read hits end of stream. Otherwise it loops until len bytes
     * have arrived or a read returns 0 or -1. Example: with len 100, reads of 40 then 60 return
     * 100, while reads of 40 then -1 return 40.
     */
    public int read(byte[] b, int off, int len) throws IOException {
		int n = stream.read(b, off, len);
		if (n >= len) {
			return n;
		}
		if (n < 0) {
			return -1;
		}
		// keep reading until the buffer is full or the stream stops delivering
		int end = off + len;
		int ofs = off + n;
		for (; ofs < end; ofs += n) {
			n = stream.read(b, ofs, end - ofs);
			if (n < 1)
				break;
		}
		return ofs - off;
    }
    
	public void close() throws IOException {
		stream.close();
	}
	
}
