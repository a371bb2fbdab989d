/*
 * Describes a time unit by its length in seconds, such as 60 for a minute, and converts counts of
 * it to and from seconds, milliseconds, microseconds and nanoseconds. All four scale constants are
 * exact longs (1, 1000, 1000000, 1000000000) that widen to double exactly, so only the arithmetic
 * itself rounds. Equality, hashing, ordering and toString use the stored secondsPerUnit alone.
 */
package com.dravivik.util.time;

import com.dravivik.util.TimeUnit;

public class SecondsPerUnit extends AbstractTimeUnit {

	protected static final long SECONDS = 1L;
	protected static final long MILLIS = 1000*SECONDS;
	protected static final long MICROS = 1000*MILLIS;
	protected static final long NANOS = 1000*MICROS;

	/**
	 * Constructs new TimeUnit.
	 * 
	 * @param secondsPerUnit number of seconds per unit
	 */
	public SecondsPerUnit(double secondsPerUnit) {
		// For 60 seconds per unit this gives 1/60 unit per second and 1/60000 per millisecond, and
		// 60000 milliseconds, 60000000 microseconds and 60000000000 nanoseconds per unit. That
		// last value exceeds int range, but it is held as a double, so it does not overflow.
		super(1./secondsPerUnit,1./secondsPerUnit/MILLIS,1./secondsPerUnit/MICROS,1./secondsPerUnit/NANOS,
				secondsPerUnit,secondsPerUnit*MILLIS,secondsPerUnit*MICROS,secondsPerUnit*NANOS);
	}

	@Override
	public String toString() {
		return Double.toString(secondsPerUnit)+" seconds/unit";
	}

	@Override
	public int hashCode() {
		long wrk = Double.doubleToLongBits(secondsPerUnit);
		return (int)(wrk^(wrk>>>32));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SecondsPerUnit
		&&
		Double.doubleToLongBits(((SecondsPerUnit)obj).secondsPerUnit) == Double.doubleToLongBits(secondsPerUnit);
	}

	public int compareTo(AbstractTimeUnit u) {
		return Double.compare(secondsPerUnit, u.secondsPerUnit);
	}
	/**
	 * Orders by seconds per unit through the accessor, so a TimeUnit of another class can still be
	 * compared by length.
	 */
	public int compareTo(TimeUnit u) {
		return Double.compare(secondsPerUnit, u.secondsPerUnit());
	}

	/** {@inheritDoc} */
	public double secondsForUnits(double units) {
		return units * secondsPerUnit;
	}
	/** {@inheritDoc} */
	public double secondsForUnits(long units) {
		return units * secondsPerUnit;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(double units) {
		return units * secondsPerUnit * MILLIS;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(long units) {
		return units * secondsPerUnit * MILLIS;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(double units) {
		return units * secondsPerUnit * MICROS;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(long units) {
		return units * secondsPerUnit * MICROS;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(double units) {
		return units * secondsPerUnit * NANOS;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(long units) {
		return units * secondsPerUnit * NANOS;
	}

	/** {@inheritDoc} */
	public double unitsForSeconds(double seconds) {
		return seconds / secondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForSeconds(long seconds)   {
		return seconds / secondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(double millis) {
		// For 120000 milliseconds at 60 seconds per unit, 120000 / 60 / 1000 = 2 units. The long
		// overload gives the same result because the long is widened before dividing.
		return millis / secondsPerUnit / MILLIS;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(long millis)   {
		return millis / secondsPerUnit / MILLIS;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(double micros) {
		return micros / secondsPerUnit / MICROS;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(long micros)   {
		return micros / secondsPerUnit / MICROS;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(double nanos) {
		return nanos / secondsPerUnit / NANOS;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(long nanos)   {
		return nanos / secondsPerUnit / NANOS;
	}
}
