package com.dravivik.util.lock;

/**
 * Entry point to the lock implementation of the running Java version. The implementation lives in
 * its own part and is found by class name, so this package does not depend on it.
 */
public abstract class LockManager
{
	private static final String[] IMPLEMENTATIONS = { "com.dravivik.util.lock.j15.J15LockManager" };

	private static LockManager instance;

	/**
	 * Returns the first supported implementation; it is created once.
	 * 
	 * @throws IllegalStateException if no implementation is available
	 */
	public static synchronized LockManager getInstance()
	{
		if (instance == null)
		{
			for (String className : IMPLEMENTATIONS)
			{
				try
				{
					LockManager lm = (LockManager) Class.forName(className).getDeclaredConstructor().newInstance();
					if (lm.isSupported())
					{
						instance = lm;
						break;
					}
				}
				catch (ReflectiveOperationException | LinkageError e)
				{
					// try the next implementation
				}
			}
			if (instance == null)
				throw new IllegalStateException("No LockManager implementation available");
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
