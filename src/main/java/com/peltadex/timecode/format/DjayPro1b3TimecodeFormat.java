/*
 * Side-B variant whose definition runs the parent definition first, then replaces the seed, name
 * and title and shortens length to 360000 with 300000 safe; taps stay unchanged.
 */
package com.peltadex.timecode.format;

public class DjayPro1b3TimecodeFormat extends DjayPro1bTimecodeFormat {

	public static class Definition1b3 extends DjayPro1bTimecodeFormat.Definition {
		public Definition1b3() {
			setName("DjayPro1b3");
			setTitle("Algoriddim Djay Pro v1 (Side B, Stem 3)");
			setSeed(0x0002C3D7);
			setLength(360000);
			setSafe(300000);
		}
	}

	public DjayPro1b3TimecodeFormat() {
		super(new Definition1b3());
		setPriority(830.5);
		setTooltip("Algoriddim djay pro Stokyo vinyl (Side B, Stem 3)");
	}
	
}
