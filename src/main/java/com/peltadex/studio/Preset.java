/*
 * Plain holder for a saved preset: its own name, the device and provider names it belongs to, a
 * Properties set and a map of controls. Every field starts null and is set only through its
 * setter. The setters store the caller's objects themselves, not copies.
 */
package com.peltadex.studio;

import java.util.Map;
import java.util.Properties;

public class Preset {
    private String presetName;
    private String deviceName;
    private String providerName;
    private Properties properties;
    private Map controls;

    public Preset() {

    }

    public String getPresetName() {
        return(presetName);
    }

    public void setPresetName( String name ) {
        this.presetName = name;
    }

    public String getDeviceName() {
        return(deviceName);
    }

    public void setDeviceName( String name ) {
        this.deviceName = name;
    }

    public String getProviderName() {
        return(providerName);
    }

    public void setProviderName( String name ) {
        this.providerName = name;
    }

    public Properties getProperties() {
        return(properties);
    }

    public void setProperties( Properties props ) {
        this.properties = props;
    }

    public Map getControls() {
        return(controls);
    }

    public void setControls( Map controlMap ) {
        this.controls = controlMap;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null preset name into the text "null" instead of throwing.
        return(String.valueOf( presetName ));
    }

}
