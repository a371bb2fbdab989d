/*
 * Models a time unit given as a rate per nanosecond. The constructor hands the superclass that
 * rate rescaled to seconds, milliseconds and microseconds, plus the reciprocal of each. Every
 * conversion method multiplies or divides by the stored rate and one scale constant. Equality,
 * hashing and ordering all rest on the bits or value of that single rate.
 */
package com.dravivik.util.time;

import com.dravivik.util.TimeUnit;

public class UnitsPerNanosecond extends AbstractTimeUnit {

	protected static final double SECONDS = 1e-09;
	protected static final double MILLIS  = 1e-06;
	protected static final double MICROS  = 0.001;
	protected static final long NANOS = 1;

	/**
	 * With a rate of 2 the first argument is 2/1e-09 = 2e9 per second. A rate of zero gives
	 * infinite reciprocals rather than an exception, because all the divisions are on doubles.
	 */
	public UnitsPerNanosecond(double unitsPer){
		super(unitsPer/SECONDS,unitsPer/MILLIS,unitsPer/MICROS,unitsPer,
				SECONDS/unitsPer,MILLIS/unitsPer,MICROS/unitsPer,1.0/unitsPer);
	}

	@Override
	public String toString(){
		return Double.toString(unitsPerNanosecond)+" units/nanosecond";
	}

	@Override
	public int hashCode(){
		// Folds the rate's 64 bits the same way Double.hashCode does, so the hash agrees with
		// equals, which also compares doubleToLongBits.
		long bits = Double.doubleToLongBits(unitsPerNanosecond);
		return (int)(bits ^ (bits >>> 32));
	}

	@Override
	public boolean equals(Object obj){
		// Comparing bits rather than values makes NaN equal to itself and keeps 0.0 and -0.0
		// apart.
		return (obj instanceof UnitsPerNanosecond)
				&&  (Double.doubleToLongBits(((UnitsPerNanosecond) obj).unitsPerNanosecond)
						==  Double.doubleToLongBits(unitsPerNanosecond));
	}

	@Override
	public int compareTo(AbstractTimeUnit u){
		return Double.compare(unitsPerNanosecond,u.unitsPerNanosecond);
	}

	@Override
	public int compareTo(TimeUnit u){
		return Double.compare(unitsPerNanosecond,u.unitsPerNanosecond());
	}

	public double unitsForSeconds(double seconds){
		// With a rate of 2, 3 seconds gives 3*2/1e-09 = 6e9 units.
		return seconds*unitsPerNanosecond/SECONDS;
	}

	public double unitsForSeconds(long seconds){
		return seconds*unitsPerNanosecond/SECONDS;
	}

	public double unitsForMilliseconds(double millis){
		return millis*unitsPerNanosecond/MILLIS;
	}

	public double unitsForMilliseconds(long millis){
		return millis*unitsPerNanosecond/MILLIS;
	}

	public double unitsForMicroseconds(double micros){
		return micros*unitsPerNanosecond/MICROS;
	}

	public double unitsForMicroseconds(long micros){
		return micros*unitsPerNanosecond/MICROS;
	}

	public double unitsForNanoseconds(double nanos){
		return nanos*unitsPerNanosecond;
	}

	public double unitsForNanoseconds(long nanos){
		return nanos*unitsPerNanosecond;
	}

	public double secondsForUnits(double units){
		return units*SECONDS/unitsPerNanosecond;
	}

	public double secondsForUnits(long units){
		return units*SECONDS/unitsPerNanosecond;
	}

	public double millisecondsForUnits(double units){
		return units*MILLIS/unitsPerNanosecond;
	}

	public double millisecondsForUnits(long units){
		return units*MILLIS/unitsPerNanosecond;
	}

	public double microsecondsForUnits(double units){
		return units*MICROS/unitsPerNanosecond;
	}

	public double microsecondsForUnits(long units){
		return units*MICROS/unitsPerNanosecond;
	}

	public double nanosecondsForUnits(double units){
		return units/unitsPerNanosecond;
	}

	public double nanosecondsForUnits(long units){
		return units/unitsPerNanosecond;
	}
}
