/*
 * Plays an audio line's chunk model out through audio output ports by chaining four pieces: a
 * MergedAudioModel built for the output rate and channel count, a sample cursor over it, a
 * WaxLabAudioPlayer that fills a play buffer, and a process handler plus an output handler
 * inserted into the sync feature. Each mediateFeature call rebuilds this chain under the feature
 * lock, reusing every piece whose inputs are the same objects as before, and records the result in
 * a new PlayerInfo that both handlers carry as their info object. prepareSyncHandler moves a
 * freshly created cursor forward to the line offset. releaseSyncHandler shuts down or closes only
 * those pieces that the active PlayerInfo no longer shares.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.DefaultSampleCursor;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.FloatArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.audio.AudioException;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.impl.DefaultChunkModel;
import com.peltadex.model.impl.MergedAudioModel;
import com.peltadex.model.impl.RealAudioModel;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.proc.WaxLabAudioPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * Playback configuration (ports and frame type) sits beside the PlayerInfo bookkeeping, and both
 * are read and written under this object's monitor; releaseSyncHandler is the one method here that
 * takes that monitor for only part of its work.
 */
public class FeatureAudioLinePlayer extends CommonLineFeature {
    private static final Logger logger = Platform
            .getLogger(FeatureAudioLinePlayer.class);

    /**
     * Feature name passed to the superclass constructor; the widget has its own, separate NAME.
     */
    public static final String NAME = "AudioLinePlayer";

    // ===============================================================================================================================

    protected static class PlayerInfo {
        /**
         * True only when mediateFeature built a new player in that call; prepareSyncHandler seeks
         * the cursor only for such infos, so a reused player keeps its position.
         */
        protected boolean audioPlayerPrepare;
        /**
         * Set only when an output handler was kept or created; the next mediation compares it with
         * equalsPortArray to decide whether that output handler can be kept.
         */
        protected WaxLabAudioOutputPort[] audioPlayerPorts;

        /**
         * Channel count the merged model was built for; the model is reused only when this and
         * audioOutRate both match the newly computed values.
         */
        protected int audioOutChannels;
        protected float audioOutRate;

        /**
         * Held here so that releaseSyncHandler can stop and close the model once the active info
         * no longer shares it.
         */
        protected MergedAudioModel mergedAudioModel;
        protected SampleCursor audioPlayerCursor;
        protected WaxLabAudioPlayer audioPlayer;
        protected SampleBuffer audioPlayerOutput;

        /**
         * Handlers whose infoObject points back at this info; releaseSyncHandler reaches the info
         * through them.
         */
        protected SyncHandler.AudioProcHandler audioPlayHandler;
        protected SyncHandler.AudioOutHandler audioOutHandler;
    }

    // ===============================================================================================================================

    protected class WidgetAudioPlayer extends AbstractLineWidget {
        public static final String NAME = "AudioPlayer";
        public static final String TOOLTIP = "Audio Playback";

        /**
         * The widget is bound to the same line as the feature and shows a fixed tooltip.
         */
        public WidgetAudioPlayer(AbstractLine line) {
            super(line, NAME);

            setTooltip(TOOLTIP);
        }

        @Override
        protected Icon createDisabledIcon16() {
            return Tools.getIcon(getClass(),
                    "/com/peltadex/waxlab/impl/icons/feature_play_disabled_icon16.png");
        }

        @Override
        protected Icon createEnabledIcon16() {
            return Tools.getIcon(getClass(),
                    "/com/peltadex/waxlab/impl/icons/feature_play_enabled_icon16.png");
        }

        @Override
        protected Icon createActiveIcon16() {
            return Tools.getIcon(getClass(),
                    "/com/peltadex/waxlab/impl/icons/feature_play_active_icon16.png");
        }

        /**
         * After the selection changes, the feature's enabled flag is recomputed, and
         * mediateFeature reads that flag to decide whether to build a player at all.
         */
        @Override
        protected synchronized void setSelected(boolean value) {
            super.setSelected(value);

            FeatureAudioLinePlayer.this.checkEnable();
        }
    }

    // ===============================================================================================================================

    private final DefaultAudioLine audioLine;
    /**
     * Toggle widget whose selection drives isEnabled and whose active icon mirrors isActive.
     */
    private final WidgetAudioPlayer widgetAudioPlayer;

    /**
     * Passed unchanged to validateAudioOutputPorts together with playbackPorts.
     */
    private int playbackFrameType;
    private WaxLabPortInfo[] playbackPorts;

    /**
     * Sync feature the current handlers were inserted into; old handlers are removed from this
     * one, while new handlers go into the feature passed to mediateFeature.
     */
    private SyncFeature syncFeatureOld;
    /**
     * Infos that a handler may still pass to releaseSyncHandler; membership lets release tell a
     * live info from one already handled.
     */
    private List playerInfoList;
    /**
     * Info from the latest successful mediation, or null after it has been released.
     */
    private PlayerInfo playerInfoActive;

    // ===============================================================================================================================

    public FeatureAudioLinePlayer(DefaultAudioLine audioLine) {
        super(audioLine, NAME);

        this.audioLine = audioLine;
        this.widgetAudioPlayer = new WidgetAudioPlayer(audioLine);

        // Starts empty; mediateFeature adds one info per completed call.
        this.playerInfoList = new ArrayList();
    }

    public final DefaultAudioLine getAudioLine() {
        return audioLine;
    }

    public final WidgetAudioPlayer getWidgetAudioPlayer() {
        return widgetAudioPlayer;
    }

    /**
     * Enabled simply follows the widget selection, with no other condition.
     */
    protected synchronized void checkEnable() {
        setEnabled(widgetAudioPlayer.isSelected());
    }

    // ===============================================================================================================================

    @Override
    protected void fireFeatureSynced() {
        // Runs the superclass notification first, then copies the active state into the widget so
        // its icon switches to the active image.
        super.fireFeatureSynced();

        boolean active = isActive();
        widgetAudioPlayer.setActive(active);
    }

    // ===============================================================================================================================

    public synchronized WaxLabPortInfo[] getPlaybackPorts() {
        return playbackPorts;
    }

    /**
     * An array with equal contents is treated as no change, so invalidate is not called and the
     * current handlers stay in place.
     */
    public synchronized void setPlaybackPorts(WaxLabPortInfo[] portInfoArray) {
        if (equalsPortArray(playbackPorts, portInfoArray)) {
            return;
        }

        this.playbackPorts = portInfoArray;
        invalidate();
    }

    public synchronized int getPlaybackFrameType() {
        return playbackFrameType;
    }

    /**
     * Same pattern as setPlaybackPorts: only a real change of value calls invalidate.
     */
    public synchronized void setPlaybackFrameType(int playbackFrameType) {
        if (this.playbackFrameType == playbackFrameType) {
            return;
        }

        this.playbackFrameType = playbackFrameType;
        invalidate();
    }

    // ===============================================================================================================================

    @Override
    protected synchronized void mediateFeature(SyncFeature syncFeature) {
        // Without a mediator nothing is built or removed, so any handlers already installed stay
        // as they are.
        SyncMediator mediator = getMediator();
        if (mediator == null) {
            return;
        }

        // Local copy of the field; the field itself is overwritten further down, after the old
        // handlers have been removed from this instance.
        SyncFeature syncFeatureOld = this.syncFeatureOld;

        // A null level means FINE logging is off, and every debug message below is then skipped
        // without building its string.
        Level debug = logger.isLoggable(Level.FINE) ? Level.FINE : null;

        // NOTE: return not allowed -> must remove old sync handler !!!
        try {
            int playbackFrameType = getPlaybackFrameType();
            WaxLabPortInfo[] playbackPortInfos = getPlaybackPorts();
            // Ports are validated first; if no sync group covers them, the ports are dropped and
            // the port count becomes zero.
            WaxLabAudioOutputPort[] playbackPorts = validateAudioOutputPorts(
                    playbackFrameType, playbackPortInfos);
            WaxLabAudioSyncGroup playbackSyncGroup = validateAudioSyncGroup(playbackPorts);

            if (playbackSyncGroup == null) {
                playbackPorts = null;
            }

            int playbackPortCount = playbackPorts == null ? 0 : playbackPorts.length;

            // Each value depends on the one before: channels are computed only for a positive rate
            // and frames only for positive channels, so audioOutFrames > 0 implies all three are
            // positive. For example, a rate of 0 leaves channels and frames at 0, audioOutGroup
            // null and the player disabled.
            float audioOutRate = computeAudioOutputSampleRate(playbackPorts, playbackPortCount);
            int audioOutChannels = 0;
            if (audioOutRate > 0.0f) {
                audioOutChannels = computeAudioOutputChannels(playbackPorts,
                        playbackPortCount);
            }

            int audioOutFrames = 0;

            WaxLabAudioSyncGroup audioOutGroup = null;
            if (audioOutChannels > 0) {
                audioOutFrames = computeAudioOutputBufferFrames(playbackSyncGroup,
                        playbackPorts, playbackPortCount);

                if (audioOutFrames > 0) {
                    audioOutGroup = playbackSyncGroup;
                }
            }

            if (debug != null) {
                logger.log(debug, "mediate: " + audioLine + ", outChannels="
                        + audioOutChannels + ", outRate=" + audioOutRate
                        + ", outFrames=" + audioOutFrames);
            }

            // Starts from the widget-driven enabled flag; the port checks below can only turn it
            // off.
            boolean enablePlayer = isEnabled();

            // Check audio output ports:
            if (playbackPortCount > 0) {
                WaxLabAudioOutputPort audioOutPort;

                // A single port must carry all audioOutChannels, while with several ports each
                // must be mono. Any mismatch sets the count to zero and leaves the loop, which
                // disables the player; null entries are skipped.
                for (int i = 0; i < playbackPortCount; i++) {
                    audioOutPort = playbackPorts[i];
                    if (audioOutPort == null) {
                        continue;
                    }

                    if (playbackPortCount == 1) {
                        if (audioOutPort.getChannels() != audioOutChannels) {
                            if (logger.isLoggable(Level.WARNING)) {
                                logger.warning("Invalid audio output channels: "
                                        + audioOutPort + " -> "
                                        + audioOutPort.getChannels()
                                        + " != " + audioOutChannels);
                            }

                            playbackPortCount = 0;
                            break;
                        }
                    } else {
                        if (audioOutPort.getChannels() != 1) {
                            if (logger.isLoggable(Level.WARNING)) {
                                logger.warning("Invalid audio output channels: "
                                        + audioOutPort + " -> "
                                        + audioOutPort.getChannels() + " != "
                                        + 1);
                            }

                            playbackPortCount = 0;
                            break;
                        }
                    }

                    // A port without a buffer skips the rate check; one with a buffer must run at
                    // exactly audioOutRate.
                    SampleBuffer sb = audioOutPort.getBuffer();
                    if (sb != null) {
                        if (sb.getFrameRate() != audioOutRate) {
                            if (logger.isLoggable(Level.WARNING)) {
                                logger.warning("Invalid audio output rate: "
                                        + audioOutPort + " -> "
                                        + sb.getFrameRate() + " != "
                                        + audioOutRate);
                            }

                            playbackPortCount = 0;
                            break;
                        }
                    }
                }
            }

            if (playbackPortCount < 1) {
                enablePlayer = false;
            }

            // Defaults for the case with no previous info; -1 cannot equal a computed channel
            // count or rate, and the null references make every reuse test below fail.
            WaxLabAudioOutputPort[] audioPlayerPortsOld = null;
            int audioOutChannelsOld = -1;
            float audioOutRateOld = -1f;
            MergedAudioModel mergedAudioModelOld = null;
            SampleCursor audioPlayerCursorOld = null;
            SampleBuffer audioPlayerOutputOld = null;
            WaxLabAudioPlayer audioPlayerOld = null;
            SyncHandler.AudioProcHandler audioPlayHandlerOld = null;
            SyncHandler.AudioOutHandler audioOutHandlerOld = null;

            PlayerInfo prevInfo = playerInfoActive;
            if (prevInfo != null) {
                audioPlayerPortsOld = prevInfo.audioPlayerPorts;
                audioOutChannelsOld = prevInfo.audioOutChannels;
                audioOutRateOld = prevInfo.audioOutRate;

                mergedAudioModelOld = prevInfo.mergedAudioModel;
                audioPlayerCursorOld = prevInfo.audioPlayerCursor;
                audioPlayerOutputOld = prevInfo.audioPlayerOutput;
                audioPlayerOld = prevInfo.audioPlayer;

                audioPlayHandlerOld = prevInfo.audioPlayHandler;
                audioOutHandlerOld = prevInfo.audioOutHandler;
            }

            MergedAudioModel mergedAudioModel = null;
            SampleCursor audioPlayerCursor = null;
            SampleBuffer audioPlayerOutput = null;
            WaxLabAudioPlayer audioPlayer = null;
            SyncHandler.AudioProcHandler audioPlayHandler = null;
            SyncHandler.AudioOutHandler audioOutHandler = null;

            // The merged model is kept when the output format is unchanged. Otherwise a new one is
            // built from the line's chunk model, with part count and lock fairness taken from the
            // preferences, and started at once; if the line has no chunk model it stays null and
            // the rest of the chain is not built. A replaced old model is not closed here;
            // releaseSyncHandler closes it when its info is released.
            if (enablePlayer && playbackPortCount > 0 && audioOutFrames > 0) {
                if (mergedAudioModelOld != null
                        && audioOutChannels == audioOutChannelsOld
                        && audioOutRate == audioOutRateOld) {
                    mergedAudioModel = mergedAudioModelOld;

                    if (debug != null) {
                        logger.log(debug,
                                " - keeping MergedAudioModel: "
                                        + mergedAudioModel);
                    }
                } else {
                    if (debug != null) {
                        logger.log(debug,
                                " - creating MergedAudioModel: line="
                                        + audioLine);
                    }

                    DefaultChunkModel chunkModel = audioLine
                            .getAudioChunkModel();
                    if (chunkModel != null) {
                        WaxLabPreferences waxLabPreferences = mediator
                                .getWaxLabPreferences();

                        int mergedModelParts = waxLabPreferences
                                .getMergedAudioModelParts();
                        boolean mergedModelFair = waxLabPreferences
                                .isMergedAudioModelFair();
                        ReadWriteLock lock = mediator.getLockFactory()
                                .createReadWriteLock(mergedModelFair);

                        mergedAudioModel = new MergedAudioModel(chunkModel,
                                lock, audioOutRate, audioOutChannels,
                                mergedModelParts);
                        mergedAudioModel.start();
                    }

                    if (debug != null) {
                        logger.log(debug,
                                " - created MergedAudioModel: "
                                        + mergedAudioModel);
                    }
                }
            }

            // The old play buffer is handed to the sync group, and the identity of the buffer it
            // returns decides below whether the player and both handlers can be reused.
            if (audioOutFrames > 0 && enablePlayer
                    && playbackPortCount > 0) {
                audioPlayerOutput = playbackSyncGroup.createPlayBuffer(
                        audioPlayerOutputOld, audioOutChannels,
                        audioOutFrames, audioOutRate);
            }

            if (enablePlayer && mergedAudioModel != null
                    && audioPlayerOutput != null) {
                // A cursor belongs to one model, so it is reused only when the model is the very
                // same object.
                if (audioPlayerCursorOld != null
                        && mergedAudioModel == mergedAudioModelOld) {
                    audioPlayerCursor = audioPlayerCursorOld;

                    if (debug != null) {
                        logger
                                .log(debug,
                                        " - keeping AudioPlayerCursor: "
                                                + audioPlayerCursor);
                    }
                } else {
                    if (debug != null) {
                        logger.log(debug,
                                " - creating AudioPlayerCursor: model="
                                        + mergedAudioModel);
                    }

                    // Every new cursor starts at sample 0; prepareSyncHandler later moves it to
                    // the line offset.
                    long samplePosition = 0;

                    MergedAudioModel audioModel = mergedAudioModel;
                    boolean batchMode = mediator.isBatchMode();
                    // In batch mode the cursor reads the merged model directly. Otherwise reads go
                    // through a RealAudioModel with bufferCount buffers filled on the loader
                    // thread pool.
                    if (batchMode) {
                        audioPlayerCursor = new DefaultSampleCursor(audioModel,
                                samplePosition);
                    } else {
                        int channels = ((AudioModel) audioModel).getChannels();
                        float audioModelRate = ((AudioModel) audioModel).getFrameRate();

                        LockFactory lockFactory = mediator.getLockFactory();
                        ThreadPool loaderThreadPool = mediator
                                .getLoaderThreadPool();

                        WaxLabPreferences waxLabPreferences = mediator
                                .getWaxLabPreferences();

                        int bufferMillis = waxLabPreferences
                                .getAudioPlayerBufferMillis();
                        // The size is counted in samples across all channels. For example, 2
                        // channels, 100 ms and 44100 Hz give 2 * (int)(100 * 44100 / 1000) = 2 *
                        // 4410 = 8820.
                        int bufferSize = channels
                                * (int) ((double) bufferMillis
                                        * audioModelRate / 1000.0);

                        int bufferCount = waxLabPreferences
                                .getAudioPlayerBufferCount();
                        boolean fair = waxLabPreferences
                                .isAudioPlayerBufferFair();

                        SampleBuffer[] sampleBuffers = new SampleBuffer[bufferCount];

                        for (int i = 0; i < bufferCount; i++) {
                            // The buffer element type follows the play output: float buffers when
                            // the output is a FloatArraySampleBuffer, double buffers for any other
                            // output.
                            if (audioPlayerOutput instanceof FloatArraySampleBuffer) {
                                sampleBuffers[i] = new FloatArraySampleBuffer(
                                        channels, bufferSize, audioModelRate,
                                        new float[bufferSize]);
                            } else {
                                sampleBuffers[i] = new DoubleArraySampleBuffer(
                                        channels,
                                        bufferSize,
                                        audioModelRate,
                                        new double[bufferSize]);
                            }
                        }

                        // These flags go to the RealAudioModel as named; stopping and closing the
                        // merged model is done by this class, in the failure path below and in
                        // releaseSyncHandler.
                        boolean readOnly = true;
                        boolean closeModel = false;

                        boolean success = false;
                        RealAudioModel realAudioModel = null;
                        try {
                            ReadWriteLock bufLock = lockFactory.createReadWriteLock(fair);

                            realAudioModel = new RealAudioModel((AudioModel) audioModel,
                                    audioModel, samplePosition, readOnly,
                                    closeModel, bufferCount, bufferSize,
                                    sampleBuffers, bufLock, loaderThreadPool);

                            audioPlayerCursor = realAudioModel
                                    .openRealtimeCursor(samplePosition);

                            success = true;
                        } catch (IOException ex) {
                            throw new AudioException(ex);
                        } catch (InterruptedException ex) {
                            throw new AudioException(ex);
                        } finally {
                            // Without success the RealAudioModel is referenced nowhere else, so it
                            // is closed here and a failure to close is only logged.
                            if (!success && realAudioModel != null) {
                                try {
                                    realAudioModel.close();
                                } catch (IOException ex) {
                                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                                }
                            }

                            // A merged model started in this call is stored nowhere on failure,
                            // so it is stopped and closed here as well.
                            if (!success && mergedAudioModel != mergedAudioModelOld) {
                                try {
                                    mergedAudioModel.stop();

                                    mergedAudioModel.close();
                                } catch (Throwable ex) {
                                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                                }
                            }
                        }
                    }

                    if (debug != null) {
                        logger.log(debug,
                                " - created AudioPlayerCursor: "
                                        + audioPlayerCursor);
                    }
                }
            }

            // The player wraps one cursor and one output buffer, so it is kept only when both are
            // the same objects as before.
            if (enablePlayer && audioPlayerCursor != null
                    && audioPlayerOutput != null) {
                if (audioPlayerOld != null
                        && audioPlayerCursor == audioPlayerCursorOld
                        && audioPlayerOutput == audioPlayerOutputOld) {
                    audioPlayer = audioPlayerOld;

                    if (debug != null) {
                        logger.log(debug,
                                " - keeping AudioPlayer: " + audioPlayer);
                    }
                } else {
                    if (debug != null) {
                        logger.log(debug,
                                " - creating AudioPlayer: cursor="
                                        + audioPlayerCursor);
                    }

                    // The new player is labelled with the line name.
                    audioPlayer = new WaxLabAudioPlayer(audioLine.getName(),
                            audioPlayerCursor, audioPlayerOutput);

                    if (debug != null) {
                        logger.log(debug,
                                " - created AudioPlayer: " + audioPlayer);
                    }
                }
            }

            // Handlers below are re-inserted when the sync feature changes, even if every other
            // piece was kept.
            boolean syncFeatureChanged = syncFeature != syncFeatureOld;
            boolean audioPlayerPortsChanged = !equalsPortArray(
                    playbackPorts, audioPlayerPortsOld);

            if (!syncFeatureChanged && !audioPlayerPortsChanged
                    && mergedAudioModel == mergedAudioModelOld
                    && audioPlayerCursor == audioPlayerCursorOld
                    && audioPlayer == audioPlayerOld) {
                logger.info("TODO no changes !");
            }

            // The line's sync group is set only when playback is usable; with no usable group the
            // line keeps whatever group it had.
            WaxLabAudioSyncGroup audioSyncGroup = audioOutGroup;

            if (audioSyncGroup != null) {
                audioLine.setAudioSyncGroup(audioSyncGroup);
            }

            // A new info is made on every completed call, even when every piece is kept, and it
            // becomes the active info.
            PlayerInfo info = new PlayerInfo();
            info.audioOutChannels = audioOutChannels;
            info.audioOutRate = audioOutRate;
            info.mergedAudioModel = mergedAudioModel;
            info.audioPlayerCursor = audioPlayerCursor;

            // A PlayerInfo stays in playerInfoList until releaseSyncHandler receives it, or until a
            // later call finds that no old handler still carries it. That
            // list is how release tells whether the player, cursor and model it holds are still
            // shared with the active info.
            playerInfoList.add(info);
            playerInfoActive = info;

            if (audioPlayer != null) {
                // A kept process handler is repointed at the new info, so that its eventual
                // release finds the info that is still in the list.
                if (audioPlayHandlerOld != null
                        && audioPlayer == audioPlayerOld
                        && audioPlayerOutput == audioPlayerOutputOld) {
                    audioPlayHandler = audioPlayHandlerOld;

                    if (audioPlayHandler != null) {
                        audioPlayHandler.infoObject = info;
                    }

                    if (debug != null) {
                        logger.log(debug,
                                " - keeping AudioPlayerHandler: "
                                        + audioPlayHandler);
                    }
                } else {
                    // A new process handler runs the player at playback priority within the output
                    // sync group.
                    int playPriority = SyncHandler.PRIORITY_PLAYBACK;

                    audioPlayHandler = syncFeature.createAudioProcHandler(info,
                            playPriority, audioOutGroup, audioPlayer);

                    if (debug != null) {
                        logger.log(debug,
                                " - created AudioPlayerHandler: "
                                        + audioPlayHandler);
                    }
                }

                info.audioPlayer = audioPlayer;
                info.audioPlayHandler = audioPlayHandler;

                // Set only here, so an info whose player was reused, or that has no player, is
                // never seeked by prepareSyncHandler.
                info.audioPlayerPrepare = (audioPlayer != audioPlayerOld);
            }

            if (audioPlayHandler != null && audioPlayerOutput != null) {
                // The output handler is bound to the ports, so besides the same process handler
                // and buffer it also needs an unchanged port array to be kept.
                if (audioOutHandlerOld != null
                        && audioPlayHandler == audioPlayHandlerOld
                        && audioPlayerOutput == audioPlayerOutputOld
                        && !audioPlayerPortsChanged) {
                    audioOutHandler = audioOutHandlerOld;

                    if (audioOutHandler != null) {
                        audioOutHandler.infoObject = info;
                    }

                    if (debug != null) {
                        logger.log(debug, " - keeping AudioOutHandler: "
                                + audioOutHandler);
                    }
                } else {
                    // A new output handler copies the play buffer to the ports at output priority.
                    int outPriority = SyncHandler.PRIORITY_OUTPUT;

                    audioOutHandler = syncFeature.createAudioOutHandler(info,
                            outPriority, playbackSyncGroup, playbackPorts,
                            audioPlayerOutput);

                    if (debug != null) {
                        logger.log(debug,
                                " - created AudioOutHandler: " + audioOutHandler);
                    }
                }

                info.audioOutHandler = audioOutHandler;
                // Recorded only when an output handler exists, which is what the next call
                // compares against.
                info.audioPlayerPorts = playbackPorts;
            }

            // An old info that no old handler still carries would never reach releaseSyncHandler,
            // so it leaves the list here.
            if (prevInfo != null
                    && (audioPlayHandlerOld == null || audioPlayHandlerOld.infoObject != prevInfo)
                    && (audioOutHandlerOld == null || audioOutHandlerOld.infoObject != prevInfo)) {
                playerInfoList.remove(prevInfo);
            }

            // remove audio handler !
            if (syncFeatureOld != null) {
                // Old handlers are removed from the feature they were inserted into, either when
                // that feature changes or when they were replaced; a handler that was kept stays
                // installed.
                if (syncFeatureChanged
                        || audioPlayHandler != audioPlayHandlerOld) {
                    syncFeatureOld.removeSyncHandler(audioPlayHandlerOld);
                }

                if (syncFeatureChanged
                        || audioOutHandler != audioOutHandlerOld) {
                    syncFeatureOld.removeSyncHandler(audioOutHandlerOld);
                }
            }

            // From here on this feature is where the handlers live and the place the next call
            // removes them from.
            this.syncFeatureOld = syncFeature;

            // NOTE insert must be new sync feature !
            if (syncFeature != null) {
                // Insertion uses the same conditions as removal above, so a kept handler is not
                // inserted twice.
                if (syncFeatureChanged
                        || audioPlayHandler != audioPlayHandlerOld) {
                    syncFeature.insertSyncHandler(audioPlayHandler);
                }

                if (syncFeatureChanged
                        || audioOutHandler != audioOutHandlerOld) {
                    syncFeature.insertSyncHandler(audioOutHandler);
                }
            }
        } catch (Exception ex) {
            // Any failure is only logged; changes made before the failure, such as the info list
            // or the line's sync group, stay in place.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    // ===============================================================================================================================

    @Override
    protected void prepareSyncHandler(SyncHandler syncHandler,
            WaxLabAudioSyncGroup audioSyncGroup, long lineOfs, long groupTimeNs,
            long currentPlaybackNs) {
        // Handlers from other features carry other info objects and are ignored.
        Object object = syncHandler.getInfoObject();
        if (object == null || !(object instanceof PlayerInfo)) {
            return;
        }

        PlayerInfo playerInfo = (PlayerInfo) object;
        // Only a player created by the latest mediation is moved; a kept player continues from
        // where it is.
        if (!playerInfo.audioPlayerPrepare) {
            return;
        }

        SampleCursor cursor = playerInfo.audioPlayerCursor;
        if (cursor == null) {
            return;
        }

        try {
            // The offset from line start is converted at the cursor's rate and multiplied by the
            // channel count to give an interleaved sample position. For example, with 2 channels
            // and a result of 44100 the target is 88200; a cursor at 0 gives seekOfs 88200 and
            // moves forward by that much.
            float lengthRate = cursor.getFrameRate();

            int channels = cursor.getChannels();
            long timestampLineOfs = 0L;
            long offsetNano = lineOfs - timestampLineOfs;
            long length = LineUtil.getUnitOfs(offsetNano, lengthRate);

            long timestampStartSamplePos = channels * length;
            long currentSamplePos = cursor.getPosition();
            long seekOfs = timestampStartSamplePos - currentSamplePos;

            if (logger.isLoggable(Level.FINER)) {
                logger.finer("     - prepare AudioPlayer: lineOfs=" + lineOfs
                        + ", samplePos=" + currentSamplePos + " -> "
                        + timestampStartSamplePos + ", sampleDelta="
                        + seekOfs + ", cursor=" + cursor);
            }

            // The realtime cursor only moves forward, by an int offset.
            if (seekOfs == 0L || seekOfs <= Integer.MIN_VALUE
                    || seekOfs >= Integer.MAX_VALUE) {
                return;
            }

            // A negative offset, such as target 100 with the cursor at 300 (delta -200), only logs
            // a warning and leaves the cursor where it is.
            if (seekOfs > 0L) {
                cursor.move((int) seekOfs);
            } else {
                if (logger.isLoggable(Level.WARNING)) {
                    logger.warning("Cannot move realtime cursor backward: "
                            + seekOfs);
                }
            }

            return;
        } catch (Exception ex) {
            // Failures while seeking are logged and do not reach the caller.
            logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /**
     * Nothing to prepare for MIDI ports; this feature only creates audio process and output
     * handlers.
     */
    @Override
    protected void prepareSyncHandler(SyncHandler syncHandler,
            WaxLabMidiInputPort midiInputPort, long lineOfs, long groupTimeNs,
            long currentPlaybackNs) {
    }

    @Override
    protected void prepareSyncHandler(SyncHandler syncHandler,
            WaxLabMidiOutputPort midiOutputPort, long lineOfs, long groupTimeNs,
            long currentPlaybackNs) {
    }

    /**
     * Releases the pieces in an info that the active info no longer uses; the list check runs
     * under the monitor, while the closing runs outside it.
     */
    @Override
    protected void releaseSyncHandler(SyncHandler syncHandler) {
        // Handlers carrying other info objects are not this feature's and are ignored.
        Object object = syncHandler.getInfoObject();
        if (object == null || !(object instanceof PlayerInfo)) {
            return;
        }

        PlayerInfo playerInfo = (PlayerInfo) object;

        boolean playerChanged;
        boolean cursorChanged;
        boolean modelChanged;

        synchronized (this) {
            // Both handlers of one mediation can carry the same info, so only the first release of
            // it gets past this check; an info already dropped by mediateFeature is also ignored.
            if (!playerInfoList.remove(playerInfo)) {
                return;
            }

            // Once its own info is released there is no active info, and every piece below is then
            // treated as changed and closed.
            if (playerInfoActive == playerInfo) {
                playerInfoActive = null;
            }

            // Each piece starts as changed and is marked unchanged only when the active info holds
            // the identical object. For example, if the new info kept the model but got a new
            // cursor, the model stays open while the cursor and player are closed.
            playerChanged = cursorChanged = modelChanged = true;

            PlayerInfo activeInfo = playerInfoActive;
            if (activeInfo != null) {
                if (playerInfo.audioPlayer == activeInfo.audioPlayer) {
                    playerChanged = false;
                }

                if (playerInfo.audioPlayerCursor == activeInfo.audioPlayerCursor) {
                    cursorChanged = false;
                }

                if (playerInfo.mergedAudioModel == activeInfo.mergedAudioModel) {
                    modelChanged = false;
                }
            }
        }

        // The references are cleared from the info even when the object is shared, so the released
        // info no longer holds anything.
        WaxLabAudioPlayer audioPlayer = playerInfo.audioPlayer;
        if (audioPlayer != null) {
            playerInfo.audioPlayer = null;

            if (playerChanged) {
                try {
                    audioPlayer.shutdown();
                } catch (Throwable ex) {
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }

        SampleCursor audioPlayerCursor = playerInfo.audioPlayerCursor;
        if (audioPlayerCursor != null) {
            playerInfo.audioPlayerCursor = null;

            if (cursorChanged) {
                try {
                    audioPlayerCursor.close();
                } catch (Throwable ex) {
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }

        // The model is stopped before it is closed, the same order used in the failure path of
        // mediateFeature.
        MergedAudioModel mergedAudioModel = playerInfo.mergedAudioModel;
        if (mergedAudioModel != null) {
            playerInfo.mergedAudioModel = null;

            if (modelChanged) {
                try {
                    mergedAudioModel.stop();

                    mergedAudioModel.close();

                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("closed MergedAudioModel: "
                                + mergedAudioModel);
                    }
                } catch (Throwable ex) {
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
            }
        }
    }
}
