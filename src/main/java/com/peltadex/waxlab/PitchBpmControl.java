package com.peltadex.waxlab;

import com.dravivik.util.media.control.DoubleControl;

/**
 * 
 * @see AudioLine
 *
 */
public interface PitchBpmControl extends DoubleControl {

    /**
     * The minimum BPM the user can specify. 
     */
    public static final double MIN_SYNC_BPM = 1d;
    
    /**
     * The maximum BPM the user can specify. 
     */
    public static final double MAX_SYNC_BPM = 250d;

}
