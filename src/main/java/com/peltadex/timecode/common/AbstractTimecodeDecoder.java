/*
 * Base decoder that holds one rotation period in milliseconds and starts at the 33 RPM value.
 * Subclasses change the period through the protected setter, and callers read it through the
 * interface getter.
 */
package com.peltadex.timecode.common;

import com.peltadex.timecode.TimecodeDecoder;

public abstract class AbstractTimecodeDecoder implements TimecodeDecoder {

	// CONSTANTS:
	public static final double ROTATION_MILLIS_33_RPM = 1800.0; // 1.8 seconds per revolution
	/**
	 * 60000 ms divided by 45 turns gives 1333.33 ms per turn, just as 60000 divided by 33.33 gives
	 * the 1800 ms above.
	 */
	public static final double ROTATION_MILLIS_45_RPM = 1333.3333333333333; // 1.333 seconds per revolution

	// VARIABLES:
	protected volatile double rotationMillis = ROTATION_MILLIS_33_RPM;

	// IMPLEMENTATION:
	@Override
	public double getRotationMillis() {
		return rotationMillis;
	}
	
	/**
	 * No range check: zero or negative periods are stored as given.
	 */
	protected void setRotationMillis(double rotationMillis) {
		this.rotationMillis = rotationMillis;
	}
}
