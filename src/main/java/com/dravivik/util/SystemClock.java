package com.dravivik.util;

/**
 * The system clock: monotonic nanoseconds and wall-clock milliseconds.
 */
class SystemClock implements Clock {

	public long nanos() {
		return System.nanoTime();
	}

	public long millis() {
		return System.currentTimeMillis();
	}
}
