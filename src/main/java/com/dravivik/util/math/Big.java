/*
 * Describes a number stored as a long major part plus a double delta.
 */
package com.dravivik.util.math;

import java.math.BigDecimal;

public interface Big extends Comparable {
	public long major();
	public double delta();
	public double doubleValue();
	public BigDecimal toBigDecimal();
}
