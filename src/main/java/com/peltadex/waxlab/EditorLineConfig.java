package com.peltadex.waxlab;

import com.peltadex.fader.FaderCurve;
import com.peltadex.fader.impl.AbstractFaderCurve;
import com.peltadex.fader.impl.FaderCurveUtil;

import java.io.Serializable;

/**
 * The config for a EditorLine
 *
 * @see EditorLine
 */
public class EditorLineConfig extends ScratchLineConfig
    implements Serializable {
    
    /**
     * Fixed for Java serialization; changing it makes previously serialized editor configs fail to
     * load.
     */
    private static final long serialVersionUID = 8618883401302815284L;

    
    //LINE
    private String name;
    private boolean playbackEnabled;
    /**
     * Starts null; cloneLineConfig does not copy this array, so a clone shares it.
     */
    private WaxLabPortInfo playbackPorts[];
    
    //EDITOR
    private double volumeFactor = 1;
    
    //VIEW
    private boolean invertedView;
    private boolean hideTimecodePoints;
    private boolean hideFaderPoints;
    
    //FADER CURVE
    private FaderCurve faderCurve = FaderCurveUtil.createDefaultFaderCurve("New Fader Curve", false);
    
    /**
     * Creates a new EditorLineConfig object.
     */
    public EditorLineConfig() {
        // The field initializers run after super(), giving each new config its own default curve
        // named "New Fader Curve" and a volume factor of 1.
        super();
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
     * @see com.peltadex.waxlab.LineConfig#cloneLineConfig()
     */
    public LineConfig cloneLineConfig()
        throws CloneNotSupportedException {
        // The shallow clone still points at this config's fader curve until it is replaced below.
        EditorLineConfig clone = (EditorLineConfig)this.clone();
        
        // Only an AbstractFaderCurve is deep-copied; a null or any other FaderCurve is kept by
        // reference, so the clone shares it.
        FaderCurve curve = faderCurve;
        if(curve != null && curve instanceof AbstractFaderCurve) {
            AbstractFaderCurve afc = (AbstractFaderCurve)curve;
            curve = afc.cloneFaderCurve();
        }
        clone.faderCurve = curve;
        
        return clone;
    }

    
    public boolean isInvertedView() {
        return invertedView;
    }

    public void setInvertedView(boolean invertedView) {
        this.invertedView = invertedView;
    }

    public boolean isHideTimecodePoints() {
        return hideTimecodePoints;
    }
    
    public void setHideTimecodePoints(boolean hideTimecodePoints) {
        this.hideTimecodePoints = hideTimecodePoints;
    }
    
    public boolean isHideFaderPoints() {
        return hideFaderPoints;
    }
    
    public void setHideFaderPoints(boolean hideFaderPoints) {
        this.hideFaderPoints = hideFaderPoints;
    }
    
    /**
     * Gets the faderCurve.
     * @return FaderCurve
     */
    public FaderCurve getFaderCurve() {
        return faderCurve;
    }

    /**
     * Sets the faderCurve.
     * @param faderCurve The faderCurve to set
     */
    public void setFaderCurve(FaderCurve faderCurve) {
        // Accepts null; cloneLineConfig then leaves the clone's curve null too.
        this.faderCurve = faderCurve;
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
     * @param playerEnabled The playbackEnabled to set
     */
    public void setPlaybackEnabled(boolean playerEnabled) {
        this.playbackEnabled = playerEnabled;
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
     * Gets the volumeFactor.
     * @return double
     */
    public double getVolumeFactor() {
        return volumeFactor;
    }

    /**
     * Sets the volumeFactor.
     * @param volumeFactor The volumeFactor to set
     */
    public void setVolumeFactor(double volumeFactor) {
        // Starts at 1 and is stored as given; zero or negative factors are not rejected here.
        this.volumeFactor = volumeFactor;
    }

}
