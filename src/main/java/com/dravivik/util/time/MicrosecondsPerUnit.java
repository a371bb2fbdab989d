/*
 * Describes a time unit by how many microseconds one unit lasts, and converts between that unit
 * and seconds, milliseconds, microseconds or nanoseconds. The constructor derives all eight
 * factors of AbstractTimeUnit from its argument. The conversion methods do not read those factors;
 * they recompute from the stored microsecondsPerUnit and the scale constants. Equality, hashing,
 * ordering and toString all rest on that one stored value.
 */
package com.dravivik.util.time;

import com.dravivik.util.TimeUnit;

public class MicrosecondsPerUnit extends AbstractTimeUnit {

	/**
	 * These give the size of one microsecond in each target unit: a millionth of a second, a
	 * thousandth of a millisecond, one microsecond and a thousand nanoseconds.
	 */
	protected static final double SECONDS = 0.000001;
	protected static final double MILLIS = 0.001;
	protected static final long MICROS = 1L;
	protected static final long NANOS = 1000*MICROS;

	/**
	 * Constructs new TimeUnit.
	 * 
	 * @param microsecondsPerUnit number of microseconds per unit
	 */
	public MicrosecondsPerUnit(double microsecondsPerUnit) {
		// For 250 microseconds per unit this gives 4000 units per second, 4 per millisecond, 0.004
		// per microsecond and 0.000004 per nanosecond, and 0.00025 seconds, 0.25 milliseconds, 250
		// microseconds and 250000 nanoseconds per unit. An argument of zero gives infinite rates,
		// not an exception.
		super(1./microsecondsPerUnit/SECONDS,1./microsecondsPerUnit/MILLIS,1./microsecondsPerUnit,1./microsecondsPerUnit/NANOS,
				microsecondsPerUnit*SECONDS,microsecondsPerUnit*MILLIS,microsecondsPerUnit,microsecondsPerUnit*NANOS);
	}

	@Override
	public String toString() {
		return Double.toString(microsecondsPerUnit)+" microseconds/unit";
	}

	@Override
	public int hashCode() {
		long wrk = Double.doubleToLongBits(microsecondsPerUnit);
		return (int)(wrk^(wrk>>>32));
	}

	@Override
	public boolean equals(Object obj) {
		// Comparing bit patterns makes NaN equal to itself and 0.0 unequal to -0.0, which matches
		// Double.compare in compareTo and the bit-based hash above.
		return obj instanceof MicrosecondsPerUnit
		&&
		Double.doubleToLongBits(((MicrosecondsPerUnit)obj).microsecondsPerUnit) == Double.doubleToLongBits(microsecondsPerUnit);
	}

	public int compareTo(AbstractTimeUnit u) {
		return Double.compare(microsecondsPerUnit, u.microsecondsPerUnit);
	}
	public int compareTo(TimeUnit u) {
		return Double.compare(microsecondsPerUnit, u.microsecondsPerUnit());
	}

	/** {@inheritDoc} */
	public double secondsForUnits(double units) {
		return units * microsecondsPerUnit * SECONDS;
	}
	/** {@inheritDoc} */
	public double secondsForUnits(long units) {
		// The long is widened to double before any multiplication, so the long cannot overflow,
		// though counts beyond 2^53 lose precision.
		return units * microsecondsPerUnit * SECONDS;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(double units) {
		return units * microsecondsPerUnit * MILLIS;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(long units) {
		return units * microsecondsPerUnit * MILLIS;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(double units) {
		return units * microsecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(long units) {
		return units * microsecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(double units) {
		return units * microsecondsPerUnit * NANOS;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(long units) {
		return units * microsecondsPerUnit * NANOS;
	}

	/** {@inheritDoc} */
	public double unitsForSeconds(double seconds) {
		return seconds / SECONDS / microsecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForSeconds(long seconds)   {
		return seconds / SECONDS / microsecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(double millis) {
		return millis / MILLIS / microsecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(long millis)   {
		return millis / MILLIS / microsecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(double micros) {
		return micros  /  microsecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(long micros)   {
		return micros  /  microsecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(double nanos) {
		return nanos / microsecondsPerUnit / NANOS;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(long nanos)   {
		return nanos / microsecondsPerUnit / NANOS;
	}
}
