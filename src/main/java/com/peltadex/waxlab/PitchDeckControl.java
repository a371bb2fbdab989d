package com.peltadex.waxlab;

import com.dravivik.util.media.control.EnumControl;
import com.peltadex.scratch.PitchDeck;

/**
 * 
 * @see AudioLine
 *
 */
public interface PitchDeckControl extends EnumControl {

    /**
     * The no-deck choice shows as "<select>" rather than a deck name.
     */
    public static final String PITCH_DECK_NONE = "<select>";
    
    
    /**
     * Get the current selected pitch deck.
     * 
     * @return
     */
    public PitchDeck getPitchDeck();
    
}
