package com.peltadex.waxlab;

import com.dravivik.util.media.control.DoubleControl;

/**
 * 
 * @see AudioLine
 *
 */
public interface BeatSliceControl extends DoubleControl {

    /**
     * The minimum number of beats the user can slice.
     */
    public static final double MIN_SLICE_BEATS = 1d / 8;
    
    /**
     * The maximum number of beats the user can slice.
     */
    public static final double MAX_SLICE_BEATS = 1;

    /**
     * The default number of beats the user can slice.
     */
    public static final double DEFAULT_SLICE_BEATS = 1;
    
    /**
     * Sets to half a beat of slice.
     * 
     * @return true if set was performed.
     */
    public boolean setHalfBeatSlice();

    /**
     * Sets to double a beat of slice.
     * 
     * @return true if set was performed.
     */
    public boolean setDoubleBeatSlice();
    
}
