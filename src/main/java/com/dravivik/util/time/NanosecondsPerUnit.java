/*
 * Describes a time unit by its length in nanoseconds, and converts between that unit and the four
 * fixed scales. The constructor hands AbstractTimeUnit all eight factors derived from
 * nanosecondsPerUnit, and the conversions recompute from that stored length. Here SECONDS, MILLIS
 * and MICROS are fractions, so converting into units divides by them and converting out of units
 * multiplies by them.
 */
package com.dravivik.util.time;

import com.dravivik.util.TimeUnit;

public class NanosecondsPerUnit extends AbstractTimeUnit {

	/**
	 * These give the size of one nanosecond in each target unit. The fractional constants are
	 * doubles, so dividing by SECONDS may differ in the last bits from multiplying by a billion.
	 */
	protected static final double SECONDS = 0.000000001;
	protected static final double MILLIS = 0.000001;
	protected static final double MICROS = 0.001;
	protected static final long NANOS = 1L;

	/**
	 * Constructs new TimeUnit.
	 * 
	 * @param nanosecondsPerUnit number of nanoseconds per unit
	 */
	public NanosecondsPerUnit(double nanosecondsPerUnit) {
		// For 500 nanoseconds per unit this gives 2000000 units per second, 2000 per millisecond,
		// 2 per microsecond and 0.002 per nanosecond, and 0.0000005 seconds, 0.0005 milliseconds
		// and 0.5 microseconds per unit.
		super(1./nanosecondsPerUnit/SECONDS,1./nanosecondsPerUnit/MILLIS,1./nanosecondsPerUnit/MICROS,1./nanosecondsPerUnit,
				nanosecondsPerUnit*SECONDS,nanosecondsPerUnit*MILLIS,nanosecondsPerUnit*MICROS,nanosecondsPerUnit);
	}

	@Override
	public String toString() {
		return Double.toString(nanosecondsPerUnit)+" nanoseconds/unit";
	}

	@Override
	public int hashCode() {
		long wrk = Double.doubleToLongBits(nanosecondsPerUnit);
		return (int)(wrk^(wrk>>>32));
	}

	@Override
	public boolean equals(Object obj) {
		// Bit-pattern equality treats NaN as equal to itself and keeps 0.0 apart from -0.0. This
		// agrees with Double.compare in compareTo and with the hash.
		return obj instanceof NanosecondsPerUnit
		&&
		Double.doubleToLongBits(((NanosecondsPerUnit)obj).nanosecondsPerUnit) == Double.doubleToLongBits(nanosecondsPerUnit);
	}

	public int compareTo(AbstractTimeUnit u) {
		return Double.compare(nanosecondsPerUnit, u.nanosecondsPerUnit);
	}
	public int compareTo(TimeUnit u) {
		return Double.compare(nanosecondsPerUnit, u.nanosecondsPerUnit());
	}

	/** {@inheritDoc} */
	public double secondsForUnits(double units) {
		return units * nanosecondsPerUnit * SECONDS;
	}
	/** {@inheritDoc} */
	public double secondsForUnits(long units) {
		return units * nanosecondsPerUnit * SECONDS;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(double units) {
		return units * nanosecondsPerUnit * MILLIS;
	}
	/** {@inheritDoc} */
	public double millisecondsForUnits(long units) {
		return units * nanosecondsPerUnit * MILLIS;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(double units) {
		return units * nanosecondsPerUnit * MICROS;
	}
	/** {@inheritDoc} */
	public double microsecondsForUnits(long units) {
		return units * nanosecondsPerUnit * MICROS;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(double units) {
		return units * nanosecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double nanosecondsForUnits(long units) {
		return units * nanosecondsPerUnit;
	}

	/** {@inheritDoc} */
	public double unitsForSeconds(double seconds) {
		return seconds / SECONDS / nanosecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForSeconds(long seconds)   {
		return seconds / SECONDS / nanosecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(double millis) {
		return millis / MILLIS / nanosecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMilliseconds(long millis)   {
		return millis / MILLIS / nanosecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(double micros) {
		// For 3 microseconds at 500 nanoseconds per unit, 3 / 0.001 / 500 = 6 units, up to double
		// rounding of the 0.001 constant.
		return micros / MICROS / nanosecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForMicroseconds(long micros)   {
		return micros / MICROS / nanosecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(double nanos) {
		return nanos / nanosecondsPerUnit;
	}
	/** {@inheritDoc} */
	public double unitsForNanoseconds(long nanos)   {
		return nanos / nanosecondsPerUnit;
	}
}
