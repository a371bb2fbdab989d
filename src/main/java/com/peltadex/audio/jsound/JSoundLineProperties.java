package com.peltadex.audio.jsound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Line;

/**
 * The JSoundLineProperties holds the properties of a single Line of a Mixer.
 * 
 */
public class JSoundLineProperties {
    
    /** the mixerProperties that contain this LineProperties */
    private JSoundMixerProperties mixerProperties;
    
    /** this is the Line's name as reported by the AudioSystem */
    private String lineName;
            
    /** the Line.Info of the Line */
    private Line.Info lineInfo;
    
    /** the preferred/default AudioFormat for the Line */
    private AudioFormat audioFormat;
    
    /** the preferred/default buffer size (in samples per frame) */
    private int bufferSize;
    
    /**
     * Constructs a JSoundLineProperties object
     * @param mixerProperties the mixer properties that contain this line
     * @param lineName this is the Line's name as reported by the AudioSystem
     * @param lineInfo the Line.Info of the Line
     * @param audioFormat the preferred/default AudioFormat for the Line
     * @param bufferSize the preferred/default buffer size (in samples per frame)
     */
    public JSoundLineProperties(JSoundMixerProperties mixerProperties,
                                String lineName,
                                Line.Info lineInfo,
                                AudioFormat audioFormat,
                                int bufferSize) {
        
        // References are stored as given, with no copying or null checks. The owning mixer cannot
        // change after construction, because it has no setter.
        this.mixerProperties = mixerProperties;
        this.lineName        = lineName;
        this.lineInfo        = lineInfo;
        this.audioFormat     = audioFormat;
        this.bufferSize      = bufferSize;
    }
    
    @Override
    public String toString() {
        // String.valueOf turns a null name into "null", so toString never throws.
        return String.valueOf(lineName);
    }

    /** 
     * Returns the Line.Info of the Line
     * @return the Line.Info of the Line
     */
    public Line.Info getLineInfo() {
        return lineInfo;
    }

    /** 
     * Sets the Line.Info for this LineProperties
     * @param lineInfo the Line.Info for this LineProperties
     */
    protected void setLineInfo(Line.Info lineInfo) {
        // Line info and name setters are protected, so only this package or subclasses can rename
        // or re-point a line. Format and buffer size stay publicly settable.
        this.lineInfo = lineInfo;
    }

    /**
     * Returns this Line's name as reported by the AudioSystem
     * @return this Line's name as reported by the AudioSystem
     */
    public String getLineName() {
        return lineName;
    } 
    
    /**
     * Sets this Line's name as reported by the AudioSystem
     * @param lineName this Line's name as reported by the AudioSystem
     */
    protected void setLineName(String lineName) {
        this.lineName = lineName;
    } 

    /**
     * Returns the preferred/default AudioFormat for the Line
     * @return the preferred/default AudioFormat for the Line
     */
    public AudioFormat getAudioFormat() {
        return this.audioFormat;
    }

    /**
     * Sets the preferred/default AudioFormat for the Line
     * @param audioFormat the preferred/default AudioFormat for the Line
     */
    public void setAudioFormat(AudioFormat audioFormat) {
        this.audioFormat = audioFormat;
    }

    /**
     * Returns the preferred/default buffer size (in samples per frame)
     * @return the preferred/default buffer size (in samples per frame)
     */
    public int getBufferSize() {
        return this.bufferSize;
    }

    /**
     * Sets the preferred/default buffer size (in samples per frame)
     * @param bufferSize the preferred/default buffer size (in samples per frame)
     */
    public void setBufferSize(int bufferSize) {
        // The value is not validated; zero or a negative size is stored as is.
        this.bufferSize = bufferSize;
    }
    
    /**
     * Returns the mixer that contains this line.
     * @return the mixer that contains this line.
     */
    public JSoundMixerProperties getMixerProperties() {
        return mixerProperties;
    }
    
}
