package com.dravivik.util.time;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import com.dravivik.util.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Time-unit conversion as the MIDI models use it (a PPQ tick as MicrosecondsPerUnit, an SMPTE tick
 * as UnitsPerSecond) and the lab's tick rates.
 */
class TimeUnitConversionTest {

	@Test
	void unitsConvertBothWays() {
		// 120 BPM at 480 PPQ: 500000 us per quarter / 480 ticks
		TimeUnit tick = new MicrosecondsPerUnit(500000.0 / 480);
		assertEquals(960, tick.unitsForSeconds(1L), 1e-9);
		assertEquals(500.0, tick.millisecondsForUnits(480L), 1e-9);
		assertEquals(480, tick.unitsForNanoseconds(500000000L), 1e-9);

		// 25 fps SMPTE with 40 ticks per frame
		TimeUnit smpte = new UnitsPerSecond(1000);
		assertEquals(1.0, smpte.millisecondsPerUnit(), 1e-12);
		assertEquals(2.5, smpte.secondsForUnits(2500L), 1e-12);
		assertEquals(1e6, smpte.nanosecondsForUnits(1.0), 1e-6);

		// the same span in every unit class gives the same factors
		TimeUnit[] same = {new SecondsPerUnit(0.002), new MillisecondsPerUnit(2), new MicrosecondsPerUnit(2000),
				new NanosecondsPerUnit(2000000), new UnitsPerSecond(500), new UnitsPerMillisecond(0.5),
				new UnitsPerMicrosecond(0.0005), new UnitsPerNanosecond(0.0000005)};
		for (TimeUnit u : same) {
			assertEquals(500, u.unitsPerSecond(), 1e-9, u.toString());
			assertEquals(2000, u.microsecondsPerUnit(), 1e-9, u.toString());
			assertEquals(10, u.unitsForMilliseconds(20L), 1e-9, u.toString());
			assertEquals(20, u.millisecondsForUnits(10.0), 1e-9, u.toString());
		}
	}

	@Test
	void unitsCompareThroughComparable() {
		// Comparable.compareTo(Object) hands on to compareTo(TimeUnit); a sort uses it.
		Object[] units = {new MillisecondsPerUnit(3), new MicrosecondsPerUnit(1000), new SecondsPerUnit(0.002)};
		Arrays.sort(units);
		assertEquals(new MicrosecondsPerUnit(1000), units[0]);
		assertEquals(new MillisecondsPerUnit(3), units[2]);
		assertEquals(0, new MillisecondsPerUnit(1).compareTo((Object) new MicrosecondsPerUnit(1000)));
		assertNotEquals(new MillisecondsPerUnit(1), new MicrosecondsPerUnit(1000));
		assertNotEquals(new UnitsPerSecond(1000), new UnitsPerMillisecond(1));
		assertThrows(ClassCastException.class, () -> new UnitsPerSecond(1).compareTo((Object) "1"));
	}
}
