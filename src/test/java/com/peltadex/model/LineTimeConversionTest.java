package com.peltadex.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

/**
 * The line models count in nanoseconds and in their own units (frames at the unit rate); LineUtil
 * converts between them, keeps long products precise and formats and parses nano times.
 */
class LineTimeConversionTest {

	@Test
	void nanosAndUnitsConvertBothWays() {
		assertEquals(66150L, LineUtil.getUnitOfs(1500000000L, 44100.0));
		assertEquals(66150.0, LineUtil.getUnitPos(1500000000.0, 44100.0), 1e-9);
		assertEquals(1500000000L, LineUtil.getNanoOfs(66150L, 44100.0));
		assertEquals(1500000000.0, LineUtil.getNanoPos(66150.0, 44100.0), 1e-3);
		// ten hours at 48 kHz: the frame and nano offsets round-trip exactly
		long nanos = 36000L * LineConst.NANOS_PER_SECOND + 20833L;
		long frames = LineUtil.getUnitOfs(nanos, 48000.0);
		assertEquals(36000L * 48000L, frames);
		assertEquals(36000L * LineConst.NANOS_PER_SECOND, LineUtil.getNanoOfs(frames, 48000.0));

		// products and quotients of longs beyond 2^53 stay exact
		assertEquals(9000000000000000021L, LineUtil.longMultiply(3000000000000000007L, 3.0));
		assertEquals(3000000000000000007L, LineUtil.longDivide(9000000000000000021L, 3.0));
		assertEquals(Long.MAX_VALUE, LineUtil.longSum(Long.MAX_VALUE - 1, 5));
		assertEquals(Long.MIN_VALUE, LineUtil.longSum(Long.MIN_VALUE + 1, -5));
	}

	@Test
	void nanoTimesFormatAndParse() {
		assertEquals("1.5", LineUtil.formatNanos(1500000000L));
		assertEquals("-0.000000005", LineUtil.formatNanos(-5L));
		assertEquals("2.0", LineUtil.formatNanos(2000000000L));
		assertEquals(1500000000L, LineUtil.parseNanos("1.5"));
		assertEquals(-5L, LineUtil.parseNanos("-0.000000005"));
		assertEquals(500000000L, LineUtil.parseNanos(".5"));
		assertEquals(123456789L, LineUtil.parseNanos("0.1234567891"));
		assertEquals(Long.MIN_VALUE, LineUtil.parseNanos(LineUtil.formatNanos(Long.MIN_VALUE)));
		assertThrows(NumberFormatException.class, () -> LineUtil.parseNanos(""));
		assertEquals("-0.005", LineUtil.humanNanos(-5000000L));
		assertEquals("61.020", LineUtil.humanNanos(61020999999L));
	}
}
