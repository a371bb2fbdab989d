package com.peltadex.scratch;

/**
 * Source of a deck BPM for pitch matching.
 */
public interface PitchDeck {
	/**
	 * Get current BPM.
	 */
	public double getDeckBPM();
}
