/*
 * Plays back the scratch-editor chunks of an editor line as an audio processor placed in a sync
 * pass. mediateFeature checks the configured playback ports and their audio sync group, removes
 * any earlier player from audioProcessors, builds a play buffer shaped from the ports and asks
 * createWaxLabEditorPlayer for a new processor. It then inserts new processing and output sync
 * handlers and removes the previous ones. createWaxLabEditorPlayer merges the chunks into a
 * timecode model and, when the chunks yield one, a fader model at the target frame rate. It wraps
 * a scratch player in a cursor fader and, when the target is not a double-array buffer, in a
 * target adapter, and sets the anchor of the deck's scratch model. The editorPlayer* fields carry
 * the current player, ports, buffer and handlers from one mediation to the next.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.dravivik.util.Resource;
import com.dravivik.util.Tools;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.DummySampleModel;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.editor.InterpolatorRegistry;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.editor.impl.InterpolatedFaderModel;
import com.peltadex.editor.impl.InterpolatedTimecodeModel;
import com.peltadex.editor.impl.WaxEditorUtil;
import com.peltadex.fader.FaderCurve;
import com.peltadex.fader.impl.FaderCurveUtil;
import com.peltadex.model.FaderModel;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.old.MergedFaderModelOLD;
import com.peltadex.model.impl.old.MergedTimecodeModelOLD;
import com.peltadex.scratch.AudioScratchModel;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.scratch.impl.AbstractAudioScratchPlayer;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.old.WaxLabScratchCursorFader;
import com.peltadex.waxlab.old.WaxLabScratchTarget;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class FeatureZEditorOldPlayer extends CommonLineFeature {

    private static final Logger logger = Platform.getLogger(FeatureZEditorOldPlayer.class);

    ///////////////////////////////////////////////////////////////////////////

    public static final String NAME = "EditorLinePlayer";

    public static final String TOOLTIP = "Scratch-Editor Playback";

    ///////////////////////////////////////////////////////////////////////////

    /**
     * Per-player data for a sync pass; currently not used.
     */
    protected static class PlayerInfo {

        private boolean infoNew;

    }

    ///////////////////////////////////////////////////////////////////////////

    private final DefaultEditorLine editorLine;

    /**
     * Null until setPlaybackPorts is called; mediateFeature reads it through the synchronized
     * getter.
     */
    private WaxLabPortInfo[] playbackPorts;

    /**
     * Raw Set of the processors this feature created. Every add and remove synchronizes on the set
     * itself, not on the feature.
     */
    private Set audioProcessors;

    /**
     * Set by each mediation and read by prepareSyncHandler for the play handler.
     */
    private boolean editorPlayerIsNew;

    private AudioProcessor editorPlayer;

    private WaxLabAudioOutputPort[] editorPlayerPorts;

    private SampleBuffer editorPlayerOutput;

    private SyncHandler.AudioProcHandler editorPlayHandler;

    private SyncHandler.AudioOutHandler editorOutHandler;

    ///////////////////////////////////////////////////////////////////////////

    public FeatureZEditorOldPlayer(DefaultEditorLine editorLine) {
        super(editorLine, NAME);
        this.editorLine = editorLine;

        // Created once and kept for the feature's lifetime; only its contents change.
        this.audioProcessors = new HashSet();
    }

    protected Icon createDisabledIcon16() {
        return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_play_disabled_icon16.png");
    }

    protected Icon createEnabledIcon16() {
        return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_play_enabled_icon16.png");
    }

    protected Icon createActiveIcon16() {
        return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_play_active_icon16.png");
    }

    ///////////////////////////////////////////////////////////////////////////

    public final DefaultEditorLine getEditorLine() {
        return editorLine;
    }

    public synchronized WaxLabPortInfo[] getPlaybackPorts() {
        return playbackPorts;
    }

    public synchronized void setPlaybackPorts(WaxLabPortInfo[] playbackPorts) {
        // If equalsPortArray reports the same ports, nothing changes and invalidate() is skipped.
        // A different array is stored and the feature is invalidated.
        if(equalsPortArray(this.playbackPorts, playbackPorts)){
            return;
        }

        this.playbackPorts = playbackPorts;

        invalidate();
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void mediateFeature(SyncFeature syncFeature) {
        final SyncMediator mediator = getMediator();
        if(mediator == null) {
            return;
        }

        try {
            WaxLabAudioOutputPort[] playPorts = validateAudioOutputPorts(-1, getPlaybackPorts());

            // here it gets tricky...
            // how do we guarantee that master + slave + play ports share same sync group?
            // TODO we might want to check said problem from anywhere (maybe in Studio master?)
            final WaxLabAudioSyncGroup audioSyncGroup = validateAudioSyncGroup(playPorts);
            // With no shared sync group the ports are dropped, so playPortCount becomes 0, no
            // player or play buffer is built, and the old handlers are still removed below.
            if(audioSyncGroup == null) {
                playPorts = null;
            }

            final int playPortCount = playPorts == null ? 0 : playPorts.length;

            final long startLineOfs = syncFeature.getStartLineOfs();

            if(audioSyncGroup != null) {
                // The editor line takes on the sync group only when one was found; otherwise it
                // keeps its previous group.
                editorLine.setAudioSyncGroup(audioSyncGroup);
            }

            AudioProcessor editorLinePlayer = editorPlayer;
            // Any existing player is taken out of audioProcessors and discarded, so each mediation
            // that has ports builds a fresh player.
            if(editorLinePlayer != null) {
                logger.info("TODO check existing editorLinePlayer: "+editorLinePlayer);
                synchronized(audioProcessors) {
                    audioProcessors.remove(editorLinePlayer);
                }
                editorLinePlayer = null;
            }

            SampleBuffer editorPlayerOutput = null;
            if(editorLinePlayer == null && playPortCount > 0) {

                final int channels;
                final int samples;
                final float frameRate;

                // With one port, its buffer supplies the channel count, and samples is per
                // channel: 1024 interleaved samples over 2 channels give 512. With several ports,
                // each port counts as one channel and the first port's sample count and frame rate
                // are used as they stand.
                if(playPortCount == 1) {
                    final WaxLabAudioOutputPort port = playPorts[0];
                    final SampleBuffer sb = port.getBuffer();
                    channels = sb.getChannels();
                    samples = sb.getSamples() / channels;
                    frameRate = sb.getFrameRate();
                } else {
                    SampleBuffer[] outputs = new SampleBuffer[playPortCount];
                    for(int i = 0; i < playPortCount; i++) outputs[i] = playPorts[i].getBuffer();
                    channels = outputs.length;
                    final SampleBuffer sb = outputs[0];
                    samples = sb.getSamples();
                    frameRate = sb.getFrameRate();
                }

                // The play buffer comes from the sync group so it matches that group's timing. The
                // sample model carries only the channel count and frame rate.
                editorPlayerOutput = audioSyncGroup.createPlayBuffer(channels, samples, frameRate);
                final SampleModel audioModel = new DummySampleModel(channels, frameRate);
                final MediaEntry mediaEntry = null;
                final double startTimePos = startLineOfs / 1000000L;
                editorLinePlayer = createWaxLabEditorPlayer(startTimePos, editorPlayerOutput, audioModel, mediaEntry);
                // A null player (no config or playback disabled) is not recorded, but
                // editorPlayerOutput stays set, so an output handler is still created below.
                if(editorLinePlayer != null) {
                    synchronized(audioProcessors) {
                        audioProcessors.add(editorLinePlayer);
                    }
                }
            }

            final PlayerInfo info = null;

            // The player is either rebuilt or null, so the flag is false only when there was no
            // player before and none now.
            editorPlayerIsNew = editorLinePlayer != editorPlayer;
            editorPlayer = editorLinePlayer;
            editorPlayerPorts = playPorts;
            this.editorPlayerOutput = editorPlayerOutput;

            // The new play handler is inserted before the old one is removed, and the field is
            // cleared first so it stays null when no player exists.
            SyncHandler.AudioProcHandler oldPlayHandler = editorPlayHandler;
            editorPlayHandler = null;
            if(editorLinePlayer != null) {
                editorPlayHandler = syncFeature.createAudioProcHandler(info, SyncHandler.PRIORITY_PLAYBACK, audioSyncGroup, editorLinePlayer);
                syncFeature.insertSyncHandler(editorPlayHandler);
            }
            if(oldPlayHandler != null) {
                syncFeature.removeSyncHandler(oldPlayHandler);
            }

            if(true) { // TODO enable/disable monitoring in feature
                SyncHandler.AudioOutHandler oldOutHandler = editorOutHandler;
                editorOutHandler = null;
                if(editorPlayerOutput != null) {
                    // Pairs the play buffer with the validated ports at output priority. It is
                    // created whenever a play buffer exists, even if no player was built.
                    editorOutHandler = syncFeature.createAudioOutHandler(null, SyncHandler.PRIORITY_OUTPUT, audioSyncGroup, playPorts, editorPlayerOutput);
                    syncFeature.insertSyncHandler(editorOutHandler);
                }
                if(oldOutHandler != null) {
                    syncFeature.removeSyncHandler(oldOutHandler);
                }
            }

        } catch(Exception e) {
            // Any failure is logged and not thrown further. Fields assigned before the failure
            // keep their new values.
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabAudioSyncGroup audioSyncGroup, long lineOfs, long studioTime, long masterTime) {
        if(logger.isLoggable(Level.INFO)) {
            logger.info("prepareSyncHandler: "+syncHandler+", lineOfs="+lineOfs+", audioSyncGroup=" + audioSyncGroup);
        }

        // A null handler is logged above but otherwise ignored.
        if(syncHandler == null) {
            return;
        }

        // Only the play handler created by mediateFeature is handled here; other handlers pass
        // through untouched.
        if(syncHandler == editorPlayHandler) {

            try {
                    if(editorPlayerIsNew) {
                        throw new UnsupportedOperationException("TODO prepareSyncHandler: "+syncHandler+", lineOfs="+lineOfs);
                    }
            } catch(Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * No MIDI handlers are created by this feature, so both MIDI overloads do nothing.
     */
    @Override
    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiInputPort midiInputPort, long lineOfs, long studioTime, long masterTime) {
    }

    @Override
    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiOutputPort midiOutputPort, long lineOfs, long studioTime, long masterTime) {
    }

    @Override
    protected void releaseSyncHandler(SyncHandler syncHandler) {
        logger.warning("TODO releaseSyncHandler: "+syncHandler);
    }

    ///////////////////////////////////////////////////////////////////////////

    protected AudioProcessor createWaxLabEditorPlayer(double startTime, SampleBuffer target, SampleModel audioModel, MediaEntry mediaEntry) throws AudioException {
        // Returning null here makes mediateFeature install no play handler.
        final EditorLineConfig config = editorLine.getEditorLineConfig();
        if(config == null) {
            return null;
        }
        if(!config.isPlaybackEnabled()) {
            return null;
        }

        final WaxEditorModel[] editorModels = editorLine.getEditorChunks();
        final int editorModelCount = editorModels.length;

        final float mergeFrameRate = target.getFrameRate();
        final InterpolatorRegistry interpolatorRegistry = getMediator().getInterpolatorRegistry();
        // Each editor chunk becomes an interpolated timecode model at the target's frame rate, and
        // all of them are merged into one model that drives the scratch player.
        final InterpolatedTimecodeModel[] models = WaxEditorUtil.createInterpolatedTimecodeModels(mergeFrameRate, editorModels, editorModelCount, interpolatorRegistry);
        final MergedTimecodeModelOLD mergedTimecodeModel = new MergedTimecodeModelOLD(mergeFrameRate);
        mergedTimecodeModel.addTimecodeModels(models);
        final TimecodeModel timecodeModel = mergedTimecodeModel;
        if(logger.isLoggable(Level.FINER)) {
            logger.finer("MergedTimecodeModel: editorModels="+editorModels.length+", interTimecodeModels="+models.length);
        }

        double startTrackAnc = 0;
        try {
            // startTime is scaled by frameRate/1000 to a timecode index: 2000 at 44100 gives
            // 88200. An index outside the merged model leaves the anchor at 0.
            final int tcFirstIndex = (int)(startTime * mergeFrameRate / 1000.0);
            if((tcFirstIndex >= 0) && (tcFirstIndex < mergedTimecodeModel.getSamples())) {
                final double[] firstTimecodePos = new double[1];
                mergedTimecodeModel.get(tcFirstIndex, firstTimecodePos, 0, 1);
                startTrackAnc = firstTimecodePos[0];
            }
        } catch(IOException e) {
            throw new AudioException(e);
        }

        final WaxLabPreferences waxLabPreferences = getMediator().getWaxLabPreferences();
        // TODO config fadin/fadeout
        double fadeInMillis = waxLabPreferences.getEditorFadeInMillis();
        // A negative preference falls back to a 10 ms fade; zero is kept as it is.
        if(fadeInMillis < 0) {
            fadeInMillis = 10;
        }
        double fadeOutMillis = waxLabPreferences.getEditorFadeOutMillis();
        if(fadeOutMillis < 0) {
            fadeOutMillis = 10;
        }

        FaderModel faderModel = null;
        final InterpolatedFaderModel[] faderModels = WaxEditorUtil.createInterpolatedFaderModels(mergeFrameRate, editorModels, editorModelCount, interpolatorRegistry, fadeInMillis, fadeOutMillis);
        // A fader model exists only when the chunks produce fader models; otherwise the player
        // runs without a fader.
        if(faderModels.length > 0) {
            final MergedFaderModelOLD mergedFaderModel = new MergedFaderModelOLD(mergeFrameRate);
            mergedFaderModel.addFaderModels(faderModels);
            faderModel = mergedFaderModel;
        }

        FaderCurve faderCurve = null;
        if(faderModel != null) {
            // The config's curve wins, and a default non-crossfader curve is built only when the
            // config has none.
            faderCurve = config.getFaderCurve();
            if(faderCurve == null) {
                boolean crossfader = false; // TODO
                faderCurve = FaderCurveUtil.createDefaultFaderCurve("Default Curve", crossfader);
            }
        }

        // TODO useCache -> monitoring vs. playing mix

        DoubleArraySampleBuffer scratchTargetBuffer;
        // A DoubleArraySampleBuffer target is rendered into directly. Any other target gets a
        // same-shaped double buffer backed by an array of samples length, and is bridged by a
        // WaxLabScratchTarget further down.
        if(target instanceof DoubleArraySampleBuffer) { // allow cursor fader
            scratchTargetBuffer = (DoubleArraySampleBuffer)target;
        } else {
            final int channels = target.getChannels();
            final int samples = target.getSamples();
            final float rate = target.getFrameRate();
            scratchTargetBuffer = new DoubleArraySampleBuffer(channels, samples, rate, new double[samples]);
        }

        if(logger.isLoggable(Level.FINER)) {
            logger.finer("createEditorLinePlayer: editorLine="+editorLine+", startTime="+startTime+", tcModel="+timecodeModel+", faderModel="+faderModel+", faderCurve="+faderCurve);
        }

        // Only the volume factor, pitch factor and resample rate come from the config; pitch mode,
        // BPM, deck, beat jump and start track position are fixed here.
        final double volumeFactor = config.getVolumeFactor();
        final int pitchMode = 0;
        final double pitchFactor = config.getPitchFactor();
        final double pitchBPM = 0.0;
        final PitchDeck pitchDeck = null;
        final double beatJump = 1.0;
        final float resampleRate = config.getResampleRate();
        final double startTrackPos = 0.0;

        // TODO check use of scratchTargetBuffer
        final AbstractAudioScratchPlayer audioScratchPlayer = createAudioScratchPlayer(editorLine, startTime, timecodeModel, beatJump, audioModel, resampleRate, mediaEntry, startTrackPos, volumeFactor, pitchMode, pitchFactor, pitchBPM, pitchDeck, scratchTargetBuffer);
        AudioProcessor scratchProcessor = audioScratchPlayer;
        // Without a scratch player no processor is returned and nothing is wrapped.
        if(scratchProcessor == null) {
            return null;
        }

        // The fader wraps the player only when both a fader model and a curve exist, and only if
        // createFadedAudioProcessor returns one.
        if((faderModel != null) && (faderCurve != null)) {
            final double relStartTime = startTime;
            final WaxLabScratchCursorFader scratchFader = createFadedAudioProcessor(scratchProcessor, scratchTargetBuffer, editorLine, faderModel, relStartTime, faderCurve);
            if(scratchFader != null) {
                scratchProcessor = scratchFader;
            }
        }

        // The adapter is added only when a separate double buffer was created, so it moves audio
        // from that buffer into the real target.
        if(scratchTargetBuffer != target) {
            final WaxLabScratchTarget playerWrapper = new WaxLabScratchTarget(scratchProcessor, scratchTargetBuffer, target);
            scratchProcessor = playerWrapper;
        }

        // The deck's scratch model is anchored at the negated start timecode (a start timecode of
        // 3.5 gives -3.5). This happens only when a scratch audio resource exists and the deck is
        // a WaxLabScratchDeck with a model.
        final Resource scratchAudioResource = editorLine.getScratchAudioResource();
        if(scratchAudioResource != null) {
            final ScratchDeck scratchDeck = editorLine.getScratchDeck();
            if(scratchDeck != null) {
                if(scratchDeck instanceof WaxLabScratchDeck) {
                    final WaxLabScratchDeck deck = (WaxLabScratchDeck)scratchDeck;
                    final MediaEntry scratchMediaEntry = null;
                    // TODO cached audio
                    // TODO update deck on edits
                    final AudioScratchModel asm = deck.getScratchModel();
                    if(asm != null) {
                        asm.setAnchor(-startTrackAnc);
                    }
                }
            }
        }

        // Returns the outermost wrapper: the target adapter if one was added, else the fader, else
        // the plain scratch player.
        return scratchProcessor;
    }


}
