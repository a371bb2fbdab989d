package com.dravivik.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's thread manager: the threads registered and not yet unregistered.
 */
class DefaultThreadManager implements ThreadManager {

	private final List<Thread> threads = new ArrayList<Thread>();

	public synchronized void registerThread(Thread thread) {
		if (thread != null && !threads.contains(thread)) {
			threads.add(thread);
		}
	}

	public synchronized void unregisterThread(Thread thread) {
		threads.remove(thread);
	}
}
