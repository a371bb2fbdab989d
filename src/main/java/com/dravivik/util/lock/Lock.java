package com.dravivik.util.lock;

/**
 * A mutual exclusion lock, as handed out by a {@link LockFactory}.
 */
public interface Lock
{
	void lock();

	void unlock();

	boolean tryLock();

	/**
	 * Timeout is in milliseconds.
	 */
	boolean tryLock(long time) throws InterruptedException;
}
