/*
 * Carries the Properties object that factories read their options from; it stays null until
 * setProperties is called.
 */
package com.peltadex.editor.impl;

import com.peltadex.editor.InterpolatorSettings;

import java.util.Properties;

public class DefaultInterpolatorSettings implements InterpolatorSettings {
    
    private Properties properties;
    
    public Properties getProperties() {
        return properties;
    }
    
    public void setProperties(Properties properties) {
        this.properties = properties;
    }

}
