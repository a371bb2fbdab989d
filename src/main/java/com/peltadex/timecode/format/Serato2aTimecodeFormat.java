/*
 * Side-A format with the same rate, bits, lead-in, lengths and levels as the other side-A
 * definitions, differing in seed, taps, name and title. Its priority of 900.9 is the highest among
 * the 20-bit formats here.
 */
package com.peltadex.timecode.format;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.LfsrTimecodeFormat;

public class Serato2aTimecodeFormat extends LfsrTimecodeFormat {
	
	public static class Definition extends LfsrTimecodeDefinition {
		public Definition() {
			setName("Serato-CV02A");
			setTitle("Serato CV02A (Side A)");
			setResolution(1000);
			setBits(20);
			setTaps(0x000361E4);
			setSeed(0x0009B59E);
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

	public Serato2aTimecodeFormat() {
		super(new Definition());
		setPriority(900.9);
		setTooltip("Serato DJ timecode vinyl (Side A)");
	}
}
