package com.dravivik.util.lock;

/**
 * A pair of locks: any number of readers or one writer.
 */
public interface ReadWriteLock
{
	void lockRead();

	void unlockRead();

	void lockWrite();

	void unlockWrite();

	boolean tryLockRead();

	/**
	 * Timeout is in milliseconds.
	 */
	boolean tryLockRead(long time) throws InterruptedException;

	boolean tryLockWrite();

	/**
	 * Timeout is in milliseconds.
	 */
	boolean tryLockWrite(long time) throws InterruptedException;
}
