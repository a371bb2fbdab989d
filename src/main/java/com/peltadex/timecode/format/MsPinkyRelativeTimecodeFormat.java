/*
 * Extends LfsrTimecodeFormat directly rather than the relative base, yet sets zero bits together
 * with seed 1, taps 8 and length and safe values. Primary and polarity switches are on and phase
 * is off, at 1200 Hz with priority 611.0.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

public class MsPinkyRelativeTimecodeFormat extends LfsrTimecodeFormat {
	
	public static class Definition extends LfsrTimecodeDefinition {
		public Definition() {
			setName("MsPinky");
			setTitle("Ms Pinky (Relative)");
			setResolution(1200);
			setBits(0);
			setSeed(1);
			setTaps(8);
			setLength(0xDBBA0);
			setSafe(0xC3500);
			setSwitchPrimary(true);
			setSwitchPolarity(true);
			setSwitchPhase(false);	// TODO: VERIFY
			setAmp1(1);
			setAmp0(0.75);
		}
	};

	public MsPinkyRelativeTimecodeFormat() {
		super(new Definition());
		setPriority(611.0);
		setTooltip("MsPinky/Torq vinyl timecode (Relative)");
	}

}
