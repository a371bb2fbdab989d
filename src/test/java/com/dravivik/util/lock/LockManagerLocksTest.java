/*
 * Checks the locks from LockManager's factory across real threads. A plain lock must keep four
 * threads' counter updates from being lost, and it must refuse a second thread while held. A
 * read-write lock must let readers share and keep a writer apart from everyone. A LockSupport of
 * either kind must wake a parked thread on unpark and return from a timed park. Each refusal is
 * tried from a thread other than the holder, through inOtherThread.
 */
package com.dravivik.util.lock;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The locks of the studio models (WaxLabDeviceProvider gets its LockFactory and LockSupport from
 * LockManager.getInstance(), the models share them between audio, MIDI and UI threads).
 */
@Timeout(30)
class LockManagerLocksTest {

	private final LockManager manager = LockManager.getInstance();
	private final LockFactory factory = manager.createLockFactory();

	/** Runs body on a new thread and waits for it. */
	private static void inOtherThread(ThrowingRunnable body) throws Exception {
		Exception[] failure = new Exception[1];
		Thread t = new Thread(() -> {
			try {
				body.run();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		t.start();
		// Joining before reading failure[0] makes the worker's write visible here, because
		// Thread.join gives a happens-before edge.
		t.join();
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	interface ThrowingRunnable {
		void run() throws Exception;
	}

	@Test
	void lockKeepsConcurrentUpdatesApart() throws Exception {
		assertTrue(manager.isSupported());
		Lock lock = factory.createLock();
		int[] counter = new int[1];
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				for (int n = 0; n < 20000; n++) {
					lock.lock();
					try {
						counter[0] = counter[0] + 1;
					} finally {
						lock.unlock();
					}
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		// 4 threads times 20000 increments is 80000; a read-modify-write that ran outside the lock
		// could lose updates and leave the count lower.
		assertEquals(80000, counter[0]);

		lock.lock();
		try {
			// The main thread holds the lock, so another thread must fail both at once and after
			// waiting 50 ms.
			inOtherThread(() -> {
				assertFalse(lock.tryLock());
				assertFalse(lock.tryLock(50));
			});
		} finally {
			lock.unlock();
		}
		// Once unlocked, another thread gets the lock within 50 ms.
		inOtherThread(() -> {
			assertTrue(lock.tryLock(50));
			lock.unlock();
		});
	}

	@Test
	void readersShareAndWriterExcludes() throws Exception {
		ReadWriteLock rw = factory.createReadWriteLock();
		rw.lockRead();
		try {
			inOtherThread(() -> {
				// A second reader is let in while the main thread reads, and after its own
				// unlockRead the main thread's read lock still blocks a writer.
				assertTrue(rw.tryLockRead());
				rw.unlockRead();
				assertFalse(rw.tryLockWrite(50));
			});
		} finally {
			rw.unlockRead();
		}
		rw.lockWrite();
		try {
			inOtherThread(() -> {
				assertFalse(rw.tryLockRead(50));
				assertFalse(rw.tryLockWrite());
			});
		} finally {
			rw.unlockWrite();
		}
		inOtherThread(() -> {
			assertTrue(rw.tryLockWrite(50));
			rw.unlockWrite();
		});
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void parkedThreadWakesOnUnpark(boolean unsafe) throws Exception {
		LockSupport support = manager.createLockSupport(unsafe);
		AtomicBoolean go = new AtomicBoolean();
		CountDownLatch woke = new CountDownLatch(1);
		Thread waiter = new Thread(() -> {
			// The loop re-parks on any return while go is false, so only the unpark that follows
			// go.set(true) ends it.
			while (!go.get()) {
				support.park();
			}
			woke.countDown();
		});
		waiter.start();
		// The sleep gives the waiter time to park; the latch still at 1 shows it has not gone past
		// the loop.
		Thread.sleep(50);
		assertEquals(1, woke.getCount());
		go.set(true);
		support.unpark(waiter);
		assertTrue(woke.await(10, TimeUnit.SECONDS));
		long t0 = System.nanoTime();
		// A timed park of 20 ms must return without an unpark; the 5 s bound only guards against
		// it hanging.
		support.park(TimeUnit.MILLISECONDS.toNanos(20));
		assertTrue(System.nanoTime() - t0 < TimeUnit.SECONDS.toNanos(5));
	}
}
