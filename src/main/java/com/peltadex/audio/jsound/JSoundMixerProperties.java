package com.peltadex.audio.jsound;

import javax.sound.sampled.Mixer;

/**
 * The JSoundMixerProperties contains the input lines and output lines 
 * for a specific Mixer.
 * 
 */
public class JSoundMixerProperties {
    
    /** this is the Mixer's name as reported by the AudioSystem */
    private final String mixerName;
            
    /** the Info of the Mixer */
    private Mixer.Info mixerInfo;
    
    /** the properties of the Mixer's input lines */
    private JSoundLineProperties[] inputLines;
    
    /** the properties of the Mixer's output lines */
    private JSoundLineProperties[] outputLines;
    
    /**
     * Constructs a JSoundMixerProperties object
     * @param mixerName this is the Mixer's name as reported by the AudioSystem
     * @param mixerInfo the Info of the Mixer
     */
    public JSoundMixerProperties(String mixerName,
                                   Mixer.Info mixerInfo) {
        this.mixerName  = mixerName;
        this.mixerInfo  = mixerInfo;
        // Both arrays start empty, so the getters return empty arrays instead of failing before
        // any lines are set.
        this.inputLines = new JSoundLineProperties[0];
        this.outputLines = new JSoundLineProperties[0];
    }
    
    /**
     * Returns this Mixer's name as reported by the AudioSystem
     * @return this Mixer's name as reported by the AudioSystem
     */
    public final String getMixerName() {
        return mixerName;
    }    

    /** 
     * Returns the Info of the Mixer
     * @return the Info of the Mixer
     */
    public Mixer.Info getMixerInfo() {
        return mixerInfo;
    }

    /** 
     * Sets the Info for this Mixer
     * @param mixerInfo the Info for this Mixer
     */
    protected void setMixerInfo(Mixer.Info mixerInfo) {
        this.mixerInfo = mixerInfo;
    }

    /** 
     * Returns a copy of the mixer's input JSoundLineProperties
     * @return a copy of the mixer's input JSoundLineProperties
     */
    public JSoundLineProperties[] getInputLines() {
        // Only the array is copied. The JSoundLineProperties elements are shared, so changing one
        // affects this mixer.
        JSoundLineProperties[] arr = new JSoundLineProperties[inputLines.length];
        System.arraycopy(inputLines, 0, arr, 0, arr.length);
        return arr;
    }

    /** 
     * Sets the input JSoundLineProperties for this Mixer
     * @param inputLines the input JSoundLineProperties for this Mixer
     */
    protected void setInputLines(JSoundLineProperties[] inputLines) {
        // The caller's array is kept without copying, so later writes into it show through. A null
        // array would make getInputLines throw NullPointerException.
        this.inputLines = inputLines;
    }
    

    /** 
     * Returns a copy of the mixer's output JSoundLineProperties
     * @return a copy of the mixer's output JSoundLineProperties
     */
    public JSoundLineProperties[] getOutputLines() {
        JSoundLineProperties[] arr = new JSoundLineProperties[outputLines.length];
        System.arraycopy(outputLines, 0, arr, 0, arr.length);
        return arr;
    }

    /** 
     * Sets the output JSoundLineProperties for this Mixer
     * @param outputLines the output JSoundLineProperties for this Mixer
     */
    protected void setOutputLines(JSoundLineProperties[] outputLines) {
        // As with input lines, the array is stored by reference and must not be null.
        this.outputLines = outputLines;
    }
    
}
