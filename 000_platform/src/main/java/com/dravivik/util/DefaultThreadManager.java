package com.dravivik.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's thread manager: the registered threads that are still alive.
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

	synchronized Thread[] getThreads() {
		threads.removeIf(t -> !t.isAlive());
		return threads.toArray(new Thread[threads.size()]);
	}
}
