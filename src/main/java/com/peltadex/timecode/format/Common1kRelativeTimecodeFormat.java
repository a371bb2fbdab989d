/*
 * Relative 1 kHz format whose definition sets only name, title, a resolution of 1000 and zero
 * bits. Seed, taps, lengths and switch flags stay at the base defaults, and the format gets
 * priority 999.9 and a tooltip.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.AbstractRelativeTimecodeFormat;
import com.peltadex.timecode.common.LfsrTimecodeDefinition;

public class Common1kRelativeTimecodeFormat extends AbstractRelativeTimecodeFormat {
	
	public static class Definition extends LfsrTimecodeDefinition {
		public Definition() {
			setName("Common1kRelative");
			setTitle("Common 1 kHz (Relative)");
			setResolution(1000); 
			// Zero bits is the relative-mode marker that the tooltip reports as "relative".
			setBits(0);
			setSwitchPrimary(false);		// TODO: VERIFY
			setSwitchPolarity(false);		// TODO: VERIFY
			setSwitchPhase(false);			// TODO: VERIFY
		}
	};
	
	public Common1kRelativeTimecodeFormat() {
		super(new Definition());
		setPriority(999.9);
		setTooltip("Common 1 kHz relative timecode: Serato, Rekordbox, Algoriddim");
	}
}
