/*
 * Runs DefaultTimerQueue in real time. Each test starts the queue and makes timers with
 * createTimer(target, delay, repeating); the AfterEach method stops the queue and joins its
 * thread. The tests cover a repeating timer firing until stopped, one-shot timers firing in
 * deadline order even after an active timer's delay is shortened, and a target restarting its own
 * one-shot timer.
 */
package com.dravivik.util.timer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.dravivik.util.Platform;
import com.dravivik.util.Timer;
import com.dravivik.util.TimerQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The studio's timer queue (StudioPlugin creates it, DefaultStudio starts it and hands out
 * repeating timers through createTimer).
 */
@Timeout(30)
class TimerQueueFiresTimerTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh queue.
	 */
	private final DefaultTimerQueue queue = new DefaultTimerQueue(Platform.getInstance().getThreadManager(), "TestTimerQueue", 4);

	@AfterEach
	void stopQueue() throws InterruptedException {
		// stop then join: join waits for the queue to finish, so no timer of one test fires during
		// the next.
		queue.stop();
		queue.join();
	}

	@Test
	void startedQueueFiresRepeatingTimerUntilStopped() throws InterruptedException {
		TimerQueue q = queue;
		q.start();
		CountDownLatch three = new CountDownLatch(3);
		AtomicInteger runs = new AtomicInteger();
		Timer timer = q.createTimer(() -> {
			runs.incrementAndGet();
			three.countDown();
		}, 20, true);
		// A created timer stays inactive until start is called.
		assertFalse(timer.isActive());
		timer.start();
		// Three firings of the 20 ms repeating timer; the 10 s bound leaves room for a slow
		// machine.
		assertTrue(three.await(10, TimeUnit.SECONDS));
		assertTrue(timer.isActive());
		timer.stop();
		assertFalse(timer.isActive());
		int after = runs.get();
		Thread.sleep(150);
		// A firing may already be under way when stop is called, so one extra run is allowed.
		assertTrue(runs.get() <= after + 1, "fires after stop");
		assertEquals(0, queue.getActiveCount());
	}

	@Test
	void timersFireInDeadlineOrderAndOneShotsEnd() throws InterruptedException {
		queue.start();
		List<String> fired = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(3);
		Timer slow = queue.createTimer(() -> { fired.add("slow"); done.countDown(); }, 400, false);
		Timer fast = queue.createTimer(() -> { fired.add("fast"); done.countDown(); }, 100, false);
		DefaultTimer moved = (DefaultTimer) queue.createTimer(() -> { fired.add("moved"); done.countDown(); }, 5000, false);
		slow.start();
		fast.start();
		moved.start();
		// As these assertions read it, checkConsistency returns the number of queued timers, here
		// all three.
		assertEquals(3, queue.checkConsistency());
		// a shorter delay brings an active timer's deadline earlier, to the front
		moved.setDelay(10);
		assertEquals(3, queue.checkConsistency());
		assertTrue(done.await(10, TimeUnit.SECONDS));
		// moved is due at 10 ms, fast at 100 and slow at 400, so they fire in that order.
		assertEquals(List.of("moved", "fast", "slow"), fired);
		assertFalse(slow.isActive());
		// Fired one-shot timers leave the queue: none are queued or active afterwards.
		assertEquals(0, queue.checkConsistency());
		assertEquals(0, queue.getActiveCount());
	}

	@Test
	void targetMayRestartItsOwnOneShotTimer() throws InterruptedException {
		queue.start();
		CountDownLatch twice = new CountDownLatch(2);
		Timer[] self = new Timer[1];
		self[0] = queue.createTimer(() -> {
			twice.countDown();
			if (twice.getCount() > 0) {
				// Restarts the timer from inside its own target; the latch reaching zero shows
				// that the restart took effect.
				self[0].start();
			}
		}, 10, false);
		self[0].start();
		assertTrue(twice.await(10, TimeUnit.SECONDS));
		// A null target is refused at creation.
		assertThrows(NullPointerException.class, () -> queue.createTimer(null, 10, false));
	}
}
