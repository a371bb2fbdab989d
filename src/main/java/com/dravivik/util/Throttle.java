package com.dravivik.util;

/**
 * Slows a producer down to a rate of amounts per second.
 */
public interface Throttle {

	double getRate();

	void setRate(double rate);

	/** Waits as long as needed so that amount more keeps the rate. */
	void throttle(long amount);
}
