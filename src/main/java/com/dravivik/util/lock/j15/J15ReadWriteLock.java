/*
 * Adapts ReentrantReadWriteLock to the library's ReadWriteLock interface, caching its read and
 * write views in fields so each method delegates to one of them; timed variants take milliseconds.
 */
package com.dravivik.util.lock.j15;

import com.dravivik.util.lock.ReadWriteLock;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class J15ReadWriteLock extends ReentrantReadWriteLock implements ReadWriteLock
{
	private static final long	serialVersionUID	= -1698604781747067609L;

	/**
	 * Shared view; several threads may hold it at once while no thread holds the write lock.
	 */
	final ReentrantReadWriteLock.ReadLock							r;
	final ReentrantReadWriteLock.WriteLock							w;

	public J15ReadWriteLock()
	{
		super();

		r = super.readLock();
		w = super.writeLock();
	}

	public J15ReadWriteLock(boolean fair)
	{
		super(fair);

		r = this.readLock();
		w = this.writeLock();
	}

	public void lockRead()
	{
		r.lock();
	}

	public void lockWrite()
	{
		w.lock();
	}

	public void unlockRead()
	{
		r.unlock();
	}

	public void unlockWrite()
	{
		w.unlock();
	}

	public boolean tryLockRead()
	{
		return r.tryLock();
	}

	/**
	 * Returns false if the read lock is not acquired within time milliseconds.
	 */
	public boolean tryLockRead(long time) throws InterruptedException
	{
		return r.tryLock(time, TimeUnit.MILLISECONDS);
	}

	public boolean tryLockWrite()
	{
		return w.tryLock();
	}

	public boolean tryLockWrite(long time) throws InterruptedException
	{
		return w.tryLock(time, TimeUnit.MILLISECONDS);
	}
}
