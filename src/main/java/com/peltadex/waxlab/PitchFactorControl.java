package com.peltadex.waxlab;

import com.dravivik.util.media.control.DoubleControl;

/**
 * 
 * @see AudioLine
 *
 */
public interface PitchFactorControl extends DoubleControl {

    /**
     * The normal pitch value. 
     */
    public static final double PITCH_FACTOR_NORMAL = 1;
    
    /**
     * The default pitch.
     * @see PITCH_FACTOR_NORMAL
     */
    public static final double DEFAULT_PITCH_FACTOR = PitchFactorControl.PITCH_FACTOR_NORMAL;
    
    
    /**
     * Set the custom mode pitch range for the PitchFactorControl. 
     * 
     * @param min
     * @param max
     */
    public void setPitchRange(double min, double max);
    
}
