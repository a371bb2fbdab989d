/*
 * Holds the settings of one timecode line: its name, flags that enable recording, scratching and
 * playback, port selections, MIDI ports, the name of the timecode format, pre- and post-fader
 * volumes and ports, scratch and pitch modes with beat lengths, audio fader configs and view
 * flags. The constructor sets the non-zero defaults, and the accessors read and write fields
 * without any check. cloneLineConfig copies the instance and rebuilds only the fader-config array.
 * createDefaultFaderConfigs builds a fresh four-fader set, which a caller stores through
 * setAudioFaderConfigs.
 */
package com.peltadex.waxlab;

import com.peltadex.fader.FaderConfig;
import com.peltadex.fader.impl.FaderCurveUtil;
import com.peltadex.fader.midi.DefaultMidiFaderConfig;

import java.io.Serializable;

public class TimecodeLineConfig extends ScratchLineConfig implements Serializable {
    /**
     * A fixed serialVersionUID means serialized instances only stay readable while this value is
     * unchanged.
     */
    private static final long serialVersionUID = -5579788757173897774L;
    private String name;
    private boolean recordingEnabled, scratchingEnabled, playbackEnabled;
    /**
     * These port arrays stay null until they are set, and getters hand out the stored array
     * itself, so a caller's edits to it show up here.
     */
    private WaxLabPortInfo[] recordingPorts, liveFeedPorts;
    private WaxLabPortInfo timecodeMidiInputPort;
    private MidiLine faderMidiLine;
    private WaxLabPortInfo midiInputPort, midiOutputPort;
    /**
     * Holds only a format name. WaxLab.getTimecodeFormat(String) is the call that turns such a
     * name into a TimecodeFormat.
     */
    private String timecodeFormatName;
    private boolean preFaderEnabled, postFaderEnabled;
    /**
     * Both volumes default to 1 in the constructor, the same value as
     * VolumeControl.DEFAULT_VOLUME_FACTOR.
     */
    private double preFaderVolume, postFaderVolume;
    private WaxLabPortInfo[] preFaderPorts, postFaderPorts;
    private String scratchMode, pitchMode;
    private double pitchBPM, jumpBeats, sliceBeats;
    private boolean audioFaderEnabled;
    /**
     * This is the only field that cloneLineConfig replaces with a new array, and each non-null
     * entry in it is cloned.
     */
    private FaderConfig[] audioFaderConfigs;
    /**
     * cloneLineConfig leaves this reference, like every field except audioFaderConfigs, exactly as
     * clone() produced it.
     */
    private ScratchLine pitchLine;
    private boolean invertedView, faderShadingView, scratchPositionViewEnabled, beatRadarViewEnabled, beatCompassViewEnabled;

    /**
     * Fields not set here keep Java defaults: pitchBPM is 0, every name and port is null, and
     * recording, scratching, playback, the fader switches and the inverted view are false. The
     * beat compass view is the only view flag set to false explicitly.
     */
    public TimecodeLineConfig() {
        faderShadingView = true;
        scratchPositionViewEnabled = true;
        beatRadarViewEnabled = true;
        beatCompassViewEnabled = false;
        preFaderVolume = 1;
        postFaderVolume = 1;
        scratchMode = "Relative";
        pitchMode = "Normal";
        jumpBeats = 1;
        sliceBeats = 1;
    }

    /**
     * Calls clone() first, so any CloneNotSupportedException from it propagates before fader
     * configs are touched. If audioFaderConfigs is null, the clone keeps whatever clone() gave it.
     * Otherwise a new array of the same length is filled position by position: [a, null, c]
     * becomes [a', null, c'], and null slots stay null at the same index.
     */
    public LineConfig cloneLineConfig() throws CloneNotSupportedException {
        TimecodeLineConfig clone = (TimecodeLineConfig) clone();
        FaderConfig[] fcs = getAudioFaderConfigs();
        if (fcs != null) {
            int num = fcs.length;
            FaderConfig[] cfcs = new FaderConfig[num];
            for (int i = 0; i < num; i++) {
                FaderConfig fc = fcs[i];
                if (fc != null) {
                    cfcs[i] = fc.cloneFaderConfig();
                }
            }
            // With its own array, the clone can have entries replaced without changing the
            // original's array, and the reverse holds too.
            clone.audioFaderConfigs = cfcs;
        }
        return clone;
    }

    public String getTimecodeFormatName() {
        return timecodeFormatName;
    }

    /**
     * Stores any string, including null, with no check against known formats.
     */
    public void setTimecodeFormatName(String timecodeFormatName) {
        this.timecodeFormatName = timecodeFormatName;
    }

    /**
     * @return Returns the recordingEnabled.
     */
    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    /**
     * @param recordingEnabled The recordingEnabled to set.
     */
    public void setRecordingEnabled(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    /**
     * @return Returns the scratchingEnabled.
     */
    public boolean isScratchingEnabled() {
        return scratchingEnabled;
    }

    /**
     * @param scratcherEnabled The scratchingEnabled to set.
     */
    public void setScratchingEnabled(boolean scratcherEnabled) {
        this.scratchingEnabled = scratcherEnabled;
    }

    /**
     * @return Returns the playbackEnabled.
     */
    public boolean isPlaybackEnabled() {
        return playbackEnabled;
    }

    /**
     * @param playerEnabled The playbackEnabled to set.
     */
    public void setPlaybackEnabled(boolean playerEnabled) {
        this.playbackEnabled = playerEnabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isInvertedView() {
        return invertedView;
    }

    public void setInvertedView(boolean invertedView) {
        this.invertedView = invertedView;
    }

    public boolean isFaderShadingView() {
        return faderShadingView;
    }

    public void setFaderShadingView(boolean faderShadingView) {
        this.faderShadingView = faderShadingView;
    }

    public String getScratchMode() {
        return scratchMode;
    }

    /**
     * Accepts any string; only the constructor's default of "Relative" is fixed here.
     */
    public void setScratchMode(String scratchMode) {
        this.scratchMode = scratchMode;
    }

    public WaxLabPortInfo[] getRecordingPorts() {
        return recordingPorts;
    }

    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setRecordingPorts(WaxLabPortInfo[] recordingPorts) {
        this.recordingPorts = recordingPorts;
    }

    public boolean isPreFaderEnabled() {
        return preFaderEnabled;
    }

    public void setPreFaderEnabled(boolean preFaderEnabled) {
        this.preFaderEnabled = preFaderEnabled;
    }

    public boolean isPostFaderEnabled() {
        return postFaderEnabled;
    }

    public void setPostFaderEnabled(boolean postFaderEnabled) {
        this.postFaderEnabled = postFaderEnabled;
    }

    public WaxLabPortInfo[] getPreFaderPorts() {
        return preFaderPorts;
    }

    public void setPreFaderPorts(WaxLabPortInfo[] preFaderPorts) {
        this.preFaderPorts = preFaderPorts;
    }

    public WaxLabPortInfo[] getPostFaderPorts() {
        return postFaderPorts;
    }

    public void setPostFaderPorts(WaxLabPortInfo[] postFaderPorts) {
        this.postFaderPorts = postFaderPorts;
    }

    public double getPreFaderVolume() {
        return preFaderVolume;
    }

    /**
     * There is no range check, so negative or large volumes are stored as given.
     */
    public void setPreFaderVolume(double preFaderVolume) {
        this.preFaderVolume = preFaderVolume;
    }

    public double getPostFaderVolume() {
        return postFaderVolume;
    }

    public void setPostFaderVolume(double postFaderVolume) {
        this.postFaderVolume = postFaderVolume;
    }

    public WaxLabPortInfo[] getLiveFeedPorts() {
        return liveFeedPorts;
    }

    public void setLiveFeedPorts(WaxLabPortInfo[] liveFeedPorts) {
        this.liveFeedPorts = liveFeedPorts;
    }

    public MidiLine getFaderMidiLine() {
        return faderMidiLine;
    }

    public void setFaderMidiLine(MidiLine faderMidiLine) {
        this.faderMidiLine = faderMidiLine;
    }

    public WaxLabPortInfo getMidiInputPort() {
        return midiInputPort;
    }

    public void setMidiInputPort(WaxLabPortInfo midiInputPort) {
        this.midiInputPort = midiInputPort;
    }

    public WaxLabPortInfo getMidiOutputPort() {
        return midiOutputPort;
    }

    public void setMidiOutputPort(WaxLabPortInfo midiOutputPort) {
        this.midiOutputPort = midiOutputPort;
    }

    public double getPitchBPM() {
        return pitchBPM;
    }

    public void setPitchBPM(double pitchBPM) {
        this.pitchBPM = pitchBPM;
    }

    public ScratchLine getPitchLine() {
        return pitchLine;
    }

    public void setPitchLine(ScratchLine pitchLine) {
        this.pitchLine = pitchLine;
    }

    public String getPitchMode() {
        return pitchMode;
    }

    public void setPitchMode(String pitchMode) {
        this.pitchMode = pitchMode;
    }

    public double getJumpBeats() {
        return jumpBeats;
    }

    /**
     * jumpBeats and sliceBeats both start at 1 beat and can be set to any double, including zero
     * or negative values.
     */
    public void setJumpBeats(double jumpBeats) {
        this.jumpBeats = jumpBeats;
    }

    public double getSliceBeats() {
        return sliceBeats;
    }

    public void setSliceBeats(double sliceBeats) {
        this.sliceBeats = sliceBeats;
    }

    public boolean isAudioFaderEnabled() {
        return audioFaderEnabled;
    }

    public void setAudioFaderEnabled(boolean audioFaderEnabled) {
        this.audioFaderEnabled = audioFaderEnabled;
    }

    public boolean isScratchPositionViewEnabled() {
        return scratchPositionViewEnabled;
    }

    public void setScratchPositionViewEnabled(boolean scratchPositionViewEnabled) {
        this.scratchPositionViewEnabled = scratchPositionViewEnabled;
    }

    public boolean isBeatCompassViewEnabled() {
        return beatCompassViewEnabled;
    }

    public void setBeatCompassViewEnabled(boolean beatCompassViewEnabled) {
        this.beatCompassViewEnabled = beatCompassViewEnabled;
    }

    public boolean isBeatRadarViewEnabled() {
        return beatRadarViewEnabled;
    }

    public void setBeatRadarViewEnabled(boolean beatRadarViewEnabled) {
        this.beatRadarViewEnabled = beatRadarViewEnabled;
    }

    public WaxLabPortInfo getTimecodeMidiInputPort() {
        return timecodeMidiInputPort;
    }

    public void setTimecodeMidiInputPort(WaxLabPortInfo timecodeMidiInputPort) {
        this.timecodeMidiInputPort = timecodeMidiInputPort;
    }

    public FaderConfig[] getAudioFaderConfigs() {
        return audioFaderConfigs;
    }

    /**
     * Stores the array reference directly, unlike cloneLineConfig, which builds a new array.
     */
    public void setAudioFaderConfigs(FaderConfig[] audioFaderConfigs) {
        this.audioFaderConfigs = audioFaderConfigs;
    }

    /**
     * Each call creates four new DefaultMidiFaderConfig objects and does not touch
     * audioFaderConfigs. The line fader starts at 1.0, and the cross-fader and both balance faders
     * start at 0.5. Only the line fader's curve is created with false as the second argument.
     */
    public FaderConfig[] createDefaultFaderConfigs(boolean leftDeck) {
        DefaultMidiFaderConfig lineFaderConfig = new DefaultMidiFaderConfig();
        lineFaderConfig.setFaderName("Line-Fader");
        lineFaderConfig.setFaderType(FaderConfig.TYPE_LINE_FADER);
        lineFaderConfig.setInitValue(1.0F);
        lineFaderConfig.setFaderCurve(FaderCurveUtil.createDefaultFaderCurve("Line Fader Curve", false));

        // leftDeck is the only input, and it changes only this type. true gives
        // TYPE_CROSS_FADER_LEFT_DECK and false gives TYPE_CROSS_FADER_RIGHT_DECK.
        int crossFaderType = leftDeck ? FaderConfig.TYPE_CROSS_FADER_LEFT_DECK : FaderConfig.TYPE_CROSS_FADER_RIGHT_DECK;

        DefaultMidiFaderConfig crossFaderConfig = new DefaultMidiFaderConfig();
        crossFaderConfig.setFaderName("Cross-Fader");
        crossFaderConfig.setFaderType(crossFaderType);
        crossFaderConfig.setInitValue(0.5F);
        crossFaderConfig.setFaderCurve(FaderCurveUtil.createDefaultFaderCurve("Cross Fader Curve", true));

        DefaultMidiFaderConfig balanceFaderLeftConfig = new DefaultMidiFaderConfig();
        balanceFaderLeftConfig.setFaderName("Balance-Left");
        // ~MASK_CHANNEL_LEFT sets every bit except bit 0 (0xFFFFFFFE), and ~MASK_CHANNEL_RIGHT below
        // clears only bit 1. The two balance faders therefore differ in bits 0 and 1.
        balanceFaderLeftConfig.setChannelMask(~FaderConfig.MASK_CHANNEL_LEFT);
        balanceFaderLeftConfig.setFaderType(FaderConfig.TYPE_BALANCE_FADER_LEFT_CHANNEL);
        balanceFaderLeftConfig.setInitValue(0.5F);
        balanceFaderLeftConfig.setFaderCurve(FaderCurveUtil.createDefaultFaderCurve("Balance Left Curve", true));

        DefaultMidiFaderConfig balanceFaderRightConfig = new DefaultMidiFaderConfig();
        balanceFaderRightConfig.setFaderName("Balance-Right");
        balanceFaderRightConfig.setChannelMask(~FaderConfig.MASK_CHANNEL_RIGHT);
        balanceFaderRightConfig.setFaderType(FaderConfig.TYPE_BALANCE_FADER_RIGHT_CHANNEL);
        balanceFaderRightConfig.setInitValue(0.5F);
        balanceFaderRightConfig.setFaderCurve(FaderCurveUtil.createDefaultFaderCurve("Balance Right Curve", true));

        // The array order is fixed: index 0 is the line fader, 1 the cross-fader, 2 balance left
        // and 3 balance right.
        return new FaderConfig[] {
                lineFaderConfig, crossFaderConfig, balanceFaderLeftConfig, balanceFaderRightConfig
        };
    }
}
