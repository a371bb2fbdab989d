package com.peltadex.midi.common;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

/**
 * information object containing information to
 * joiner/merger device.
 */
public class MidiJoinerDeviceInfo extends DeviceInfo {
    
    
    /**
     * the number of init joined input ports for this MIDI
     * joiner/merger.
     */
    private int inputPortCount;
    
    
    /**
     * the icon to be used as small (colored) icon by this device.
     */
    private Icon iconColor16;
    
    
    /**
     * creates a device information object describing the MIDI joiner device 
     * having the initial number of joined input ports for this MIDI joiner/merger      
     * device respectively.
     * 
     * @param deviceName the initial name of the MIDI joiner device.
     * @param inputPortCount the number of joined input ports of the regarded MIDI joiner/merger.
     * @param tooltip an optional tool-tip.
     * @param iconColor16 initial iconColor16.
     */
    public MidiJoinerDeviceInfo(String deviceName, int inputPortCount, String tooltip, Icon iconColor16) {
        // The category string is fixed for every joiner info. The port count and icon are stored
        // as given, without checks.
        super(deviceName, "MIDI Tools");
        this.inputPortCount = inputPortCount;
        this.iconColor16 = iconColor16;
        setTooltip(tooltip);
    } // constructor
    
    
    /**
     * return the small (colored) icon for related MIDI joiner/merger devices,
     * regardless of the requested icon kind.
     */
    public Icon getIcon(final int iconKind) {
        // The argument is ignored; the same icon, possibly null, is returned for every kind.
        return iconColor16;
    } // method-end


    /**
     * returns the number of joined input ports for this joiner
     * device.
     * 
     * @return Returns the inputPortCount.
     */
    public int getInputPortCount() {
        return inputPortCount;
    } // method-end


    /**
     * sets the number of joined input ports for this joiner
     * device.
     * 
     * @param inputPortCount The inputPortCount to set.
     */
    protected void setInputPortCount(int inputPortCount) {
        // The setter is protected, so after construction only this package or subclasses can
        // change the count.
        this.inputPortCount = inputPortCount;
    } // method-end
    
    
} // class-end
