/*
 * Relative format at 1200 Hz with zero bits and all three switch flags on. Seed, taps, lengths and
 * levels stay at the base defaults, and the format gets priority 200.9.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.AbstractRelativeTimecodeFormat;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;

public class FinalScratchRelativeTimecodeFormat extends AbstractRelativeTimecodeFormat {
	
	public static class Definition extends LfsrTimecodeDefinition {
		public Definition() {
			setName("FinalScratchRelative");
			setTitle("Final Scratch (Relative)");
			setResolution(1200); 
			setBits(0);
			setSwitchPrimary(true);
			setSwitchPolarity(true);
			setSwitchPhase(true);
		}
	};
	
	public FinalScratchRelativeTimecodeFormat() {
		super(new Definition());
		setPriority(200.9);
		setTooltip("Final Scratch vinyl timecode (Relative)");
	}

}
