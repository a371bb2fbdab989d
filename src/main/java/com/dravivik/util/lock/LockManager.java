package com.dravivik.util.lock;

/**
 * Entry point to the lock implementation of the running Java version. The implementation lives in
 * its own part and is found by class name, so this package does not depend on it.
 */
public abstract class LockManager
{
	private static LockManager instance;

	/**
	 * Returns the implementation (com.dravivik.util.lock.j15.J15LockManager); it is created once.
	 * 
	 * @throws IllegalStateException if it is not available or not supported
	 */
	public static synchronized LockManager getInstance()
	{
		if (instance == null)
		{
			LockManager lm;
			try
			{
				lm = (LockManager) Class.forName("com.dravivik.util.lock.j15.J15LockManager").getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException | LinkageError e)
			{
				throw new IllegalStateException("No LockManager implementation available", e);
			}
			if (!lm.isSupported())
				throw new IllegalStateException("LockManager not supported: " + lm);
			instance = lm;
		}
		return instance;
	}

	public abstract boolean isSupported();

	public abstract LockFactory createLockFactory();

	public abstract LockSupport createLockSupport();

	/**
	 * @param unsafe true for an implementation that parks through sun.misc.Unsafe directly
	 */
	public abstract LockSupport createLockSupport(boolean unsafe);
}
