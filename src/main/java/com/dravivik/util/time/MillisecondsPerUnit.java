/*
 * Describes a time unit by how many milliseconds one unit lasts, and converts counts of it to and
 * from seconds, milliseconds, microseconds and nanoseconds. The constructor fills every
 * AbstractTimeUnit factor from the one argument. The conversion methods multiply or divide
 * directly by the stored millisecondsPerUnit and a scale constant. equals, hashCode, compareTo and
 * toString use only that stored value.
 */
package com.dravivik.util.time;

import com.dravivik.util.TimeUnit;

public class MillisecondsPerUnit extends AbstractTimeUnit {

	/**
	 * These give the size of one millisecond in each target unit. MICROS and NANOS are exact longs
	 * (1000 and 1000000), while SECONDS is the nearest double to a thousandth.
	 */
	protected static final double SECONDS = 0.001;
	protected static final long MILLIS = 1L;
	protected static final long MICROS = 1000*MILLIS;
	protected static final long NANOS = 1000*MICROS;

	/**
	 * Constructs new TimeUnit.
	 * 
	 * @param millisecondsPerUnit number of milliseconds per unit
	 */
	public MillisecondsPerUnit(double millisecondsPerUnit) {
		// For 20 milliseconds per unit this gives 50 units per second, 0.05 per millisecond and
		// 0.00005 per microsecond, and 0.02 seconds, 20000 microseconds and 20000000 nanoseconds
		// per unit.
		super(1./millisecondsPerUnit/SECONDS,1./millisecondsPerUnit,1./millisecondsPerUnit/MICROS,1./millisecondsPerUnit/NANOS,
				millisecondsPerUnit*SECONDS,millisecondsPerUnit,millisecondsPerUnit*MICROS,millisecondsPerUnit*NANOS);
	}

	@Override
	public String toString() {
		return Double.toString(millisecondsPerUnit)+" milliseconds/unit";
	}

	@Override
	public int hashCode() {
		long wrk = Double.doubleToLongBits(millisecondsPerUnit);
		return (int)(wrk^(wrk>>>32));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof MillisecondsPerUnit
		&&
		Double.doubleToLongBits(((MillisecondsPerUnit)obj).millisecondsPerUnit) == Double.doubleToLongBits(millisecondsPerUnit);
	}

	/**
	 * Orders by milliseconds per unit, so a longer unit sorts after a shorter one. The TimeUnit
	 * overload reads the same quantity through its accessor.
	 */
	public int compareTo(AbstractTimeUnit u) {
		return Double.compare(millisecondsPerUnit, u.millisecondsPerUnit);
	}
	public int compareTo(TimeUnit u) {
		return Double.compare(millisecondsPerUnit, u.millisecondsPerUnit());
	}

	/** {@inheritDoc} */
	public double secondsForUnits(double units) {
		return units * millisecondsPerUnit * SECONDS;
	}
	/** {@inheritDoc} */
	public double secondsForUnits(long units) {
		return units * millisecondsPerUnit * SECONDS;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(double units) {
		return units * millisecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(long units) {
		return units * millisecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(double units) {
		return units * millisecondsPerUnit * MICROS;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(long units) {
		return units * millisecondsPerUnit * MICROS;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(double units) {
		return units * millisecondsPerUnit * NANOS;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(long units) {
		return units * millisecondsPerUnit * NANOS;
	}

	/** {@inheritDoc} */
	public double unitsForSeconds(double seconds) {
		return seconds / SECONDS / millisecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForSeconds(long seconds)   {
		return seconds / SECONDS / millisecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(double millis) {
		return millis / millisecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(long millis)   {
		return millis / millisecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(double micros) {
		// Divides by the unit size, then by MICROS: 40000 microseconds at 20 milliseconds per unit
		// gives 40000 / 20 / 1000 = 2 units.
		return micros / millisecondsPerUnit / MICROS;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(long micros)   {
		return micros / millisecondsPerUnit / MICROS;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(double nanos) {
		return nanos / millisecondsPerUnit / NANOS;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(long nanos)   {
		return nanos / millisecondsPerUnit / NANOS;
	}
}
