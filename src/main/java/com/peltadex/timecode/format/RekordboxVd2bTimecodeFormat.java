/*
 * Side-B layout of 1000 Hz, 20 bits and length 960000 with 900000 safe, as in DjayPro1b. It
 * differs in its own seed and taps and in a lead-in of 3600 where DjayPro1b keeps 0. Priority is
 * 850.8.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

public class RekordboxVd2bTimecodeFormat extends LfsrTimecodeFormat {

	public static class Definition extends LfsrTimecodeDefinition {
		public Definition() {
			setName("RekordboxVd2b");
			setTitle("Rekordbox VD2-K (Side B)");
			setResolution(1000);
			setBits(20);
			setTaps(0x0002EF1C);
			setSeed(0x000D7D01);
			setLeadIn(3600); 
			setLength(960000); 
			setSafe(900000);
			setAmp(0.495);
			setAmp1(1);
			setAmp0(0.75);
			setAngle(0.0625);
			setRange(1);
		}
	}

	public RekordboxVd2bTimecodeFormat() {
		super(new Definition());
		setPriority(850.8);
		setTooltip("Pioneer Rekordbox timecode vinyl (Side B)");
	}
}
