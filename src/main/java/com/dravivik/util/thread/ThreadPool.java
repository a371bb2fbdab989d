package com.dravivik.util.thread;

/**
 * Runs tasks on reusable threads.
 */
public interface ThreadPool
{
	/**
	 * Hands the task to a pool thread and returns at once.
	 */
	Work start(Runnable task) throws InterruptedException;

	/**
	 * The thread that runs the work; null while the work waits for a free thread or after it ended.
	 */
	Thread getThread(Work work);
}
