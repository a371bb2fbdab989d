/*
 * Supplies the JDK-backed lock factory and park/unpark support, and reports whether that backend
 * can run on the current runtime.
 */
package com.dravivik.util.lock.j15;

import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockManager;
import com.dravivik.util.lock.LockSupport;

public class J15LockManager extends LockManager
{
	public boolean isSupported()
	{
		// Building one lock probes for the concurrency classes; a missing class or method shows up
		// as a linkage error, which means unsupported.
		try
		{
			LockFactory test = createLockFactory();
			test.createLock();
			return true;
		}
		catch (NoClassDefFoundError e)
		{
			return false;
		}
		catch (NoSuchMethodError e)
		{
			return false;
		}
	}

	public LockFactory createLockFactory()
	{
		return new J15LockFactory();
	}

	public LockSupport createLockSupport()
	{
		return this.createLockSupport(false);
	}

	public LockSupport createLockSupport(boolean unsafe)
	{
		if (unsafe)
		{
			return new UnsafeLockSupport();
		}
		else
		{
			return new J15LockSupport();
		}
	}
}
