/*
 * Describes a time unit as a rate of units per millisecond, and converts between it and seconds,
 * milliseconds, microseconds and nanoseconds. Conversions into units multiply the elapsed time by
 * the stored rate and rescale by a constant; conversions out of units divide by the rate. The
 * constructor fills the eight AbstractTimeUnit factors once. Equality, hashing, ordering and
 * toString depend on unitsPerMillisecond alone.
 */
package com.dravivik.util.time;

import com.dravivik.util.TimeUnit;

public class UnitsPerMillisecond extends AbstractTimeUnit {

	/**
	 * These express one millisecond in each target unit; only SECONDS is fractional, and the rest
	 * are exact longs.
	 */
	protected static final double SECONDS = 0.001;
	protected static final long MILLIS = 1L;
	protected static final long MICROS = 1000*MILLIS;
	protected static final long NANOS = 1000*MICROS;

	/**
	 * Constructs new TimeUnit.
	 * 
	 * @param unitsPerMillisecond number of units per millisecond
	 */
	public UnitsPerMillisecond(double unitsPerMillisecond) {
		// For 2 units per millisecond this gives 2000 per second, 0.002 per microsecond and
		// 0.000002 per nanosecond, and 0.0005 seconds, 0.5 milliseconds, 500 microseconds and
		// 500000 nanoseconds per unit.
		super(unitsPerMillisecond/SECONDS,unitsPerMillisecond,unitsPerMillisecond/MICROS,unitsPerMillisecond/NANOS,
				SECONDS/unitsPerMillisecond,1./unitsPerMillisecond,MICROS/unitsPerMillisecond,NANOS/unitsPerMillisecond);
	}

	@Override
	public String toString() {
		return Double.toString(unitsPerMillisecond)+" units/millisecond";
	}

	@Override
	public int hashCode() {
		long wrk = Double.doubleToLongBits(unitsPerMillisecond);
		return (int)(wrk^(wrk>>>32));
	}

	@Override
	public boolean equals(Object obj) {
		// Requires a UnitsPerMillisecond with identical bits, so a MillisecondsPerUnit that
		// describes the same length is never equal to it.
		return obj instanceof UnitsPerMillisecond
		&&
		Double.doubleToLongBits(((UnitsPerMillisecond)obj).unitsPerMillisecond) == Double.doubleToLongBits(unitsPerMillisecond);
	}

	public int compareTo(AbstractTimeUnit u) {
		return Double.compare(unitsPerMillisecond, u.unitsPerMillisecond);
	}
	public int compareTo(TimeUnit u) {
		return Double.compare(unitsPerMillisecond, u.unitsPerMillisecond());
	}

	/** {@inheritDoc} */
	public double unitsForSeconds(double seconds) {
		return seconds * unitsPerMillisecond / SECONDS;
	}
	/** {@inheritDoc} */
	public double unitsForSeconds(long seconds)   {
		return seconds * unitsPerMillisecond / SECONDS;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(double millis) {
		return millis * unitsPerMillisecond;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(long millis)   {
		return millis * unitsPerMillisecond;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(double micros) {
		return micros * unitsPerMillisecond / MICROS;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(long micros)   {
		return micros * unitsPerMillisecond / MICROS;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(double nanos) {
		// For 3000000 nanoseconds at 2 units per millisecond, 3000000 * 2 / 1000000 = 6 units.
		return nanos * unitsPerMillisecond / NANOS;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(long nanos)   {
		return nanos * unitsPerMillisecond / NANOS;
	}

	/** {@inheritDoc} */
	public double secondsForUnits(double units) {
		return units * SECONDS / unitsPerMillisecond;
	}
	/** {@inheritDoc} */
	public double secondsForUnits(long units) {
		return units * SECONDS / unitsPerMillisecond;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(double units) {
		return units / unitsPerMillisecond;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(long units) {
		return units / unitsPerMillisecond;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(double units) {
		return units * MICROS / unitsPerMillisecond;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(long units) {
		return units * MICROS / unitsPerMillisecond;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(double units) {
		return units * NANOS / unitsPerMillisecond;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(long units) {
		return units * NANOS / unitsPerMillisecond;
	}
}
