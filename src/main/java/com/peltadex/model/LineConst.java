/*
 * Time constants for converting between nanoseconds, milliseconds and seconds.
 */
package com.peltadex.model;

public interface LineConst {

	/**
	 * The int product 1,000,000,000 still fits in int before widening to long.
	 */
	public static final long NANOS_PER_SECOND = 1000 * 1000 * 1000;
	public static final long NANOS_PER_MILLISECOND = 1000 * 1000;

}
