package com.peltadex.editor;

/** Defines a click. This interface may be used
 *  as an interface to a click detected by the FaderEditor.
 */
public interface FaderClick extends FaderMove {
    /** Returns the length of the attack indicated in milliseconds.
     */
    public double getAttackDuration();
    
    /** Returns the length of the release indicated in milliseconds
     */
    public double getReleaseDuration();
    
    /** Peak value of the click. Note: for a fader click, this value
     *  is represented as a float value between 0 and 1.0 (i.e. as a volume
     *  multiplier).
     */
    public float getPeakValue();
}
