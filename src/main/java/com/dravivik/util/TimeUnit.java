/*
 * Declares conversions between one unit and seconds, milliseconds, microseconds and nanoseconds,
 * as per-unit factors and as amounts converted each way, with each amount method in a double form
 * and a long form.
 */
package com.dravivik.util;

/**
 * A unit of time with its conversion factors. Ordered by length.
 */
public interface TimeUnit extends Comparable {

	double unitsPerSecond();

	double unitsPerMillisecond();

	double unitsPerMicrosecond();

	double unitsPerNanosecond();

	double secondsPerUnit();

	double millisecondsPerUnit();

	double microsecondsPerUnit();

	double nanosecondsPerUnit();

	double secondsForUnits(double units);

	double secondsForUnits(long units);

	double millisecondsForUnits(double units);

	double millisecondsForUnits(long units);

	double microsecondsForUnits(double units);

	double microsecondsForUnits(long units);

	double nanosecondsForUnits(double units);

	double nanosecondsForUnits(long units);

	double unitsForSeconds(double seconds);

	double unitsForSeconds(long seconds);

	double unitsForMilliseconds(double millis);

	double unitsForMilliseconds(long millis);

	double unitsForMicroseconds(double micros);

	double unitsForMicroseconds(long micros);

	double unitsForNanoseconds(double nanos);

	double unitsForNanoseconds(long nanos);

	/**
	 * This typed overload sits beside the raw Comparable compareTo, and a call with an argument of
	 * static type TimeUnit binds to it.
	 */
	int compareTo(TimeUnit unit);
}
