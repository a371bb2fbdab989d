package com.peltadex.editor;

import java.util.Properties;

/** Interface that defines a set of parameters
 *  needed by the implementor of the interpolator to create the point vectors
*/
public interface InterpolatorSettings {
    /** Returns the properties for the interpolator settings*/
    public Properties getProperties();
}
