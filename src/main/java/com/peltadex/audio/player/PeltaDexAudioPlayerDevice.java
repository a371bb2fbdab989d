/*
 * Exposes an audio player as a studio device. It sizes and builds a player for a given output
 * sample buffer, keeps a lazily created panel bound to the current player, and registers with the
 * media manager while attached to a studio. Twelve button MIDI actions, built at construction,
 * drive playback, markers and ratings; most go through the panel, and a few act on the player
 * directly. Three tuning values (history limit, minimum buffer length, minimum cursor count)
 * round-trip through Properties, with any value equal to its default stored as an empty string.
 * Buffer length and cursor count take effect when the next player is built; the history limit
 * takes effect when the panel is first created.
 */
package com.peltadex.audio.player;

import com.dravivik.util.media.AbstractPlayer;
import com.dravivik.util.media.DefaultMediaMarker;
import com.dravivik.util.media.MediaCrateEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MediaPlayerContext;
import com.dravivik.util.media.PlayerItem;
import com.dravivik.util.media.manager.DefaultPlaybackHistory;
import com.dravivik.util.media.manager.MediaManagerPlugin;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolGroup;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.common.AbstractAudioPlayerDevice;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.common.AbstractButtonMidiAction;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Implements MediaPlayer so the media manager can hand it entries and ask it for markers. The
 * player, the panel and the MIDI handlers share the audioPlayer and audioPlayerPanel fields, and
 * readers copy them into locals before use.
 */
public class PeltaDexAudioPlayerDevice
        extends AbstractAudioPlayerDevice
        implements MediaPlayer
{

    private static final Logger logger = Logger
            .getLogger(PeltaDexAudioPlayerDevice.class.getName());

    /**
     * Property keys written by getProperties and read by setProperties; an empty value under any
     * of them means the matching default.
     */
    public static final String KEY_PLAYBACK_HISTORY_LIMIT =
            "playbackHistoryLimit";
    public static final String KEY_MIN_BUFFER_MILLIS =
            "minBufferMillis";
    public static final String KEY_MIN_CURSOR_COUNT =
            "minCursorCount";

    /**
     * Defaults used when a property is absent, empty, unparsable or out of range; getProperties
     * writes an empty string in place of a value equal to its default.
     */
    public static final int DEFAULT_PLAYBACK_HISTORY_LIMIT = 1000;
    public static final int DEFAULT_MIN_BUFFER_MILLIS = 1000;
    public static final int DEFAULT_MIN_CURSOR_COUNT = 4;

    /**
     * The pools and tool groups are only stored here and passed on: the pools go to each new
     * player, and the groups and tools go to the panel when it is created.
     */
    private ThreadPool playerThreadPool;
    private ThreadPool prepareThreadPool;
    private ToolGroup playerToolBarGroup;
    private ToolGroup playerPopupMenuGroup;
    private Tool shuffleModeAction;
    private Tool togglePauseResumeAction;
    /**
     * Volatile so the unlocked first check in getAudioPlayerPanel sees a panel published by
     * another thread.
     */
    private volatile PeltaDexAudioPlayerPanel audioPlayerPanel;
    /**
     * The most recently built player, or null before the first build and after it is disposed.
     * MIDI handlers copy it to a local so a concurrent dispose can't null it between the check and
     * the call.
     */
    private PeltaDexAudioPlayer audioPlayer;
    private PlaybackMidiAction playbackMidiAction;
    private StopMidiAction stopMidiAction;
    private ToggleStartStopMidiAction toggleStartStopMidiAction;
    private PauseMidiAction pauseMidiAction;
    private ResumeMidiAction resumeMidiAction;
    private TogglePauseResumeMidiAction togglePauseResumeMidiAction;
    private TogglePlayPauseMidiAction togglePlayPauseMidiAction;
    private SkipNextMidiAction skipNextMidiAction;
    private SkipPrevMidiAction skipPrevMidiAction;
    private MarkerMidiAction markerMidiAction;
    private UserRatingMidiAction incrementRatingMidiAction;
    private UserRatingMidiAction decrementRatingMidiAction;
    /**
     * Tuning values; setting them does not touch an existing player or panel.
     */
    private int playbackHistoryLimit = DEFAULT_PLAYBACK_HISTORY_LIMIT;
    private int minBufferMillis = DEFAULT_MIN_BUFFER_MILLIS;
    private int minCursorCount = DEFAULT_MIN_CURSOR_COUNT;

    /**
     * Starts playback through the panel, creating the panel first if needed; any failure is logged
     * and not thrown back to the MIDI caller.
     */
    protected class PlaybackMidiAction
            extends AbstractButtonMidiAction
    {

        public PlaybackMidiAction()
        {
            super("Play");
        }

        public void buttonPressed(long time)
        {
            try
            {
                getAudioPlayerPanel().play();
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    /**
     * Stops playback through the panel; errors are logged.
     */
    protected class StopMidiAction
            extends AbstractButtonMidiAction
    {

        public StopMidiAction()
        {
            super("Stop");
        }

        public void buttonPressed(long time)
        {
            try
            {
                getAudioPlayerPanel().stop();
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    /**
     * Chooses stop when the current player reports playing, otherwise play. A missing player
     * counts as not playing, so the press goes to play.
     */
    protected class ToggleStartStopMidiAction
            extends AbstractButtonMidiAction
    {

        public ToggleStartStopMidiAction()
        {
            super("ToggleStartStop");
        }

        public void buttonPressed(long time)
        {
            try
            {
                AbstractPlayer ap = audioPlayer;
                if (ap != null && ap.isPlaying())
                {
                    getAudioPlayerPanel().stop();
                } else
                {
                    getAudioPlayerPanel().play();
                }
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    /**
     * Pauses the player directly, bypassing the panel; a press with no player is ignored.
     */
    protected class PauseMidiAction
            extends AbstractButtonMidiAction
    {

        public PauseMidiAction()
        {
            super("Pause");
        }

        public void buttonPressed(long time)
        {
            AbstractPlayer ap = audioPlayer;
            if (ap == null)
            {
                return;
            }
            try
            {
                ap.pause();
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    /**
     * Resumes the player directly; the press is ignored when no player exists.
     */
    protected class ResumeMidiAction
            extends AbstractButtonMidiAction
    {

        public ResumeMidiAction()
        {
            super("Resume");
        }

        public void buttonPressed(long time)
        {
            AbstractPlayer ap = audioPlayer;
            if (ap == null)
            {
                return;
            }
            try
            {
                ap.resume();
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    /**
     * Flips between resume and pause based on the player's paused state; with no player nothing
     * happens.
     */
    protected class TogglePauseResumeMidiAction
            extends AbstractButtonMidiAction
    {

        public TogglePauseResumeMidiAction()
        {
            super("TogglePauseResume");
        }

        public void buttonPressed(long time)
        {
            try
            {
                AbstractPlayer ap = audioPlayer;
                if (ap == null)
                {
                    return;
                }
                if (ap.isPaused())
                {
                    ap.resume();
                } else
                {
                    ap.pause();
                }
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    /**
     * Unlike TogglePauseResume, this leaves the paused state through the panel's play rather than
     * the player's resume. When the player is not paused it pauses it, and with no player the
     * press is ignored.
     */
    protected class TogglePlayPauseMidiAction
            extends AbstractButtonMidiAction
    {

        public TogglePlayPauseMidiAction()
        {
            super("TogglePlayPause");
        }

        public void buttonPressed(long time)
        {
            try
            {
                AbstractPlayer ap = audioPlayer;
                if (ap == null)
                {
                    return;
                }
                if (ap.isPaused())
                {
                    getAudioPlayerPanel().play();
                } else
                {
                    ap.pause();
                }
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    /**
     * Skips forward through the panel; errors are logged.
     */
    protected class SkipNextMidiAction
            extends AbstractButtonMidiAction
    {

        public SkipNextMidiAction()
        {
            super("SkipNext");
        }

        public void buttonPressed(long time)
        {
            try
            {
                getAudioPlayerPanel().skipNext();
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    /**
     * Skips back through the panel; errors are logged.
     */
    protected class SkipPrevMidiAction
            extends AbstractButtonMidiAction
    {

        public SkipPrevMidiAction()
        {
            super("SkipPrev");
        }

        public void buttonPressed(long time)
        {
            try
            {
                getAudioPlayerPanel().skipPrev();
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

    }

    /**
     * Asks the panel to add a marker of the fixed type chosen at construction.
     */
    protected class MarkerMidiAction
            extends AbstractButtonMidiAction
    {

        private int markerType;

        public MarkerMidiAction(String name, int markerType)
        {
            super(name);
            this.markerType = markerType;
        }

        public void buttonPressed(long time)
        {
            try
            {
                // Index -1 and a null name are passed as they are; createMediaMarker uses the same
                // pair.
                int markerIndex = -1;
                String markerName = null;
                getAudioPlayerPanel().putMediaMarker(markerType,
                        markerIndex, markerName);
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        /**
         * Appends the marker type so listed or logged actions can be told apart.
         */
        @Override
        public String toString()
        {
            return super.toString() + '['
                    + "markerType=" + markerType
                    + ']';
        }

    }

    /**
     * Adds a signed step to the user rating through the panel; one class serves both the increment
     * and the decrement actions.
     */
    protected class UserRatingMidiAction
            extends AbstractButtonMidiAction
    {

        private double ratingIncrement;

        public UserRatingMidiAction(String name, double ratingIncrement)
        {
            super(name);
            this.ratingIncrement = ratingIncrement;
        }

        public void buttonPressed(long time)
        {
            try
            {
                getAudioPlayerPanel().increaseUserRating(ratingIncrement);
            } catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }

        @Override
        public String toString()
        {
            return super.toString() + '['
                    + "ratingIncrement=" + ratingIncrement
                    + ']';
        }

    }

    /**
     * Stores the shared pools and UI pieces, then builds and registers the MIDI actions; neither
     * the panel nor a player is created here.
     */
    public PeltaDexAudioPlayerDevice(DeviceProvider provider, String name,
            Icon iconColor16, int channels, ThreadPool playerThreadPool,
            ThreadPool prepareThreadPool, ToolGroup playerToolBarGroup,
            ToolGroup playerPopupMenuGroup, Tool shuffleModeAction,
            Tool togglePauseResumeAction)
                throws StudioException
    {
        super(provider, name, iconColor16, channels);
        this.playerThreadPool = playerThreadPool;
        this.prepareThreadPool = prepareThreadPool;
        this.playerToolBarGroup = playerToolBarGroup;
        this.playerPopupMenuGroup = playerPopupMenuGroup;
        this.shuffleModeAction = shuffleModeAction;
        this.togglePauseResumeAction = togglePauseResumeAction;
        initPeltaDexAudioPlayerDevice();
    }

    protected void initPeltaDexAudioPlayerDevice()
            throws StudioException
    {
        playbackMidiAction = new PlaybackMidiAction();
        stopMidiAction = new StopMidiAction();
        toggleStartStopMidiAction = new ToggleStartStopMidiAction();
        pauseMidiAction = new PauseMidiAction();
        resumeMidiAction = new ResumeMidiAction();
        togglePauseResumeMidiAction = new TogglePauseResumeMidiAction();
        togglePlayPauseMidiAction = new TogglePlayPauseMidiAction();
        skipNextMidiAction = new SkipNextMidiAction();
        skipPrevMidiAction = new SkipPrevMidiAction();
        // Marker type 3 matches the type createMediaMarker uses.
        markerMidiAction = new MarkerMidiAction("AddMarker",
                3);
        // Each press changes the rating by plus or minus 0.1.
        incrementRatingMidiAction = new UserRatingMidiAction("IncrementRating",
                0.1);
        decrementRatingMidiAction = new UserRatingMidiAction("DecrementRating",
                -0.1);
        // Registers all twelve actions with the device, in this order.
        setMidiActions(new MidiAction[]
        {
            playbackMidiAction,
            stopMidiAction,
            toggleStartStopMidiAction,
            pauseMidiAction,
            resumeMidiAction,
            togglePauseResumeMidiAction,
            togglePlayPauseMidiAction,
            skipNextMidiAction,
            skipPrevMidiAction,
            markerMidiAction,
            incrementRatingMidiAction,
            decrementRatingMidiAction,
        });
    }

    /**
     * Derives the input buffer size from the output buffer and minBufferMillis, then builds a
     * player with the shared pools and minCursorCount. It records that player as current and hands
     * it to the panel if one already exists; a panel created later picks it up in
     * createAudioPlayerPanel.
     */
    protected AudioProcessor createAudioPlayer(SampleBuffer outputSampleBuffer)
            throws AudioException
    {
        float frameRate = outputSampleBuffer.getFrameRate();
        int channels = outputSampleBuffer.getChannels();
        // The sample count covers every channel, so frames are samples divided by channels. Fewer
        // samples than channels gives zero frames, which the check below rejects.
        int bufferFrames = (outputSampleBuffer.getSamples() / channels);
        if (bufferFrames < 1)
        {
            // Thrown before the try block, so it reaches the caller unwrapped rather than as
            // AudioException.
            throw new IllegalArgumentException("Invalid buffer size: "
                    + outputSampleBuffer);
        }
        // Grow the input buffer in whole output buffers until it covers minBufferMillis
        int inputBufferFrames = bufferFrames;
        // Example: at 44100 frames per second and 1000 ms, minBufferFrames is 44100. With 1024
        // stereo samples, bufferFrames is 512 and factor is 44100 / 512 = 86. Since 86 * 512 =
        // 44032 falls short, one more buffer gives 44544 frames, so inputBufferSamples is 89088.
        int minBufferFrames = (int)((minBufferMillis * frameRate) / 1000.0);
        // When the output buffer already covers the minimum, the input buffer keeps the output
        // buffer's size.
        if (inputBufferFrames < minBufferFrames)
        {
            int factor = minBufferFrames / bufferFrames;
            if (factor < 1)
            {
                factor = 1;
            }
            int frames = bufferFrames * factor;
            if (frames < minBufferFrames)
            {
                frames += bufferFrames;
                if (frames < minBufferFrames)
                {
                    frames = minBufferFrames;
                }
            }
            inputBufferFrames = frames;
        }
        int inputBufferSamples = inputBufferFrames * channels;
        try
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.fine("createAudioPlayer: outputSampleBuffer="
                        + outputSampleBuffer
                        + ", inputBufferSamples=" + inputBufferSamples
                        + ", playerThreadPool=" + playerThreadPool
                        + ", prepareThreadPool=" + prepareThreadPool);
            }
            PeltaDexAudioPlayer player = new PeltaDexAudioPlayer(
                    outputSampleBuffer, inputBufferSamples, playerThreadPool,
                    minCursorCount, prepareThreadPool);
            // Set before the panel is updated; disposeAudioPlayer clears this field only while it
            // still points at this player.
            audioPlayer = player;
            PeltaDexAudioPlayerPanel panel = audioPlayerPanel;
            if (panel != null)
            {
                panel.setPlayer(player);
            }
            return player;
        } catch (Exception e)
        {
            // Any construction failure reaches the caller as AudioException, with the original as
            // its cause.
            throw new AudioException(e);
        }
    }

    /**
     * Detaches the player from the device and the panel before shutting it down. Each field is
     * cleared only if it still refers to this player, so a newer player built in between stays in
     * place. The argument is cast, so it must be a player made by createAudioPlayer.
     */
    protected void disposeAudioPlayer(AudioProcessor audioPlayer)
    {
        PeltaDexAudioPlayer player = (PeltaDexAudioPlayer)audioPlayer;
        if (this.audioPlayer == player)
        {
            this.audioPlayer = null;
        }
        PeltaDexAudioPlayerPanel panel = this.audioPlayerPanel;
        if (panel != null && panel.getPlayer() == audioPlayer)
        {
            panel.setPlayer(null);
        }
        try
        {
            // Shutdown errors are logged so they don't propagate to the caller.
            player.shutdown();
        } catch (Exception e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Returns the lazily created panel, building it on first use.
     */
    public synchronized Component getCustomizer()
    {
        return getAudioPlayerPanel();
    }

    public int getMinBufferMillis()
    {
        return minBufferMillis;
    }

    /**
     * Read only by createAudioPlayer, so a new value applies to the next player built.
     */
    public void setMinBufferMillis(int minBufferMillis)
    {
        this.minBufferMillis = minBufferMillis;
    }

    /**
     * Writes the three tuning values, leaving each empty when it equals its default, then lets the
     * panel add its view preferences. Calling this creates the panel if it does not exist yet.
     * Example: a minBufferMillis of 1000 is written as an empty string, while 1500 is written as
     * "1500".
     */
    @Override
    public synchronized Properties getProperties()
    {
        Properties props = super.getProperties();
        String sPlaybackHistoryLimit =
                (playbackHistoryLimit == DEFAULT_PLAYBACK_HISTORY_LIMIT ?
                        "" : Integer.toString(playbackHistoryLimit));
        props.setProperty(KEY_PLAYBACK_HISTORY_LIMIT, sPlaybackHistoryLimit);
        String sMinBufferMillis =
                (minBufferMillis == DEFAULT_MIN_BUFFER_MILLIS ?
                        "" : Integer.toString(minBufferMillis));
        props.setProperty(KEY_MIN_BUFFER_MILLIS, sMinBufferMillis);
        String sMinCursorCount =
                (minCursorCount == DEFAULT_MIN_CURSOR_COUNT ?
                        "" : Integer.toString(minCursorCount));
        props.setProperty(KEY_MIN_CURSOR_COUNT, sMinCursorCount);
        // Panel save errors are logged, so the device's own properties are still returned.
        PeltaDexAudioPlayerPanel panel = getAudioPlayerPanel();
        try
        {
            panel.saveViewPreferences(props);
        } catch (Exception e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
        return props;
    }

    /**
     * Reads the three tuning values, falling back to defaults, and accepts integers with
     * surrounding spaces. The history limit may be 0, while the other two must be at least 1.
     * Example: " 250 " for minBufferMillis gives 250, while "0", "-5", "abc" or an empty value
     * give 1000.
     */
    @Override
    public void setProperties(Properties newProperties)
    {
        super.setProperties(newProperties);
        int vPlaybackHistoryLimit = -1;
        String value = newProperties.getProperty(KEY_PLAYBACK_HISTORY_LIMIT);
        if ((value != null) && (value.length() > 0))
        {
            try
            {
                vPlaybackHistoryLimit = Integer.parseInt(value.trim());
            } catch (NumberFormatException e)
            {
                /* handled below */
            }
        }
        if (vPlaybackHistoryLimit < 0)
        {
            vPlaybackHistoryLimit = DEFAULT_PLAYBACK_HISTORY_LIMIT;
        }
        // Set before the panel is fetched below, so a panel created by that call builds its
        // history with the loaded limit; an existing panel keeps its current history.
        setPlaybackHistoryLimit(vPlaybackHistoryLimit);
        int vMinBufferMillis = -1;
        value = newProperties.getProperty(KEY_MIN_BUFFER_MILLIS);
        if ((value != null) && (value.length() > 0))
        {
            try
            {
                vMinBufferMillis = Integer.parseInt(value.trim());
            } catch (NumberFormatException e)
            {
                /* handled below */
            }
        }
        if (vMinBufferMillis < 1)
        {
            vMinBufferMillis = DEFAULT_MIN_BUFFER_MILLIS;
        }
        setMinBufferMillis(vMinBufferMillis);
        int vMinCursorCount = -1;
        value = newProperties.getProperty(KEY_MIN_CURSOR_COUNT);
        if ((value != null) && (value.length() > 0))
        {
            try
            {
                vMinCursorCount = Integer.parseInt(value.trim());
            } catch (NumberFormatException e)
            {
                /* handled below */
            }
        }
        if (vMinCursorCount < 1)
        {
            vMinCursorCount = DEFAULT_MIN_CURSOR_COUNT;
        }
        setMinCursorCount(vMinCursorCount);
        // Fetching the panel here creates it if needed; its load errors are only logged.
        PeltaDexAudioPlayerPanel panel = getAudioPlayerPanel();
        try
        {
            panel.loadViewPreferences(newProperties);
        } catch (Exception e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * Double-checked lazy creation: the unlocked read skips the lock once a panel exists, and the
     * second check under the lock keeps two threads from each building one.
     */
    public PeltaDexAudioPlayerPanel getAudioPlayerPanel()
    {
        if (audioPlayerPanel == null)
        {
            synchronized (this)
            {
                if (audioPlayerPanel == null)
                {
                    setAudioPlayerPanel(createAudioPlayerPanel());
                }
            }
        }
        return audioPlayerPanel;
    }

    protected void setAudioPlayerPanel(
            PeltaDexAudioPlayerPanel audioPlayerPanel)
    {
        this.audioPlayerPanel = audioPlayerPanel;
    }

    /**
     * Wires in the device, a history sized from playbackHistoryLimit at this moment, the shared
     * tool groups and tools, and the current player, which may be null.
     */
    protected PeltaDexAudioPlayerPanel createAudioPlayerPanel()
    {
        PeltaDexAudioPlayerPanel panel =
                new PeltaDexAudioPlayerPanel();
        panel.setDevice(this);
        panel.setPlaybackHistory(
                new DefaultPlaybackHistory(playbackHistoryLimit));
        panel.setPlayerToolBarGroup(playerToolBarGroup);
        panel.setPlayerPopupMenuGroup(playerPopupMenuGroup);
        panel.setShuffleModeAction(shuffleModeAction);
        panel.setTogglePauseResumeAction(togglePauseResumeAction);
        panel.setOpaque(false);
        panel.setPreferredSize(new Dimension(400, 350));
        panel.setPlayer(audioPlayer);
        return panel;
    }

    protected PeltaDexAudioPlayer getAudioPlayer()
    {
        return audioPlayer;
    }

    public PlaybackMidiAction getPlaybackMidiAction()
    {
        return playbackMidiAction;
    }

    public StopMidiAction getStopMidiAction()
    {
        return stopMidiAction;
    }

    public ToggleStartStopMidiAction getToggleStartStopMidiAction()
    {
        return toggleStartStopMidiAction;
    }

    public PauseMidiAction getPauseMidiAction()
    {
        return pauseMidiAction;
    }

    public ResumeMidiAction getResumeMidiAction()
    {
        return resumeMidiAction;
    }

    public TogglePauseResumeMidiAction getTogglePauseResumeMidiAction()
    {
        return togglePauseResumeMidiAction;
    }

    public TogglePlayPauseMidiAction getTogglePlayPauseMidiAction()
    {
        return togglePlayPauseMidiAction;
    }

    public SkipNextMidiAction getSkipNextMidiAction()
    {
        return skipNextMidiAction;
    }

    public SkipPrevMidiAction getSkipPrevMidiAction()
    {
        return skipPrevMidiAction;
    }

    public MarkerMidiAction getMarkerMidiAction()
    {
        return markerMidiAction;
    }

    public UserRatingMidiAction getIncrementRatingMidiAction()
    {
        return incrementRatingMidiAction;
    }

    public UserRatingMidiAction getDecrementRatingMidiAction()
    {
        return decrementRatingMidiAction;
    }

    /**
     * Registers with the media manager singleton when the device joins a studio, and unregisters
     * when the studio becomes null, using the device itself as owner. Failures are logged, so the
     * base studio change still stands.
     */
    @Override
    protected void studioChanged(Studio studio)
    {
        super.studioChanged(studio);
        try
        {
            MediaManagerPlugin mediaManagerPlugin = MediaManagerPlugin.getInstance();
            Object owner = this;
            if (studio == null)
            {
                mediaManagerPlugin.unregisterMediaPlayer(this, owner);
            } else
            {
                mediaManagerPlugin.registerMediaPlayer(this, owner);
            }
        } catch (Exception e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /* MediaPlayer implementation */

    public String getPlayerName()
    {
        // Falls back to the device name when the title is null or empty.
        String s = getTitle();
        if ((s == null) || (s.length() < 1))
        {
            s = getName();
        }
        return s;
    }

    public Icon getPlayerIcon(int iconKind)
    {
        return getIcon(iconKind);
    }

    /**
     * Hands the entry to the panel on the Swing event thread via invokeLater. The call returns
     * before the panel is updated, and the panel may be created on that thread.
     */
    public void setCurrentEntry(final MediaCrateEntry entry,
            final MediaPlayerContext context, final int index)
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                getAudioPlayerPanel().setCurrentEntry(entry, context, index);
            }
        });
    }

    /**
     * Returns null when there is no player, no current item, or a negative time position.
     * Otherwise it returns a marker at the current position with type 3, index -1 and no name.
     */
    public MediaMarker createMediaMarker()
    {

        AbstractPlayer ap = audioPlayer;
        if (ap == null)
        {
            return null;
        }
        PlayerItem item = ap.getCurrentItem();
        if (item == null)
        {
            return null;
        }
        double millis = ap.getTimePosition(item);
        if (millis < 0.0)
        {
            return null;
        }

        int type = 3;
        double position = millis;
        int index = -1;
        String name = null;
        return new DefaultMediaMarker(type, index, position, name);
    }

    /* Getters and setters */

    public int getPlaybackHistoryLimit()
    {
        return playbackHistoryLimit;
    }

    public void setPlaybackHistoryLimit(int playbackHistoryLimit)
    {
        this.playbackHistoryLimit = playbackHistoryLimit;
    }

    public int getMinCursorCount()
    {
        return minCursorCount;
    }

    public void setMinCursorCount(int minCursorCount)
    {
        this.minCursorCount = minCursorCount;
    }

}
