/*
 * Models a time unit given as a rate per second. The constructor passes the superclass that rate
 * scaled down to milliseconds, microseconds and nanoseconds, plus the reciprocal of each. Every
 * conversion multiplies or divides by the stored rate and one of the integer scale constants.
 * Equality, hashing and ordering use only that rate.
 */
package com.dravivik.util.time;

import com.dravivik.util.TimeUnit;

public class UnitsPerSecond extends AbstractTimeUnit {

	protected static final long SECONDS = 1;
	protected static final long MILLIS = 1000;
	protected static final long MICROS = 1000000;
	protected static final long NANOS = 1000000000;

	/**
	 * The constants are longs, so the reciprocals cast them to double first. A rate of 500 gives
	 * 500/1000 = 0.5 units per millisecond and 1000/500 = 2.0 milliseconds per unit.
	 */
	public UnitsPerSecond(double unitsPerSecond){
		super(unitsPerSecond,unitsPerSecond/MILLIS,unitsPerSecond/MICROS,
				unitsPerSecond/NANOS,1.0/unitsPerSecond,((double)MILLIS)/unitsPerSecond,
				((double)MICROS)/unitsPerSecond,((double)NANOS)/unitsPerSecond);
	}

	@Override
	public String toString(){
		return Double.toString(unitsPerSecond)+" units/second";
	}

	@Override
	public int hashCode(){
		long bits = Double.doubleToLongBits(unitsPerSecond);
		return (int)(bits ^ (bits >>> 32));
	}

	@Override
	public boolean equals(Object obj){
		// Only another UnitsPerSecond with the same rate bits counts as equal, as in the other
		// unit classes.
		return (obj instanceof UnitsPerSecond)
				&&  (Double.doubleToLongBits(((UnitsPerSecond) obj).unitsPerSecond)
						==  Double.doubleToLongBits(unitsPerSecond));
	}

	@Override
	public int compareTo(AbstractTimeUnit u){
		// Double.compare orders -0.0 before 0.0 and NaN after every other rate, in line with the
		// bit-based equals.
		return Double.compare(unitsPerSecond,u.unitsPerSecond);
	}

	@Override
	public int compareTo(TimeUnit u){
		return Double.compare(unitsPerSecond,u.unitsPerSecond());
	}

	public double unitsForSeconds(double seconds){
		return seconds*unitsPerSecond;
	}

	public double unitsForSeconds(long seconds){
		return seconds*unitsPerSecond;
	}

	public double unitsForMilliseconds(double millis){
		// With 500 units per second, 4 milliseconds gives 4*500/1000 = 2.0 units.
		return millis*unitsPerSecond/MILLIS;
	}

	public double unitsForMilliseconds(long millis){
		return millis*unitsPerSecond/(double)MILLIS;
	}

	public double unitsForMicroseconds(double micros){
		return micros*unitsPerSecond/MICROS;
	}

	public double unitsForMicroseconds(long micros){
		return micros*unitsPerSecond/(double)MICROS;
	}

	public double unitsForNanoseconds(double nanos){
		return nanos*unitsPerSecond/NANOS;
	}

	public double unitsForNanoseconds(long nanos){
		return nanos*unitsPerSecond/(double)NANOS;
	}

	public double secondsForUnits(double units){
		return units/unitsPerSecond;
	}

	public double secondsForUnits(long units){
		return units/unitsPerSecond;
	}

	public double millisecondsForUnits(double units){
		return units*(double)MILLIS/unitsPerSecond;
	}

	public double millisecondsForUnits(long units){
		// Casting MILLIS keeps the product in double. As a long product, units*MILLIS would wrap
		// once units passed about 9.2e15.
		return units*(double)MILLIS/unitsPerSecond;
	}

	public double microsecondsForUnits(double units){
		return units*(double)MICROS/unitsPerSecond;
	}

	public double microsecondsForUnits(long units){
		return units*(double)MICROS/unitsPerSecond;
	}

	public double nanosecondsForUnits(double units){
		return units*(double)NANOS/unitsPerSecond;
	}

	public double nanosecondsForUnits(long units){
		return units*(double)NANOS/unitsPerSecond;
	}
}
