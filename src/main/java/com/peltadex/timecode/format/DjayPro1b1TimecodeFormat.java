/*
 * Side-B variant that inherits the parent definition's taps, seed and levels, then overrides name
 * and title and cuts length to 360000 and safe to 300000.
 */
package com.peltadex.timecode.format;

public class DjayPro1b1TimecodeFormat extends DjayPro1bTimecodeFormat {

	public static class Definition1b1 extends DjayPro1bTimecodeFormat.Definition {
		public Definition1b1() {
			setName("DjayPro1b1");
			setTitle("Algoriddim Djay Pro v1 (Side B, Stem 1)");
			setLength(360000);
			setSafe(300000);
		}
	}

	public DjayPro1b1TimecodeFormat() {
		// The protected parent constructor skips the parent's own priority and tooltip, so they
		// are set here.
		super(new Definition1b1());
		setPriority(830.7);
		setTooltip("Algoriddim djay pro Stokyo vinyl (Side B, Stem 1)");
	}
	
}
