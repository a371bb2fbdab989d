/*
 * Declares the enum control that chooses how pitch is set, with Normal as the default.
 */
package com.peltadex.waxlab;

import com.dravivik.util.media.control.EnumControl;

/**
 * 
 * @see AudioLine
 *
 */
public interface PitchModeControl extends EnumControl {

    /**
     * The modes are display strings, while getPitchMode returns an int.
     */
    public static final String PITCH_MODE_NORMAL = "Normal";

    public static final String PITCH_MODE_CUSTOM = "Custom";

    public static final String PITCH_MODE_BPM = "BPM";

    public static final String PITCH_MODE_DECK = "Deck";

    /**
     * The default pitch mode.
     */
    public static final String DEFAULT_PITCH_MODE = PITCH_MODE_NORMAL;
    
    
    /**
     * Gets the pitch mode.
     * @return
     */
    public int getPitchMode();
    
}
