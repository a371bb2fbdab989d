/*
 * Holds the eight conversion factors, in both directions, between one time unit and seconds,
 * milliseconds, microseconds and nanoseconds; the concrete unit classes in this package extend it.
 * Each subclass computes all eight from its single constructor argument and passes them up once.
 * The fields are final, so they never change afterwards, and the accessors only return them.
 */
package com.dravivik.util.time;

import com.dravivik.util.TimeUnit;

public abstract class AbstractTimeUnit implements TimeUnit {
	public final double unitsPerSecond;
	public final double unitsPerMillisecond;
	public final double unitsPerMicrosecond;
	public final double unitsPerNanosecond;
	
	public final double secondsPerUnit;
	public final double millisecondsPerUnit;
	public final double microsecondsPerUnit;
	public final double nanosecondsPerUnit;
	
	/**
	 * Stores the factors as given, without checking that each pair is reciprocal; the subclass
	 * constructors must keep them consistent.
	 */
	protected AbstractTimeUnit(double unitsPerSecond, double unitsPerMillisecond, double unitsPerMicrosecond, double unitsPerNanosecond,
			double secondsPerUnit, double millisecondsPerUnit, double microsecondsPerUnit, double nanosecondsPerUnit) {
		this.unitsPerSecond = unitsPerSecond;
		this.unitsPerMillisecond = unitsPerMillisecond;
		this.unitsPerMicrosecond = unitsPerMicrosecond;
		this.unitsPerNanosecond = unitsPerNanosecond;
		
		this.secondsPerUnit = secondsPerUnit;
		this.millisecondsPerUnit = millisecondsPerUnit;
		this.microsecondsPerUnit = microsecondsPerUnit;
		this.nanosecondsPerUnit = nanosecondsPerUnit;
	}
	
	public final double unitsPerSecond() {
		return unitsPerSecond;
	}
	public final double unitsPerMillisecond() {
		return unitsPerMillisecond;
	}
	public final double unitsPerMicrosecond() {
		return unitsPerMicrosecond;
	}
	public final double unitsPerNanosecond() {
		return unitsPerNanosecond;
	}

	public final double secondsPerUnit() {
		return secondsPerUnit;
	}
	public final double millisecondsPerUnit() {
		return millisecondsPerUnit;
	}
	public final double microsecondsPerUnit() {
		return microsecondsPerUnit;
	}
	public final double nanosecondsPerUnit() {
		return nanosecondsPerUnit;
	}

	/**
	 * Casting to TimeUnit sends the call to the subclass's compareTo(TimeUnit). An argument that
	 * is not a TimeUnit throws ClassCastException.
	 */
	public int compareTo(Object o) {
		return compareTo((TimeUnit)o);
	}
	public abstract int compareTo(AbstractTimeUnit u);
	
}
