package com.peltadex.waxlab;

import java.io.Serializable;

/**
 * The config for a line.
 *
 */
public interface LineConfig
    extends Cloneable, Serializable {
    
    /**
     * Clone the LineConfig.
     * 
     * @return A clone of the LineConfig.
     * @throws CloneNotSupportedException
     * @see java.lang.Cloneable
     */
    public LineConfig cloneLineConfig()
        throws CloneNotSupportedException;

    /**
     * Every line config has a name; the implementations here store it as a plain field that starts
     * null.
     */
    public String getName();
    public void setName(String name);
    
}
