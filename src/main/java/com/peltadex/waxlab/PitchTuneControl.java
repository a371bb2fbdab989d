package com.peltadex.waxlab;

import com.dravivik.util.media.control.DoubleControl;

/**
 * 
 * @see AudioLine
 *
 */
public interface PitchTuneControl extends DoubleControl {

    /**
     * The normal tune value. 
     */
    public static final double PITCH_TUNE_NORMAL = 0d;
    
}
