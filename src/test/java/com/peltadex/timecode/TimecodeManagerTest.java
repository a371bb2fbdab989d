/*
 * Checks the timecode format registry. The first test reads the shared instance, filled from the
 * service files. It expects 33 distinct names in non-increasing priority, with fixed names at some
 * positions. The second test builds a new manager with test formats. Higher priority must come
 * first, and a null format must be ignored. Equal priorities keep registration order, except that
 * a format with a null name goes before its equal-priority peers. Unregistering removes a single
 * entry.
 */
package com.peltadex.timecode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The registry offers every format that the parts list in META-INF/services, highest priority
 * first, and keeps its ordering rules for formats registered later.
 */
class TimecodeManagerTest {

	@Test
	void registryListsAllFormatsByPriority() {
		TimecodeFormat[] formats = TimecodeManager.getInstance().getTimecodeFormats();
		// 22 LFSR (068), 7 MsPinky (071), 4 Rane Twelve (072)
		assertEquals(33, formats.length);
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < formats.length; i++) {
			names.add(formats[i].getName());
			if (i > 0) {
				// Ties pass; only a lower priority placed before a higher one fails.
				assertTrue(formats[i - 1].getPriority() >= formats[i].getPriority(), formats[i].getName());
			}
		}
		// 33 names in a set mean no two formats share a name.
		assertEquals(33, names.size());
		assertEquals("Common1kRelative", formats[0].getName());
		assertEquals("Serato-CV02A", formats[1].getName());
		// Compared with a new instance's name rather than a literal.
		assertEquals(new com.peltadex.timecode.format.PeltaDex1aTimecodeFormat().getName(), formats[14].getName());
		assertEquals("RaneTwelveDeck1", formats[16].getName());
		assertEquals("Ms Pinky Torq Vinyl", formats[21].getName());
		assertEquals("XylioTimecodedCdV1Relative", formats[formats.length - 1].getName());
	}

	@Test
	void laterRegistrationsKeepPriorityOrderNullNamesFirstAndTiesInOrder() {
		TimecodeManager manager = new TimecodeManager();
		TimecodeFormat a = new Format("a", 3);
		TimecodeFormat b = new Format("b", 5);
		TimecodeFormat c = new Format("c", 3);
		TimecodeFormat unnamed = new Format(null, 3);
		TimecodeFormat d = new Format("d", 4);
		manager.registerTimecodeFormat(a);
		manager.registerTimecodeFormat(b);
		manager.registerTimecodeFormat(c);
		manager.registerTimecodeFormat(null);
		manager.registerTimecodeFormat(unnamed);
		manager.registerTimecodeFormat(d);
		// Priorities are b 5 and d 4, then a, c and the unnamed one at 3. The unnamed format comes
		// before a and c though registered after them, a stays before c, and the null registration
		// adds nothing.
		assertArrayEquals(new TimecodeFormat[] { b, d, unnamed, a, c }, manager.getTimecodeFormats());

		manager.unregisterTimecodeFormat(d);
		// Removing d leaves the others in the same relative order.
		assertArrayEquals(new TimecodeFormat[] { b, unnamed, a, c }, manager.getTimecodeFormats());
	}

	/**
	 * A format with only a name and a priority; every capability is off and createDecoder returns
	 * null, so it serves ordering checks only.
	 */
	private static class Format extends AbstractTimecodeFormat {
		Format(String name, double priority) {
			setName(name);
			setPriority(priority);
		}

		public boolean isScratchModeSupported(int mode) {
			return false;
		}

		public boolean isAudioDecoderSupported() {
			return false;
		}

		public boolean isMidiDecoderSupported() {
			return false;
		}

		public TimecodeDecoder createDecoder(float inputRate, int inputBufFrames, float outputRate,
				int outputBufFrames, double[] outputBuffer) {
			return null;
		}
	}
}
