package com.peltadex.waxlab.impl;

import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.scratch.PitchDeck;

/**
 * An implementation of PitchDeck specifically for use with WaxLab.
 */
public class WaxLabPitchDeck implements PitchDeck {
	/**
	 * May be null, in which case getDeckBPM reports 0.
	 */
	private WaxLabScratchDeck scratchDeck;
	private String name;
	
	/**
	 * Creates a new WaxLabPitchDeck.
	 * 
	 * @param name The name of the new WaxLabPitchDeck.
	 */
	public WaxLabPitchDeck(String name) {
		this.name = name;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// String.valueOf yields "null" for a null name, so toString never throws.
		return String.valueOf(name);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.scratch.PitchDeck#getDeckBPM()
	 */
	public double getDeckBPM() {
		// Read once into a local, so a concurrent setScratchDeck cannot change it mid-calculation.
		WaxLabScratchDeck deck = scratchDeck;
		if (deck != null) {
			AudioScratchModel asm = deck.getScratchModel();		
			if (asm != null) {
				double sourceBPM = asm.getBPM();
				// A non-positive source BPM is treated as unknown, and 0 is returned.
				if (sourceBPM > 0.0) {
					AudioScratchPlayer asp = deck.getScratchPlayer();
					if (asp != null) {
						// Scales the track tempo by the player pitch, e.g. 120 BPM at pitch 1.05
						// gives 126.
						return sourceBPM * asp.getPitch();
					}
				}
			}
		}
		// 0 means no deck, model or player, or an unknown tempo.
		return 0.0;
	}
	
	/**
	 * Returns the WaxLabScratchDeck associated with this WaxLabPitchDeck.
	 * 
	 * @return The WaxLabScratchDeck associated with this WaxLabPitchDeck.
	 */
	public WaxLabScratchDeck getScratchDeck() {
		return scratchDeck;
	}
	
	/**
	 * Associates the specified WaxLabScratchDeck with this WaxLabPitchDeck.
	 * 
	 * @param scratchDeck The WaxLabScratchDeck to associate with this WaxLabPitchDeck.
	 */
	public void setScratchDeck(WaxLabScratchDeck scratchDeck) {
		this.scratchDeck = scratchDeck;
	}
	
	/**
	 * Returns the name of this WaxLabPitchDeck.
	 * 
	 * @return The name of this WaxLabPitchDeck.
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Specifies the name of this WaxLabPitchDeck.
	 * 
	 * @param name The name to use with this WaxLabPitchDeck.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
