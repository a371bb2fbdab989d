/*
 * Uses the same layout as the other side-A definitions here: 1000 Hz, 20 bits, lead-in 3600,
 * length 712000 with 707000 safe, amp 0.495, angle 0.0625 and range 1. Only the seed, taps, name,
 * title, tooltip and priority 850.9 differ.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

public class RekordboxVd2aTimecodeFormat extends LfsrTimecodeFormat {

	public static class Definition extends LfsrTimecodeDefinition {
		public Definition() {
			setName("RekordboxVd2a");
			setTitle("Rekordbox VD2-K (Side A)");
			setResolution(1000);
			setBits(20);
			setTaps(0x0007933A);
			setSeed(0x0007F502);
			setLeadIn(3600);
			setLength(712000);
			setSafe(707000);
			setAmp(0.495);
			setAmp1(1);
			setAmp0(0.75);
			setAngle(0.0625);
			setRange(1);
		}
	}

	public RekordboxVd2aTimecodeFormat() {
		super(new Definition());
		setPriority(850.9);
		setTooltip("Pioneer Rekordbox timecode vinyl (Side A)");
	}
}
