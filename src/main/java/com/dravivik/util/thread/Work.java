package com.dravivik.util.thread;

/**
 * A task given to a {@link ThreadPool}; the join methods wait for it to end, as Thread.join does
 * for a thread (a timeout of 0 waits forever).
 */
public interface Work
{
	void join() throws InterruptedException;

	void join(long millis) throws InterruptedException;

	void join(long millis, int nanos) throws InterruptedException;
}
