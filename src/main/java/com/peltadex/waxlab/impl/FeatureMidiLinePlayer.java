/*
 * Plays a MIDI line's chunk model to a configured MIDI output port during synchronized playback.
 * Each mediateFeature pass resolves the port, its sync group and the filter. It then reuses or
 * builds a track reader, a player and a MidiOutHandler, keeping each one whose inputs are the same
 * objects as before. It records them in a new PlayerInfo that becomes the active entry, and swaps
 * handlers in the SyncFeature. The handler carries that PlayerInfo as its info object:
 * prepareSyncHandler seeks the reader only for entries with a new reader, and releaseSyncHandler
 * closes player and reader unless the active entry still shares them.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Clock;
import com.dravivik.util.Platform;
import com.dravivik.util.Tools;
import com.dravivik.util.midi.MidiFilter;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.impl.DefaultChunkModel;
import com.peltadex.model.impl.MergedMidiTrackReader;
import com.peltadex.model.impl.MidiTrackReader;
import com.peltadex.studio.SyncClock;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.proc.WaxLabMidiPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class FeatureMidiLinePlayer extends CommonLineFeature {
	private static final Logger logger = Platform.getLogger(FeatureMidiLinePlayer.class);

	
    /**
     * Floor for the reader queue size read from preferences: a preference of 4 becomes 10, while
     * 64 stays 64.
     */
    private static final int MIN_READER_QUEUE_SIZE = 10;

    public static final String NAME = "MidiLinePlayer";

    /**
     * One snapshot of the objects built or kept by a single mediation pass. Successive entries
     * often hold the same reader and player objects, so release compares against the active entry
     * before closing anything.
     */
    protected static class PlayerInfo {
        /**
         * True when the pass's reader is a different object from the previous entry's reader.
         * prepareSyncHandler does its seek and time-base reset only for such entries.
         */
        protected boolean midiPlayerPrepare;

        protected MidiFilter midiFilter;

        protected WaxLabMidiOutputPort midiPlayerPort;

        protected DefaultChunkModel midiPlayerModel;

        protected MergedMidiTrackReader midiPlayerReader;

        protected MidiProcessor midiPlayerTarget;

        protected WaxLabMidiPlayer midiPlayer;
 
        protected SyncHandler.MidiOutHandler midiPlayHandler;
    }

    private final DefaultMidiLine midiLine;

    private final WidgetMidiPlayer widgetMidiPlayer;

    /**
     * The SyncFeature of the previous pass; the old handler is removed from it when the feature or
     * the handler changes.
     */
    private SyncFeature syncFeatureOld;

    private WaxLabPortInfo playbackPort;

    /**
     * Null here is treated as MidiFilter.ACCEPT_ALL_FILTER during mediation.
     */
    private MidiFilter playbackMidiFilter;

    /**
     * Holds every PlayerInfo created by mediateFeature until releaseSyncHandler removes it or no
     * handler carries it any more; mediate, prepare and release lock on this list.
     */
    private List playerInfoList;

    /**
     * Entry from the most recent pass and the source of the old objects offered for reuse.
     * releaseSyncHandler sets it to null when it releases this entry, which makes the next pass
     * build everything anew.
     */
    private PlayerInfo playerInfoActive;

    protected class WidgetMidiPlayer extends AbstractLineWidget {
        public static final String NAME = "MidiPlayer";
        public static final String TOOLTIP = "Midi Playback";

        public WidgetMidiPlayer(AbstractLine line) {
            super(line, NAME);
            setTooltip(TOOLTIP);
        }

        @Override
        protected Icon createDisabledIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_play_disabled_icon16.png");
        }

        @Override
        protected Icon createEnabledIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_play_enabled_icon16.png");
        }

        @Override
        protected Icon createActiveIcon16() {
            return Tools.getIcon(getClass(), "/com/peltadex/waxlab/impl/icons/feature_play_active_icon16.png");
        }

        /**
         * The feature's enabled flag follows the widget's selected flag. This takes the widget's
         * lock, then the feature's lock.
         */
        protected synchronized void setSelected(boolean sel) {
            super.setSelected(sel);
            FeatureMidiLinePlayer.this.checkEnable();
        }
    }

    public FeatureMidiLinePlayer(DefaultMidiLine midiLine) {
        super(midiLine, NAME);

        this.midiLine = midiLine;
        this.widgetMidiPlayer = new WidgetMidiPlayer(midiLine);
        this.playerInfoList = new ArrayList();
    }

    public final DefaultMidiLine getMidiLine() {
        return this.midiLine;
    }

    public final WidgetMidiPlayer getWidgetMidiPlayer() {
        return widgetMidiPlayer;
    }

    protected synchronized void checkEnable() {
        setEnabled(widgetMidiPlayer.isSelected());
    }

    protected void fireFeatureSynced() {
        super.fireFeatureSynced();

        boolean active = isActive();
        widgetMidiPlayer.setActive(active);
    }

    public synchronized WaxLabPortInfo getPlaybackPort() {
        return playbackPort;
    }

    /**
     * The check compares identity: assigning the same object again does not invalidate, while an
     * equal but distinct object does.
     */
    public synchronized void setPlaybackPort(WaxLabPortInfo value) {
        if (playbackPort == value) {
            return;
        }
        playbackPort = value;
        invalidate();
    }

    public synchronized MidiFilter getPlaybackMidiFilter() {
        return playbackMidiFilter;
    }

    public synchronized void setPlaybackMidiFilter(MidiFilter value) {
        if (playbackMidiFilter == value) {
            return;
        }
        playbackMidiFilter = value;
        invalidate();
    }

    /**
     * Runs under the feature's lock, and the playerInfoList lock is taken inside it.
     * prepareSyncHandler and releaseSyncHandler take only the list lock.
     */
    protected synchronized void mediateFeature(SyncFeature syncFeature) {
        SyncMediator mediator = getMediator();
        if (mediator == null) {
            return;
        }
        // Captured before this.syncFeatureOld is overwritten below, so the old handler can still
        // be removed from the previous feature.
        SyncFeature syncFeatureOld = this.syncFeatureOld;

        // A null level marks FINE as disabled, so the string concatenation in each debug log call
        // is skipped.
        Level level = Level.FINE;
        if (!logger.isLoggable(level)) {
            level = null;
        }

        try {
            // get playbackPort:
            WaxLabPortInfo playbackPortInfo = getPlaybackPort();

            // open playbackPort:
            WaxLabMidiOutputPort playbackPort = this.validateMidiOutputPort(playbackPortInfo);

            // get playbackSyncGroup:
            WaxLabMidiSyncGroup playbackSyncGroup = this.validateMidiSyncGroup(playbackPort);

            // disable playbackPort if no playbackSyncGroup:
            if (playbackSyncGroup == null) {
                // A port without a sync group is treated as no port at all, which disables the
                // player and suppresses any handler this pass.
                playbackPort = null;
            }

            // get playbackMidiFilter:
            MidiFilter playbackMidiFilter = getPlaybackMidiFilter();
            if (playbackMidiFilter == null) {
                playbackMidiFilter = MidiFilter.ACCEPT_ALL_FILTER;
            }

            // get mediator info:
            long lineOfs = syncFeature.getStartLineOfs();

            if (level != null) {
                logger.log(level,
                        "mediate: " + midiLine +
                        ", playPort=" + playbackPort);
            }

            // retrieve player parameters
            boolean playerEnabled = this.isEnabled();
            MidiProcessor playerTarget = (MidiProcessor)null;

            // Playback needs all three: the feature enabled, a port, and a non-null MidiProcessor
            // from that port. If any is missing, the pass still runs and records an entry with
            // null player objects.
            if (playbackPort == null) {
                playerEnabled = false;
            } else {
                playerTarget = playbackPort.getMidiProcessor();
                if (playerTarget == null) {
                    playerEnabled = false;
                }
            }

            MidiFilter playerFilterOld = (MidiFilter) null;
            WaxLabMidiOutputPort playerPortOld = (WaxLabMidiOutputPort)null;
            DefaultChunkModel playerModelOld = (DefaultChunkModel)null;
            MergedMidiTrackReader playerReaderOld = (MergedMidiTrackReader)null;
            MidiProcessor playerTargetOld = (MidiProcessor)null;
            WaxLabMidiPlayer playerOld = (WaxLabMidiPlayer)null;
            SyncHandler.MidiOutHandler playerHandlerOld = (SyncHandler.MidiOutHandler)null;

            // retrieve current player info
            PlayerInfo currentPlayer = playerInfoActive;
            // Null on the first pass or after the active entry was released; all old values then
            // stay null and nothing is reused.
            if (currentPlayer != null) {
                playerFilterOld = currentPlayer.midiFilter;
                playerPortOld = currentPlayer.midiPlayerPort;
                playerModelOld = currentPlayer.midiPlayerModel;
                playerReaderOld = currentPlayer.midiPlayerReader;
                playerTargetOld = currentPlayer.midiPlayerTarget;
                playerOld = currentPlayer.midiPlayer;
                playerHandlerOld = currentPlayer.midiPlayHandler;
            }

            // create or keep model
            DefaultChunkModel playerModel = (DefaultChunkModel)null;
            if (playerEnabled) {
                ChunkModel model = midiLine.getMidiChunkModel();
                // A model of any other ChunkModel type leaves playerModel null, so no reader,
                // player or handler is produced.
                if (model != null && model instanceof DefaultChunkModel) {
                    playerModel = (DefaultChunkModel)model;
                }
            }

            // create or keep player reader
            MergedMidiTrackReader playerReader = (MergedMidiTrackReader)null;
            if (playerEnabled && playerModel != null && playerTarget != null) {
                // The reader is reused only when model and target are the identical objects from
                // the previous pass. A changed lineOfs alone does not cause a new reader to be
                // built.
                if (playerReaderOld != null && playerModel == playerModelOld && playerTarget == playerTargetOld) {
                    playerReader = playerReaderOld;

                    if (level != null) {
                        logger.log(level,
                                " - keeping MidiTrackReader: " + playerReader);
                    }
                } else {
                    if (level != null) {
                        logger.log(level,
                                " - creating MidiTrackReader: " +
                                "line=" + midiLine +
                                ", model=" + playerModel);
                    }
                    MergedMidiTrackReader newReader = (MergedMidiTrackReader)null;
                    try {
                        WaxLabPreferences prefs = mediator.getWaxLabPreferences();
                        // The reader starts at the sync start offset, has no end bound and does
                        // not stop at the end; the rate multiplier is passed as given.
                        long startOfs = lineOfs;
                        long endOfs = Long.MAX_VALUE;
                        boolean stopAtEnd = false;
                        float rateMult = 1000000.0f;
                        int maxQueueSize = prefs.getMidiPlayerQueueSize();
                        if (maxQueueSize < MIN_READER_QUEUE_SIZE) {
                            maxQueueSize = MIN_READER_QUEUE_SIZE;
                        }
                        newReader = new MergedMidiTrackReader(
                            playerModel,
                            startOfs,
                            endOfs,
                            stopAtEnd,
                            rateMult,
                            maxQueueSize
                            );
                        newReader.start();
                    } catch (Exception exc) {
                        logger.log(Level.SEVERE, exc.getMessage(), exc);
                        newReader = null;
                    }
                    playerReader = newReader;

                    if (level != null) {
                        logger.log(level,
                                " - created MidiTrackReader: " + playerReader);
                    }
                }
            }

            // create or keep player
            WaxLabMidiPlayer player = (WaxLabMidiPlayer)null;
            if (playerEnabled && playerReader != null && playerTarget != null) {
                // The player is reused only for the identical reader and target. Its filter is the
                // one setting updated in place, and only when the filter object changed.
                if (playerOld != null && playerReader == playerReaderOld && playerTarget == playerTargetOld) {
                    player = playerOld;

                    // change filter:
                    if (player != null && playbackMidiFilter != playerFilterOld) {
                        player.setMidiFilter(playbackMidiFilter);
                    }

                    if (level != null) {
                        logger.log(level,
                                " - keeping MidiPlayer: " + player);
                    }
                } else {
                    if (level != null) {
                        logger.log(level,
                                " - creating MidiPlayer: " +
                                "line=" + midiLine +
                                ", reader=" + playerReader +
                                ", target=" + playerTarget);
                    }
                    ThreadPool threadPool = mediator.getLoaderThreadPool();
                    Clock clock = mediator.getClock();
                    SyncClock syncClock = mediator;
                    WaxLabMidiPlayer newPlayer = new WaxLabMidiPlayer(
                        playerReader,
                        playbackMidiFilter,
                        playerTarget,
                        clock,
                        syncClock,
                        threadPool
                        );
                        // Same formula as prepareSyncHandler: a start time base of 5000 with a
                        // start line offset of 1200 gives 3800.
                        long timeBase = mediator.getStartTimeBase() - mediator.getStartLineOfs();
                    newPlayer.setStartTimeBase(timeBase);
                    newPlayer.startup();
                    player = newPlayer;

                    if (level != null) {
                        logger.log(level,
                                " - created MidiPlayer: " + player);
                    }
                }
            }

            // detect playerParameter changes:
            boolean syncFeatureChanged = (syncFeature != syncFeatureOld);
            // Only logs; the pass continues and still appends a new entry even when nothing
            // changed.
            if (!syncFeatureChanged && playerTarget == playerTargetOld && playerModel == playerModelOld && playerReader == playerReaderOld && player == playerOld) {
                logger.info("TODO no changes !");
            }

            // create new player info and make it current:
            PlayerInfo newPlayer = new PlayerInfo();
            newPlayer.midiFilter = playbackMidiFilter;
            newPlayer.midiPlayerPort = playbackPort;
            newPlayer.midiPlayerModel = playerModel;
            newPlayer.midiPlayerReader = playerReader;
            newPlayer.midiPlayerTarget = playerTarget;
            newPlayer.midiPlayer = player;
            // The flag is false when the reader was kept, so prepareSyncHandler skips reseeking a
            // reader that is already running. The first pass that gets a reader sets it to true,
            // because the old reader was null.
            newPlayer.midiPlayerPrepare = (playerReader != playerReaderOld);
            // Every pass appends an entry; entries leave the list through releaseSyncHandler, or
            // below once no handler carries them.
            synchronized (playerInfoList) {
                playerInfoList.add(newPlayer);
                playerInfoActive = newPlayer;
            }

            // create or keep player handler
            SyncHandler.MidiOutHandler playerHandler = (SyncHandler.MidiOutHandler)null;
            if (player != null && playbackPort != null) {
                // The handler is kept for the same port and player. Its info object is pointed at
                // the new entry, so later prepare and release calls see the newest snapshot.
                if (playerHandlerOld != null && playbackPort == playerPortOld && player == playerOld) {
                    playerHandler = playerHandlerOld;
                    if (playerHandler != null) {
                        playerHandler.infoObject = newPlayer;
                    }
                    if (level != null) {
                        logger.log(level,
                                " - keeping MidiPlayHandler: " + playerHandler);
                    }
                } else {
                    int priority = SyncHandler.PRIORITY_OUTPUT;
                    // A new handler carries the new entry as its info object; that is how
                    // prepareSyncHandler and releaseSyncHandler find it.
                    playerHandler = syncFeature.createMidiOutHandler(newPlayer, priority, playbackPort, player);
                    if (level != null) {
                        logger.log(level,
                                " - created MidiPlayHandler: " + playerHandler);
                    }
                }
                newPlayer.midiPlayHandler = playerHandler;
            }

            // A previous entry that no handler carries any more would never reach
            // releaseSyncHandler, so it leaves the list here.
            if (currentPlayer != null && (playerHandlerOld == null || playerHandlerOld.infoObject != currentPlayer)) {
                synchronized (playerInfoList) {
                    playerInfoList.remove(currentPlayer);
                }
            }

            // remove playerHandlerOld and insert playerHandler in syncFeature:
            if (syncFeatureOld != null && (syncFeatureChanged || playerHandler != playerHandlerOld)) {
                syncFeatureOld.removeSyncHandler(playerHandlerOld);
            }
            this.syncFeatureOld = syncFeature;
            if (syncFeature != null && (syncFeatureChanged || playerHandler != playerHandlerOld)) {
                syncFeature.insertSyncHandler(playerHandler);
            }
        } catch (Exception exc) {
			logger.log(Level.SEVERE, exc.getMessage(), exc);
        }
    }

    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabAudioSyncGroup syncGroup, long lineOfs, long studioTime, long masterTime) {
    }

    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiInputPort midiPort, long lineOfs, long studioTime, long masterTime) {
    }

    /**
     * Acts only on handlers whose info object is a PlayerInfo built for a new reader; every other
     * handler returns at once.
     */
    protected void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiOutputPort midiPort, long lineOfs, long studioTime, long masterTime) {
        Object infoObject = syncHandler.getInfoObject();
        if (infoObject == null || !(infoObject instanceof PlayerInfo)) {
            return;
        }

        PlayerInfo playerInfo = (PlayerInfo)infoObject;
        // The prepare flag is read under the list lock, the same lock mediateFeature holds while
        // publishing the entry.
        synchronized (playerInfoList) {
            if (!playerInfo.midiPlayerPrepare) {
                return;
            }
        }

        SyncMediator mediator = getMediator();
        if (mediator == null) {
            return;
        }

        // retrieve info:
        long timeBase = mediator.getStartTimeBase() - mediator.getStartLineOfs();

        // seek reader:
        MidiTrackReader reader = playerInfo.midiPlayerReader;
        if (reader != null) {
            // Moves the reader to the offset supplied by the caller rather than to the offset the
            // reader was created with.
            reader.seek(lineOfs);
        }
        WaxLabMidiPlayer player = playerInfo.midiPlayer;
        if (player != null) {
            player.setStartTimeBase(timeBase);
        }
    }

    protected void releaseSyncHandler(SyncHandler syncHandler) {
        Object infoObject = syncHandler.getInfoObject();
        if (infoObject == null || !(infoObject instanceof PlayerInfo)) {
            return;
        }
        PlayerInfo playerInfo = (PlayerInfo)infoObject;

        // remove playerInfo from playerInfoList:
        boolean removePlayer = true;
        boolean removeReader = true;
        synchronized (playerInfoList) {
            // An entry that is already gone returns without closing anything. A second release, or
            // an entry dropped during mediation, is therefore a no-op.
            if (!playerInfoList.remove(playerInfo)) {
                return;
            }
            if (playerInfoActive == playerInfo) {
                playerInfoActive = null;
            }
            PlayerInfo info = playerInfoActive;
            // When the active entry holds the same player or reader, that object stays open. For
            // example, when a later pass reused the reader but built a new player, only the player
            // is shut down.
            if (info != null) {
                removePlayer = (playerInfo.midiPlayer != info.midiPlayer);
                removeReader = (playerInfo.midiPlayerReader != info.midiPlayerReader);
            }
        }

        // close player:
        WaxLabMidiPlayer player = playerInfo.midiPlayer;
        if (player != null) {
            // The field is cleared even when the player stays running for the active entry, so
            // this released entry no longer refers to it.
            playerInfo.midiPlayer = null;
            if (removePlayer) {
                try {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Stopping MidiPlayer: " + player);
                    }
                    player.shutdown();
                } catch (Throwable exc) {
                    logger.log(Level.SEVERE, exc.getMessage(), exc);
                }
            }
        }

        // close reader:
        MergedMidiTrackReader reader = playerInfo.midiPlayerReader;
        if (reader != null) {
            playerInfo.midiPlayerReader = null;
            if (removeReader) {
                try {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Closing MidiTrackReader: " + reader);
                    }
                    reader.close();
                } catch (Throwable exc) {
                    logger.log(Level.SEVERE, exc.getMessage(), exc);
                }
            }
        }
        // The remaining references are cleared so the released entry holds nothing the feature
        // still uses.
        playerInfo.midiPlayerPort = null;
        playerInfo.midiPlayHandler = null;
        playerInfo.midiFilter = null;
        playerInfo.midiPlayerModel = null;
        playerInfo.midiPlayerTarget = null;
    }
}
