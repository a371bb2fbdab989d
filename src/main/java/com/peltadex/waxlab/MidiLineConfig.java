package com.peltadex.waxlab;

import java.io.Serializable;

/**
 * The config for a MidiLine
 *
 * @see MidiLine
 */
public class MidiLineConfig
    implements LineConfig, Serializable {
    
    /**
     * Used only as the initial recordingTickRate here; changing it affects new configs, not ones
     * already serialized.
     */
    public static final float DEFAULT_TICK_RATE = 9000;
    
    
    /**
     * Fixed for Java serialization; changing it makes older serialized MIDI configs fail to load.
     */
    private static final long serialVersionUID = -5822361609629846564L;

    
    //LINE
    private String name;
    
    //MIDI
    private float recordingTickRate = DEFAULT_TICK_RATE;
    private boolean recordingEnabled;
    private boolean playbackEnabled;
    /**
     * Single ports here, unlike the port arrays in AudioLineConfig; both start null.
     */
    private WaxLabPortInfo recordingPort;
    private WaxLabPortInfo playbackPort;
    /**
     * Starts true, while the other flags start false.
     */
    private boolean hideInactiveControls = true;
    /**
     * Starts at -1, not 0; the setter stores any value with no range check.
     */
    private long hideInactiveControlMillis = -1;
    
    /**
     * Creates a new MidiLineConfig object.
     */
    public MidiLineConfig() {
        super();
    }

    /**
     * @see com.peltadex.waxlab.LineConfig#cloneLineConfig()
     */
    public LineConfig cloneLineConfig()
        throws CloneNotSupportedException {
        // Object.clone copies shallowly: primitives are copied, but both port objects are shared
        // with the clone.
        return (MidiLineConfig)this.clone();
    }
    
    /**
     * Get the name.
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     * @see com.peltadex.waxlab.LineConfig#setName(java.lang.String)
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the recordingPort.
     * @return WaxLabPortInfo
     */
    public WaxLabPortInfo getRecordingPort() {
        return recordingPort;
    }

    /**
     * Sets the recordingPort.
     * @param recordingPort The recordingPort to set
     */
    public void setRecordingPort(WaxLabPortInfo recordingPort) {
        this.recordingPort = recordingPort;
    }

    /**
     * Returns the playbackPort.
     * @return WaxLabPortInfo
     */
    public WaxLabPortInfo getPlaybackPort() {
        return playbackPort;
    }

    /**
     * Sets the playbackPort.
     * @param playbackPort The playbackPort to set
     */
    public void setPlaybackPort(WaxLabPortInfo playbackPort) {
        this.playbackPort = playbackPort;
    }

    /**
     * Returns the recordingEnabled.
     * @return boolean
     */
    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    /**
     * Sets the recordingEnabled.
     * @param recordingEnabled The recordingEnabled to set
     */
    public void setRecordingEnabled(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    /**
     * Returns the playbackEnabled.
     * @return boolean
     */
    public boolean isPlaybackEnabled() {
        return playbackEnabled;
    }

    /**
     * Sets the playbackEnabled.
     * @param playbackEnabled The playbackEnabled to set
     */
    public void setPlaybackEnabled(boolean playbackEnabled) {
        this.playbackEnabled = playbackEnabled;
    }

    /**
     * Returns the hideInactiveControls.
     * @return boolean
     */
    public boolean isHideInactiveControls() {
        return hideInactiveControls;
    }

    /**
     * Sets the hideInactiveControls.
     * @param hideInactiveControls The hideInactiveControls to set
     */
    public void setHideInactiveControls(boolean hideInactiveControls) {
        this.hideInactiveControls = hideInactiveControls;
    }

    /**
     * Returns the hideInactiveControlMillis.
     * @return long
     */
    public long getHideInactiveControlMillis() {
        return hideInactiveControlMillis;
    }

    /**
     * Sets the hideInactiveControlMillis.
     * @param hideInactiveControlMillis The hideInactiveControlMillis to set
     */
    public void setHideInactiveControlMillis(long hideInactiveControlMillis) {
        this.hideInactiveControlMillis = hideInactiveControlMillis;
    }

    /**
     * Returns the recordingTickRate.
     * @return float
     */
    public float getRecordingTickRate() {
        return recordingTickRate;
    }

    /**
     * Sets the recordingTickRate.
     * @param recordingTickRate The recordingTickRate to set
     */
    public void setRecordingTickRate(float recordingTickRate) {
        // Stored as given; zero, negative or NaN rates are not rejected here.
        this.recordingTickRate = recordingTickRate;
    }

}
