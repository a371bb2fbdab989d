/*
 * Drives DefaultThreadPool with a ThreadManager that records each thread the pool registers and
 * removes it on unregister, so the set's size counts live workers. The first test fills a
 * two-thread pool with blocked tasks, checks that a third task queues without a thread, releases
 * all three, joins their Work and waits for the surplus worker to idle out. The second test checks
 * that a task which throws leaves its worker usable and that the next task sees the normal
 * priority again.
 */
package com.dravivik.util.thread;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import com.dravivik.util.ThreadManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The worker pools of the media manager, audio player and WaxLab (DefaultThreadPool with a
 * minimum, a maximum and an idle timeout; tasks are joined through their Work).
 */
@Timeout(30)
class ThreadPoolWorkTest {

	/**
	 * A concurrent set, because the test thread polls it while the pool changes it.
	 */
	private final Set<Thread> registered = ConcurrentHashMap.newKeySet();

	private final ThreadManager manager = new ThreadManager() {
		public void registerThread(Thread thread) {
			registered.add(thread);
		}

		public void unregisterThread(Thread thread) {
			registered.remove(thread);
		}
	};

	/**
	 * Polls every 10 ms for up to 10 s, then asserts once more, so a condition still false at the
	 * deadline fails the test instead of passing silently.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	void busyPoolQueuesAtMaximumAndSurplusThreadsIdleOut() throws Exception {
		// Priority 3, daemon, minimum 1, maximum 2 and a 200 ms idle timeout, as the checks below
		// bear out; one thread is registered at once, before any task.
		DefaultThreadPool pool = new DefaultThreadPool(manager, "TestPool-", 3, true,
				getClass().getClassLoader(), 1, 2, 200);
		waitFor(() -> registered.size() == 1);
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(3);
		Runnable task = () -> {
			try {
				release.await();
			} catch (InterruptedException e) {
				return;
			}
			done.countDown();
		};
		// All three tasks block on release, so the first two take both threads and the third finds
		// none free.
		Work w1 = pool.start(task);
		Work w2 = pool.start(task);
		Work w3 = pool.start(task);
		Thread t1 = pool.getThread(w1);
		Thread t2 = pool.getThread(w2);
		assertNotNull(t1);
		assertNotNull(t2);
		assertNotSame(t1, t2);
		assertNull(pool.getThread(w3)); // both threads busy: queued
		assertEquals(2, pool.getThreadCount());
		assertTrue(t2.getName().startsWith("TestPool-"));
		assertTrue(t2.isDaemon());
		assertEquals(3, t2.getPriority());

		// join(50) returns after the timeout while the task is still blocked, so nothing has
		// counted down yet.
		w1.join(50); // times out while the task waits
		assertEquals(3, done.getCount());
		release.countDown();
		w1.join();
		w2.join();
		w3.join();
		assertEquals(0, done.getCount());

		// After 200 ms idle the second thread ends and is unregistered, leaving the minimum of
		// one.
		waitFor(() -> pool.getThreadCount() == 1 && registered.size() == 1);
	}

	@Test
	void failingTaskLeavesThreadForNextTask() throws Exception {
		// At most one thread, so both tasks must run on the same worker.
		DefaultThreadPool pool = new DefaultThreadPool(manager, "TestPool-", Thread.NORM_PRIORITY, true,
				getClass().getClassLoader(), 1, 1, 60000);
		Thread[] ran = new Thread[2];
		Work bad = pool.start(() -> {
			ran[0] = Thread.currentThread();
			// The task raises its thread's priority before failing; the assertion below needs the
			// next task to see NORM_PRIORITY again.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			throw new IllegalStateException("task failure (expected by the test)");
		});
		bad.join();
		int[] priority = new int[1];
		Work good = pool.start(() -> {
			ran[1] = Thread.currentThread();
			priority[0] = Thread.currentThread().getPriority();
		});
		good.join(10000);
		assertEquals(Thread.NORM_PRIORITY, priority[0]);
		assertSame(ran[0], ran[1]);
		// Ended work has no thread, though its worker lives on in the pool.
		assertNull(pool.getThread(bad));
		assertNull(pool.getThread(good));
	}
}
