/*
 * Models a timecode scratch line that records but does not play back. It holds a timecode chunk
 * model, a TimecodeLineConfig, and a FeatureTimecodeLine that owns three toggle widgets:
 * scratcher, player and recorder. setTimecodeLineConfig is the hub: it marks the line dirty,
 * rebuilds the MIDI action and event name lists when the cue point or beat slice count changes,
 * and pushes the config into the scratch deck, the scratch manager and the widget selection.
 * fireWidgetChanged carries widget toggles back into the config. The constructor must build the
 * chunk model, then the feature, then the widgets, and only then apply the default config.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.peltadex.midi.MidiAction;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.MutableChunkModel;
import com.peltadex.model.TimecodeChunk;
import com.peltadex.model.impl.DefaultChunkModel;
import com.peltadex.waxlab.LineConfig;
import com.peltadex.waxlab.LineWidget;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.ScratchLineConfig;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.util.LinkedList;
import java.util.List;

public class DefaultTimecodeLine extends AbstractScratchLine implements TimecodeLine {

    /**
     * Shared zero-length result that getTimecodeChunks returns when there is no model or the model
     * has no timecode chunks. This saves allocating a new empty array on every call.
     */
    public static final TimecodeChunk[] NO_TIMECODE_CHUNKS = new TimecodeChunk[0];

    /**
     * Frame type written into the constructor's default config, and from there passed to
     * scratchManager.setAudioFrameType.
     */
    public static final int DEFAULT_PLAYBACK_FRAME_TYPE = 2;

    private TimecodeLineConfig timecodeLineConfig;

    private FeatureTimecodeLine featureTimecodeLine;

    private DefaultChunkModel timecodeChunkModel;
    /**
     * Starts at -1, while a null config maps to 0. The constructor's first setTimecodeLineConfig
     * call therefore rebuilds the MIDI lists even when the config reports zero counts. The same
     * holds for beatSliceCount below.
     */
    private int cuePointCount = -1;

    private int beatSliceCount = -1;

    // */*/ Constructors: /*/*/

    public DefaultTimecodeLine(ReadWriteLock lock) {
        // The lock handed to the superclass is the one getTimecodeChunks acquires for reading.
        super(lock);

        // This one model backs getChunkModel, getMutableChunkModel, getTimecodeChunkModel, the
        // dirty checks and computeTimeLength.
        timecodeChunkModel = createDefaultChunkModel();

        // initLineFeatures creates featureTimecodeLine lazily through getFeatureTimecodeLine.
        // initLineWidgets reads the field directly, so the feature call must run first.
        initLineFeatures();
        initLineWidgets();

        // The default config is applied last, once the feature and widgets exist. The widget-sync
        // block in setTimecodeLineConfig then runs, and the MIDI lists are built for the first
        // time.
        TimecodeLineConfig tlc = new TimecodeLineConfig();
        tlc.setPlaybackFrameType(DEFAULT_PLAYBACK_FRAME_TYPE);
        setTimecodeLineConfig(tlc);

    }

    // */*/ Properties: /*/*/

    public boolean isPlaybackSupported() {
        // Fixed capabilities: recording is reported as supported and playback is not.
        return false;
    }

    public boolean isRecordingSupported() {
        return true;
    }


    // */*/ TimecodeLine API: /*/*/

    @Override
    public synchronized TimecodeLineConfig getTimecodeLineConfig() {
        return timecodeLineConfig;
    }

    @Override
    public synchronized void setTimecodeLineConfig(TimecodeLineConfig timecodeLineConfig) {
        this.timecodeLineConfig = timecodeLineConfig;
        // The line is marked dirty on every call, even when the same config instance is passed
        // again.
        setLineDirty();
        
        // A null config counts as zero cue points and zero slices. For example, going from 8 cue
        // points and 16 slices to 4 and 16 rebuilds both lists, while passing 8 and 16 again skips
        // the rebuild.
        int cuePointCount = (timecodeLineConfig == null) ? 0 : timecodeLineConfig.getCuePointCount();
        int beatSliceCount = (timecodeLineConfig == null) ? 0 : timecodeLineConfig.getBeatSliceCount();
        if (cuePointCount != this.cuePointCount || beatSliceCount != this.beatSliceCount) {
            // The fields are assigned before refreshing because refreshMidiActions and
            // refreshMidiEvents read the fields, not these locals.
            this.cuePointCount = cuePointCount;
            this.beatSliceCount = beatSliceCount;
            refreshMidiActions();
            refreshMidiEvents();
        }

        // */+ Update ScratchDeck/Player related properties of TimecodedLine: />

        WaxLabScratchDeck scratchDeck = this.scratchDeck;
        // The field is copied into a local and read once. A deck that has no scratch player yet is
        // told to apply the config with force set.
        if (scratchDeck != null) {
            boolean force = (scratchDeck.getScratchPlayer() == null);
            scratchDeck.applyScratchLineConfig(timecodeLineConfig, force);
        }

        // */+ Update Controller related properties of TimecodedLine: />

        ScratchManager scratchManager = this.scratchManager;
        if (scratchManager != null) {
            // These defaults are pushed when the config is null: frame type -1, all faders
            // disabled, and every port and the fader MIDI line set to null. This clears the
            // manager's previous settings.
            int playFrameType = -1;
            boolean audioFaderEnabled = false;
            boolean audioPreFaderEnabled = false;
            boolean audioPostFaderEnabled = false;
            WaxLabPortInfo[] audioPreFaderPorts = null;
            WaxLabPortInfo[] audioPostFaderPorts = null;
            WaxLabPortInfo[] audioTimecodePorts = null;
            WaxLabPortInfo[] audioLiveFeedPorts = null;
            WaxLabPortInfo midiTimecodePort = null;
            MidiLine faderMidiLine = null;
            WaxLabPortInfo midiInputPort = null;
            WaxLabPortInfo midiOutputPort = null;

            // Ports are passed through as the config returns them.
            if (timecodeLineConfig != null) {
                playFrameType = timecodeLineConfig.getPlaybackFrameType();
                audioFaderEnabled = timecodeLineConfig.isAudioFaderEnabled();
                audioPreFaderEnabled = timecodeLineConfig.isPreFaderEnabled();
                audioPostFaderEnabled = timecodeLineConfig.isPostFaderEnabled();
                audioPreFaderPorts = timecodeLineConfig.getPreFaderPorts();
                audioPostFaderPorts = timecodeLineConfig.getPostFaderPorts();
                audioTimecodePorts = timecodeLineConfig.getRecordingPorts();
                audioLiveFeedPorts = timecodeLineConfig.getLiveFeedPorts();
                midiTimecodePort = timecodeLineConfig.getTimecodeMidiInputPort();
                faderMidiLine = timecodeLineConfig.getFaderMidiLine();
                midiInputPort = timecodeLineConfig.getMidiInputPort();
                midiOutputPort = timecodeLineConfig.getMidiOutputPort();
            }

            scratchManager.setAudioFrameType(playFrameType);
            scratchManager.setAudioFaderEnabled(audioFaderEnabled);
            scratchManager.setAudioPreFaderEnabled(audioPreFaderEnabled);
            scratchManager.setAudioPostFaderEnabled(audioPostFaderEnabled);
            scratchManager.setAudioPreFaderPorts(audioPreFaderPorts);
            scratchManager.setAudioPostFaderPorts(audioPostFaderPorts);
            scratchManager.setAudioTimecodePorts(audioTimecodePorts);
            scratchManager.setAudioLiveFeedPorts(audioLiveFeedPorts);
            scratchManager.setMidiTimecodePort(midiTimecodePort);
            scratchManager.setFaderMidiLine(faderMidiLine);
            scratchManager.setMidiInputPort(midiInputPort);
            scratchManager.setMidiOutputPort(midiOutputPort);

        }

        // */+ Update TimecodeFeatureLine related properties of TimecodedLine: />

        if (featureTimecodeLine != null) {
            // With a null config all three widgets are deselected.
            boolean scratcherEnabled = false;
            boolean playerEnabled = false;
            boolean recEnabled = false;

            if (timecodeLineConfig != null) {
                scratcherEnabled = timecodeLineConfig.isScratchingEnabled();
                playerEnabled = timecodeLineConfig.isPlaybackEnabled();
                recEnabled = timecodeLineConfig.isRecordingEnabled();
            }

            // This is the reverse direction of fireWidgetChanged: it sets each widget's selection
            // from the matching enabled flag in the config.
            featureTimecodeLine.getWidgetTimecodeScratcher().setSelected(scratcherEnabled);
            featureTimecodeLine.getWidgetTimecodePlayer().setSelected(playerEnabled);
            featureTimecodeLine.getWidgetTimecodeRecorder().setSelected(recEnabled);
        }
    }

    public synchronized LineConfig getLineConfig() {
        return timecodeLineConfig;
    }

    @Override
    public synchronized ScratchLineConfig getScratchLineConfig() {
        return timecodeLineConfig;
    }

    /**
     * This method is not synchronized and relies on the shared read lock instead. It takes two
     * passes: one counts the timecode chunks and the other fills an array of exactly that size.
     * For example, chunks [T, X, T] give num 2 and return the first and third chunks in model
     * order.
     */
    public TimecodeChunk[] getTimecodeChunks() {
        MutableChunkModel model = timecodeChunkModel;
        if (model == null) {
            return NO_TIMECODE_CHUNKS;
        }

        try {
            // */+ Acquire read lock: />
            
            lock.lockRead();

            // Both passes run under the same read lock, so the count and the fill see the same
            // chunk list.
            int num = 0;
            int n = model.getChunkCount();
            for (int i = 0; i < n; i++) {
                LineChunk chunk = model.getChunkAt(i);
                if (chunk instanceof TimecodeChunk) {
                    num++;
                }                
            }
            
            // When there are no matches the shared empty constant is returned, not a new array.
            // The finally block still releases the lock.
            if (num < 1) {
                return NO_TIMECODE_CHUNKS;
            }
            
            TimecodeChunk[] chunks = new TimecodeChunk[num];
            for (int i = 0, idx = 0; i < n; i++) {
                LineChunk chunk = model.getChunkAt(i);
                if (chunk instanceof TimecodeChunk) {
                    chunks[idx++] = (TimecodeChunk) chunk;
                }
            }
            return chunks;
        } finally {
            lock.unlockRead();
        }            
    }

     /**
      * Uses the stored counts last set by setTimecodeLineConfig.
      */
     protected void refreshMidiActions() {
        setMidiActions(createMidiActions(cuePointCount, beatSliceCount));
    }

    /**
     * The order of the returned actions follows the add order. Each ShiftAction is added to the
     * list and also passed to the actions that consult it. The total is 77 fixed actions plus five
     * per cue point plus one per beat slice. For example, 8 cue points and 16 slices give 77 + 40
     * + 16 = 133.
     */
    protected MidiAction[] createMidiActions(int cuePointCount, int beatSliceCount) {
        List actions = new LinkedList();

        actions.add(new PostFaderVolumeControlAction("PostFaderVolumeControl"));
        actions.add(new PreFaderVolumeControlAction("PreFaderVolumeControl"));

        actions.add(new PitchFactorControlAction("PitchFactorControl"));

        actions.add(new PitchTuneControlAction("PitchTuneControl"));

        ShiftAction shiftScratchModeAction = new ShiftAction("ShiftScratchMode");
        actions.add(shiftScratchModeAction);
        actions.add(new ScratchModePrevAction("ScratchModePrev"));
        actions.add(new ScratchModeNextAction("ScratchModeNext", shiftScratchModeAction));
        actions.add(new ScratchModeAction("ScratchMode-Absolute", "Absolute"));
        actions.add(new ScratchModeAction("ScratchMode-Relative", "Relative"));
        actions.add(new ScratchModeAction("ScratchMode-Splatter", "Splatter"));
        actions.add(new ScratchModeAction("ScratchMode-Ultimate", "Ultimate"));
        actions.add(new ScratchModeAction("ScratchMode-Internal", "Internal"));

        ShiftAction shiftPitchModeAction = new ShiftAction("ShiftPitchMode");
        actions.add(shiftPitchModeAction);
        actions.add(new PitchModePrevAction("PitchModePrev"));
        actions.add(new PitchModeNextAction("PitchModeNext", shiftPitchModeAction));
        actions.add(new PitchModeAction("PitchMode-Normal", "Normal"));
        actions.add(new PitchModeAction("PitchMode-Custom", "Custom"));
        actions.add(new PitchModeAction("PitchMode-BPM", "BPM"));
        actions.add(new PitchModeAction("PitchMode-Deck", "Deck"));

        actions.add(new ToggleSlipModeAction("ToggleSlipMode"));

        // Action names count from 1 while indexes count from 0, so JumpToCuePoint-1 targets index
        // 0. A count of zero or less adds nothing from these loops.
        for (int i = 0; i < cuePointCount; i++) {
            String name = "JumpToCuePoint-" + (i + 1);
            actions.add(new JumpCuePointAction(name, i));
        }
        for (int i = 0; i < cuePointCount; i++) {
            String name = "SetCuePoint-" + (i + 1);
            actions.add(new SetCuePointAction(name, i));
        }
        for (int i = 0; i < cuePointCount; i++) {
            String name = "RemoveCuePoint-" + (i + 1);
            actions.add(new RemoveCuePointAction(name, i));
        }
        for (int i = 0; i < cuePointCount; i++) {
            String name = "JumpOrSetCuePoint-" + (i + 1);
            actions.add(new JumpOrSetCuePointAction(name, i));
        }
        // This shift action is added after the four plain cue point families and before the
        // combined family that takes it.
        ShiftAction shiftRemoveCuePointAction = new ShiftAction("ShiftRemoveCuePoint");
        actions.add(shiftRemoveCuePointAction);
        for (int i = 0; i < cuePointCount; i++) {
            String name = "JumpOrSetOrRemoveCuePoint-" + (i + 1);
            actions.add(new JumpOrSetOrRemoveCuePointAction(name, i, shiftRemoveCuePointAction));
        }

        actions.add(new JumpLiveFeedHeadAction("JumpLiveFeedHead"));

        ShiftAction shiftInstantDoubleAction = new ShiftAction("ShiftInstantDouble");
        actions.add(shiftInstantDoubleAction);

        ShiftAction shiftLiveFeedAction = new ShiftAction("ShiftLiveFeed");
        actions.add(shiftLiveFeedAction);
        actions.add(new SkipPrevEntryAction("SkipPrev"));
        // SkipNext takes two shift actions, both added to the list just before it.
        actions.add(new SkipNextEntryAction("SkipNext", shiftInstantDoubleAction, shiftLiveFeedAction));
        actions.add(new InstantDoubleAction("InstantDouble", false));
        actions.add(new InstantDoubleAction("DoubleClickInstantDouble", true));
        actions.add(new BeatJumpForwardAction("BeatJumpForward"));
        actions.add(new BeatJumpBackwardAction("BeatJumpBackward"));
        actions.add(new BeatJumpDoubleAction("SetBeatJumpDouble"));
        actions.add(new BeatJumpHalfAction("SetBeatJumpHalf"));
        // Each preset passes its size as a double, running from 1/32 (0.03125) up to 32 in powers
        // of two.
        actions.add(new BeatJumpControlAction("SetBeatJump-1d/32", 1.0/32.0));
        actions.add(new BeatJumpControlAction("SetBeatJump-1d/16", 1.0/16.0));
        actions.add(new BeatJumpControlAction("SetBeatJump-1d/8", 1.0/8.0));
        actions.add(new BeatJumpControlAction("SetBeatJump-1d/4", 1.0/4.0));
        actions.add(new BeatJumpControlAction("SetBeatJump-1d/2", 1.0/2.0));
        actions.add(new BeatJumpControlAction("SetBeatJump-1d", 1.0));
        actions.add(new BeatJumpControlAction("SetBeatJump-2d", 2.0));
        actions.add(new BeatJumpControlAction("SetBeatJump-4d", 4.0));
        actions.add(new BeatJumpControlAction("SetBeatJump-8d", 8.0));
        actions.add(new BeatJumpControlAction("SetBeatJump-16d", 16.0));
        actions.add(new BeatJumpControlAction("SetBeatJump-32d", 32.0));

        actions.add(new BeatSlicerStartAction("SlicerStart"));
        actions.add(new BeatSlicerStopAction("SlicerStop"));
        actions.add(new BeatSlicerToggleAction("SlicerToggle"));
        actions.add(new BeatSlicerLoopModeToggleAction("SlicerLoopModeToggle"));
        // Each slice gets a jump action with a 1-based name and a 0-based index. A slice count of
        // zero adds only the surrounding fixed slicer actions.
        for (int i = 0; i < beatSliceCount; i++) {
            actions.add(new BeatSlicerJumpAction("SlicerJump-" + (i + 1), i));
        }
        actions.add(new BeatSliceDoubleAction("SetSliceLengthDouble"));
        actions.add(new BeatSliceHalfAction("SetSliceLengthHalf"));
        actions.add(new BeatSliceControlAction("SetSliceLength-1d", 1.0));
        actions.add(new BeatSliceControlAction("SetSliceLength-1d/2", 1.0/2.0));
        actions.add(new BeatSliceControlAction("SetSliceLength-1d/4", 1.0/4.0));
        actions.add(new BeatSliceControlAction("SetSliceLength-1d/8", 1.0/8.0));

        // The loop roll count (5) and the auto loop count (6) are local constants, repeated in
        // createMidiEvents. Those event lists use the same counts only because the values are
        // written the same way in both places.
        int loopRollCount = 5;
        for (int i = 0; i < loopRollCount; i++) {
            actions.add(new LoopRollAction("LoopRoll-" + (i + 1), i));
        }

        int autoLoopCount = 6;
        for (int i = 0; i < autoLoopCount; i++) {
            actions.add(new AutoLoopAction("AutoLoop-" + (i + 1), i));
        }

        ShiftAction shiftCensorGoofyAction = new ShiftAction("ShiftCensorGoofy");
        actions.add(shiftCensorGoofyAction);
        actions.add(new CensorAction("Censor", shiftCensorGoofyAction));

        actions.add(new SpinForwardAction("SpinForward"));
        actions.add(new SpinBackwardAction("SpinBackward"));

        actions.add(new NavigateCrateTree("NavigateCrateTree"));
        actions.add(new NavigatePlayList("NavigatePlayList"));
        actions.add(new NavigateMoveAction("NavigateMove"));
        actions.add(new NavigatePushAction("NavigatePush"));
        actions.add(new NavigateBackAction("NavigateBack"));

        actions.add(new ToggleShuffleModeAction("ToggleShuffleMode"));
        
        actions.add(new ShuffleModeOnAction("ShuffleModeOn"));
        actions.add(new ShuffleModeOffAction("ShuffleModeOff"));

        actions.add(new RefreshDeckLightingAction("RefreshDeckLighting"));

        // The list is raw, so the result is cast after toArray copies the elements into an array
        // sized to the list.
        return (MidiAction[]) actions.toArray(new MidiAction[actions.size()]);
    }

    /**
     * Like refreshMidiActions, this reads the stored counts rather than taking arguments.
     */
    protected void refreshMidiEvents() {
        setMidiEvents(createMidiEvents(cuePointCount, beatSliceCount));
    }

    /**
     * Event names are plain strings. There are 52 fixed names plus two per cue point (added and
     * removed) and three per beat slice (activated, entered, exited). For example, 8 cue points
     * and 16 slices give 52 + 16 + 48 = 116 names.
     */
    protected String[] createMidiEvents(int cuePointCount, int beatSliceCount) {
        LinkedList eventList = new LinkedList();

        // These counts must be kept the same as the ones in createMidiActions by hand.
        int loopRollCount = 5;
        int autoLoopCount = 6;

        eventList.add("DeckStarted");
        eventList.add("DeckStopped");

        eventList.add("BeatJumpEnabled");
        eventList.add("BeatJumpDisabled");

        eventList.add("CensorActivated");
        eventList.add("CensorDeactivated");

        eventList.add("PitchModeActivated-Normal");
        eventList.add("PitchModeDeactivated-Normal");
        eventList.add("PitchModeActivated-Custom");
        eventList.add("PitchModeDeactivated-Custom");        
        eventList.add("PitchModeActivated-BPM");
        eventList.add("PitchModeDeactivated-BPM");
        eventList.add("PitchModeActivated-Deck");
        eventList.add("PitchModeDeactivated-Deck");

        eventList.add("ScratchModeActivated-Internal");
        eventList.add("ScratchModeDeactivated-Internal");
        eventList.add("ScratchModeActivated-Relative");
        eventList.add("ScratchModeDeactivated-Relative");
        eventList.add("ScratchModeActivated-Absolute");
        eventList.add("ScratchModeDeactivated-Absolute");
        eventList.add("ScratchModeActivated-Splatter");
        eventList.add("ScratchModeDeactivated-Splatter");
        eventList.add("ScratchModeActivated-Ultimate");
        eventList.add("ScratchModeDeactivated-Ultimate");

        eventList.add("SlipModeEnabled");
        eventList.add("SlipModeDisabled");

        // All added names come before all removed names, each numbered from 1.
        for (int i = 0; i < cuePointCount; i++) {
            String name = "CuePointAdded-" + (i + 1);
            eventList.add(name);
        }
        for (int i = 0; i < cuePointCount; i++) {
            String name = "CuePointRemoved-" + (i + 1);
            eventList.add(name);
        }
        for (int i = 0; i < loopRollCount; i++) {
            String name = "LoopRollStarted-" + (i + 1);
            eventList.add(name);
        }
        for (int i = 0; i < loopRollCount; i++) {
            String name = "LoopRollStopped-" + (i + 1);
            eventList.add(name);
        }
        for (int i = 0; i < autoLoopCount; i++) {
            String name = "AutoLoopStarted-" + (i + 1);
            eventList.add(name);
        }
        for (int i = 0; i < autoLoopCount; i++) {
            String name = "AutoLoopStopped-" + (i + 1);
            eventList.add(name);
        }

        eventList.add("BeatSlicerStarted");
        eventList.add("BeatSlicerStopped");
        eventList.add("BeatSlicerLoopActivated");
        eventList.add("BeatSlicerLoopDeactivated");
        // The three slice loops produce grouped blocks, not interleaved ones. For example, 2
        // slices give Activated-1, Activated-2, Entered-1, Entered-2, Exited-1, Exited-2.
        for (int i = 0; i < beatSliceCount; i++) {
            String name = "BeatSliceActivated-" + (i + 1);
            eventList.add(name);
        }
        for (int i = 0; i < beatSliceCount; i++) {
            String name = "BeatSliceEntered-" + (i + 1);
            eventList.add(name);
        }
        for (int i = 0; i < beatSliceCount; i++) {
            String name = "BeatSliceExited-" + (i + 1);
            eventList.add(name);
        }

        return (String[]) eventList.toArray(new String[eventList.size()]);
    }

    /**
     * The feature is created lazily under the instance monitor, so concurrent callers get a single
     * instance. The first call comes from the constructor through initLineFeatures.
     */
    public synchronized FeatureTimecodeLine getFeatureTimecodeLine() {
        if (featureTimecodeLine == null) {
            setFeatureTimecodeLine(createFeatureTimecodeLine());
        }
        return featureTimecodeLine;
    }

    protected synchronized void setFeatureTimecodeLine(FeatureTimecodeLine featureTimecodeLine) {
        this.featureTimecodeLine = featureTimecodeLine;
    }

    /**
     * The feature and the scratch manager are linked both ways: the manager gets the feature, and
     * the feature gets the manager both through its constructor and through the setter.
     */
    protected FeatureTimecodeLine createFeatureTimecodeLine() {
        ScratchManager scratchManager = getScratchManager();
        FeatureTimecodeLine feature = new FeatureTimecodeLine(this, scratchManager);
        scratchManager.setLineFeature(feature);
        feature.setScratchManager(scratchManager);
        return feature;
    }

    protected void initLineFeatures() {
        addLineFeature(getFeatureTimecodeLine());
    }

    protected void initLineWidgets() {

        // This reads the field directly and depends on initLineFeatures having already created the
        // feature.
        addLineWidget(this.featureTimecodeLine.getWidgetTimecodeScratcher());
        addLineWidget(this.featureTimecodeLine.getWidgetTimecodePlayer());
        addLineWidget(this.featureTimecodeLine.getWidgetTimecodeRecorder());
    }

    @Override
    protected synchronized void fireWidgetChanged(LineWidget widget) {
        super.fireWidgetChanged(widget);
        TimecodeLineConfig config = getTimecodeLineConfig();
        if (config != null) {
            if (widget != null) {
                if (widget == featureTimecodeLine.getWidgetTimecodeScratcher()) {
                    config.setScratchingEnabled(widget.isSelected());
                }
                if (widget == featureTimecodeLine.getWidgetTimecodePlayer()) {
                    config.setPlaybackEnabled(widget.isSelected());
                }
                if (widget == featureTimecodeLine.getWidgetTimecodeRecorder()) {
                    config.setRecordingEnabled(widget.isSelected());
                }
            }
        }
    }

    // */*/ data access/*/*/

    public DefaultChunkModel getTimecodeChunkModel() {
        // This getter and the two below return the same model under different types. Changes made
        // through the mutable view are seen by all three.
        return timecodeChunkModel;
    }

    @Override
    public ChunkModel getChunkModel() {
        return timecodeChunkModel;
    }

    @Override
    public MutableChunkModel getMutableChunkModel() {
        return timecodeChunkModel;
    }

    // */+ Dirty Tracking: />

    @Override
    public boolean isLineDirty() {
        // The line counts as dirty if the superclass flag is set, which happens on every config
        // change, or if the chunk model reports its own edits.
        if (super.isLineDirty()) {
            return true;
        }

        MutableChunkModel model = timecodeChunkModel;
        if (model != null) {
            if (model.isDirty()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void clearLineDirty() {
        // Both the superclass flag and the model's flag are cleared, so isLineDirty reports false
        // until either one is dirtied again.
        super.clearLineDirty();

        MutableChunkModel model = timecodeChunkModel;
        if (model != null) {
            model.clearDirty();
        }
    }
    
    /**
     * Returns 0 when there is no model; otherwise it delegates to the model. Unlike
     * getTimecodeChunks, it takes no read lock.
     */
    public long computeTimeLength() {
        MutableChunkModel model = timecodeChunkModel;
        return (model == null) ? 0 : model.computeTimeLength();
    }
}
