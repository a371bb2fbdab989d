package com.dravivik.util.lock;

/**
 * Blocks and wakes single threads.
 */
public interface LockSupport
{
	void park();

	/**
	 * Timeout is in nanoseconds.
	 */
	void park(long nanos);

	void unpark(Thread thread);
}
