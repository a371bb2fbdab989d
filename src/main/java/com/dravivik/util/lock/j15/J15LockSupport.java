/*
 * Forwards park and unpark to java.util.concurrent.locks.LockSupport, the JDK facility for
 * blocking and waking threads.
 */
package com.dravivik.util.lock.j15;

import com.dravivik.util.lock.LockSupport;

public class J15LockSupport implements LockSupport
{

	public void unpark(Thread thread)
	{
		java.util.concurrent.locks.LockSupport.unpark(thread);
	}

	public void park()
	{
		java.util.concurrent.locks.LockSupport.park();
	}

	public void park(long nanos)
	{
		java.util.concurrent.locks.LockSupport.parkNanos(nanos);
	}

}
