/*
 * Holds a number as a long whole part m plus a double remainder d, so its value is m + d. The
 * double and (long, double) constructors move any whole part of the double into m. The copy
 * constructors take the parts as given. Equality, hashing and comparison all work on the (m, d)
 * pair. BigVar reads m and d directly.
 */
package com.dravivik.util.math;

import java.io.Serializable;
import java.math.BigDecimal;

// A more precise Double.
public class BigVal implements Big, Cloneable, Serializable {
	private static final long serialVersionUID = -3244622917358480939L;

	// The main part of the value.
	long m;

	// The delta or decimal part of the value.
	double d;


	public static final BigVal ZERO = new BigVal(0, 0);
	public static final BigVal ONE  = new BigVal(1, 0);
	public static final BigVal TWO  = new BigVal(2, 0);


	protected BigVal() {}

	public BigVal(double v) {
		m = (long)v;
		// The cast truncates toward zero, so -2.75 gives m -2 and d -0.75.
		d = v - m;
	}

	public BigVal(long vm, double vd) {
		// The whole part of vd is folded into m, so (3, 1.25) becomes m 4 and d 0.25.
		long v = (long)vd;
		m = vm + v;
		d = vd - v;
	}

	public BigVal(BigVal t) {
		m = t.m;
		d = t.d;
	}

	public BigVal(Big t) {
		m = t.major();
		d = t.delta();
	}

	// Get the main part of the value.
	@Override
	public long major() {
		return m;
	}

	// Get the delta or decimal part of the value.
	@Override
	public double delta() {
		return d;
	}

	@Override
	public double doubleValue() {
		return m + d;
	}

	public BigDecimal toBigDecimal() {
		// new BigDecimal(double) keeps the exact binary value of d, while doubleValue rounds m + d
		// to one double.
		return new BigDecimal(d).add(BigDecimal.valueOf(m));
	}

	public BigVal cloneBigVal() throws CloneNotSupportedException {
		return (BigVal)this.clone();
	}

	@Override
	public String toString() {
		return toString(m, d);
	}

	@Override
	public int hashCode() {
		return hashCode(m, d);
	}

	@Override
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		}
		if(o == this) {
			return true;
		}
		// This is an exact class match, so a BigVar never equals a BigVal with the same parts.
		if(o.getClass() == BigVal.class) {
			BigVal b = (BigVal)o;
			return m == b.m && d == b.d;
		}
		return false;
	}

	@Override
	public int compareTo(Object o) {
		return compareTo((Big)o);
	}

	public int compareTo(Big o) {
		return compare(m, d, o.major(), o.delta());
	}

	public int compareTo(BigVal o) {
		return compare(m, d, o.m, o.d);
	}

	public int compareTo(BigVar o) {
		return compare(m, d, o.m, o.d);
	}

	public static String toString(long m, double d) {
		return Double.toString(m + d);
	}

	public static int hashCode(long m, double d) {
		long v = m ^ Double.doubleToLongBits(d);
		return (int)(v ^ (v >>> 32));
	}

	public static int compare(long m, double d, long om, double od) {
		// Both sides are normalized first, so (1, 1.5) and (2, 0.5) both become (2, 0.5) and
		// compare equal instead of being ordered by m alone.
		long v = (long)d;
		if(v != 0) {
			m += v;
			d -= v;
		}
		v = (long)od;
		if(v != 0) {
			om += v;
			od -= v;
		}
		if(m < om)
			return -1;
		else if(m > om)
			return 1;
		if(d < od)
			return -1;
		else if(d > od)
			return 1;
		return 0;
	}

}
