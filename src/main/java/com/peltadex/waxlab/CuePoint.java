package com.peltadex.waxlab;

/**
 * A cue point.
 *
 */
public interface CuePoint {

    /* Gets the index number of the cue point. */
    /**
     * Gets the Index number.
     * 
     * @return Index given to the cue point. 
     */
    public int getIndex();
    
    /* Gets the position, ranging from 0.0 to 1.0. */
    /**
     * Gets the Position.
     * marker is on the file 
     * 
     * <pre> <position of marker (0-1.0)> * <total size of file> = <where actual marker is placed> </pre>
     * example 0.5 * 352800 = 176400 sample point<br/>
     * 
     * @return Position of the marker.
     */
    public double getPosition();
    
    /* Gets whether the cue point is set. */
     /**
     * Checks if set.
     * 
     * @return True if the cue point is set.
     */
    public boolean isSet();
    
}
