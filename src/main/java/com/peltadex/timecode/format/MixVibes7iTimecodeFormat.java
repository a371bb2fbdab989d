/*
 * Format with 20 bits at 1300 Hz and taps 8, sharing its seed with the v2 format but with length
 * 312000 and safe 310000. Phase is switched, amp, angle and range keep their defaults, and
 * priority is 280.8.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

public class MixVibes7iTimecodeFormat extends LfsrTimecodeFormat {
	
	public static class Definition extends LfsrTimecodeDefinition {
		public Definition() {
			setName("MixVibes7Inch");
			setTitle("MixVibes 7\"");
			setResolution(1300);
			setBits(20);
			setTaps(8);
			setSeed(0x00022C90);
			setLength(312000);
			setSafe(310000);
			setSwitchPhase(true);	// TODO: VERIFY
			setAmp1(1);
			setAmp0(0.75);
		}
	};

	public MixVibes7iTimecodeFormat() {
		super(new Definition());
		setPriority(280.8);
		setTooltip("MixVibes vinyl timecode (7 inch)");
	}

}
