/*
 * Builds the JDK-backed implementations, plain locks as J15Lock and read-write locks as
 * J15ReadWriteLock, each optionally fair.
 */
package com.dravivik.util.lock.j15;

import com.dravivik.util.lock.Lock;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;

public class J15LockFactory implements LockFactory
{
	/**
	 * The no-argument form gives a non-fair lock, as ReentrantLock does.
	 */
	@Override
	public Lock createLock()
	{
		return new J15Lock();
	}

	public Lock createLock(boolean fair)
	{
		return new J15Lock(fair);
	}

	public ReadWriteLock createReadWriteLock()
	{
		return new J15ReadWriteLock();
	}

	public ReadWriteLock createReadWriteLock(boolean fair)
	{
		return new J15ReadWriteLock(fair);
	}
}
