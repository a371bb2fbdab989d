package com.dravivik.util.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * WaxLab's time scroll bar (MultiLinePanel) scrolls over nanoseconds, far beyond an int: the long
 * position must stay exact, stay within the range, and follow the user's moves of the bar.
 */
@Timeout(30)
class TimelineScrollTest {

	private static final long TEN_MINUTES = 600_000_000_000L;

	private static final long TEN_SECONDS = 10_000_000_000L;

	@Test
	void longPositionIsExactClampedAndFollowsTheBar() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			LongJScrollBar bar = new LongJScrollBar();
			bar.setLongMinimum(0);
			bar.setLongExtent(TEN_SECONDS);
			bar.setLongMaximum(TEN_MINUTES);
			AtomicInteger adjustments = new AtomicInteger();
			bar.addAdjustmentListener(e -> adjustments.incrementAndGet());

			bar.setLongValue(123_456_789_012L);
			assertEquals(123_456_789_012L, bar.getLongValue());
			bar.setLongValue(123_456_789_013L);
			assertEquals(123_456_789_013L, bar.getLongValue());
			assertEquals(2, adjustments.get(), "every change of the long position is heard");

			bar.setLongValue(TEN_MINUTES);
			assertEquals(TEN_MINUTES - TEN_SECONDS, bar.getLongValue());
			bar.setLongValue(-1);
			assertEquals(0, bar.getLongValue());

			// the user drags the thumb to the end
			bar.setValue(bar.getMaximum());
			assertEquals(TEN_MINUTES - TEN_SECONDS, bar.getLongValue());
			bar.setValue(bar.getMaximum() / 2);
			assertEquals(TEN_MINUTES / 2, bar.getLongValue(), (double) TEN_MINUTES / bar.getMaximum());
		});
	}
}
