/*
 * Keeps a registry of a server's open input handlers, keyed by ids from a counter that starts at 1
 * and grows by one on each putInputHandler. Lookups and removals reuse a single MediaInputKey
 * whose id is set before each map access, which is why each method runs synchronized.
 */
package com.dravivik.util.media.server;

import com.dravivik.util.Resource;
import com.dravivik.util.media.SeekableStream;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class MediaInputManager {

	private Map streamMap; // key=MediaInputKey, value=MediaInputHandler

	private MediaInputKey streamKey;
	
	private int nextStreamId;

	public MediaInputManager() {
		streamMap = new HashMap();
		streamKey = new MediaInputKey();
		nextStreamId = 1;
	}

	public synchronized MediaInputHandler getInputHandler(int id) {
		streamKey.setId(id);
		return (MediaInputHandler) streamMap.get(streamKey);
	}

	public synchronized MediaInputHandler removeInputHandler(int id) {
		streamKey.setId(id);
		return (MediaInputHandler) streamMap.remove(streamKey);
	}

	public synchronized MediaInputHandler putInputHandler(Resource resource, InputStream stream) {
		int id = nextStreamId++;
        SeekableStream seekable = null;
		// When the stream implements SeekableStream, the same object serves as both stream and
		// seekable view; otherwise seekable stays null.
		if (stream instanceof SeekableStream)
			seekable = (SeekableStream) stream;
		MediaInputHandler handler = new MediaInputHandler(id, resource, stream, seekable);
		streamMap.put(new MediaInputKey(id), handler);
		return handler;
	}
	
}
