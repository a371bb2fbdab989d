/*
 * Describes a time unit as a rate, the number of units that fit in one microsecond, and converts
 * between that unit and seconds, milliseconds, microseconds and nanoseconds. The stored value is a
 * rate rather than a length, so converting into units multiplies by it and converting out of units
 * divides by it. The constructor still supplies AbstractTimeUnit with all eight factors. equals,
 * hashCode, compareTo and toString use only unitsPerMicrosecond.
 */
package com.dravivik.util.time;

import com.dravivik.util.TimeUnit;

public class UnitsPerMicrosecond extends AbstractTimeUnit {

	/**
	 * These express one microsecond in seconds, milliseconds, microseconds and nanoseconds.
	 */
	protected static final double SECONDS = 0.000001;
	protected static final double MILLIS = 0.001;
	protected static final long MICROS = 1L;
	protected static final long NANOS = 1000*MICROS;

	/**
	 * Constructs new TimeUnit.
	 * 
	 * @param unitsPerMicrosecond number of units per microsecond
	 */
	public UnitsPerMicrosecond(double unitsPerMicrosecond) {
		// For 4 units per microsecond this gives 4000000 per second, 4000 per millisecond and
		// 0.004 per nanosecond, and 0.00000025 seconds, 0.25 microseconds and 250 nanoseconds per
		// unit. A zero rate makes every per-unit length infinite.
		super(unitsPerMicrosecond/SECONDS,unitsPerMicrosecond/MILLIS,unitsPerMicrosecond,unitsPerMicrosecond/NANOS,
				SECONDS/unitsPerMicrosecond,MILLIS/unitsPerMicrosecond,1./unitsPerMicrosecond,NANOS/unitsPerMicrosecond);
	}

	@Override
	public String toString() {
		return Double.toString(unitsPerMicrosecond)+" units/microsecond";
	}

	@Override
	public int hashCode() {
		long wrk = Double.doubleToLongBits(unitsPerMicrosecond);
		return (int)(wrk^(wrk>>>32));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof UnitsPerMicrosecond
		&&
		Double.doubleToLongBits(((UnitsPerMicrosecond)obj).unitsPerMicrosecond) == Double.doubleToLongBits(unitsPerMicrosecond);
	}

	/**
	 * Orders by rate, so a higher rate, which means a shorter unit, sorts higher.
	 */
	public int compareTo(AbstractTimeUnit u) {
		return Double.compare(unitsPerMicrosecond, u.unitsPerMicrosecond);
	}
	public int compareTo(TimeUnit u) {
		return Double.compare(unitsPerMicrosecond, u.unitsPerMicrosecond());
	}

	/** {@inheritDoc} */
	public double unitsForSeconds(double seconds) {
		return seconds * unitsPerMicrosecond / SECONDS;
	}
	/** {@inheritDoc} */
	public double unitsForSeconds(long seconds)   {
		return seconds * unitsPerMicrosecond / SECONDS;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(double millis) {
		return millis * unitsPerMicrosecond / MILLIS;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(long millis)   {
		return millis * unitsPerMicrosecond / MILLIS;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(double micros) {
		return micros * unitsPerMicrosecond;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(long micros)   {
		return micros * unitsPerMicrosecond;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(double nanos) {
		return nanos * unitsPerMicrosecond / NANOS;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(long nanos)   {
		return nanos * unitsPerMicrosecond / NANOS;
	}

	/** {@inheritDoc} */
	public double secondsForUnits(double units) {
		return units * SECONDS / unitsPerMicrosecond;
	}
	/** {@inheritDoc} */
	public double secondsForUnits(long units) {
		return units * SECONDS / unitsPerMicrosecond;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(double units) {
		return units * MILLIS / unitsPerMicrosecond;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(long units) {
		return units * MILLIS / unitsPerMicrosecond;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(double units) {
		return units / unitsPerMicrosecond;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(long units) {
		return units / unitsPerMicrosecond;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(double units) {
		// Multiplies before dividing: 1000 units at 4 per microsecond gives 1000 * 1000 / 4 =
		// 250000 nanoseconds.
		return units * NANOS / unitsPerMicrosecond;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(long units) {
		return units * NANOS / unitsPerMicrosecond;
	}
}
