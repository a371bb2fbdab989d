package com.peltadex.waxlab;

import com.dravivik.util.media.control.DoubleControl;

/**
 * 
 * @see AudioLine
 *
 */
public interface BeatJumpControl extends DoubleControl {

    /**
     * The minimum number of beats the user can jump.
     */
    public static final double MIN_JUMP_BEATS = 1d / 32;
    
    /**
     * The maximum number of beats the user can jump.
     */
    public static final double MAX_JUMP_BEATS = 32;

    /**
     * The default number of beats the user can jump.
     */
    public static final double DEFAULT_JUMP_BEATS = 1;
    
    /**
     * Sets to half a beat of jump.
     * 
     * @return true if set was performed.
     */
    public boolean setHalfBeatJump();

    /**
     * Sets to double a beat of jump.
     * 
     * @return true if set was performed.
     */
    public boolean setDoubleBeatJump();
    
}
