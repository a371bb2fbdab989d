/*
 * Declares the top-level contract of the lab. It covers an ordered list of Line objects, edited by
 * position or by reference and observed through WaxLabListener, and factories for the line kinds
 * and for cached audio, timecode, fader, MIDI and editor models. It also covers saving and loading
 * the whole configuration and exporting editor or timecode lines into files or sample models. The
 * rest is clock and MIDI settings, a dirty flag, free-form properties, and start and stop from a
 * timeline index. The string constants at the top name clock types, MIDI actions and events, but
 * no signature restricts its String setters to them.
 */
package com.peltadex.waxlab;

import com.dravivik.util.Resource;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.midi.file.TrackModelFile;
import com.dravivik.util.sound.AudioFile;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.sound.SoundSystem;
import com.peltadex.editor.InterpolatorRegistry;
import com.peltadex.editor.WaxEditorFile;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.model.FaderModel;
import com.peltadex.model.MidiModel;
import com.peltadex.model.MidiTrack;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.impl.CachedFaderModel;
import com.peltadex.model.impl.CachedMidiModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.model.impl.FaderFile;
import com.peltadex.model.impl.SeekableAudioModel;
import com.peltadex.model.impl.TimecodeFile;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.TimecodeManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.UnsupportedAudioFileException;

public interface WaxLab {
    /**
     * setClockType takes a plain String, so these three names are the only defined clock values
     * but are not enforced by the type.
     */
    public final static String CLOCK_TYPE_SYSTEM = "System";

    public final static String CLOCK_TYPE_AUDIO_PORT = "AudioPort";

    public final static String CLOCK_TYPE_AUTOMATIC = "Auto";

    /**
     * Action names are plain strings, so a misspelled name elsewhere is not caught at compile
     * time.
     */
    public final static String MIDI_ACTION_WAXLAB_START = "Start";
    public final static String MIDI_ACTION_WAXLAB_PAUSE = "Pause";
    public final static String MIDI_ACTION_WAXLAB_STOP = "Stop";
    public final static String MIDI_ACTION_WAXLAB_TOGGLE_START_PAUSE = "ToggleStartPause";
    public final static String MIDI_ACTION_WAXLAB_TOGGLE_START_STOP = "ToggleStartStop";
    public final static String MIDI_ACTION_REFRESH_LIGHTING = "RefreshLighting";

    /**
     * Two event names, one per direction of the activated flag that WaxLabListener.stateChanged
     * receives.
     */
    public final static String MIDI_EVENT_WAXLAB_STARTED = "Started";
    public final static String MIDI_EVENT_WAXLAB_STOPPED = "Stopped";

    public String getName();

    public void setName(String name);

    public String getPlayerNamePrefix();

    public void setPlayerNamePrefix(String playerNamePrefix);

    /**
     * Lines are addressed both by index and by reference, and getLineIndex maps a reference back
     * to its position.
     */
    public int getLineCount();

    public Line getLineAt(int index);

    public Line[] getLines();

    public int getLineIndex(Line line);

    /**
     * WaxLabListener has one callback for each of these structural changes, lineInserted,
     * lineRemoved and lineMoved, and each passes the Line and an index.
     */
    public void addLine(Line line);

    public void insertLineAt(Line line, int index);

    public void moveLine(Line line, int index);

    public void removeLine(Line line);

    public void removeLineAt(int index);

    /**
     * Takes the base LineConfig type. TimecodeLineConfig is one such config, since its
     * cloneLineConfig returns itself typed as LineConfig.
     */
    public void applyLineConfig(Line line, LineConfig configValues) throws IOException;

    public void mediate();

    public boolean isMediatePending();

    public boolean isAutoMediate();

    public void setAutoMediate(boolean autoMediate);

    public void registerWaxLabListener(WaxLabListener listener);

    public void unregisterWaxLabListener(WaxLabListener listener);

    public AudioLine createAudioLine();

    public MidiLine createMidiLine();

    /**
     * The boolean takes the same left/right sense as TimecodeLineConfig.createDefaultFaderConfigs,
     * where it chooses the cross-fader type.
     */
    public TimecodeLine createTimecodeLine(boolean leftDeck);

    public EditorLine createEditorLine();

    public TimecodeManager getTimecodeManager();

    public WaxLabPreferences getWaxLabPreferences();

    public void setWaxLabPreferences(WaxLabPreferences preferences);

    public File getWaxLabFile();

    public void setWaxLabFile(File file);

    public File getContentDirectory();

    public void setContentDirectory(File file);

    /**
     * Unlike the plain getter and setter, creating the directory is declared to fail with
     * IOException.
     */
    public File makeContentDirectory() throws IOException;

    /**
     * Each of these type tests declares IOException, so callers must handle an I/O failure even
     * when they only ask what kind of file it is.
     */
    public boolean isAudioFile(File file) throws IOException;

    public boolean isTimecodeFile(File file) throws IOException;

    public boolean isMidiFile(File file) throws IOException;

    public boolean isWaxEditorFile(File file) throws IOException;

    /**
     * The cacheToFile flag recurs across these factories. The overloads differ in their source: a
     * Resource, a directory File, or an already-open file object.
     */
    public CachedMidiModel createCachedMidiModel(TrackModelFile trackModelFile,
            boolean cacheToFile) throws IOException;

    public MidiTrack[] createMidiTracks(Resource resource, boolean cacheToFile)
            throws IOException;

    public MidiTrack[] createMidiTracks(Resource resource, String[] trackName,
            boolean cacheToFile) throws IOException;

    public MidiModel createMidiModel(MidiTrack[] tracks) throws IOException;

    public CachedAudioModel createCachedAudioModel(Resource resource,
            String[] modelName, boolean cacheToFile) throws IOException;

    public CachedAudioModel createCachedAudioModel(File dir, String[] modelName,
            boolean cacheToFile) throws IOException;

    public CachedAudioModel createCachedAudioModel(AudioFile openAudioFile)
            throws IOException;

    public SeekableAudioModel createSeekableAudioModel(Resource resource,
            MediaEntry mediaEntry, AudioFormat trackFormat) throws IOException,
            UnsupportedAudioFileException;

    /**
     * Two analysis routes. One starts from a folder and a TimecodeLineConfig, which carries only a
     * format name, and the other from a loaded CachedAudioModel with an explicit TimecodeFormat,
     * input source and model name.
     */
    public CachedTimecodeModel analyzeTimecodeAudioModel(File folder,
            TimecodeLineConfig configValues, double[] pitchFactorHolder)
            throws IOException;

    public CachedTimecodeModel analyzeTimecodeAudioModel(
            CachedAudioModel audioModel, TimecodeFormat timecodeFormat,
            int inputSource, String timecodeModelName, double[] pitchFactorHolder)
            throws IOException;

    public CachedTimecodeModel createCachedTimecodeModel(Resource resource,
            String[] modelName, boolean cacheToFile) throws IOException;

    public CachedTimecodeModel createCachedTimecodeModel(File dir,
            String[] modelName, boolean cacheToFile) throws IOException;

    public CachedTimecodeModel createCachedTimecodeModel(
            TimecodeFile timecodeFile, boolean cacheToFile) throws IOException;

    public CachedFaderModel createCachedFaderModel(Resource resource, String[] dirname, boolean cacheToFile) throws IOException;

    public CachedFaderModel createCachedFaderModel(File topDir, String[] dirname, boolean cacheToFile) throws IOException;
    
    public CachedFaderModel createCachedFaderModel(FaderFile faderFile) throws IOException;

    public WaxEditorModel createCachedWaxEditorModel(Resource resource,
            String[] modelName, boolean cacheToFile) throws IOException;

    public WaxEditorModel[] createCachedWaxEditorModels(File dir,
            boolean cacheToFile) throws IOException;

    /**
     * Saving only writes to a File, while loading reads from a File or a URL. The boolean decides
     * whether media references are included.
     */
    public void saveWaxLabConfig(File file, boolean saveMediaReferences)
            throws IOException;

    public void loadWaxLabConfig(File file, boolean loadMediaReferences)
            throws IOException;

    public void loadWaxLabConfig(URL url, boolean loadMediaReferences) throws IOException;

    public InterpolatorRegistry getInterpolatorRegistry();

    public SoundSystem getSoundSystem();

    /**
     * The dirty state changes only through these two no-argument calls, which set or clear it, and
     * isDirty reads it back.
     */
    public boolean isDirty();

    public void setDirtyFlag();

    public void clearDirtyFlag();

    public void writeAudioFile(AudioFile value, File file) throws IOException;

    public void writeTimecodeModel(TimecodeModel timecodeModel, File file)
            throws IOException;

    public void writeFaderModel(FaderModel faderModel, File file) throws IOException;

    public void writeWaxEditorModels(WaxEditorModel[] editorModels, File file)
            throws IOException;

    /**
     * Every export takes an offset and length within the source line plus an int sample type, the
     * same kind of value as WaxLabConst's SAMPLE_TYPE_ codes, and returns a long. File targets
     * also take a targetOffset, but the SampleModel target has none.
     */
    public long exportEditorLineToAudioFile(EditorLine editorLine,
            long exportOffset, long exportLength, int sampleType,
            AudioFile targetAudioFile, long targetOffset) throws IOException;

    public long exportEditorLineToAudioModel(EditorLine editorLine,
            long exportOffset, long exportLength, int sampleType,
            SampleModel targetAudioModel) throws IOException;

    public long exportEditorLineToTimecodeFile(EditorLine editorLine,
            long exportOffset, long exportLength, int sampleType,
            TimecodeFile targetModel, long targetOffset) throws IOException;

    public long exportEditorLineToFaderFile(EditorLine line, long exportOffset,
            long exportLength, int sampleType, FaderFile targetModel,
            long targetOffset) throws IOException;

    public long exportTimecodeLineToTimecodeFile(TimecodeLine timecodeLine,
            long exportOffset, long exportLength, int sampleType,
            TimecodeFile targetModel, long targetOffset) throws IOException;

    /**
     * createAudioFile names a concrete File, while the createNew factories below take only a model
     * name.
     */
    public AudioFile createAudioFile(File file, AudioFormat audioFormat)
            throws IOException;

    public AudioFile createNewAudioFile(String modelName, AudioFormat audioFormat)
            throws IOException;

    /**
     * The fader and timecode factories take a reference RPM as a float. WaxLabConst holds rotation
     * periods for 33 and 45 RPM in milliseconds.
     */
    public FaderFile createNewFaderFile(String modelName, float refRPM)
            throws IOException;

    public TimecodeFile createNewTimecodeFile(String modelName, float refRPM)
            throws IOException;

    public WaxEditorFile createNewWaxEditorFile(String modelName)
            throws IOException;

    public TrackModelFile createNewMidiTrackFile(String modelName, float tpquart)
            throws IOException;

    public TrackModelFile createMidiTrackFile(File file, boolean readOnly)
            throws IOException;

    public TimecodeFormat getTimecodeFormat(String name) throws IOException;

    public String getClockType();

    public void setClockType(String string);

    public WaxLabPortInfo getClockAudioPort();

    public void setClockAudioPort(WaxLabPortInfo deviceInfo);

    /**
     * These are lab-wide MIDI ports, separate from the per-line input and output ports stored in
     * TimecodeLineConfig.
     */
    public WaxLabPortInfo getMidiInputPort();

    public void setMidiInputPort(WaxLabPortInfo deviceInfo);

    public MidiMapping[] getMidiMappings();

    public void setMidiMappings(MidiMapping[] mappings);

    public MidiAction[] getMidiActions();

    public MidiAction getMidiAction(MidiMapping trigger);

    public WaxLabPortInfo getMidiOutputPort();

    public void setMidiOutputPort(WaxLabPortInfo deviceInfo);

    public void handleMidiTargetChanged(MidiOutputPort outputPort);

    public MidiTrigger[] getMidiTriggers();

    public void setMidiTriggers(MidiTrigger[] triggers);

    public String[] getMidiEvents();

    /**
     * Starting takes a timeline index, and both start and stop declare a general Exception.
     * isActive reports the current state.
     */
    public void start(long startTimelineIndex) throws Exception;

    public void stop() throws Exception;

    public boolean isActive();

    public void refreshMidiLightings();

    /**
     * Properties can be replaced as a whole or read and written one key at a time.
     */
    public Properties getProperties();

    public void setProperties(Properties value);

    public String getProperty(String key);

    public void setProperty(String key, String value);

    public MediaPlayer[] getLineMediaPlayers();

    public MediaEntry getMediaEntry(Resource resource) throws IOException;

    public MediaEntry getMediaEntry(Resource resource, int audioFormatCode)
            throws IOException;

    public boolean updateMediaMarkers(MutableMediaEntry resolvedEntry,
            MediaMarker[] markers) throws IOException;

    /**
     * The caller supplies the SampleBuffer used for the copy along with offsets in both models and
     * a length.
     */
    public void copySampleModel(SampleModel sourceModel, long sourceOffset,
            SampleModel targetModel, long targetOffset, long exportLength,
            SampleBuffer buffer) throws IOException;
}
