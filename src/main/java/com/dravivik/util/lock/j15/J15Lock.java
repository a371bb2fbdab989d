/*
 * Exposes the JDK reentrant lock through the library's Lock interface, with fair and default
 * constructors.
 */
package com.dravivik.util.lock.j15;

import com.dravivik.util.lock.Lock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class J15Lock extends ReentrantLock implements Lock
{
	private static final long	serialVersionUID	= 3109161683790032759L;

	public J15Lock()
	{
		super();
	}

	public J15Lock(boolean fair)
	{
		super(fair);
	}

	/**
	 * Waits up to time milliseconds for the lock and returns false if it is still held elsewhere.
	 */
	public boolean tryLock(long time) throws InterruptedException
	{
		return tryLock(time, TimeUnit.MILLISECONDS);
	}
}
