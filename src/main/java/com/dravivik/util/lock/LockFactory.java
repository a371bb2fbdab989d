/*
 * Factory interface for plain and read-write locks, each optionally fair.
 */
package com.dravivik.util.lock;

/**
 * Creates new, independent locks.
 */
public interface LockFactory
{
	Lock createLock();

	Lock createLock(boolean fair);

	ReadWriteLock createReadWriteLock();

	ReadWriteLock createReadWriteLock(boolean fair);
}
