package com.dravivik.util;

/**
 * A thread that runs the targets of its timers.
 */
public interface TimerQueue {

	Timer createTimer(Runnable target, int delay, boolean repeats);

	boolean isRunning();

	void start();

	void stop();

	void join() throws InterruptedException;
}
