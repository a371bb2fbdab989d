/*
 * Side-B variant whose definition runs the parent definition first, then replaces the seed, name
 * and title and shortens length to 360000 with 300000 safe; taps stay unchanged.
 */
package com.peltadex.timecode.format;

public class DjayPro1b2TimecodeFormat extends DjayPro1bTimecodeFormat {

	public static class Definition1b2 extends DjayPro1bTimecodeFormat.Definition {
		public Definition1b2() {
			setName("DjayPro1b2");
			setTitle("Algoriddim Djay Pro v1 (Side B, Stem 2)");
			setSeed(0x00053F42);
			setLength(360000);
			setSafe(300000);
		}
	}

	public DjayPro1b2TimecodeFormat() {
		super(new Definition1b2());
		setPriority(830.6);
		setTooltip("Algoriddim djay pro Stokyo vinyl (Side B, Stem 2)");
	}
	
}
