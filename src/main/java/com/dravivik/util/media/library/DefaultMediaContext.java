package com.dravivik.util.media.library;

import com.dravivik.util.heap.Heap;
import com.dravivik.util.media.DirectoryMediaIndex;
import com.dravivik.util.media.MediaContext;
import com.dravivik.util.sound.SoundSystem;

/**
 * Global context for media processing.
 */
public class DefaultMediaContext
extends BaseMediaContext {

	/**
	 * Creates new media context.
	 * @param parent the parent MediaContext
	 * @param directoryMediaIndex the DirectoryMediaIndex
	 * @param soundSystem the global SoundSystem (optional)
	 * @param mediaHeap the global media heap
	 * @param blockSize block size
	 */
	public DefaultMediaContext(MediaContext parent, DirectoryMediaIndex directoryMediaIndex, SoundSystem soundSystem, Heap mediaHeap, int blockSize) {
		// Adds no behaviour of its own. Every argument, including an absent soundSystem, goes
		// straight to BaseMediaContext.
		super(parent, directoryMediaIndex, soundSystem, mediaHeap, blockSize);
	}
}
