package com.peltadex.waxlab;

import java.io.Serializable;

/**
 * The config for a AudioLine
 *
 * @see AudioLine
 */
public class AudioLineConfig
    implements LineConfig, Serializable {
    
    /**
     * Fixed so saved configs stay readable by Java serialization; changing it makes older
     * serialized configs fail to load.
     */
    private static final long serialVersionUID = 6458754154871419775L;

    
    //LINE
    private String name;
    /**
     * Both flags start false, so a new config starts with playback and recording disabled.
     */
    private boolean playbackEnabled;
    private boolean recordingEnabled;
    
    /**
     * Type codes are stored as given with no range check; all start at 0.
     */
    private int recordingFrameType;
    private int recordingSampleType;
    private int playbackFrameType;
    
    /**
     * Both port arrays start null, and the getters hand out the stored array itself, so changes to
     * its elements show up here.
     */
    private WaxLabPortInfo playbackPorts[];
    private WaxLabPortInfo recordingPorts[];
    
    //WAVE RENDERING
    private boolean backgroundShading;
    /**
     * Starts null; this class applies no default render mode and no check on the text.
     */
    private String audioRenderMode;
    
    /**
     * Creates a new AudioLineConfig object.
     */
    public AudioLineConfig() {
        super();
    }

    public LineConfig cloneLineConfig()
        throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares both port arrays with this
        // config; changing an element in one shows in the other.
        return (AudioLineConfig)this.clone();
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
     * Returns the name.
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * @param name The name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the backgroundShading.
     * @return boolean
     */
    public boolean isBackgroundShading() {
        return backgroundShading;
    }

    /**
     * Sets the backgroundShading.
     * @param backgroundShading The backgroundShading to set
     */
    public void setBackgroundShading(boolean backgroundShading) {
        this.backgroundShading = backgroundShading;
    }

    /**
     * Returns the recordingPorts.
     * @return WaxLabPortInfo[]
     */
    public WaxLabPortInfo[] getRecordingPorts() {
        return recordingPorts;
    }

    /**
     * Sets the recordingPorts.
     * @param recordingPorts The recordingPorts to set
     */
    public void setRecordingPorts(WaxLabPortInfo[] recordingPorts) {
        // Keeps the caller's array as is; null is accepted.
        this.recordingPorts = recordingPorts;
    }

    /**
     * Returns the playbackPorts.
     * @return WaxLabPortInfo[]
     */
    public WaxLabPortInfo[] getPlaybackPorts() {
        return playbackPorts;
    }

    /**
     * Sets the playbackPorts.
     * @param playbackPorts The playbackPorts to set
     */
    public void setPlaybackPorts(WaxLabPortInfo[] playbackPorts) {
        this.playbackPorts = playbackPorts;
    }

    /**
     * Returns the audioRenderMode.
     * @return String
     */
    public String getAudioRenderMode() {
        return audioRenderMode;
    }

    /**
     * Sets the audioRenderMode.
     * @param audioRenderMode The audioRenderMode to set
     */
    public void setAudioRenderMode(String audioRenderMode) {
        this.audioRenderMode = audioRenderMode;
    }

    /**
     * Returns the recordingSampleType.
     * @return int
     */
    public int getRecordingSampleType() {
        return recordingSampleType;
    }

    /**
     * Sets the recordingSampleType.
     * @param recordingSampleType The recordingSampleType to set
     */
    public void setRecordingSampleType(int recordingSampleType) {
        this.recordingSampleType = recordingSampleType;
    }


	/**
	 * Returns the recordingFrameType.
	 * @return int
	 */
	public int getRecordingFrameType() {
		return recordingFrameType;
	}

	/**
	 * Sets the recordingFrameType.
	 * @param recordingFrameType The recordingFrameType to set
	 */
	public void setRecordingFrameType(int recordingFrameType) {
		this.recordingFrameType = recordingFrameType;
	}

	/**
	 * Returns the playbackFrameType.
	 * @return int
	 */
	public int getPlaybackFrameType() {
		return playbackFrameType;
	}

	/**
	 * Sets the playbackFrameType.
	 * @param playbackFrameType The playbackFrameType to set
	 */
	public void setPlaybackFrameType(int playbackFrameType) {
		this.playbackFrameType = playbackFrameType;
	}

}
