package com.dravivik.util;

/**
 * A source of time.
 */
public interface Clock {

	long nanos();

	long millis();
}
