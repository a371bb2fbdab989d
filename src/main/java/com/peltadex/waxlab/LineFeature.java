package com.peltadex.waxlab;

/**
 * A line feature.
 * <p>
 * A line feature is similar to a control, but is not required to be adjusted by a GUI. These are used to perform specific
 * actions on the underlying line, such as syncing, beat points, and other various features. 
 */
public interface LineFeature {
    
    public Line getLine();
    
    public String getName();
    
    /**
     * Validity, enablement and activity are three separate flags, each reported by the feature on
     * its own.
     */
    public boolean isValid();
    public boolean isEnabled();
    public boolean isActive();
    
}
