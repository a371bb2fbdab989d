/*
 * Format with 20 bits at 1000 Hz, its own seed and taps, and a length of 960000 with 900000 safe.
 * Unlike the side-A definitions, it sets no lead-in, so that stays 0.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

public class DjayPro1bTimecodeFormat extends LfsrTimecodeFormat {
	
	public static class Definition extends LfsrTimecodeDefinition {
		public Definition() {
			setName("DjayPro1b");
			setTitle("Algoriddim Djay Pro v1 (Side B)");
			setResolution(1000);
			setBits(20);
			setTaps(0x000F1E7A);
			setSeed(0x0009223B);
			setLength(960000);
			setSafe(900000);
			setAmp(0.495);
			setAmp1(1);
			setAmp0(0.75);
			setAngle(0.0625);
			setRange(1);
		}
	}

	public DjayPro1bTimecodeFormat() {
		super(new Definition());
		setPriority(830.8);
		setTooltip("Algoriddim djay pro Stokyo vinyl (Side B)");
	}
	
	/**
	 * Lets subclasses pass a modified definition and set their own priority and tooltip, since
	 * this path skips both.
	 */
	protected DjayPro1bTimecodeFormat(LfsrTimecodeDefinition definition) {
		super(definition);
	}
	
}
