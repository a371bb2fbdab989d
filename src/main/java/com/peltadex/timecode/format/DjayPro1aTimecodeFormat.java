/*
 * Absolute format with 20 bits at 1000 Hz. Its definition fixes the LFSR seed and taps, a lead-in
 * of 3600, a length of 712000 with 707000 safe, and levels of amp 0.495, angle 0.0625 and range 1.
 * The format gets priority 830.9.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

public class DjayPro1aTimecodeFormat extends LfsrTimecodeFormat {
	
	public static class Definition extends LfsrTimecodeDefinition {
		public Definition() {
			setName("DjayPro1a");
			setTitle("Algoriddim Djay Pro v1 (Side A)");
			setResolution(1000);
			setBits(20);
			setTaps(0x000A0F1A);
			setSeed(0x00008BE0);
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

	public DjayPro1aTimecodeFormat() {
		super(new Definition());
		setPriority(830.9);
		setTooltip("Algoriddim djay pro Stokyo vinyl (Side A)");
	}
}
