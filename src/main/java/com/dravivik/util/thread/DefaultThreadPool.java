package com.dravivik.util.thread;

import com.dravivik.util.ThreadManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Thread pool that keeps at least minThreadCount threads and starts new ones, up to
 * maxThreadCount, when no thread is idle. A thread beyond the minimum ends after it was idle for
 * idleTimeout milliseconds (0 or less: never). Tasks given while maxThreadCount threads are busy
 * wait in a queue. Every pool thread is registered with the ThreadManager while it runs.
 */
public class DefaultThreadPool implements ThreadPool
{
	private static final Logger logger = Logger.getLogger(DefaultThreadPool.class.getName());

	private final ThreadManager manager;
	private final String namePrefix;
	private final boolean daemon;
	private final ClassLoader contextLoader;
	private final int minThreadCount;
	private final int maxThreadCount;
	private volatile int priority;
	private volatile long idleTimeout;

	/** Guards the lists below; idle threads wait on it. */
	private final Object lock = new Object();
	private final ArrayList<Worker> threads = new ArrayList<Worker>();
	/** Idle threads, the most recently used first, so surplus threads are the ones that idle out. */
	private final ArrayDeque<Worker> idle = new ArrayDeque<Worker>();
	private final ArrayDeque<DefaultWork> queue = new ArrayDeque<DefaultWork>();
	private int threadNumber;

	/**
	 * Starts minThreadCount idle threads at once.
	 */
	public DefaultThreadPool(ThreadManager manager, String namePrefix, int priority, boolean daemon,
		ClassLoader contextLoader, int minThreadCount, int maxThreadCount, long idleTimeout)
		throws InterruptedException
	{
		if (minThreadCount < 0 || maxThreadCount < 1 || minThreadCount > maxThreadCount)
			throw new IllegalArgumentException("minThreadCount=" + minThreadCount + ", maxThreadCount=" + maxThreadCount);
		if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY)
			throw new IllegalArgumentException("priority=" + priority);
		this.manager = manager;
		this.namePrefix = namePrefix;
		this.priority = priority;
		this.daemon = daemon;
		this.contextLoader = contextLoader;
		this.minThreadCount = minThreadCount;
		this.maxThreadCount = maxThreadCount;
		this.idleTimeout = idleTimeout;
		synchronized (lock)
		{
			for (int i = 0; i < minThreadCount; i++)
			{
				final Worker w = newWorker();
				w.idleSince = System.currentTimeMillis();
				idle.push(w);
				w.start();
			}
		}
	}

	public Work start(Runnable task) throws InterruptedException
	{
		if (task == null)
			throw new NullPointerException("task");
		final DefaultWork work = new DefaultWork(task);
		synchronized (lock)
		{
			Worker w = idle.poll();
			if (w != null)
			{
				work.thread = w;
				w.current = work;
				lock.notifyAll();
			}
			else if (threads.size() < maxThreadCount)
			{
				w = newWorker();
				work.thread = w;
				w.current = work;
				w.start();
			}
			else
			{
				queue.add(work);
			}
		}
		return work;
	}

	/**
	 * The thread that runs the work; null while the work waits in the queue or after it ended.
	 */
	public Thread getThread(Work work)
	{
		return ((DefaultWork) work).thread;
	}

	public int getPriority()
	{
		return priority;
	}

	/**
	 * Applies to every pool thread, the busy ones included.
	 */
	public void setPriority(int priority)
	{
		if (priority < Thread.MIN_PRIORITY || priority > Thread.MAX_PRIORITY)
			throw new IllegalArgumentException("priority=" + priority);
		synchronized (lock)
		{
			this.priority = priority;
			for (Worker w : threads)
				w.setPriority(priority);
		}
	}

	public long getIdleTimeout()
	{
		return idleTimeout;
	}

	public void setIdleTimeout(long idleTimeout)
	{
		synchronized (lock)
		{
			this.idleTimeout = idleTimeout;
			lock.notifyAll();
		}
	}

	public String getNamePrefix()
	{
		return namePrefix;
	}

	public int getThreadCount()
	{
		synchronized (lock)
		{
			return threads.size();
		}
	}

	public int getMinThreadCount()
	{
		return minThreadCount;
	}

	public int getMaxThreadCount()
	{
		return maxThreadCount;
	}

	public String toString()
	{
		return "DefaultThreadPool[" + namePrefix + ", threads=" + getThreadCount() + "]";
	}

	/** Called with the lock held. */
	private Worker newWorker()
	{
		final Worker w = new Worker(namePrefix + (++threadNumber));
		w.setDaemon(daemon);
		w.setPriority(priority);
		w.setContextClassLoader(contextLoader);
		threads.add(w);
		return w;
	}

	private final class Worker extends Thread
	{
		/** The next work, handed over under the lock. */
		DefaultWork current;
		long idleSince;

		Worker(String name)
		{
			super(name);
		}

		public void run()
		{
			if (manager != null)
				manager.registerThread(this);
			try
			{
				DefaultWork work;
				synchronized (lock)
				{
					work = awaitWork();
				}
				while (work != null)
				{
					execute(work);
					synchronized (lock)
					{
						work = queue.poll();
						if (work != null)
						{
							work.thread = this;
						}
						else
						{
							idleSince = System.currentTimeMillis();
							idle.push(this);
							work = awaitWork();
						}
					}
				}
			}
			finally
			{
				if (manager != null)
					manager.unregisterThread(this);
			}
		}

		/**
		 * Waits, with the lock held, until work is handed over. Returns null when this thread
		 * idled out; it has then left the pool.
		 */
		private DefaultWork awaitWork()
		{
			for (;;)
			{
				final DefaultWork w = current;
				if (w != null)
				{
					current = null;
					return w;
				}
				final long timeout = idleTimeout;
				long wait = 0;
				if (timeout > 0)
				{
					final long now = System.currentTimeMillis();
					wait = idleSince + timeout - now;
					if (wait <= 0)
					{
						if (threads.size() > minThreadCount)
						{
							idle.remove(this);
							threads.remove(this);
							return null;
						}
						idleSince = now;
						wait = timeout;
					}
				}
				try
				{
					lock.wait(wait);
				}
				catch (InterruptedException e)
				{
					// pool threads end only by idling out
				}
			}
		}

		private void execute(DefaultWork work)
		{
			// A task may have left the thread changed or interrupted.
			Thread.interrupted();
			if (getPriority() != priority)
				setPriority(priority);
			setContextClassLoader(contextLoader);
			try
			{
				work.task.run();
			}
			catch (Throwable e)
			{
				logger.log(Level.SEVERE, getName() + ": " + e, e);
			}
			finally
			{
				work.thread = null;
				work.finish();
			}
		}
	}

	private static final class DefaultWork implements Work
	{
		final Runnable task;
		volatile Thread thread;
		private boolean done;

		DefaultWork(Runnable task)
		{
			this.task = task;
		}

		synchronized void finish()
		{
			done = true;
			notifyAll();
		}

		public synchronized void join() throws InterruptedException
		{
			while (!done)
				wait();
		}

		public synchronized void join(long millis) throws InterruptedException
		{
			if (millis < 0)
				throw new IllegalArgumentException("timeout value is negative");
			if (millis == 0)
			{
				join();
				return;
			}
			final long deadline = System.currentTimeMillis() + millis;
			while (!done)
			{
				final long rest = deadline - System.currentTimeMillis();
				if (rest <= 0)
					return;
				wait(rest);
			}
		}

		public void join(long millis, int nanos) throws InterruptedException
		{
			if (nanos < 0 || nanos > 999999)
				throw new IllegalArgumentException("nanosecond timeout value out of range");
			join(nanos > 0 && millis < Long.MAX_VALUE ? millis + 1 : millis);
		}

		public String toString()
		{
			return "Work[" + task + "]";
		}
	}
}
