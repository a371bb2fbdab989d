package com.peltadex.timecode.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * The two mains step the format's LFSR from 1 to the slot where each side begins and print that
 * code, which is the seed the side's definition starts its table with.
 */
class PeltaDexSeedMainsTest {

	@Test
	void mainsPrintTheSeedsOfBothSides() {
		assertEquals("Timecode at slot #1152000 => 0xba3edd", runMain(true));
		assertEquals(0xba3edd, new PeltaDex1aTimecodeFormat.Definition().getSeed());
		assertEquals("Timecode at slot #2304000 => 0x30e0e2", runMain(false));
		assertEquals(0x30e0e2, new PeltaDex1bTimecodeFormat.Definition().getSeed());
	}

	private static String runMain(boolean sideA) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			if (sideA) {
				PeltaDex1aTimecodeFormat.main(new String[0]);
			} else {
				PeltaDex1bTimecodeFormat.main(new String[0]);
			}
		} finally {
			System.setOut(out);
		}
		return buf.toString().trim();
	}
}
