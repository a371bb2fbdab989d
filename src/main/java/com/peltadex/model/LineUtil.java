package com.peltadex.model;

import java.util.Arrays;

/**
 * Static helpers for saturating sums, nano/unit conversion, long-by-double arithmetic that keeps
 * precision, and time string formatting and parsing.
 */
public class LineUtil implements LineConst {

	/**
	 * The precise helpers split a value into a multiple of 1e9 and a rest whose magnitude is below
	 * 1e9.
	 */
	public static final long MULTIPLY_UNIT = 1000000000L;

	private LineUtil() {
	}

	public static long longSum(long a, long b) {
		long result = a + b;
		// Saturating add: an overflow shows as the sum moving against the sign of b, so
		// longSum(Long.MAX_VALUE, 1) gives Long.MAX_VALUE.
		return b > 0 ? result < a ? Long.MAX_VALUE : result : result > a ? Long.MIN_VALUE : result;
	}

	/**
	 * Computes the unit position from the given nano position, with aid of the unit rate.
	 */
	public static double getUnitPos(long nanoPos, double unitRate) {
		// Whole seconds and the sub-second rest are scaled apart so the rest keeps full precision,
		// e.g. 1_500_000_000 ns at 44100 gives 44100 + 22050 = 66150.
		long sec = nanoPos / NANOS_PER_SECOND;
		double subSec = (double) (nanoPos % NANOS_PER_SECOND) * unitRate
				/ (double) MULTIPLY_UNIT;
		return sec * unitRate + subSec;
	}

	/**
	 * Computes the unit position from the given nano position, with aid of the unit rate.
	 */
	public static double getUnitPos(double nanoPos, double unitRate) {
		long sec = (long) (nanoPos / (double) MULTIPLY_UNIT);
		double subSec = (nanoPos - sec * NANOS_PER_SECOND) * unitRate / (double) MULTIPLY_UNIT;
		return sec * unitRate + subSec;
	}

	/**
	 * Computes the unit offset from the given nano position, with aid of the unit rate.
	 */
	public static long getUnitOfs(long nanoPos, double unitRate) {
		long sec = nanoPos / NANOS_PER_SECOND;
		double subSec = (double) (nanoPos % NANOS_PER_SECOND) * unitRate / (double) MULTIPLY_UNIT;
		// The cast truncates toward zero, so 66150.9 units become 66150 and -0.5 becomes 0.
		return (long) (sec * unitRate + subSec);
	}

	/**
	 * Computes the unit offset from the given nano position, with aid of the unit rate.
	 */
	public static long getUnitOfs(double nanoPos, double unitRate) {
		long sec = (long) (nanoPos / (double) MULTIPLY_UNIT);
		double subSec = (nanoPos - sec * NANOS_PER_SECOND) * unitRate / (double) MULTIPLY_UNIT;
		return (long) (sec * unitRate + subSec);
	}

	/**
	 * Computes the nano position from the given unit position, with aid of the unit
	 * rate.
	 */
	public static double getNanoPos(long unitPos, double unitRate) {
		// unitRate must be nonzero; 66150 units at 44100 split into 1 second plus 22050 units,
		// giving 1_500_000_000 ns.
		long sec = (long) (unitPos / unitRate);
		double subSec = (unitPos - sec * unitRate) * MULTIPLY_UNIT / unitRate;
		return sec * NANOS_PER_SECOND + subSec;
	}

	/**
	 * Computes the nano position from the given unit position, with aid of the unit
	 * rate.
	 */
	public static double getNanoPos(double unitPos, double unitRate) {
		long sec = (long) (unitPos / unitRate);
		double subSec = (unitPos - sec * unitRate) * MULTIPLY_UNIT / unitRate;
		return sec * NANOS_PER_SECOND + subSec;
	}

	/**
	 * Computes the nano pos from the given unit position, with aid of the unit rate.
	 */
	public static long getNanoOfs(long unitPos, double unitRate) {
		long sec = (long) (unitPos / unitRate);
		double subSec = (unitPos - sec * unitRate) * MULTIPLY_UNIT / unitRate;
		return (long) (sec * NANOS_PER_SECOND + subSec);
	}

	/**
	 * Computes the nano pos from the given unit position, with aid of the unit rate.
	 */
	public static long getNanoOfs(double unitPos, double unitRate) {
		long sec = (long) (unitPos / unitRate);
		double subSec = (unitPos - sec * unitRate) * MULTIPLY_UNIT / unitRate;
		return (long) (sec * NANOS_PER_SECOND + subSec);
	}

	/**
	 * Computes the long value and multiplies it with the double multiplier. The computation
	 * has a pretty high accuracy to result on the correct value.
	 */
	public static double doubleMultiply(long val, double mul) {
		// A long beyond 2^53 has no exact double, so the low nine digits are multiplied apart:
		// 3_000_000_007 * 2 = 6e9 + 14.
		long subVal = val / MULTIPLY_UNIT;
		long lastVal = val % MULTIPLY_UNIT;
		return subVal * mul * MULTIPLY_UNIT + lastVal * mul;
	}

	/**
	 * Computes the long value and divides it by the double multiplier. The computation
	 * has a pretty high accuracy to result on the correct value.
	 */
	public static double doubleDivide(long val, double mul) {
		long subVal = val / MULTIPLY_UNIT;
		long lastVal = val % MULTIPLY_UNIT;
		return subVal / mul * MULTIPLY_UNIT + lastVal / mul;
	}

	/**
	 * Computes the long value and multiplies it with the double multiplier. The computation
	 * has a pretty high accuracy to result on the correct value.
	 */
	public static double doubleMultiply(double val, double mul) {
		// Removes the multiples of 1e9, then the whole rest, leaving only the fraction below 1 in
		// val.
		long subVal = (long) (val / MULTIPLY_UNIT);
		val -= subVal * MULTIPLY_UNIT;
		long lastVal = (long) val;
		val -= lastVal;
		return subVal * mul * MULTIPLY_UNIT + lastVal * mul + val * mul;
	}

	/**
	 * Computes the long value and divides it by the double multiplier. The computation
	 * has a pretty high accuracy to result on the correct value.
	 */
	public static double doubleDivide(double val, double mul) {
		long subVal = (long) (val / MULTIPLY_UNIT);
		val -= subVal * MULTIPLY_UNIT;
		long lastVal = (long) val;
		val -= lastVal;
		return subVal / mul * MULTIPLY_UNIT + lastVal / mul + val / mul;
	}

	/**
	 * Computes the long value and multiplies it with the double multiplier. The cumputation
	 * has a pretty high accuracy to result on the correct value.
	 */
	public static long longMultiply(long val, double mul) {
		long subVal = val / MULTIPLY_UNIT;
		long lastVal = val % MULTIPLY_UNIT;
		double temp = subVal * mul;
		// The whole part of the high product stays a long and only its fraction passes through the
		// double: 3e9 * 1.5 = 4 * 1e9 + 0.5 * 1e9.
		long subTemp = (long) temp;
		temp -= subTemp;
		temp *= MULTIPLY_UNIT;
		temp += lastVal * mul;
		return subTemp * MULTIPLY_UNIT + (long) temp;
	}

	/**
	 * Computes the long value and divides it by the double multiplier. The cumputation
	 * has a pretty high accuracy to result on the correct value.
	 */
	public static long longDivide(long val, double mul) {
		long subVal = val / MULTIPLY_UNIT;
		long lastVal = val % MULTIPLY_UNIT;
		double temp = subVal / mul;
		long subTemp = (long) temp;
		temp -= subTemp;
		temp *= MULTIPLY_UNIT;
		temp += lastVal / mul;
		return subTemp * MULTIPLY_UNIT + (long) temp;
	}

	/**
	 * Computes the long value and multiplies it with the double multiplier. The cumputation
	 * has a pretty high accuracy to result on the correct value.
	 */
	public static long longMultiply(double val, double mul) {
		long subVal = (long) (val / MULTIPLY_UNIT);
		val -= subVal * MULTIPLY_UNIT;
		long lastVal = (long) val;
		val -= lastVal;
		double temp = subVal * mul;
		long subTemp = (long) temp;
		temp -= subTemp;
		temp *= MULTIPLY_UNIT;
		double lastTemp = lastVal * mul;
		long lastSubTemp = (long) lastTemp;
		lastTemp -= lastSubTemp;
		temp += lastTemp;
		val *= mul;
		subTemp *= MULTIPLY_UNIT;
		return subTemp + lastSubTemp + (long) (temp + val);
	}

	/**
	 * Computes the long value and divides it by the double multiplier. The cumputation
	 * has a pretty high accuracy to result on the correct value.
	 */
	public static long longDivide(double val, double mul) {
		long subVal = (long) (val / MULTIPLY_UNIT);
		val -= subVal * MULTIPLY_UNIT;
		long lastVal = (long) val;
		val -= lastVal;
		double temp = subVal / mul;
		long subTemp = (long) temp;
		temp -= subTemp;
		temp *= MULTIPLY_UNIT;
		double lastTemp = lastVal / mul;
		long lastSubTemp = (long) lastTemp;
		lastTemp -= lastSubTemp;
		temp += lastTemp;
		val /= mul;
		subTemp *= MULTIPLY_UNIT;
		return subTemp + lastSubTemp + (long) (temp + val);
	}

	/**
	 * Converts a time in milliseconds into a human readable "sec.msec" representation.
	 */
	public static String humanMillis(long millis) {
		// The sign is written separately and both parts come from the magnitude; adding 1000 and
		// dropping the first digit pads to three digits, so -5 gives "-0.005".
		if (millis < 0) {
			return "-" + Long.toString(-millis / 1000) + "."
					+ Integer.toString(1000 + (int) (-millis % 1000)).substring(1);
		} else {
			return Long.toString(millis / 1000) + "."
					+ Integer.toString(1000 + (int) (millis % 1000)).substring(1);
		}
	}

	/**
	 * Converts a time in milliseconds into a human readable "sec.msec" representation.
	 */
	public static String humanMillis(double millis) {
		return humanMillis((long) millis);
	}

	/**
	 * Converts a time in nanoseconds into a human readable "sec.msec" representation.
	 */
	public static String humanNanos(long nanos) {
		// Truncates to whole milliseconds, so 1_999_999 ns gives "0.001".
		return humanMillis(nanos / NANOS_PER_MILLISECOND);
	}

	/**
	 * Converts a time in nanoseconds into a human readable "sec.msec" representation.
	 */
	public static String humanNanos(double nanos) {
		return humanMillis(nanos / NANOS_PER_MILLISECOND);
	}

	/**
	 * Converts a time in nanoseconds into a human readable "sec.nsec" representation.
	 */
	public static String formatNanos(long nanos) {
		boolean neg;
		if (nanos < 0) {
			if (nanos == Long.MIN_VALUE) {
				// Long.MIN_VALUE cannot be negated
				return "-9223372036.854775808";
			}
			neg = true;
			nanos = -nanos;
		} else {
			neg = false;
		}
		long secs = nanos / NANOS_PER_SECOND;
		nanos %= NANOS_PER_SECOND;
		// Adding 1e9 and dropping the leading 1 pads to nine digits: 5 ns becomes "000000005".
		String sNanos = Long.toString(NANOS_PER_SECOND + nanos).substring(1);
		// strip trailing zeros
		int end = sNanos.length() - 1;
		// end > 0 keeps one digit: 2_000_000_000 gives "2.0", 1_500_000_000 gives "1.5".
		while (end > 0 && sNanos.charAt(end) == '0') {
			--end;
		}
		// allocate result string
		String result = Long.toString(secs) + '.' + sNanos.substring(0, end + 1);
		if (neg) {
			result = "-" + result;
		}
		return result;
	}

	/**
	 * Parses the input string and extracts seconds and nanoseconds from it. The resulting
	 * length is returned in nanoseconds.
	 */
	public static long parseNanos(String in) throws NumberFormatException {
		int len = in.length();
		// Empty input is rejected; a lone sign gets past here and yields 0.
		if (len < 1) {
			throw new NumberFormatException("For input string: \"" + in + "\"");
		}
		int at = 0;
		boolean neg;
		switch (in.charAt(0)) {
		case '+':
			neg = false;
			at++;
			break;

		case '-':
			neg = true;
			at++;
			break;

		default:
			neg = false;
			break;
		}
		// search for period character
		int p = in.indexOf('.', at);
		// Without a period the whole rest is seconds; an empty seconds part, as in ".5", counts as
		// 0.
		if (p < 0) {
			p = len;
		}
		// 'p' should be at the start of nanoseconds, parse the seconds first
		String sSecs = in.substring(at, p);
		long secs = 0;
		if (sSecs.length() > 0) {
			secs = Long.parseLong(sSecs);
		}
		// parse following characters (up to 9) to a long integer
		long nanos = 0;
		// Only the first nine fraction digits count; fewer are right-padded with zeros, so ".5"
		// gives 500_000_000.
		int leng = Math.min(9, len - p - 1);
		if (leng > 0) {
			int zeros = 9 - leng;
			char[] cbuf = new char[9];
			in.getChars(p + 1, p + 1 + leng, cbuf, 0);
			if (zeros > 0) {
				Arrays.fill(cbuf, 9 - zeros, 9, '0');
			}
			nanos = Long.parseLong(new String(cbuf));
		}
		// compute final long value
		long result;
		// A result whose sign disagrees with the input sign is clamped to Long.MIN_VALUE or
		// Long.MAX_VALUE.
		if (neg) {
			result = -secs * NANOS_PER_SECOND - nanos;
			if (result > 0) {
				result = Long.MIN_VALUE;
			}
		} else {
			result = secs * NANOS_PER_SECOND + nanos;
			if (result < 0) {
				result = Long.MAX_VALUE;
			}
		}
		return result;
	}

}
