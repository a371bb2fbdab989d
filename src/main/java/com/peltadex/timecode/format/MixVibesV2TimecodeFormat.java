/*
 * Format with the same seed, taps 8 and 1300 Hz rate as the 7-inch format, but with a longer span
 * of 950000 and 923000 safe. Phase is switched, and priority is 280.9.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

public class MixVibesV2TimecodeFormat extends LfsrTimecodeFormat {
	
	public static class Definition extends LfsrTimecodeDefinition {
		public Definition() {
			setName("MixVibesV2");
			setTitle("MixVibes v2");
			setResolution(1300);
			setBits(20);
			setTaps(8);
			setSeed(0x00022C90);
			setLength(950000);
			setSafe(923000);
			setSwitchPhase(true);	// TODO: VERIFY
			setAmp1(1);
			setAmp0(0.75);
		}
	};

	public MixVibesV2TimecodeFormat() {
		super(new Definition());
		setPriority(280.9);
		setTooltip("MixVibes vinyl timecode (v2)");
	}

}
