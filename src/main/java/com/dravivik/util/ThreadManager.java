package com.dravivik.util;

/**
 * Keeps track of the program's worker threads.
 */
public interface ThreadManager {

	void registerThread(Thread thread);

	void unregisterThread(Thread thread);
}
