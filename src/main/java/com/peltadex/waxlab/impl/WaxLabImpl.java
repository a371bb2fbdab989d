/*
 * Keeps an ordered list of audio, MIDI, timecode and editor lines and connects them to the sync
 * mediator of a device that is attached once through setWaxLabDevice. It also builds cached,
 * seekable and MIDI models from files, renders editor and timecode lines into audio, timecode and
 * fader files, and drives start/stop along with the MIDI mappings, triggers and lighting events.
 * Line callbacks reach LineHandler, which hands feature and control refreshes to the worker pool.
 * A refresh that changes the mediator's feature set leads to mediate(), which runs through a
 * pending flag guarded by the mediateAsync monitor. Most list, MIDI and state methods lock this
 * instance, and the bulk copy methods share one set of buffers under the copyByteArray monitor.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Data;
import com.dravivik.util.FileResource;
import com.dravivik.util.ListenerList;
import com.dravivik.util.Platform;
import com.dravivik.util.Resource;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.TimeUnit;
import com.dravivik.util.heap.Heap;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockSupport;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.media.MediaEntry;
import com.dravivik.util.media.MediaLibrary;
import com.dravivik.util.media.MediaMarker;
import com.dravivik.util.media.MediaPlayer;
import com.dravivik.util.media.MutableMediaEntry;
import com.dravivik.util.media.SeekableStream;
import com.dravivik.util.media.control.Control;
import com.dravivik.util.media.wave.WaveAudioFile;
import com.dravivik.util.midi.file.FileTrackModel;
import com.dravivik.util.midi.file.TrackModelFile;
import com.dravivik.util.midi.file.TrackModelFileImpl;
import com.dravivik.util.midi.tree.TreeStateModel;
import com.dravivik.util.sound.AudioFile;
import com.dravivik.util.sound.ByteArraySampleBuffer;
import com.dravivik.util.sound.DefaultSampleCursor;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleCursor;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.sound.SampleType;
import com.dravivik.util.sound.SoundSystem;
import com.dravivik.util.sound.SoundUtil;
import com.dravivik.util.thread.DefaultThreadPool;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.time.UnitsPerSecond;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.editor.InterpolatorRegistry;
import com.peltadex.editor.WaxEditorFile;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.editor.impl.DefaultWaxEditorFile;
import com.peltadex.editor.impl.InterpolatedFaderModel;
import com.peltadex.editor.impl.InterpolatedTimecodeModel;
import com.peltadex.editor.impl.WaxEditorUtil;
import com.peltadex.fader.FaderCurve;
import com.peltadex.fader.impl.FaderCurveUtil;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.midi.common.MidiTriggerEvent;
import com.peltadex.midi.common.MidiTriggerEventTarget;
import com.peltadex.model.ChunkModel;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MidiModel;
import com.peltadex.model.MidiTrack;
import com.peltadex.model.TimecodeModel;
import com.peltadex.model.impl.CachedAudioModel;
import com.peltadex.model.impl.CachedFaderModel;
import com.peltadex.model.impl.CachedMidiModel;
import com.peltadex.model.impl.CachedTimecodeModel;
import com.peltadex.model.impl.DefaultFaderFile;
import com.peltadex.model.impl.DefaultMidiTrack;
import com.peltadex.model.impl.DefaultTimecodeFile;
import com.peltadex.model.impl.FaderFile;
import com.peltadex.model.impl.MergedTimecodeModel;
import com.peltadex.model.impl.MidiModelUtil;
import com.peltadex.model.impl.SeekableAudioModel;
import com.peltadex.model.impl.TimecodeFile;
import com.peltadex.model.impl.old.MergedFaderModelOLD;
import com.peltadex.model.impl.old.MergedTimecodeModelOLD;
import com.peltadex.scratch.AudioScratchPlayer;
import com.peltadex.scratch.impl.CubicAudioScratchModel;
import com.peltadex.scratch.impl.CubicTimecodeScratchModel;
import com.peltadex.scratch.impl.DefaultAudioScratchPlayer;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;
import com.peltadex.timecode.TimecodeDecoder;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.TimecodeManager;
import com.peltadex.waxlab.AudioLine;
import com.peltadex.waxlab.AudioLineConfig;
import com.peltadex.waxlab.EditorLine;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.LineConfig;
import com.peltadex.waxlab.LineFeature;
import com.peltadex.waxlab.LineListener;
import com.peltadex.waxlab.LineMidiMapping;
import com.peltadex.waxlab.LineMidiTrigger;
import com.peltadex.waxlab.LineWidget;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.MidiLineConfig;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabConst;
import com.peltadex.waxlab.WaxLabListener;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.WaxLabPreferences;
import com.peltadex.waxlab.old.WaxLabScratchCursorFader;
import com.peltadex.waxlab.util.InterruptedIOException;
import com.peltadex.waxlab.util.TempWaveAudioFile;
import com.peltadex.waxlab.util.WaxLabXmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Line list, MIDI mapping and trigger state are guarded by this instance's monitor. The MIDI
 * action array and map use the map's own monitor, and the mediate flag uses the mediateAsync
 * monitor, so those can be read without taking this lock.
 */
public class WaxLabImpl implements WaxLab, WaxLabConst {

  /**
   * parseModelName drops everything from the last occurrence of this separator, so a name such as
   * "set_deckA_$3.wlt" yields the model name "deckA".
   */
  public static final String TEMP_FILE_NAME_SEPARATOR = "_$";

  private static final Logger logger = Logger.getLogger(WaxLabImpl.class.getName());

  private String name = "WaxLab";

  /**
   * Raw list of AbstractLine instances in display order; the list position is the index passed to
   * listeners on insert, remove and move.
   */
  private List lines;
  /**
   * Maps each line to the set of AbstractLineFeature objects already registered with the sync
   * mediator for it; refreshFeatures compares this set with the line's current features by
   * identity.
   */
  private Map lineFeatureMap;
  /**
   * Attached once by setWaxLabDevice and null before that; start() throws while it is null, and
   * most device-dependent steps simply return.
   */
  private WaxLabDevice device;

  private ListenerList<WaxLabListener> waxLabListeners;
  private WaxLabPreferences waxLabPreferences;

  private LockSupport lockSupport;
  private LockFactory lockFactory;

  private SoundSystem soundSystem;
  private TimecodeManager timecodeManager;
  private InterpolatorRegistry interpolatorRegistry;

  private MediaLibrary mediaLibrary;

  private File waxLabFile;
  private File contentDirectory;

  private Heap mutationHeap;
  private int mutationBlockSize;

  /**
   * Passed as deleteOnClose for the timecode model that analysis writes to a new content file, so
   * closing that model removes the file.
   */
  private boolean deleteTempTimecodeFiles = true;
  private boolean active;
  /**
   * Records only changes to the line list itself; isDirty also asks each line for its own dirty
   * state.
   */
  private boolean dirty;
  /**
   * Set when start() had to start the studio itself; stop() stops the studio again only when this
   * and autoStopStudio are both true.
   */
  private boolean autoStarted;
  private boolean autoStopStudio;
  /**
   * Used for the timestamp passed to the sync mediator on start, for editor file name prefixes and
   * for the fallback content file name once the numbered names run out.
   */
  private DateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss");

  private String clockType;
  private WaxLabPortInfo clockAudioPort;
  private WaxLabPortInfo midiInputPort;

  /**
   * Lab-level MIDI actions as last given to setMidiActions; line widget actions are added on top
   * in getMidiActions.
   */
  private MidiAction[] midiActions;
  /**
   * Action name to first action with that name, rebuilt by setMidiActions; its monitor also guards
   * midiActions.
   */
  private Map midiActionMap;
  private MidiMapping[] midiMappings;
  private WaxLabPortInfo midiOutputPort;
  /**
   * Base event names offered for triggers, set to "Started" and "Stopped" by initMidiEvents; line
   * widget events are appended in getMidiEvents.
   */
  private String[] midiEvents;
  private MidiTrigger[] midiTriggers;

  /**
   * Free-form key/value settings; getProperties hands out a copy, so callers must use setProperty
   * or setProperties to change them.
   */
  private Properties properties;

  /**
   * Four daemon pools built in the constructor: cache pool for cached models, loader pool for the
   * offline scratch models, worker pool for the async refresh and mediate tasks; priorities and
   * idle timeouts follow the preferences.
   */
  private DefaultThreadPool cacheThreadPool;
  private DefaultThreadPool writerThreadPool;
  private DefaultThreadPool loaderThreadPool;
  private DefaultThreadPool workerThreadPool;
  private String playerNamePrefix;
  /**
   * Scratch buffers shared by writeAudioFile, writeTimecodeModel and writeFaderModel, which all
   * lock copyByteArray while they use any of the three.
   */
  private byte[] copyByteArray;
  private float[] copyFloatArray;
  private double[] copyDoubleArray;

  /**
   * Task objects reused on every submission, so a burst of callbacks does not allocate new
   * runnables.
   */
  private final LineHandler lineHandler = new LineHandler();
  private final RefreshFeatures refreshFeatures = new RefreshFeatures();
  private final RefreshControls refreshControls = new RefreshControls();
  private final RefreshMidiLightings refreshMidiLightings = new RefreshMidiLightings();
  private final MediateAsync mediateAsync = new MediateAsync();
  /**
   * True while a mediation request waits for a worker task; read and written only under the
   * mediateAsync monitor.
   */
  private boolean mediatePending;
  /**
   * When false, feature changes only mark mediation as pending and a later explicit mediate() call
   * does the work.
   */
  private boolean autoMediate = true;
  /**
   * Receives the started/stopped trigger events; its processor follows setTargetMidiProcessor.
   */
  private final MidiTriggerEventTarget triggerTarget;
  private MidiProcessor targetMidiProcessor;
  /**
   * Rebuilt by refreshMidiTriggers from the configured triggers; null when no trigger uses the
   * event, in which case lighting does nothing.
   */
  protected MidiTriggerEvent waxLabStartedEvent;
  protected MidiTriggerEvent waxLabStoppedEvent;

  /**
   * Registered on each line when it is inserted and removed again on removal. Feature add/remove
   * and control add/remove are pushed to the worker pool so the line's own thread does not wait
   * for the lab lock; feature changes request mediation directly, and widget callbacks are
   * ignored.
   */
  protected class LineHandler implements LineListener {
   
    public void lineChanged(Line line) {
      // A renamed or changed line can change which mappings and triggers bind to it by name, so
      // both lists are re-resolved.
      handleLineChanged(line);
    }
   
    public void featureAdded(Line line, LineFeature feature) {
      refreshFeaturesAsync();
    }

    public void featureRemoved(Line line, LineFeature feature) {
      refreshFeaturesAsync();
    }

    public void featureChanged(Line line, LineFeature feature) {
      handleFeaturesChanged();
    }

    public void featureSynced(Line line, LineFeature feature) {
      handleFeaturesSynced();
    }
   
    public void controlAdded(Line line, Control control) {
      refreshControlsAsync();
    }

    public void controlRemoved(Line line, Control control) {
      refreshControlsAsync();
    }

    public void widgetAdded(Line line, LineWidget widget) {
    }

    public void widgetRemoved(Line line, LineWidget widget) {
    }

    public void widgetChanged(Line line, LineWidget widget) {
    }
   
    /**
     * A failure to submit is logged and dropped; the refresh then happens only with the next
     * callback.
     */
    protected void refreshFeaturesAsync() {
      try {
        workerThreadPool.start(refreshFeatures);
      } catch(Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
   
    protected void refreshControlsAsync() {
      try {
        workerThreadPool.start(refreshControls);
      } catch(Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }

  /**
   * Re-diffs every line and requests mediation only when some feature was added to or removed from
   * the sync mediator.
   */
  protected class RefreshFeatures implements Runnable {
    public void run() {
      if(refreshFeatures()) {
        handleFeaturesChanged();
      }
    }
  }

  protected class RefreshControls implements Runnable {
    public void run() {
      refreshControls();
    }
  }

  /**
   * Fires the started or stopped lighting event that matches the lab's state, optionally after a
   * delay; the shared instance uses no delay, handleMidiTargetChanged submits one with a
   * one-second delay.
   */
  protected class RefreshMidiLightings implements Runnable {

    private long sleepMillis;

    public RefreshMidiLightings() {
      this(0L);
    }

    public RefreshMidiLightings(long sleepMillis) {
      this.sleepMillis = sleepMillis;
    }

    public void run() {
      try {
        if(sleepMillis > 0L) {
          Thread.sleep(sleepMillis);
        }
        refreshMidiLightingsImpl();
      } catch(Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }

  /**
   * Catches Throwable so a failing mediation is logged instead of escaping into the worker pool
   * thread.
   */
  protected class MediateAsync implements Runnable {
    public void run() {
      try {
        mediateImpl();
      } catch(Throwable e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }

  /**
   * Stores the collaborators, builds the four thread pools with priorities from a fresh default
   * WaxLabPreferences, allocates the copy buffers and registers the two base MIDI events.
   * InterruptedException comes from pool creation.
   */
  public WaxLabImpl(SoundSystem soundSystem,
      TimecodeManager timecodeManager,
      InterpolatorRegistry interpolatorRegistry,
      MediaLibrary mediaLibrary,
      LockSupport lockSupport,
      LockFactory lockFactory,
      Heap mutationHeap,
      int mutationBlockSize)
  throws InterruptedException {
    this.lines = new ArrayList();
    this.lineFeatureMap = new HashMap();
    this.waxLabListeners = new ListenerList(WaxLabListener.class);
    this.waxLabPreferences = new WaxLabPreferences();
    this.soundSystem = soundSystem;
    this.timecodeManager = timecodeManager;
    this.interpolatorRegistry = interpolatorRegistry;
    this.mediaLibrary = mediaLibrary;
    this.lockSupport = lockSupport;
    this.lockFactory = lockFactory;
    this.mutationHeap = mutationHeap;
    this.mutationBlockSize = mutationBlockSize;

    this.cacheThreadPool = createDefaultThreadPool(
        "WaxLabCache-", waxLabPreferences.getModelCacheThreadPriority());
    this.writerThreadPool = createDefaultThreadPool(
        "WaxLabWriter-", waxLabPreferences.getModelWriterThreadPriority());
    this.loaderThreadPool = createDefaultThreadPool(
        "WaxLabLoader-", waxLabPreferences.getModelLoaderThreadPriority());
    this.workerThreadPool = createDefaultThreadPool(
        "WaxLabWorker-", waxLabPreferences.getWorkerThreadPriority());
    // 256 KiB of bytes; both number arrays get 262144 / 8 = 32768 entries, which is a full byte
    // buffer of doubles and half of one of floats.
    this.copyByteArray = new byte[256 * 1024];
    this.copyFloatArray = new float[copyByteArray.length / 8];
    this.copyDoubleArray = new double[copyByteArray.length / 8];

    this.active = false;
    this.dirty = false;

    this.midiActionMap = new HashMap();
    // Mappings start as an empty array while triggers stay null; both getters and setters treat
    // null as empty.
    this.midiMappings = new MidiMapping[0];
    this.properties = new Properties();
    this.triggerTarget = new MidiTriggerEventTarget();
    initMidiEvents();
  }

  /**
   * List accessors lock this instance so they see a consistent list against concurrent insert,
   * remove and move.
   */
  public synchronized int getLineCount() {
    return lines.size();
  }
 
  public synchronized Line getLineAt(int index) {
    return (Line) lines.get(index);
  }

  public synchronized Line[] getLines() {
    // Returns a new array each time, so callers may iterate it while the list changes.
    return (Line[]) lines.toArray(new Line[lines.size()]);
  }

  public synchronized int getLineIndex(Line line) {
    return lines.indexOf(line);
  }

  public synchronized void addLine(Line line) {
    insertLineAt(line, lines.size());
  }

  /**
   * Claims the line under the line's own monitor before touching the list, so two labs cannot both
   * adopt it; a line already owned, even by this lab, makes the call throw. A non-AbstractLine
   * argument fails with ClassCastException, and an index outside 0..size makes the list throw,
   * after which the finally block releases ownership again.
   */
  public synchronized void insertLineAt(Line lineObj, int index) {
    if(lineObj == null) return;
    AbstractLine line = (AbstractLine) lineObj;
    boolean done = false;
    synchronized(line) {
      WaxLabImpl currImpl = line.getWaxLabImpl();
      if(currImpl != null) {
        throw new IllegalStateException(
            "Line is already used by another WaxLab: " + currImpl);
      }
      line.setWaxLabImpl(this);
    }
    try {
      lines.add(index, line);
      setDirtyFlag();
      // Media players are refreshed after the list change so the device sees the new line.
      if(device != null) {
        device.refreshMediaPlayers();
      }
      // The listener is registered before features are read, so feature callbacks raised later are
      // not missed.
      line.registerLineListener(lineHandler);
      // Features are registered with the mediator first, listeners are told next, and mediation is
      // requested last, only if the mediator's feature set changed.
      boolean changed = refreshFeatures(line);
      for(WaxLabListener l : waxLabListeners.array()) {
        l.lineInserted(line, index);
      }
      if(changed) {
        handleFeaturesChanged();
      }
      done = true;
    } finally {
      if(!done) {
        // make sure wax lab relation is only set when successful:
        synchronized(line) {
          line.setWaxLabImpl(null);
        }
      }
    }
  }

  /**
   * An index out of range makes the list throw before any state changes. Ownership is released
   * only if the line still points to this lab, then its listener is dropped and its features are
   * taken out of the sync mediator before listeners hear of the removal.
   */
  public synchronized void removeLineAt(int index) {
    AbstractLine line = (AbstractLine) lines.remove(index);
    if(line == null) return;
    setDirtyFlag();
    synchronized(line) {
      if(line.getWaxLabImpl() == this) {
        line.setWaxLabImpl(null);
      }
    }
    if(device != null) {
      device.refreshMediaPlayers();
    }
    line.unregisterLineListener(lineHandler);
    // cleanup line feature map & sync mediator:
    Set featureSet = (Set) lineFeatureMap.remove(line);
    if(featureSet != null) {
      SyncMediatorImpl syncMediator = getSyncMediatorImpl();
      if(syncMediator != null) {
        Iterator iter = featureSet.iterator();
        while(iter.hasNext()) {
          AbstractLineFeature feature = (AbstractLineFeature) iter.next();
          syncMediator.removeFeature(feature);
        }
      }
    } // clean feature map & sync mediator
    for(WaxLabListener l : waxLabListeners.array()) {
      l.lineRemoved(line, index);
    }
  }

  /**
   * Unknown lines are ignored because getLineIndex returns -1 for them.
   */
  public synchronized void removeLine(Line lineObj) {
    AbstractLine line = (AbstractLine) lineObj;
    int index = getLineIndex(line);
    if(index >= 0) {
      removeLineAt(index);
    }
  }

  /**
   * Out-of-range targets and lines not in the list are ignored. Example: with [A, B, C], moving A
   * to 2 removes it from index 0 to give [B, C] and inserts at 2 to give [B, C, A]; listeners
   * receive only the new index.
   */
  public synchronized void moveLine(Line lineObj, int newIndex) {
    AbstractLine line = (AbstractLine) lineObj;
    if(newIndex < 0 || newIndex >= lines.size()) {
      return;
    }
    int index = getLineIndex(line);
    if(index < 0) return;
    if(index == newIndex) return;
    lines.remove(index);
    lines.add(newIndex, line);
    setDirtyFlag();
    for(WaxLabListener l : waxLabListeners.array()) {
      l.lineMoved(line, newIndex);
    }
  }

  /**
   * Dispatches on the line's interface in the order audio, MIDI, timecode, editor, so a line
   * matching several takes the first branch. The config must be of the matching type or
   * IllegalArgumentException is thrown; the line's name is taken from the config. The lab's own
   * dirty flag is not touched here.
   */
  public synchronized void applyLineConfig(Line line, LineConfig config)
  throws IOException {
    if(line == null) {
      throw new IllegalArgumentException("Invalid line: " + line);
    }
    if(config == null) {
      throw new IllegalArgumentException("Invalid line config: " + config);
    }
    if(line instanceof AudioLine) {
      AudioLine audioLine = (AudioLine) line;
      if(!(config instanceof AudioLineConfig)) {
        throw new IllegalArgumentException("Invalid audio line config: "
            + config);
      }
      AudioLineConfig audioLineConfig = (AudioLineConfig) config;
      audioLine.setAudioLineConfig(audioLineConfig);
      audioLine.setName(audioLineConfig.getName());
      fireLineChanged(line);
    } else
    if(line instanceof MidiLine) {
      MidiLine midiLine = (MidiLine) line;
      if(!(config instanceof MidiLineConfig)) {
        throw new IllegalArgumentException("Invalid midi line config: "
            + config);
      }
      MidiLineConfig midiLineConfig = (MidiLineConfig) config;
      midiLine.setMidiLineConfig(midiLineConfig);
      midiLine.setName(midiLineConfig.getName());
      fireLineChanged(line);
    } else
    if(line instanceof TimecodeLine) {
      TimecodeLine tcLine = (TimecodeLine) line;
      if(!(config instanceof TimecodeLineConfig)) {
        throw new IllegalArgumentException("Invalid timecode line config: "
            + config);
      }
      TimecodeLineConfig tcLineConfig = (TimecodeLineConfig) config;
      tcLine.setTimecodeLineConfig(tcLineConfig);
      tcLine.setName(tcLineConfig.getName());
      fireLineChanged(line);
    } else
    if(line instanceof EditorLine) {
      EditorLine editorLine = (EditorLine) line;
      if(!(config instanceof EditorLineConfig)) {
        throw new IllegalArgumentException("Invalid editor line config: "
            + config);
      }
      EditorLineConfig editorLineConfig = (EditorLineConfig) config;
      editorLine.setEditorLineConfig(editorLineConfig);
      editorLine.setName(editorLineConfig.getName());
      fireLineChanged(line);
    } else {
      throw new IllegalArgumentException("Unsupported line type: " + line);
    }
  }

  /**
   * Notifies the lab's listeners only; the line's own listeners are not involved.
   */
  protected synchronized void fireLineChanged(Line line) {
    for(WaxLabListener l : waxLabListeners.array()) {
      l.lineChanged(line);
    }
  }

  /**
   * Requests are coalesced. Each call marks mediation as pending and schedules a task, and a task
   * that finds the request already consumed returns at once. mediateImpl clears the flag
   * before it mediates, so a request that arrives during mediation schedules one more run instead
   * of being lost.
   */
  public void mediate() {
    // If submitting the task fails, the flag stays set; the next mediate() finds it already true
    // but still submits a task, which then consumes the request.
    setMediatePending(true);
    try {
      workerThreadPool.start(mediateAsync);
    } catch(Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  /**
   * Returns at once when another task has already consumed the request. The flag is cleared before
   * the device check, so a request made while no device or mediator exists is dropped.
   */
  protected void mediateImpl() {
    if(!setMediatePending(false)) return;
    WaxLabDevice dev = getWaxLabDevice();
    if(dev == null) return;
    SyncMediator mediator = dev.getSyncMediator();
    if(mediator == null) return;
    mediator.mediate();
  }

  public boolean isAutoMediate() {
    return autoMediate;
  }

  public void setAutoMediate(boolean autoMediate) {
    this.autoMediate = autoMediate;
  }

  /**
   * Reads under the same monitor that setMediatePending writes under.
   */
  public boolean isMediatePending() {
    synchronized(mediateAsync) {
      return mediatePending;
    }
  }
 
  /**
   * Returns true only when the value actually changes. mediateImpl relies on this to consume each
   * pending request only once. The mediateAsync monitor guards the flag for all readers and
   * writers.
   */
  protected boolean setMediatePending(boolean mediatePending) {
    synchronized(mediateAsync) {
      if(this.mediatePending == mediatePending) return false;
      this.mediatePending = mediatePending;
      if(logger.isLoggable(Level.FINE)) {
        logger.fine("setMediatePending: " + mediatePending);
      }
      return true;
    }
  }

  /**
   * Called from listener callbacks and the feature refresh task; with autoMediate off, the pending
   * flag stays set until someone calls mediate().
   */
  protected void handleFeaturesChanged() {
    if(isAutoMediate()) {
      mediate();
    } else {
      setMediatePending(true);
    }
  }

  /**
   * Hook for subclasses; feature syncs need no action here.
   */
  protected void handleFeaturesSynced() {
    // do nothing
  }

  /**
   * Null listeners are ignored on register and unregister.
   */
  public synchronized void registerWaxLabListener(WaxLabListener l) {
    if(l == null) return;
    waxLabListeners.add(l);
  }

  public synchronized void unregisterWaxLabListener(WaxLabListener l) {
    if(l == null) return;
    waxLabListeners.remove(l);
  }

  /**
   * The new line is not added to the lab; each line gets its own read/write lock whose fairness
   * comes from the preferences.
   */
  public AudioLine createAudioLine() {
    boolean fair = waxLabPreferences.isLineLockFair();
    ReadWriteLock lock = lockFactory.createReadWriteLock(fair);
    return new DefaultAudioLine(lock);
  }

  public MidiLine createMidiLine() {
    boolean fair = waxLabPreferences.isLineLockFair();
    ReadWriteLock lock = lockFactory.createReadWriteLock(fair);
    return new DefaultMidiLine(lock);
  }

  /**
   * Returns a configured but unattached line. A NaN default scratch volume keeps the line's own
   * volumes; otherwise pre- and post-fader volume both get it. Pitch BPM becomes 200 * 2 / 3,
   * about 133.33, and the fader configs depend on which deck side is asked for.
   */
  public TimecodeLine createTimecodeLine(boolean leftDeck) {
    boolean fair = waxLabPreferences.isLineLockFair();
    ReadWriteLock lock = lockFactory.createReadWriteLock(fair);
    DefaultTimecodeLine tcLine = new DefaultTimecodeLine(lock);
    tcLine.setPlayerNamePrefix(playerNamePrefix);
    // configure line:
    TimecodeLineConfig tcLineConfig = tcLine.getTimecodeLineConfig();
    if(tcLineConfig != null) {
      double scratchVolumeFactor =
        waxLabPreferences.getScratchDefaultVolume();
      if(!Double.isNaN(scratchVolumeFactor)) {
        tcLineConfig.setPreFaderVolume(scratchVolumeFactor);
        tcLineConfig.setPostFaderVolume(scratchVolumeFactor);
      }
      tcLineConfig.setPitchBPM(200.0 * 2.0 / 3.0);
      tcLineConfig.setAudioFaderConfigs(
          tcLineConfig.createDefaultFaderConfigs(leftDeck));
    }
    return tcLine;
  }

  /**
   * As for timecode lines, a NaN default scratch volume leaves the editor line's volume factor
   * unchanged.
   */
  public EditorLine createEditorLine() {
    boolean fair = waxLabPreferences.isLineLockFair();
    ReadWriteLock lock = lockFactory.createReadWriteLock(fair);
    DefaultEditorLine editorLine = new DefaultEditorLine(lock);
    editorLine.setPlayerNamePrefix(playerNamePrefix);
    // configure line:
    double scratchVolumeFactor =
      waxLabPreferences.getScratchDefaultVolume();
    if(!Double.isNaN(scratchVolumeFactor)) {
      editorLine.getEditorLineConfig().setVolumeFactor(scratchVolumeFactor);
    }
    return editorLine;
  }

  /**
   * Linear search by exact name among the manager's formats; a null name or no match throws
   * IOException rather than returning null.
   */
  public TimecodeFormat getTimecodeFormat(String timecodeFormatName)
  throws IOException {
    if(timecodeFormatName != null) {
      TimecodeManager manager = getTimecodeManager();
      TimecodeFormat[] formats = manager.getTimecodeFormats();
      for(int i = 0; i < formats.length; i++) {
        if(timecodeFormatName.equals(formats[i].getName())) {
          return formats[i];
        }
      }
    }
    throw new IOException("Timecode format not found: " + timecodeFormatName);
  }

  /**
   * An unsupported format yields false; other I/O failures reach the caller.
   */
  public boolean isAudioFile(File file)
  throws IOException {
    try {
      AudioFileFormat fileFormat = getSoundSystem().getAudioFileFormat(file);
      return fileFormat != null;
    } catch(UnsupportedAudioFileException e) {
      if(logger.isLoggable(Level.FINE)) {
        logger.fine("UnsupportedAudioFile: " + file + " (" + e + ")");
      }
      return false;
    }
  }

  public boolean isMidiFile(File file)
  throws IOException {
    return MidiModelUtil.isMidiFile(file);
  }

  public boolean isTimecodeFile(File file)
  throws IOException {
    return DefaultTimecodeFile.isTimecodeFile(file);
  }

  public boolean isWaxEditorFile(File file)
  throws IOException {
    return DefaultWaxEditorFile.isWaxEditorFile(file);
  }

  /**
   * Returns an unused name in the content directory, creating that directory if needed, but does
   * not create the file. Example: prefix "deck" and suffix ".wlt" give "deck_001.wlt", then
   * "deck_002.wlt" if that exists, up to "deck_999.wlt"; after that one timestamped name is tried
   * and an existing one throws IOException.
   */
  protected File createNewContentFile(String fileNamePrefix, String fileNameSuffix)
  throws IOException {
    // create a basic file-name:
    File contentDir = makeContentDirectory();
    File file = null;
    int max = 1000;
    for(int i = 1; i < max; i++) {
      String fileNameAppendix = String.valueOf(i);
      // Pads to three digits, so 7 becomes "007" while 100 and above are left as they are.
      while(fileNameAppendix.length() < 3) {
        fileNameAppendix = "0" + fileNameAppendix;
      }
      fileNameAppendix = "_" + fileNameAppendix;
      file = new File(contentDir, fileNamePrefix + fileNameAppendix + fileNameSuffix);
      if(!file.exists()) {
        return file;
      }
    }
    // try once more, but with full timestamp:
    String fileNameAppendix = "_" + timestampFormat.format(new Date());
    file = new File(contentDir, fileNamePrefix + fileNameAppendix + fileNameSuffix);
    if(file.exists()) {
      throw new IOException("File already exists: " + file);
    }
    return file;
  }

  /**
   * Always produces a ".wav" content file written by WaveAudioFile.
   */
  public AudioFile createNewAudioFile(String fileNamePrefix, AudioFormat format)
  throws IOException {
    String fileNameSuffix = ".wav";
    File file = createNewContentFile(fileNamePrefix, fileNameSuffix);
    return createAudioFile(file, format);
  }

  public AudioFile createAudioFile(File file, AudioFormat format)
  throws IOException {
    return new WaveAudioFile(file, format);
  }

  /**
   * Cuts at the first '.', then before the last TEMP_FILE_NAME_SEPARATOR, then keeps what follows
   * the last '_'. Example: "live_deckA_$3.wlt" becomes "live_deckA_$3", then "live_deckA", then
   * "deckA". An empty result, as from "deck_.wav", gives null.
   */
  protected String parseModelName(String fileName) {
    // extract model name from file-name:
    if(fileName == null) return null;
    int x = fileName.indexOf('.');
    if(x >= 0) {
      fileName = fileName.substring(0, x);
    }
    x = fileName.lastIndexOf(TEMP_FILE_NAME_SEPARATOR);
    if(x >= 0) {
      fileName = fileName.substring(0, x);
    }
    x = fileName.lastIndexOf('_');
    if(x >= 0) {
      fileName = fileName.substring(x + 1);
    }
    if(fileName.length() > 0) {
      return fileName;
    } else {
      return null;
    }
  }

  /**
   * Pools keep at least one daemon thread, have no upper thread limit and retire idle threads
   * after 60 seconds; threads use this class's loader as context loader.
   */
  protected DefaultThreadPool createDefaultThreadPool(String namePrefix, int priority)
  throws InterruptedException {
    ThreadManager manager = Platform.getInstance().getThreadManager();
    ClassLoader contextLoader = getClass().getClassLoader();
    boolean daemon = true;
    int minThreadCount = 1;
    int maxThreadCount = Integer.MAX_VALUE;
    int idleTimeout = 60000; // 1 minute
    DefaultThreadPool pool = new DefaultThreadPool(
        manager, namePrefix, priority, daemon, contextLoader,
        minThreadCount, maxThreadCount, idleTimeout);
    return pool;
  }

  /**
   * Needs a media library and a media entry with a known, non-negative duration; otherwise a
   * warning is logged and null is returned. The stream must be seekable. Any failure inside the
   * try, including IOException, is logged and rethrown as RuntimeException after the stream is
   * closed.
   */
  public SeekableAudioModel createSeekableAudioModel(
      Resource resource,
      MediaEntry mediaEntry,
      AudioFormat targetFormat)
  throws IOException, UnsupportedAudioFileException {
    MediaLibrary lib = mediaLibrary;
    if(lib == null) return null;
    String modelName = null;
    double duration = -1.0;
    if(mediaEntry != null) {
      modelName = mediaEntry.getTitle();
      duration = mediaEntry.getDuration();
    }
    if(duration < 0.0 || Double.isNaN(duration)) {
      logger.warning("FIXME Cannot create seekable audio stream" +
          " because the duration is unknown: resource=" + resource +
          ", entry=" + mediaEntry);
      return null;
    }
    AudioInputStream ais = null;
    boolean success = false;
    try {
      boolean seekable = true;
      if(targetFormat == null) {
        ais = lib.createAudioInputStream(resource, seekable);
      } else {
        ais = lib.createAudioInputStream(resource, targetFormat, seekable);
      }
      SeekableStream sk = null;
      // The library's stream must itself implement SeekableStream; the model seeks through it
      // directly.
      if(ais != null && ais instanceof SeekableStream) {
        sk = (SeekableStream) ais;
      }
      if(sk == null) {
        throw new IOException("Invalid seekable audio stream: " + ais);
      }
      AudioFormat audioFormat = ais.getFormat();
      int channels = audioFormat.getChannels();
      float frameRate = audioFormat.getSampleRate();
      // The read buffer holds one second of interleaved samples, e.g. 2 channels at 44100 Hz give
      // 88200 samples.
      int bufferSamples = channels * (int) frameRate;
      SampleType sampleType = SoundUtil.guessSampleType(audioFormat);
      if(sampleType == null) {
        throw new IOException("Unsupported audio format: " + audioFormat);
      }
      ByteArraySampleBuffer rsb = sampleType.createByteArraySampleBuffer(
          channels, frameRate, bufferSamples);
      // Total interleaved samples from the entry's duration: 180 seconds of stereo at 44100 Hz
      // give 2 * 7938000 = 15876000.
      long totalSamples = ((long) channels) * ((long) (duration * frameRate));
      SeekableAudioModel audioModel = new SeekableAudioModel(rsb, sk, totalSamples);
      audioModel.setResource(resource);
      audioModel.setName(modelName);
      // From here on the model owns the stream, so the finally block must not close it.
      success = true; // leave stream open now

      return audioModel;

    } catch(Exception e) {

      logger.log(Level.SEVERE, e.getMessage(), e);
      throw new RuntimeException(e);

    } finally {
      if(!success && ais != null) {
        ais.close();
      }
    }
  }

  /**
   * Wraps an open audio file in a paged cache flushed on the cache pool. A part holds the
   * preferred number of milliseconds as interleaved samples: 1000 ms of stereo at 44100 Hz gives 2
   * * 44100 = 88200 samples. An interrupt while building the model becomes InterruptedIOException.
   */
  public CachedAudioModel createCachedAudioModel(AudioFile audioFile)
  throws IOException {
    boolean flushAsync = true;
    String fileName = audioFile.getPath();
    if(fileName != null) {
      fileName = new File(fileName).getName();
    }
    // Model name comes from the file's base name through parseModelName and may be null.
    String modelName = parseModelName(fileName);
    AudioFormat format = audioFile.getAudioFormat();
    int channels = format.getChannels();
    float frameRate = format.getFrameRate();
    int partSize = channels * ((int)
        ((double) waxLabPreferences.getAudioCachePartMillis() * frameRate / 1000.0));
    int maxLoadedParts = waxLabPreferences.getAudioCacheMaxParts();
    boolean fair = waxLabPreferences.isAudioCacheFair();
    SampleType sampleType = SoundUtil.guessSampleType(format);
    if(logger.isLoggable(Level.FINE)) {
      logger.fine("createCachedAudioModel: audioFile=" + audioFile +
          ", format=" + format + ", sampleType=" + sampleType);
    }
    if(sampleType == null) {
      throw new IOException("Unsupported audio format: " + format);
    }
    try {
      CachedAudioModel model = new CachedAudioModel(
          channels,
          frameRate,
          partSize,
          maxLoadedParts,
          lockFactory,
          fair,
          flushAsync,
          cacheThreadPool,
          audioFile,
          sampleType);
      model.setName(modelName);
      File file = audioFile.getFile();
      if(file != null) {
        model.setResource(new FileResource(file));
      }
      return model;
    } catch(InterruptedException e) {
      throw new InterruptedIOException(e);
    }
  }

  /**
   * Only file-backed resources are supported; an exception from getFile is logged and treated like
   * no file, which ends in IOException.
   */
  public CachedAudioModel createCachedAudioModel(
      Resource resource, String[] trackIds, boolean readOnly)
  throws IOException {
    File file = null;
    try {
      file = resource.getFile();
    } catch(Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    if(file != null) {
      return createCachedAudioModel(file, trackIds, readOnly);
    }
    // TODO #@impl #wip read/write audio resources:
    throw new IOException("Unsupported audio resource: " + resource);
  }

  /**
   * WAVE files holding 16- or 24-bit signed PCM or 32-bit float are cached directly from the file,
   * read-only or read/write as asked. Every other format is accepted only read-only and first
   * converted to a temporary little-endian wave file. Trackids are not used for audio.
   */
  public CachedAudioModel createCachedAudioModel(
      File file, String[] trackIds, boolean readOnly)
  throws IOException {
    SoundSystem soundSystem = getSoundSystem();
    try {
      AudioFileFormat aff = soundSystem.getAudioFileFormat(file);
      AudioFormat format = aff.getFormat();
      if(logger.isLoggable(Level.FINE)) {
        logger.fine("createCachedAudioModel: file=" + file +
            ", readOnly=" + readOnly + ", format=" + format);
      }
      AudioFileFormat.Type type = aff.getType();
      if(type == AudioFileFormat.Type.WAVE) {
        boolean waveFormatSupported = false;
        int bits = format.getSampleSizeInBits();
        switch(bits) {
        case 16:
          if(SoundUtil.PCM_SIGNED.equals(format.getEncoding())) {
            waveFormatSupported = true;
          }
          break;
        case 24:
          if(SoundUtil.PCM_SIGNED.equals(format.getEncoding())) {
            waveFormatSupported = true;
          }
          break;
        case 32:
          if(SoundUtil.PCM_FLOAT.equals(format.getEncoding())) {
            waveFormatSupported = true;
          }
          break;
        }
        if(waveFormatSupported) {
          // create direct wave-file based cache-model
          String mode = (readOnly ? "r" : "rw");
          WaveAudioFile audioFile = new WaveAudioFile(file, mode);
          return createCachedAudioModel(audioFile);
        }
      }
      // Formats that need conversion cannot be written back, so write mode is refused for them.
      if(!readOnly) {
        // TODO #@impl #wip read/write audio resources:
        throw new IOException("Audio file not supported for write mode: " + file);
      }
      // create temporary wave-file
      AudioInputStream ais = soundSystem.getAudioInputStream(file);
      try {
        int sampleSizeInBits = format.getSampleSizeInBits();
        // Below 16 bits the target is 16-bit signed; above 16 it is 32-bit float. Example: 24-bit
        // stereo becomes float with frame size (32 + 7) / 8 * 2 = 8 bytes, and 8-bit mono becomes
        // 16-bit signed with 2 bytes per frame.
        if(sampleSizeInBits < 16) {
          sampleSizeInBits = 16;
        }
        AudioFormat.Encoding encoding;
        if(sampleSizeInBits > 16) {
          encoding = SoundUtil.PCM_FLOAT;
          sampleSizeInBits = 32;
        } else {
          encoding = SoundUtil.PCM_SIGNED;
        }
        float sampleRate = format.getSampleRate();
        int channels = format.getChannels();
        int frameSize = (sampleSizeInBits + 7) / 8 * channels;
        float frameRate = sampleRate;
        boolean bigEndian = false;
        AudioFormat targetFormat = new AudioFormat(
            encoding, sampleRate, sampleSizeInBits, channels,
            frameSize, frameRate, bigEndian);
        AudioInputStream converted =
          soundSystem.getAudioInputStream(targetFormat, ais);
        try {
          boolean success = false;
          String prefix = "temp";
          String suffix = ".wav";
          File tempFile = Platform.getInstance().createTempFile(prefix, suffix);
          //# TODO: associate this temp file with the WaxLab for cleanup
          AudioFile audioFile = new TempWaveAudioFile(tempFile, targetFormat, file);
          try {
            int bufSize = waxLabPreferences.getAudioConverterBufferSize();
            // Rounds the buffer down to whole frames and keeps at least one: 10001 bytes with
            // 8-byte frames give 10000, and a preference of 3 bytes is raised to 8.
            bufSize = (bufSize / frameSize) * frameSize;
            if(bufSize < frameSize) {
              bufSize = frameSize;
            }
            byte[] buf = new byte[bufSize];
            int n;
            long framePos = 0L;
            while(true) {
              n = converted.read(buf, 0, bufSize);
              if(n < 0) break;
              audioFile.write(framePos, buf, 0, n);
              // framePos counts frames already written, so each chunk lands right after the
              // previous one.
              framePos += n / frameSize;
            }
            audioFile.flush();
            success = true;
          } finally {
            // On failure the temporary file is closed and deleted; on success ownership passes to
            // the cached model built below.
            if(!success) {
              audioFile.close();
              tempFile.delete();
            }
          }
          return createCachedAudioModel(audioFile);
        } finally {
          converted.close();
        }
      } finally {
        ais.close();
      }
    } catch(UnsupportedAudioFileException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      throw new IOException("Unsupported audio file: " + file + " (" + e + ")");
    }
  }

  public CachedTimecodeModel createCachedTimecodeModel(
      Resource resource, String[] trackIds, boolean readOnly)
  throws IOException {
    File file = null;
    try {
      file = resource.getFile();
    } catch(Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    if(file != null) {
      return createCachedTimecodeModel(file, trackIds, readOnly);
    }
    // TODO #@impl #wip read/write timecode resources:
    throw new IOException("Unsupported timecode resource: " + resource);
  }

  /**
   * Timecode has one value per frame, so a part of 500 ms at 44100 Hz holds 22050 values.
   * deleteOnClose is false here so an existing timecode file survives closing the model.
   */
  public CachedTimecodeModel createCachedTimecodeModel(
      File file, String[] trackIds, boolean readOnly)
  throws IOException {
    if(logger.isLoggable(Level.FINE)) {
      logger.fine("createCachedTimecodeModel: file=" + file + ", readOnly=" + readOnly);
    }
    String modelName = parseModelName(file.getName());
    DefaultTimecodeFile tcFile = new DefaultTimecodeFile(file, readOnly);
    boolean flushAsync = true;
    boolean deleteOnClose = false;
    float frameRate = tcFile.getFrameRate();
    long samples = tcFile.getFrameLength();
    int partSize = ((int)
      ((double) waxLabPreferences.getTimecodeCachePartMillis() * frameRate / 1000.0));
    int maxLoadedParts = waxLabPreferences.getTimecodeCacheMaxParts();
    boolean fair = waxLabPreferences.isTimecodeCacheFair();
    try {
      CachedTimecodeModel tcModel = new CachedTimecodeModel(
          frameRate,
          samples,
          partSize,
          maxLoadedParts,
          lockFactory,
          fair,
          flushAsync,
          cacheThreadPool,
          tcFile,
          deleteOnClose);
      tcModel.setName(modelName);
      if(file != null) {
        tcModel.setResource(new FileResource(file));
      }
      return tcModel;
    } catch(InterruptedException e) {
      throw new InterruptedIOException(e);
    }
  }

  /**
   * Caller decides whether closing the model deletes the backing file; the name and resource are
   * set only from what the file reports.
   */
  public CachedTimecodeModel createCachedTimecodeModel(
      TimecodeFile timecodeFile, boolean deleteOnClose)
  throws IOException {
    boolean flushAsync = true;
    String fileName = timecodeFile.getPath();
    if(fileName != null) {
      fileName = new File(fileName).getName();
    }
    String modelName = parseModelName(fileName);
    float frameRate = timecodeFile.getFrameRate();
    long samples = timecodeFile.getFrameLength();
    int partSize = ((int)
      ((double) waxLabPreferences.getTimecodeCachePartMillis() * frameRate / 1000.0));
    int maxLoadedParts = waxLabPreferences.getTimecodeCacheMaxParts();
    boolean fair = waxLabPreferences.isTimecodeCacheFair();
    try {
      CachedTimecodeModel tcModel = new CachedTimecodeModel(
          frameRate,
          samples,
          partSize,
          maxLoadedParts,
          lockFactory,
          fair,
          flushAsync,
          cacheThreadPool,
          timecodeFile,
          deleteOnClose);
      tcModel.setName(modelName);
      File file = timecodeFile.getFile();
      if(file != null) {
        tcModel.setResource(new FileResource(file));
      }
      return tcModel;
    } catch(InterruptedException e) {
      throw new InterruptedIOException(e);
    }
  }

  /**
   * Refused while the lab is active. The prefix is the file name without its last extension, e.g.
   * "side A.flac" gives "side A". The scratch mode maps to a decoder mode, and zero or negative
   * values are replaced by 1. The source audio model is closed afterwards whether analysis
   * succeeds or not.
   */
  public CachedTimecodeModel analyzeTimecodeAudioModel(
      File audioFile, TimecodeLineConfig timecodeConfig, double[] progress)
  throws IOException {
    if(active) {
      throw new IllegalStateException("WaxLab device is currently active!");
    }

    if(timecodeConfig == null) {
      throw new NullPointerException("Missing TimecodeLineConfig");
    }

    // file name prefix:
    String fileNamePrefix = audioFile.getName();
    int x = fileNamePrefix.lastIndexOf('.');
    if(x >= 0) {
      fileNamePrefix = fileNamePrefix.substring(0, x);
    }

    // timecode-format & scratch-mode:
    String tcFormatName = timecodeConfig.getTimecodeFormatName();
    int mode = AbstractScratchModeControl.getTimecodeDecoderMode(
        timecodeConfig.getScratchMode());
    if(mode < 0 || mode == 0) {
      mode = 1;
    }

    // analyze timecode audio input:
    TimecodeFormat timecodeFormat = getTimecodeFormat(tcFormatName);
    boolean readOnly = true;
    String[] trackIds = null;
    //#TODO: need a temporary cache somehow
    CachedAudioModel audioModel =
      createCachedAudioModel(audioFile, trackIds, readOnly);
    try {
      return analyzeTimecodeAudioModel(
          audioModel, timecodeFormat, mode, fileNamePrefix, progress);
    } finally {
      audioModel.close();
    }
  }

  /**
   * Refused while active and only for stereo input. Reads 2048 interleaved samples, that is 1024
   * frames, per step and writes one timecode value per frame into a new temporary timecode model.
   * progress must have at least one element; progress[0] goes from 0.0 to 1.0. On failure the
   * timecode model is closed, and the decoder is closed in every case.
   */
  public CachedTimecodeModel analyzeTimecodeAudioModel(
      CachedAudioModel audioModel, 
      TimecodeFormat timecodeFormat, 
      int mode, 
      String fileNamePrefix,
      double[] progress)
  throws IOException {
    if(active) {
      throw new IllegalStateException("WaxLab device is currently active!");
    }
    progress[0] = 0.0;
    int channels = 2;
    int modelChannels = audioModel.getChannels();
    if(modelChannels != channels){
      throw new IOException("Invalid number of timecode audio channels: " + modelChannels + " != " + channels);
    }

    // temp timecode:
    float frameRate = audioModel.getFrameRate();
    long frameLen = audioModel.getFrameLength();
    int bufLen = 2048;
    TimecodeFile timecodeFile = createNewTimecodeFile(fileNamePrefix, frameRate);
    CachedTimecodeModel timecodeModel = 
      createCachedTimecodeModel(timecodeFile, deleteTempTimecodeFiles);
    SampleCursor timecodeCursor = new DefaultSampleCursor(timecodeModel);

    // decoder:
    TimecodeLine tcDummyLine = null;
    int scratchMode = mode;
    int maxBufferFrames = bufLen / 2; // FIXME #@TODO use AudioConverter to decode audio data
    if(logger.isLoggable(Level.FINE)){
      logger.fine("Creating timecode decoder: " +
          "format=" + timecodeFormat +
          ", mode=" + mode +
          ", frameRate=" + frameRate +
          ", maxBufferFrames=" + maxBufferFrames);
    }
    double[] timecodeBuffer = new double[maxBufferFrames];
    TimecodeDecoder tcDecoder = timecodeFormat.createDecoder(
        frameRate, maxBufferFrames, frameRate, maxBufferFrames, timecodeBuffer);
    tcDecoder.setMode(scratchMode);
    boolean success = false;
    try{
      // analyze audio & produce timecode:
      long time = 0L;
      // Nanoseconds per block: 1024 frames at 44100 Hz give about 23219954 ns, added to the
      // decoder's time after each block.
      long bufTime = (long) (maxBufferFrames * 1E09 / frameRate);
      double[] buf = new double[bufLen];
      long pos = 0L;
      // End is counted in interleaved samples, two per frame.
      long end = frameLen * channels;
      int n;
      while(pos < end) {
        // read audio samples:
        n = (int) Math.min(bufLen, end - pos);
        audioModel.get(pos, buf, 0, n);

        // decode:
        tcDecoder.decode(time, buf, 0, n);

        // write timecode:
        tcDecoder.produce(time, n / 2);
        timecodeCursor.set(timecodeBuffer, 0, n / 2);

        pos += n;
        time += bufTime;
        progress[0] = ((double) pos) / ((double) end);
      }
      progress[0] = 1.0;
      success = true;
    } finally{
      try {
        tcDecoder.close();
      } finally {
        if(!success) {
          timecodeModel.close();
        }
      }
    }
    return timecodeModel;
  }

  /**
   * Only file-backed fader resources are supported; getFile failures are logged and end in
   * IOException.
   */
  public CachedFaderModel createCachedFaderModel(
      Resource resource, String[] trackIds, boolean readOnly)
  throws IOException {
    File file = null;
    try {
      file = resource.getFile();
    } catch(Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    if(file != null) {
      return createCachedFaderModel(file, trackIds, readOnly);
    }
    // TODO #@impl #wip read/write fader resources:
    throw new IOException("Unsupported fader resource: " + resource);
  }

  public CachedFaderModel createCachedFaderModel(
      File file, String[] trackIds, boolean readOnly)
  throws IOException {
    DefaultFaderFile faderFile = new DefaultFaderFile(file, readOnly);
    return createCachedFaderModel(faderFile);
  }

  /**
   * Cached fader models page through the file like timecode models; name and resource are set only
   * when the fader file reports a file.
   */
  public CachedFaderModel createCachedFaderModel(FaderFile faderFile)
  throws IOException {
    boolean flushAsync = true;
    float frameRate = faderFile.getFrameRate();
    long samples = faderFile.getFrameLength();
    int partSize = ((int)
      ((double) waxLabPreferences.getFaderCachePartMillis() * frameRate / 1000.0));
    int maxLoadedParts = waxLabPreferences.getFaderCacheMaxParts();
    boolean fair = waxLabPreferences.isFaderCacheFair();
    try {
      CachedFaderModel faderModel = new CachedFaderModel(
          frameRate,
          samples,
          partSize,
          maxLoadedParts,
          lockFactory,
          fair,
          flushAsync,
          cacheThreadPool,
          faderFile);
      File file = faderFile.getFile();
      if(file != null) {
        String modelName = parseModelName(file.getName());
        faderModel.setName(modelName);
        faderModel.setResource(new FileResource(file));
      }
      return faderModel;
    } catch(InterruptedException e) {
      throw new InterruptedIOException(e);
    }
  }

  /**
   * Tick rate must be positive; the new ".wlm" content file is opened for writing and gets the
   * rate before it is returned.
   */
  public TrackModelFile createNewMidiTrackFile(String fileNamePrefix, float tickRate)
  throws IOException {
    if(tickRate <= 0F) {
      throw new IllegalArgumentException("Invalid tickRate: " + tickRate);
    }
    String fileNameSuffix = ".wlm";
    File file = createNewContentFile(fileNamePrefix, fileNameSuffix);
    boolean readOnly = false; // write mode
    TrackModelFile trackModelFile = createMidiTrackFile(file, readOnly);
    trackModelFile.setTickRate(tickRate);
    return trackModelFile;
  }

  public TrackModelFile createMidiTrackFile(File file, boolean readOnly)
  throws IOException {
    int bufInitSize = 1024; // TODO add to WaxLabPreferences
    boolean fair = waxLabPreferences.isMidiCacheFair();
    TrackModelFileImpl trackModelFile = new TrackModelFileImpl(
        file, readOnly, bufInitSize, lockFactory, fair);
    return trackModelFile;
  }

  /**
   * Builds a file-backed track model, a state tree over it and the cached wrapper. Durations
   * become ticks and are kept at 1 or more: 10 ms states at 9600 ticks per second give 96 ticks,
   * 5000 ms parts give 48000 ticks.
   */
  public CachedMidiModel createCachedMidiModel(TrackModelFile trackModelFile, boolean readOnly)
  throws IOException {
    File file = trackModelFile.getFile();
    Resource resource = new FileResource(file);
    float tickRate = trackModelFile.getTickRate();
    if(tickRate <= 0F) {
      throw new IllegalArgumentException("Invalid tickRate: " + tickRate);
    }
    UnitsPerSecond timeUnit = new UnitsPerSecond(tickRate);
    boolean fair = waxLabPreferences.isMidiCacheFair();
    int millisPerState = waxLabPreferences.getMidiStateMillis();
    if(millisPerState < 1) {
      millisPerState = 1;
    }
    int millisPerPart = waxLabPreferences.getMidiCachePartMillis();
    int maxLoadedParts = waxLabPreferences.getMidiCacheMaxParts();
    int ticksPerState = (int) (((float) millisPerState * tickRate) / 1000F);
    int ticksPerPart = (int) (((float) millisPerPart * tickRate) / 1000F);
    if(ticksPerState < 1) ticksPerState = 1;
    if(ticksPerPart < 1) ticksPerPart = 1;
    if(maxLoadedParts < 1) maxLoadedParts = 1;
    int initPartCapacity = maxLoadedParts;
    int partModelType = 2;
    FileTrackModel trackModel = new FileTrackModel(
        partModelType, trackModelFile, initPartCapacity, 
        maxLoadedParts, ticksPerPart, lockFactory, fair);
    TreeStateModel model = new TreeStateModel(trackModel, ticksPerState);
    CachedMidiModel cachedMidiModel = new CachedMidiModel(
        trackModel, model, timeUnit, lockFactory, fair, trackModelFile);
    cachedMidiModel.setResource(resource);
    return cachedMidiModel;
  }

  /**
   * Null track ids request every track of the resource.
   */
  public MidiTrack[] createMidiTracks(Resource resource, boolean readOnly)
  throws IOException {
    String[] trackIds = null;
    return createMidiTracks(resource, trackIds, readOnly);
  }

  /**
   * A file in the lab's track-model format yields a single track in the requested mode, or an
   * empty array if no model could be built. Other resources are read only through MidiModelUtil;
   * write mode throws, and non-I/O failures are logged and wrapped in IOException.
   */
  public MidiTrack[] createMidiTracks(
      Resource resource, String[] trackIds, boolean readOnly)
  throws IOException {
//#TODO: impl read/write
    if(resource.isFile()) {
      File file = resource.getFile();
      if(file != null) {
        if(TrackModelFileImpl.isTrackModelFile(file)) {
          TrackModelFile trackModelFile = createMidiTrackFile(file, readOnly);
          if(trackModelFile != null) {
            CachedMidiModel cachedMidiModel =
                createCachedMidiModel(trackModelFile, readOnly);
            if(cachedMidiModel != null) {
              String trackName = cachedMidiModel.getName();
              TimeUnit timeUnit = cachedMidiModel.getTimeUnit();
              String trackId = null;
              DefaultMidiTrack midiTrack =
                new DefaultMidiTrack(resource, trackId, trackName, timeUnit, cachedMidiModel);
              return new MidiTrack[] { midiTrack };
            }
          }
          return new MidiTrack[0];
        }
      }
    }
    if(!readOnly) {
      throw new IOException("Read/Write not supported for MIDI resource: " + resource);
    }
    MidiTrack[] midiTracks = null;
    MidiModelUtil midiModelUtil = MidiModelUtil.getInstance();
    try {
      midiTracks = midiModelUtil.readMidiTracks(resource, trackIds);
    } catch(IOException e) {
      throw e;
    } catch(Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      throw new IOException("Failed to load midi resource: " + resource + ", cause=" + e);
    }
    return midiTracks;
  }

  /**
   * Sums the positive event counts to size the model: tracks with 100 and 250 events give an
   * initial capacity of 350; totals of 32 or less, or above Integer.MAX_VALUE, keep 32. The time
   * unit comes from the first non-null track, else 9000 ticks per second. Integrity checking runs
   * only when the preferences ask for it.
   */
  public MidiModel createMidiModel(MidiTrack[] midiTracks)
  throws IOException {
    int numTracks = midiTracks.length;
    int millisPerState = waxLabPreferences.getMidiStateMillis();
    if(millisPerState < 1) {
      millisPerState = 1;
    }
    double secondsPerState = millisPerState / 1000.0;
    int modelType = 2;
    boolean fair = waxLabPreferences.isMidiCacheFair();
    long totalEvents = 0L;
    TimeUnit timeUnit = null;
    for(int i = 0; i < numTracks; i++) {
      MidiTrack midiTrack = midiTracks[i];
      if(midiTrack != null) {
        long eventCount = midiTrack.getEventCount();
        if(eventCount > 0L) {
          totalEvents += eventCount;
        }
        if(timeUnit == null) {
          timeUnit = midiTrack.getTimeUnit();
        }
      }
    }
    int initCapacity = 32;
    if(totalEvents > initCapacity && totalEvents <= Integer.MAX_VALUE) {
      initCapacity = (int) totalEvents;
    }
    if(timeUnit == null) {
      float tickRate = 9000;
      timeUnit = new UnitsPerSecond(tickRate);
    }
    MidiModel midiModel;
    try {
      MidiModelUtil midiModelUtil = MidiModelUtil.getInstance();
      midiModel = midiModelUtil.createMidiModel(
          midiTracks, secondsPerState, modelType,
          initCapacity, timeUnit, lockFactory, fair);
    } catch(IOException e) {
      throw e;
    } catch(Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
      throw new IOException("Failed to create midi model: " + e);
    }
    boolean checkIntegrity = waxLabPreferences.isMidiCheckIntegrity();
    if(checkIntegrity) {
      midiModel.checkIntegrity();
    }
    return midiModel;
  }

  /**
   * Returns the first model of the file, or null when the file holds none; track ids are not
   * consulted.
   */
  public WaxEditorModel createCachedWaxEditorModel(
      Resource resource, String[] trackIds, boolean readOnly)
  throws IOException {
    File file = null;
    try {
      file = resource.getFile();
    } catch(Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    if(file != null) {
      int index = 0; // TODO #!!!! fix me track-id/index
      WaxEditorModel[] wems = createCachedWaxEditorModels(file, readOnly);
      if(index < wems.length) {
        return wems[index];
      }
      return null;
    }
    // TODO #@impl #wip read/write wax-editor resources:
    throw new IOException("Unsupported wax-editor resource: " + resource);
  }

  /**
   * Reads every editor model stored in the file.
   */
  public WaxEditorModel[] createCachedWaxEditorModels(File file, boolean readOnly)
  throws IOException {
    DefaultWaxEditorFile wef = new DefaultWaxEditorFile(file);
    return wef.readWaxEditorFile();
  }

  /**
   * New fader, timecode and editor files get the suffixes ".wlf", ".wlt" and ".wlx" in the content
   * directory.
   */
  public FaderFile createNewFaderFile(String fileNamePrefix, float sampleRate)
  throws IOException {
    String fileNameSuffix = ".wlf";
    File file = createNewContentFile(fileNamePrefix, fileNameSuffix);
    return new DefaultFaderFile(file, sampleRate);
  }

  public TimecodeFile createNewTimecodeFile(String fileNamePrefix, float sampleRate)
  throws IOException {
    String fileNameSuffix = ".wlt";
    File file = createNewContentFile(fileNamePrefix, fileNameSuffix);
    return new DefaultTimecodeFile(file, sampleRate);
  }

  public WaxEditorFile createNewWaxEditorFile(String fileNamePrefix)
  throws IOException {
    String fileNameSuffix = ".wlx";
    File file = createNewContentFile(fileNamePrefix, fileNameSuffix);
    return new DefaultWaxEditorFile(file);
  }

  public TimecodeManager getTimecodeManager() {
    return timecodeManager;
  }

  protected void setTimecodeManager(TimecodeManager timecodeManager) {
    this.timecodeManager = timecodeManager;
  }

  public WaxLabPreferences getWaxLabPreferences() {
    return waxLabPreferences;
  }

  /**
   * Applies the new thread settings to the existing pools. Cache sizes and other values are read
   * from the preferences when models are created, so models built earlier keep the old values.
   */
  public synchronized void setWaxLabPreferences(WaxLabPreferences prefs) {
    this.waxLabPreferences = prefs;
    configureThreadPool(cacheThreadPool,
        prefs.getModelCacheThreadPriority(), prefs.getModelCacheIdleTimeout());
    configureThreadPool(writerThreadPool,
        prefs.getModelWriterThreadPriority(), prefs.getModelWriterIdleTimeout());
    configureThreadPool(loaderThreadPool,
        prefs.getModelLoaderThreadPriority(), prefs.getModelLoaderIdleTimeout());
    configureThreadPool(workerThreadPool,
        prefs.getWorkerThreadPriority(), prefs.getWorkerIdleTimeout());
  }

  /**
   * Priorities outside Thread.MIN_PRIORITY..Thread.MAX_PRIORITY and negative timeouts leave the
   * pool's current value in place.
   */
  protected void configureThreadPool(
      DefaultThreadPool threadPool, int priority, long idleTimeout) {
    if(priority >= Thread.MIN_PRIORITY && priority <= Thread.MAX_PRIORITY) {
      // set central priority:
      threadPool.setPriority(priority);
    }
    if(idleTimeout >= 0L) {
      // set idle timeout:
      threadPool.setIdleTimeout(idleTimeout);
    }
  }

  /**
   * @TODO bad idea: method too heavy & inflexible: use individual dependency injection & action
   */
  public synchronized void saveWaxLabConfig(
      File waxLabConfigFile, boolean includeModelFiles)
  throws IOException {
    // Editor files are written first so that their new resources are present when the XML is
    // saved.
    if(includeModelFiles) {
      createWaxEditorFiles(waxLabConfigFile);
    }
    WaxLabXmlUtil util = new WaxLabXmlUtil(this, device);
    util.saveStudioConfig(waxLabConfigFile, includeModelFiles);
  }

  /**
   * An editor page made in the lab (new page, analyzer result ...) has no file yet: it gets a new
   * ".wlx" content file holding it, so that it is saved with the lab and flushed there later.
   */
  protected void createWaxEditorFiles(File waxLabConfigFile)
  throws IOException {
    Line[] lines = getLines();
    for(int i = 0; i < lines.length; i++) {
      if(!(lines[i] instanceof EditorLine)) continue;
      WaxEditorModel[] models = ((EditorLine) lines[i]).getEditorChunks();
      for(int k = 0; k < models.length; k++) {
        WaxEditorModel model = models[k];
        if(model == null || model.getResource() != null) continue;
        // Placing the lab file first lets generateContentDirectory put the new files next to the
        // config file, unless a content directory is already set.
        if(getWaxLabFile() == null) {
          setWaxLabFile(waxLabConfigFile);
        }
        String prefix = CommonLineFeature.buildFileNamePrefix(
            this, lines[i], timestampFormat.format(new Date()));
        File file = createNewContentFile(prefix, DefaultWaxEditorFile.WAXEDITOR_FILE_EXTENSION);
        writeWaxEditorModels(new WaxEditorModel[] { model }, file);
        // With a resource set, the next save skips this model.
        model.setResource(new FileResource(file));
      }
    }
  }

  //################################################################################
  // direct data-copy methods:

  public void writeAudioFile(AudioFile audioFile, File targetFile)
  throws IOException {
    long frames = audioFile.getFrameLength();
    AudioFormat format = audioFile.getAudioFormat();
    // FIXME #@try also other formats?
    int frameSize = format.getFrameSize();
    AudioFile dest = createAudioFile(targetFile, format);
    try {
      // The buffer is shared by the three write methods, so the lock keeps concurrent copies from
      // mixing their data.
      synchronized(copyByteArray) { // FIXME #@static cooperative
        byte[] buf = copyByteArray;
        int bufFrames = buf.length / frameSize;
        long framePos = 0L;
        int num, len;
        while(framePos < frames) {
          num = (int) Math.min((long) bufFrames, frames - framePos);
          len = num * frameSize;
          audioFile.read(framePos, buf, 0, len);
          dest.write(framePos, buf, 0, len);
          framePos += num;
        }
      }
    } finally {
      dest.close();
    }
  }

  /**
   * Each value is packed as 8 bytes, so a pass moves min(32768, 262144 / 8) = 32768 frames, a full
   * byte buffer.
   */
  public void writeTimecodeModel(TimecodeModel model, File targetFile)
  throws IOException {
    long frames = model.getFrameLength();
    float frameRate = model.getFrameRate();
    DefaultTimecodeFile tcFile = new DefaultTimecodeFile(targetFile, frameRate);
    try {
      synchronized(copyByteArray) { // FIXME #@static cooperative
        byte[] arr = copyByteArray;
        double[] buf = copyDoubleArray;
        int bufSize = Math.min(buf.length, arr.length / 8);
        long framePos = 0L;
        int len;
        while(framePos < frames) {
          len = (int) Math.min(bufSize, frames - framePos);
          model.get(framePos, buf, 0, len);
          int off = 0;
          int i = 0;
          while(i < len) {
            Data.setDouble(arr, off, buf[i++]);
            off += 8;
          }
          tcFile.write(framePos, arr, 0, off);
          framePos += len;
        }
      }
    } finally {
      tcFile.close();
    }
  }
 
  /**
   * Floats take 4 bytes, so a pass moves min(32768, 65536) = 32768 frames, half the byte buffer.
   */
  public void writeFaderModel(FaderModel model, File targetFile)
  throws IOException {
    long frames = model.getFrameLength();
    float frameRate = model.getFrameRate();
    DefaultFaderFile fdrFile = new DefaultFaderFile(targetFile, frameRate);
    try {
      synchronized(copyByteArray) { // FIXME #@static cooperative
        byte[] arr = copyByteArray;
        float[] buf = copyFloatArray;
        int bufSize = Math.min(buf.length, arr.length / 4);
        long framePos = 0L;
        int len;
        while(framePos < frames) {
          len = (int) Math.min(bufSize, frames - framePos);
          model.get(framePos, buf, 0, len);
          int off = 0;
          int i = 0;
          while(i < len) {
            Data.setFloat(arr, off, buf[i++]);
            off += 4;
          }
          fdrFile.write(framePos, arr, 0, off);
          framePos += len;
        }
      }
    } finally {
      fdrFile.close();
    }
  }

  public void writeWaxEditorModels(WaxEditorModel[] models, File targetFile)
  throws IOException {
    DefaultWaxEditorFile wef = new DefaultWaxEditorFile(targetFile);
    wef.writeWaxEditorFile(models);
  }

  /**
   * Only DefaultEditorLine is accepted. The scratch audio comes from the line's media entry if it
   * has one, else from its audio resource. The target file's format sets channels, rate and sample
   * encoding, and the byte buffer holds bufferFrames frames, at least one.
   */
  public long exportEditorLineToAudioFile(
      EditorLine editorLine,
      long lineOfs, long lineEnd,
      int bufferFrames,
      AudioFile targetFile,
      long framePos)
  throws IOException {

    // extract scratch media resource:
    DefaultEditorLine scratchLine = null;
    if(editorLine instanceof DefaultEditorLine) {
      scratchLine = (DefaultEditorLine) editorLine;
    }
    if(scratchLine == null) {
      throw new IllegalArgumentException(
          "Unsupported scratch editor line: " + editorLine);
    }
    MediaEntry mediaEntry = scratchLine.getScratchMediaEntry();
    Resource scratchResource;
    if(mediaEntry != null) {
      scratchResource = mediaEntry.getResource();
    } else {
      scratchResource = scratchLine.getScratchAudioResource();
    }
    if(scratchResource == null) {
      throw new RuntimeException("No scratch resource specified for editor line: " +
          scratchLine);
    }

    // normalize output parameters & setup target model:
    AudioFormat audioFormat = targetFile.getAudioFormat();
    int channels = audioFormat.getChannels();
    float frameRate = audioFormat.getFrameRate();
    int frameSize = audioFormat.getFrameSize();
    //#TODO: use TimeMapper for normalized frame-rate
    //FIXME #@impl resampling

    SampleType sampleType = SoundUtil.guessSampleType(audioFormat);
    if(sampleType == null) {
      throw new IOException("Unsupported audio format: " + audioFormat);
    }
    ByteArraySampleBuffer bytes = sampleType.createByteArraySampleBuffer(
        channels, frameRate, Math.max(bufferFrames, 1) * channels);
    return exportEditorLine(scratchLine, scratchResource, lineOfs, lineEnd,
        bufferFrames, channels, frameRate, null, targetFile, bytes, frameSize, framePos);
  }

  /**
   * Same checks as the file export, but rendered blocks are appended to the target model at its
   * own channel count and rate.
   */
  public long exportEditorLineToAudioModel(
      EditorLine editorLine,
      long lineOfs, long lineEnd,
      int bufferFrames,
      SampleModel targetModel)
  throws IOException {

    // extract scratch media resource:
    DefaultEditorLine scratchLine = null;
    if(editorLine instanceof DefaultEditorLine) {
      scratchLine = (DefaultEditorLine) editorLine;
    }
    if(scratchLine == null) {
      throw new IllegalArgumentException(
          "Unsupported scratch editor line: " + editorLine);
    }
    MediaEntry mediaEntry = scratchLine.getScratchMediaEntry();
    Resource scratchResource;
    if(mediaEntry != null) {
      scratchResource = mediaEntry.getResource();
    } else {
      scratchResource = scratchLine.getScratchAudioResource();
    }
    if(scratchResource == null) {
      throw new RuntimeException("No scratch resource specified for editor line: " +
          scratchLine);
    }

    // normalize output parameters & setup target model:
    int channels = targetModel.getChannels();
    float frameRate = targetModel.getFrameRate();
    //#TODO: use TimeMapper for normalized frame-rate
    //FIXME #@impl resampling

    return exportEditorLine(scratchLine, scratchResource, lineOfs, lineEnd,
        bufferFrames, channels, frameRate, targetModel, null, null, 0, 0L);
  }

  /**
   * Plays the editor line offline from lineOfs to lineEnd (line time in nanoseconds): its
   * timecode points move the needle over the scratch audio and its fader moves (if any) set the
   * volume, as the line's player does. Each block of bufferFrames frames is appended to
   * targetModel, or written to targetFile at framePos onwards. Returns the number of frames.
   */
  protected long exportEditorLine(
      DefaultEditorLine editorLine, Resource scratchResource,
      long lineOfs, long lineEnd,
      int bufferFrames, int channels, float frameRate,
      SampleModel targetModel,
      AudioFile targetFile, ByteArraySampleBuffer targetBytes, int frameSize, long framePos)
  throws IOException {
    // firstFrame is where the line offset falls at the output rate; the span is rounded up, so a
    // span of 10.4 frames exports 11. An empty or reversed span returns 0.
    if(bufferFrames < 1) {
      throw new IllegalArgumentException("Invalid buffer size: " + bufferFrames);
    }
    long firstFrame = LineUtil.getUnitOfs(lineOfs, frameRate);
    long frames = (long) Math.ceil(LineUtil.getUnitPos(lineEnd - lineOfs, frameRate));
    if(frames < 1L) {
      return 0L;
    }
    EditorLineConfig config = editorLine.getEditorLineConfig();
    WaxEditorModel[] editorModels = editorLine.getEditorChunks();

    // needle position (milliseconds of the scratch audio) along the line:
    MergedTimecodeModelOLD timecodeModel = new MergedTimecodeModelOLD(frameRate);
    timecodeModel.addTimecodeModels(WaxEditorUtil.createInterpolatedTimecodeModels(
        frameRate, editorModels, editorModels.length, interpolatorRegistry));
    // Reads the needle position at the first frame, in milliseconds of the scratch audio, to place
    // the audio scratch model: 2500 ms at 44100 Hz gives frame 110250.
    double[] startValue = new double[1];
    timecodeModel.get(firstFrame, startValue, 0, 1);
    double startTrackPos = startValue[0];

    // fader moves along the line:
    double fadeInMillis = waxLabPreferences.getEditorFadeInMillis();
    // Negative fade preferences fall back to 10 ms.
    if(fadeInMillis < 0.0) {
      fadeInMillis = 10.0;
    }
    double fadeOutMillis = waxLabPreferences.getEditorFadeOutMillis();
    if(fadeOutMillis < 0.0) {
      fadeOutMillis = 10.0;
    }
    InterpolatedFaderModel[] faderModels = WaxEditorUtil.createInterpolatedFaderModels(
        frameRate, editorModels, editorModels.length, interpolatorRegistry,
        fadeInMillis, fadeOutMillis);

    // scratch buffers (as for the scratch decks):
    int bufCount = waxLabPreferences.getScratchBufferCount();
    // Negative counts become 7 and anything below 5 is raised to 5; the skip threshold likewise
    // becomes 10 when negative and at least 2.
    if(bufCount < 0) bufCount = 7;
    if(bufCount < 5) bufCount = 5;
    int sleepMillis = waxLabPreferences.getScratchLoaderIntervalMillis();
    if(sleepMillis < 1) sleepMillis = 1;
    double skipThreshold = waxLabPreferences.getScratchNeedleSkipThreshold();
    if(skipThreshold < 0.0) skipThreshold = 10.0;
    if(skipThreshold < 2.0) skipThreshold = 2.0;
    // Batch mode is used because this runs offline, not against a live clock.
    boolean batchMode = true;

    // The scratch audio is opened read-only and closed in the finally block.
    SampleModel audioModel = createCachedAudioModel(scratchResource, null, true);
    AudioProcessor player = null;
    try {
      float audioRate = audioModel.getFrameRate();
      CubicTimecodeScratchModel tcScratchModel = new CubicTimecodeScratchModel(
          timecodeModel, firstFrame, scratchBufferFrames(frameRate), bufCount,
          loaderThreadPool, batchMode, sleepMillis);
      CubicAudioScratchModel audioScratchModel = new CubicAudioScratchModel(
          audioModel, startTrackPos * audioRate / 1000.0, 0.0, -1.0,
          scratchBufferFrames(audioRate), bufCount, loaderThreadPool, batchMode, sleepMillis);
      int samples = bufferFrames * channels;
      DoubleArraySampleBuffer buffer = new DoubleArraySampleBuffer(
          channels, samples, frameRate, new double[samples]);
      player = new DefaultAudioScratchPlayer(
          tcScratchModel, firstFrame, 0.0, 0.0,
          audioScratchModel, startTrackPos, config.getVolumeFactor(),
          AudioScratchPlayer.PITCH_MODE_NORMAL, config.getPitchFactor(), 0.0, null,
          buffer, skipThreshold);
      // Fader moves wrap the player only when some chunk produces a fader model; a line without
      // its own curve gets a default one.
      if(faderModels.length > 0) {
        MergedFaderModelOLD faderModel = new MergedFaderModelOLD(frameRate);
        faderModel.addFaderModels(faderModels);
        FaderCurve faderCurve = config.getFaderCurve();
        if(faderCurve == null) {
          faderCurve = FaderCurveUtil.createDefaultFaderCurve("Default Curve", false);
        }
        player = new WaxLabScratchCursorFader(player, buffer,
            new DefaultSampleCursor(faderModel, firstFrame), faderCurve);
      }

      // Each player was given this buffer, so after process() its array holds the rendered block.
      double[] arr = buffer.array();
      long done = 0L;
      while(done < frames) {
        int n = (int) Math.min(bufferFrames, frames - done);
        // Line time of the block start: the line offset plus the nanoseconds of the frames already
        // done.
        long time = lineOfs + LineUtil.getNanoOfs(done, frameRate);
        player.process(time, n);
        if(targetModel != null) {
          targetModel.append(arr, 0, n * channels);
        } else {
          // Converts the rendered doubles to the file's sample encoding and writes n * frameSize
          // bytes at framePos + done.
          targetBytes.set(0, arr, 0, n * channels);
          targetFile.write(framePos + done, targetBytes.array(), 0, n * frameSize);
        }
        done += n;
      }
      return frames;
    } catch(InterruptedException e) {
      throw new InterruptedIOException(e);
    } catch(AudioException e) {
      throw new IOException(e);
    } finally {
      try {
        if(player != null) {
          player.shutdown();
        }
      } catch(AudioException e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
      audioModel.close();
    }
  }

  /**
   * Scratch buffer size in frames from the preferences (at least 16).
   */
  protected int scratchBufferFrames(float frameRate) {
    // 50 ms at 44100 Hz gives 2205 frames; very small results are raised to 16.
    int frames = (int) ((double) waxLabPreferences.getScratchBufferMillis() * frameRate / 1000.0);
    return Math.max(frames, 16);
  }

  /**
   * Editor models are taken from the chunk model, skipping chunks of other types, and only the
   * first editorModelCount entries are used. The merged timecode is then copied as doubles at the
   * target file's rate.
   */
  public long exportEditorLineToTimecodeFile(
      EditorLine editorLine,
      long lineOfs,
      long lineEnd,
      int bufferSize,
      TimecodeFile targetFile,
      long framePos)
  throws IOException {
    if(bufferSize < 1) {
      throw new IllegalArgumentException("Invalid buffer size: " + bufferSize);
    }

    // create interpolated timecode models from editor chunks:
    ChunkModel chunkModel = editorLine.getChunkModel();
    LineChunk[] lineChunks = chunkModel.getChunks(
        new LineChunk[chunkModel.getChunkCount()]);
    int numLineChunks = lineChunks.length;
    WaxEditorModel[] editorModels = new WaxEditorModel[numLineChunks];
    int editorModelCount = 0;
    for(int i = 0; i < numLineChunks; i++) {
      LineChunk lineChunk = lineChunks[i];
      if(lineChunk != null && lineChunk instanceof WaxEditorModel) {
        editorModels[editorModelCount++] = (WaxEditorModel) lineChunk;
      }
    }
    float frameRate = targetFile.getFrameRate();
    InterpolatedTimecodeModel[] models = WaxEditorUtil.createInterpolatedTimecodeModels(
        frameRate, editorModels, editorModelCount, interpolatorRegistry);

    // merged timecode model:
    MergedTimecodeModelOLD mergedTimecodeModel = new MergedTimecodeModelOLD(frameRate);
    mergedTimecodeModel.addTimecodeModels(models);
    TimecodeModel timecodeModel = mergedTimecodeModel;

    // loop & export merged timecode model:
    return writeFrames(timecodeModel, lineOfs, lineEnd, bufferSize, targetFile, null, framePos);
  }

  /**
   * Copies the frames of model between the line times lineOfs and lineEnd (nanoseconds; frame 0
   * is line time 0) from framePos on, bufferSize frames at a time, to faderFile as floats if it is
   * given, else to timecodeFile as doubles. Returns the number of frames.
   */
  protected long writeFrames(SampleModel model, long lineOfs, long lineEnd, int bufferSize,
      TimecodeFile timecodeFile, FaderFile faderFile, long framePos)
  throws IOException {
    float frameRate = faderFile != null ? faderFile.getFrameRate() : timecodeFile.getFrameRate();
    long firstFrame = LineUtil.getUnitOfs(lineOfs, frameRate);
    long frames = (long) Math.ceil(LineUtil.getUnitPos(lineEnd - lineOfs, frameRate));
    float[] floats = new float[bufferSize];
    double[] doubles = new double[bufferSize];
    // Eight bytes per frame fit doubles; the float path uses only the first half.
    byte[] arr = new byte[bufferSize * 8];
    long done = 0L;
    while(done < frames) {
      int len = (int) Math.min(bufferSize, frames - done);
      if(faderFile != null) {
        model.get(firstFrame + done, floats, 0, len);
        for(int i = 0; i < len; i++) {
          Data.setFloat(arr, i * 4, floats[i]);
        }
        faderFile.write(framePos + done, arr, 0, len * 4);
      } else {
        model.get(firstFrame + done, doubles, 0, len);
        for(int i = 0; i < len; i++) {
          Data.setDouble(arr, i * 8, doubles[i]);
        }
        timecodeFile.write(framePos + done, arr, 0, len * 8);
      }
      done += len;
    }
    // A reversed span gives a negative count, the loop never runs and 0 is returned.
    return Math.max(frames, 0L);
  }

  /**
   * Fader moves are built from the line's editor chunks with the preferred fade times, where
   * negative fade values become 10 ms, then written as floats.
   */
  public long exportEditorLineToFaderFile(
      EditorLine editorLine,
      long lineOfs,
      long lineEnd,
      int bufferSize,
      FaderFile targetFile,
      long framePos)
  throws IOException {
    if(bufferSize < 1) {
      throw new IllegalArgumentException("Invalid buffer size: " + bufferSize);
    }

    // create interpolated fader models from editor chunks:
    WaxEditorModel[] editorModels = editorLine.getEditorChunks();
    int editorModelCount = editorModels.length;
    float frameRate = targetFile.getFrameRate();
    double fadeInMillis = waxLabPreferences.getEditorFadeInMillis();
    if(fadeInMillis < 0.0) {
      // TODO #@!!! default parameter:
      fadeInMillis = 10.0;
    }
    double fadeOutMillis = waxLabPreferences.getEditorFadeOutMillis();
    if(fadeOutMillis < 0.0) {
      // TODO #@!!! default parameter:
      fadeOutMillis = 10.0;
    }
    InterpolatedFaderModel[] models = WaxEditorUtil.createInterpolatedFaderModels(
        frameRate, editorModels, editorModelCount, interpolatorRegistry,
        fadeInMillis, fadeOutMillis);

    // merged fader model:
    MergedFaderModelOLD mergedFaderModel = new MergedFaderModelOLD(frameRate);
    mergedFaderModel.addFaderModels(models);
    FaderModel faderModel = mergedFaderModel;

    // loop & export merged fader model:
    return writeFrames(faderModel, lineOfs, lineEnd, bufferSize, null, targetFile, framePos);
  }

  /**
   * Only DefaultTimecodeLine is accepted. Its chunk model is read through a merged model at the
   * target rate, which must be started before reading and is closed afterwards even on failure.
   */
  public long exportTimecodeLineToTimecodeFile(
      TimecodeLine timecodeLine,
      long lineOfs,
      long lineEnd,
      int bufferSize,
      TimecodeFile targetFile,
      long framePos)
  throws IOException {
    if(bufferSize < 1) {
      throw new IllegalArgumentException("Invalid buffer size: " + bufferSize);
    }
    if(!(timecodeLine instanceof DefaultTimecodeLine)) {
      throw new IllegalArgumentException("Unsupported timecode line: " + timecodeLine);
    }

    // the line's chunks read as one timecode model at the target rate:
    ReadWriteLock lock = lockFactory.createReadWriteLock(waxLabPreferences.isMergedAudioModelFair());
    MergedTimecodeModel timecodeModel = new MergedTimecodeModel(
        ((DefaultTimecodeLine) timecodeLine).getTimecodeChunkModel(), lock,
        targetFile.getFrameRate(), waxLabPreferences.getMergedAudioModelParts());
    timecodeModel.start();
    try {
      return writeFrames(timecodeModel, lineOfs, lineEnd, bufferSize, targetFile, null, framePos);
    } finally {
      timecodeModel.close();
    }
  }

  //################################################################################

  public void loadWaxLabConfig(File waxLabConfigFile, boolean includeModelFiles)
  throws IOException {
    synchronized(this) {
      if(active) {
        throw new IllegalStateException("WaxLab device is currently active!");
      }
    }
    WaxLabXmlUtil util = new WaxLabXmlUtil(this, device);
    util.loadStudioConfig(waxLabConfigFile, includeModelFiles);
  }

  /**
   * The URL becomes the base URI for relative references inside the config. A malformed URI is
   * logged and loading goes on with a null base; the stream is closed afterwards.
   */
  public void loadWaxLabConfig(URL waxLabConfigURL, boolean includeModelFiles)
  throws IOException {
    synchronized(this) {
      if(active) {
        throw new IllegalStateException("WaxLab device is currently active!");
      }
    }
    WaxLabXmlUtil util = new WaxLabXmlUtil(this, device);
    URI baseURI = null;
    try {
      baseURI = new URI(waxLabConfigURL.toString());
    } catch(URISyntaxException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
    InputStream in = waxLabConfigURL.openStream();
    try {
      util.loadStudioConfig(in, baseURI, includeModelFiles);
    } finally {
      in.close();
    }
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * True if the line list changed or any line reports itself dirty; getLines returns a snapshot,
   * so the scan is not affected by later changes.
   */
  public boolean isDirty() {
    if(dirty) return true;
    Line[] theLines = getLines();
    if(theLines != null) {
      for(int i = 0; i < theLines.length; i++) {
        if(theLines[i].isLineDirty()) return true;
      }
    }
    return false;
  }
  
  public void setDirtyFlag() {
    dirty = true;
  }

  /**
   * Clears the lab flag and each current line's flag together, so isDirty reports false until the
   * next change.
   */
  public void clearDirtyFlag() {
    dirty = false;
    Line[] theLines = getLines();
    if(theLines != null) {
      for(int i = 0; i < theLines.length; i++) {
        theLines[i].clearLineDirty();
      }
    }
  }

  public InterpolatorRegistry getInterpolatorRegistry() {
    return interpolatorRegistry;
  }

  protected void setInterpolatorRegistry(
      InterpolatorRegistry interpolatorRegistry) {
    this.interpolatorRegistry = interpolatorRegistry;
  }

  //################################################################################

  protected final LockSupport getLockSupport() {
    return lockSupport;
  }
  
  protected final LockFactory getLockFactory() {
    return lockFactory;
  }

  protected ThreadPool getCacheThreadPool() {
    return cacheThreadPool;
  }

  protected ThreadPool getWriterThreadPool() {
    return writerThreadPool;
  }

  protected ThreadPool getLoaderThreadPool() {
    return loaderThreadPool;
  }

  protected DefaultThreadPool getWorkerThreadPool() {
    return workerThreadPool;
  }

  public SoundSystem getSoundSystem() {
    return soundSystem;
  }

  protected void setSoundSystem(SoundSystem soundSystem) {
    this.soundSystem = soundSystem;
  }

  //################################################################################
  //  studio/thread methods:

  public boolean isActive() {
    return active;
  }
 
  protected final WaxLabDevice getWaxLabDevice() {
    return device;
  }
 
  /**
   * Can be called once; a second attachment throws StudioException.
   */
  final synchronized void setWaxLabDevice(WaxLabDevice device)
  throws StudioException {
    if(this.device != null) {
      throw new StudioException(
          "WaxLab is already initialized: " + this);
    }
    this.device = device;
  }

  /**
   * Starts the studio if needed, recording that in autoStarted, then starts the sync mediator in
   * non-batch mode from startLineOfs with a timestamp. Only when that succeeds does the lab become
   * active, tell listeners and fire the started lighting event; on failure it stays inactive.
   */
  public synchronized void start(long startLineOfs) throws Exception {
    if(active) {
      throw new IllegalStateException(
          "WaxLab is already active: " + this);
    }

    // check device state now & at the end:
    WaxLabDevice dev = device;
    if(dev == null) {
      throw new IllegalStateException(
          "WaxLabDevice is not available: " + this);
    }

    // ensure that studio is started:
    Studio studio = dev.getStudio();
    if(studio == null) {
      throw new StudioException(
          "WaxLabDevice is not assigned to a studio: " + dev);
    }
    if(!studio.isStarted()) {
      if(logger.isLoggable(Level.FINER)) {
        logger.finer("Starting studio automatically: " + studio);
      }
      autoStarted = true;
      studio.start();
      if(!studio.isStarted()) {
        throw new StudioException(
            "Studio is not started: " + studio);
      }
    }

    boolean success = false;
    try {

      String timestampString = timestampFormat.format(new Date());
      SyncMediator syncMediator = dev.getSyncMediator();
      if(syncMediator != null){
        boolean batchMode = false; // FIXME #!!! ask user
        syncMediator.start(batchMode, startLineOfs, timestampString);
      }
      success = true;

    } finally {
      if(success) {
        active = true;
        for(WaxLabListener l : waxLabListeners.array()) {
          l.stateChanged(true);
        }
        lightWaxLabStarted();
      }
    }
  }

  public synchronized void stop() throws Exception {
    // Returns early, leaving active unchanged, when there is no device or studio.
    if(!active) return;

    // check device state now & at the end:
    WaxLabDevice dev = device;
    if(dev == null) return;

    // find studio (if assigned):
    Studio studio = dev.getStudio();
    if(studio == null) return;

    // stop sync-mediator & media-players:
    SyncMediator syncMediator = dev.getSyncMediator();
    if(syncMediator != null){
      syncMediator.stop();
    }
    // Listeners hear of the new state after the mediator has stopped.
    active = false;
    for(WaxLabListener l : waxLabListeners.array()) {
      l.stateChanged(false);
    }
    lightWaxLabStopped();

    if(logger.isLoggable(Level.FINER)) {
      dumpThreadPoolDetails(cacheThreadPool, Level.FINER);
      dumpThreadPoolDetails(writerThreadPool, Level.FINER);
      dumpThreadPoolDetails(loaderThreadPool, Level.FINER);
      dumpThreadPoolDetails(workerThreadPool, Level.FINER);
    }

    // stop studio if automatically started:
    if(autoStarted && autoStopStudio) {
      if(logger.isLoggable(Level.FINER)) {
        logger.finer("Stopping studio automatically: " + studio);
      }
      autoStarted = false;
      studio.stop();
    }
  }

  /**
   * Logs one line of pool settings and thread counts at the given level.
   */
  protected void dumpThreadPoolDetails(DefaultThreadPool pool, Level level) {
    String prefix = pool.getNamePrefix();
    int priority = pool.getPriority();
    int threads = pool.getThreadCount();
    int minThreads = pool.getMinThreadCount();
    int maxThreads = pool.getMaxThreadCount();
    long idleTimeout = pool.getIdleTimeout();
    logger.log(level, "Thread pool: " + prefix +
        ", priority=" + priority + ", threads=" + threads +
        ", minThreads=" + minThreads + ", maxThreads=" + maxThreads +
        ", idleTimeout=" + idleTimeout);
  }

  // TODO move these extra(?) properties into preferences:

  public DateFormat getTimestampFormat() {
    return timestampFormat;
  }

  /**
   * Null is rejected so the timestamp users never see a null format.
   */
  public void setTimestampFormat(DateFormat timestampFormat) {
    if(timestampFormat == null) {
      throw new IllegalArgumentException("DateFormat must not be null!");
    }
    this.timestampFormat = timestampFormat;
  }

  //################################################################################
  //  properties:

  public Properties getProperties() {
    // Returns a copy, so changes to it do not reach this lab.
    Properties props = new Properties();
    props.putAll(properties);
    return props;
  }

  /**
   * Replaces all entries; a null argument throws after the old entries have been cleared.
   */
  public void setProperties(Properties newProperties) {
    properties.clear();
    properties.putAll(newProperties);
  }

  public String getProperty(String key) {
    return properties.getProperty(key);
  }

  /**
   * A null value removes the key instead of storing it.
   */
  public void setProperty(String key, String value) {
    if(value == null) {
      properties.remove(key);
    } else {
      properties.setProperty(key, value);
    }
  }

  //################################################################################
  //  synchronization:

  public synchronized String getClockType() {
    return clockType;
  }

  /**
   * Compares by identity and then by equals, so setting the same type again does nothing;
   * otherwise the mediator is informed through applySyncClock.
   */
  public synchronized void setClockType(String clockType) {
    if(this.clockType == clockType) return;
    if(clockType != null && clockType.equals(this.clockType)) return;
    this.clockType = clockType;
    applySyncClock();
  }

  public synchronized WaxLabPortInfo getClockAudioPort() {
    return clockAudioPort;
  }

  /**
   * Port infos are compared by identity only; a new object describing the same port still triggers
   * an update.
   */
  public synchronized void setClockAudioPort(WaxLabPortInfo clockAudioPort) {
    if(this.clockAudioPort == clockAudioPort) return;
    this.clockAudioPort = clockAudioPort;
    applySyncClock();
  }
 
  public synchronized WaxLabPortInfo getMidiInputPort() {
    return midiInputPort;
  }

  /**
   * Changing the input port re-applies the mappings against the new port.
   */
  public synchronized void setMidiInputPort(WaxLabPortInfo midiInputPort) {
    if(this.midiInputPort == midiInputPort) return;
    this.midiInputPort = midiInputPort;
    applyMidiMappings();
  }

  /**
   * Lab actions come first, then each line's widget actions in line order; nulls are dropped and
   * duplicates kept.
   */
  public MidiAction[] getMidiActions() {
    // collect all actions:
    List list = new LinkedList();
    MidiAction[] actions;
    synchronized(midiActionMap) {
      // #TODO use synchronized updated midi-actions array
      actions = this.midiActions;
      if(actions != null) {
        int num = actions.length;
        for(int i = 0; i < num; i++) {
          MidiAction action = actions[i];
          if(action != null) {
            list.add(action);
          }
        }
      }
    }
    for(int k = 0, lineCount = getLineCount(); k < lineCount; k++) {
      Line line = getLineAt(k);
      actions = line.getWidgetMidiActions();
      if(actions != null) {
        int num = actions.length;
        for(int i = 0; i < num; i++) {
          MidiAction action = actions[i];
          if(action != null) {
            list.add(action);
          }
        }
      }
    }
    // return array:
    return (MidiAction[]) list.toArray(new MidiAction[list.size()]);
  }

  /**
   * A line mapping first asks its line for a widget action; a line mapping without a line yields
   * null. Otherwise the action name is looked up in the lab's map.
   */
  public MidiAction getMidiAction(MidiMapping mapping) {
    if(mapping == null) return null;
    // first check line's widget-actions:
    if(mapping instanceof LineMidiMapping) {
      LineMidiMapping lineMapping = (LineMidiMapping) mapping;
      Line line = lineMapping.getLine();
      if(line == null) return null;
      MidiAction midiAction = line.getWidgetMidiAction(lineMapping);
      if(midiAction != null) return midiAction;
    }
    // get action and continue with the actual midi-action map:
    String action = mapping.getAction();
    synchronized(midiActionMap) {
      return (MidiAction) midiActionMap.get(action);
    }
  }

  /**
   * The first action with a given name wins: with two actions named "Play", the earlier one stays
   * in the map. Unnamed actions are kept in the array but not in the map; a null array empties
   * both.
   */
  public void setMidiActions(MidiAction[] availableMidiActions) {
    synchronized(midiActionMap) {
      this.midiActions = availableMidiActions;
      // update action-map:
      midiActionMap.clear();
      int num = availableMidiActions == null ? 0 : availableMidiActions.length;
      for(int i = 0; i < num; i++) {
        MidiAction action = availableMidiActions[i];
        if(action != null) {
          String name = action.getName();
          if(name != null && !midiActionMap.containsKey(name)) {
            midiActionMap.put(name, action);
          }
        }
      }
    }
  }

  /**
   * Returns a copy; a null list gives an empty array.
   */
  public synchronized MidiMapping[] getMidiMappings() {
    MidiMapping[] orig = midiMappings;
    int num = orig == null ? 0 : orig.length;
    MidiMapping[] arr = new MidiMapping[num];
    if(num > 0) {
      System.arraycopy(orig, 0, arr, 0, num);
    }
    return arr;
  }

  /**
   * Null entries are dropped. A plain mapping whose action string names a line is wrapped for the
   * first line with that name; line mappings keep their own line. Mappings are re-applied only
   * when the count or any element, by identity, differs from before.
   */
  public synchronized void setMidiMappings(MidiMapping[] mappings) {
    MidiMapping[] oldMappings = this.midiMappings;
    List list = new LinkedList();
    int num = mappings == null ? 0 : mappings.length;
    for(int i = 0; i < num; i++) {
      Object o = mappings[i];
      if(o != null) {
        Line line;
        if(o instanceof LineMidiMapping) {
          LineMidiMapping lineMapping = (LineMidiMapping) o;
          line = lineMapping.getLine();
        } else {
          line = null;
          String action = ((MidiMapping)o).getAction();
          if(action != null) {
            String lineName = LineMidiMapping.parseLineName(action);
            if(lineName != null) {
              for(int k = 0, lineCount = getLineCount(); k < lineCount; k++) {
                Line aLine = getLineAt(k);
                if(aLine != null && lineName.equals(aLine.getName())) {
                  line = aLine;
                  break;
                }
              }
            }
          }
        }
        if(line != null) {
          o = LineMidiMapping.getLineMidiMapping(line, (MidiMapping) o);
        }
        list.add(o);
      }
    }
    mappings = (MidiMapping[]) list.toArray(new MidiMapping[list.size()]);
    this.midiMappings = mappings;
    int oldCount = oldMappings == null ? 0 : oldMappings.length;
    // Same length and identical elements mean nothing changed, so applyMidiMappings is skipped.
    if(oldCount == mappings.length) {
      boolean changed = false;
      for(int i = 0; i < oldCount; i++) {
        if(oldMappings[i] != mappings[i]) {
          changed = true;
          break;
        }
      }
      if(!changed) return;
    }
    applyMidiMappings();
  }

  public synchronized WaxLabPortInfo getMidiOutputPort() {
    return midiOutputPort;
  }
  
  public synchronized void setMidiOutputPort(WaxLabPortInfo midiOutputPort) {
    if(this.midiOutputPort == midiOutputPort) return;
    this.midiOutputPort = midiOutputPort;
    applyMidiTriggers();
  }

  public synchronized MidiTrigger[] getMidiTriggers() {
    MidiTrigger[] orig = midiTriggers;
    int num = orig == null ? 0 : orig.length;
    MidiTrigger[] arr = new MidiTrigger[num];
    if(num > 0) {
      System.arraycopy(orig, 0, arr, 0, num);
    }
    return arr;
  }

  /**
   * Same resolution as for mappings, but the line name is parsed from the trigger's event;
   * triggers are re-applied only on an actual change.
   */
  public synchronized void setMidiTriggers(MidiTrigger[] triggers) {
    MidiTrigger[] oldTriggers = this.midiTriggers;
    List list = new LinkedList();
    int num = triggers == null ? 0 : triggers.length;
    for(int i = 0; i < num; i++) {
      Object o = triggers[i];
      if(o != null) {
        Line line;
        if(o instanceof LineMidiTrigger) {
          LineMidiTrigger lineTrigger = (LineMidiTrigger) o;
          line = lineTrigger.getLine();
        } else {
          line = null;
          String event = ((MidiTrigger)o).getEvent();
          if(event != null) {
            String lineName = LineMidiTrigger.parseLineName(event);
            if(lineName != null) {
              for(int k = 0, lineCount = getLineCount(); k < lineCount; k++) {
                Line aLine = getLineAt(k);
                if(aLine != null && lineName.equals(aLine.getName())) {
                  line = aLine;
                  break;
                }
              }
            }
          }
        }
        if(line != null) {
          o = LineMidiTrigger.getLineMidiTrigger(line, (MidiTrigger) o);
        }
        list.add(o);
      }
    }
    triggers = (MidiTrigger[]) list.toArray(new MidiTrigger[list.size()]);
    this.midiTriggers = triggers;
    int oldCount = oldTriggers == null ? 0 : oldTriggers.length;
    if(oldCount == triggers.length) {
      boolean changed = false;
      for(int i = 0; i < oldCount; i++) {
        if(oldTriggers[i] != triggers[i]) {
          changed = true;
          break;
        }
      }
      if(!changed) return;
    }
    applyMidiTriggers();
  }

  /**
   * Base events first, then each line's widget events in line order; nulls are dropped.
   */
  public synchronized String[] getMidiEvents() {
    // collect all events:
    List list = new LinkedList();
    String event;
    String[] events = this.midiEvents;
    if(events != null) {
      int num = events.length;
      for(int i = 0; i < num; i++) {
        event = events[i];
        if(event != null) {
          list.add(event);
        }
      }
    }
    for(int k = 0, lineCount = getLineCount(); k < lineCount; k++) {
      Line line = getLineAt(k);
      events = line.getWidgetMidiEvents();
      if(events != null) {
        int num = events.length;
        for(int i = 0; i < num; i++) {
          event = events[i];
          if(event != null) {
            list.add(event);
          }
        }
      }
    }
    // return array:
    return (String[]) list.toArray(new String[list.size()]);
  }

  protected synchronized void setMidiEvents(String[] midiEvents) {
    this.midiEvents = midiEvents;
  }

  protected MidiProcessor getTargetMidiProcessor() {
    return targetMidiProcessor;
  }

  /**
   * When the target is cleared, the stopped lighting fires while triggerTarget still points at the
   * old processor, so the old device sees the stop. A refresh of the lighting is scheduled in
   * every case.
   */
  protected synchronized void setTargetMidiProcessor(MidiProcessor targetMidiProcessor) {
    MidiProcessor oldProc = this.targetMidiProcessor;
    if(targetMidiProcessor != oldProc) {
      if(targetMidiProcessor == null) {
        logger.info("fireDeckStopped ...: " + this);
        lightWaxLabStopped();
        logger.info("fireDeckStopped done: " + this);
      }
      this.targetMidiProcessor = targetMidiProcessor;
      triggerTarget.setTargetProcessor(targetMidiProcessor);
    }
    refreshMidiLightings();
  }

  /**
   * Reacts only when the changed port is the configured output port and is a WaxLabMidiOutputPort;
   * after switching, it schedules another lighting refresh one second later.
   */
  public void handleMidiTargetChanged(MidiOutputPort midiOutPort) {
    WaxLabMidiOutputPort waxMidiOutPort = null;
    if(midiOutPort != null && midiOutPort instanceof WaxLabMidiOutputPort) {
      waxMidiOutPort = (WaxLabMidiOutputPort) midiOutPort;
    }
    if(waxMidiOutPort == null) {
      return;
    }
    WaxLabPortInfo midiOutInfo = getMidiOutputPort();
    if(midiOutInfo == null) {
      return;
    }
    if(midiOutPort != midiOutInfo.getPort()) {
      return;
    }
    MidiProcessor targetMidiProc = waxMidiOutPort.getMidiProcessor();
    setTargetMidiProcessor(targetMidiProc);
    try {
      long sleepMillis = 1000L;
      workerThreadPool.start(new RefreshMidiLightings(sleepMillis));
    } catch(Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  /**
   * Nulling the fields first makes the change check compare against an empty list, so non-empty
   * lists are re-resolved by line name and re-applied; empty lists stay as they are.
   */
  protected synchronized void handleLineChanged(Line line) {
    MidiMapping[] mappings = this.midiMappings;
    this.midiMappings = null;
    setMidiMappings(mappings);
    MidiTrigger[] triggers = this.midiTriggers;
    this.midiTriggers = null;
    setMidiTriggers(triggers);
  }

  /**
   * Without a sync mediator the clock choice is only stored; with one, the type is logged.
   */
  protected synchronized void applySyncClock() {
    SyncMediatorImpl syncMediator = getSyncMediatorImpl();
    if(syncMediator == null) return;
    // TODO: determine best clock...
    // ...manual low-level
    // ...media-based: mixed with phase-lock-mode
    String clockType = this.clockType;
    // TODO: #@impl sync clock info view:
    logger.info("TODO applySyncClock: clockType=" + clockType);
  }

  /**
   * A port that is not a WaxLabMidiInputPort is passed as null, together with the current
   * mappings, to reset the mediator's input handling.
   */
  protected synchronized void applyMidiMappings() {
    SyncMediatorImpl syncMediator = getSyncMediatorImpl();
    if(syncMediator == null) return;
    WaxLabMidiInputPort newMidiPort = null;
    WaxLabPortInfo midiInputPort = this.midiInputPort;
    Port midiPort = midiInputPort == null ? null : midiInputPort.getPort();
    if(midiPort != null && midiPort instanceof WaxLabMidiInputPort) {
      newMidiPort = (WaxLabMidiInputPort) midiPort;
    }
    MidiMapping[] newMappings = this.midiMappings;
    syncMediator.resetWaxLabMidiMappings(newMidiPort, newMappings);
  }

  /**
   * Trigger events are rebuilt before the target processor is chosen, so the lighting refresh
   * scheduled by setTargetMidiProcessor uses the new events.
   */
  protected synchronized void applyMidiTriggers(){
    refreshMidiTriggers();
    // get midi-out port & updated mapping:
    MidiProcessor targetMidiProc = null;
    WaxLabPortInfo outPortInfo = getMidiOutputPort();
    if(outPortInfo != null) {
      Port outPort = outPortInfo.getPort();
      if(outPort != null && outPort instanceof WaxLabMidiOutputPort) {
        WaxLabMidiOutputPort midiOutPort = (WaxLabMidiOutputPort) outPort;
        targetMidiProc = midiOutPort.getMidiProcessor();
      }
    }
    setTargetMidiProcessor(targetMidiProc);
  }

  /**
   * Sorts the triggers by event name into "Started" and "Stopped" groups; other events are only
   * logged at FINE. Both events are replaced on each call and become null when their group is
   * empty.
   */
  protected synchronized void refreshMidiTriggers() {
    List waxLabStartedTriggers = null;
    List waxLabStoppedTriggers = null;
    MidiTrigger[] triggers = getMidiTriggers();
    int num = triggers == null ? 0 : triggers.length;
    for(int i = 0; i < num; i++) {
      MidiTrigger trigger = triggers[i];
      if(trigger != null) {
        String event = trigger.getEvent();
        if(event != null) {
          if("Started".equals(event)) {
            if(waxLabStartedTriggers == null) {
              waxLabStartedTriggers = new LinkedList();
            }
            waxLabStartedTriggers.add(trigger);
          } else
          if("Stopped".equals(event)) {
            if(waxLabStoppedTriggers == null) {
              waxLabStoppedTriggers = new LinkedList();
            }
            waxLabStoppedTriggers.add(trigger);
          } else {
            if(logger.isLoggable(Level.FINE)) {
              logger.fine("Unknown MidiTrigger-Event: " + event);
            }
          }
        }
      }
    }
    waxLabStartedEvent = createMidiTriggerEvent(waxLabStartedTriggers);
    waxLabStoppedEvent = createMidiTriggerEvent(waxLabStoppedTriggers);
    refreshMidiLightings();
  }

  /**
   * Null or empty lists give no event, which the lighting methods treat as nothing to fire.
   */
  protected MidiTriggerEvent createMidiTriggerEvent(List triggerList) {
    if(triggerList == null) return null;
    int num = triggerList.size();
    if(num < 1) return null;
    MidiTrigger[] triggers = (MidiTrigger[]) triggerList.toArray(new MidiTrigger[num]);
    MidiTriggerEvent event = new MidiTriggerEvent(triggerTarget);
    event.setMidiTriggers(triggers);
    return event;
  }

  protected void initMidiEvents() {
    String[] events = {
        "Started",
        "Stopped",
    };
    setMidiEvents(events);
  }

  /**
   * Runs on the worker pool; a failure to submit is logged.
   */
  public void refreshMidiLightings() {
    if(logger.isLoggable(Level.FINE)) {
      logger.fine(getName() + ": refreshMidiLightings: " + this);
    }
    try {
      workerThreadPool.start(refreshMidiLightings);
    } catch(Exception e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  protected void refreshMidiLightingsImpl() {
    if(isActive()) {
      lightWaxLabStarted();
    } else {
      lightWaxLabStopped();
    }
  }

  /**
   * Reads the field once into a local so a concurrent rebuild cannot change it between the check
   * and the fire.
   */
  protected void lightWaxLabStarted() {
    MidiTriggerEvent event = waxLabStartedEvent;
    if(event != null) {
      event.fire();
    }
  }

  protected void lightWaxLabStopped() {
    MidiTriggerEvent event = waxLabStoppedEvent;
    if(event != null) {
      event.fire();
    }
  }

  public MediaLibrary getMediaLibrary() {
    return mediaLibrary;
  }

  protected void setMediaLibrary(MediaLibrary mediaLibrary) {
    this.mediaLibrary = mediaLibrary;
  }

  /**
   * Without a media library both lookups return null.
   */
  public MediaEntry getMediaEntry(Resource resource)
  throws IOException {
    MediaLibrary lib = mediaLibrary;
    if(lib == null) return null;
    return lib.getMediaEntry(resource);
  }

  public MediaEntry getMediaEntry(Resource resource, int flags)
  throws IOException {
    MediaLibrary lib = mediaLibrary;
    if(lib == null) return null;
    return lib.getMediaEntry(resource, flags);
  }

  /**
   * Stores the new markers on the entry and writes the entry back under its resource; returns
   * false without any change when library, entry or resource is missing.
   */
  public boolean updateMediaMarkers(MutableMediaEntry entry, MediaMarker[] markers)
  throws IOException {
    MediaLibrary lib = mediaLibrary;
    if(lib == null) return false;
    if(entry == null) return false;
    Resource resource = entry.getResource();
    if(resource == null) return false;
    entry.setMarkers(markers);
    lib.putMediaEntry(resource, entry);
    return true;
  }

  /**
   * Collects the non-null players of all lines in line order.
   */
  public synchronized MediaPlayer[] getLineMediaPlayers() {
    LinkedList playerList = new LinkedList();
    Line[] theLines = getLines();
    if(theLines != null) {
      for(int i = 0; i < theLines.length; i++) {
        MediaPlayer[] arr = theLines[i].getMediaPlayers();
        if(arr != null) {
          int num = arr.length;
          for(int k = 0; k < num; k++) {
            MediaPlayer mp = arr[k];
            if(mp != null) {
              playerList.add(mp);
            }
          }
        }
      }
    }
    return (MediaPlayer[]) playerList.toArray(new MediaPlayer[playerList.size()]);
  }

  public String getPlayerNamePrefix() {
    return playerNamePrefix;
  }

  /**
   * The prefix is pushed to existing scratch lines here; timecode and editor lines made later
   * receive it in their create methods.
   */
  public synchronized void setPlayerNamePrefix(String playerNamePrefix) {
    this.playerNamePrefix = playerNamePrefix;
    // synchronous update:
    Line[] theLines = getLines();
    if(theLines != null) {
      for(int i = 0; i < theLines.length; i++) {
        Line line = theLines[i];
        if(line != null && line instanceof ScratchLine) {
          ((ScratchLine) line).setPlayerNamePrefix(playerNamePrefix);
        }
      }
    }
  }

  //################################################################################

  public boolean isAutoStopStudio() {
    return autoStopStudio;
  }

  public void setAutoStopStudio(boolean autoStopStudio) {
    this.autoStopStudio = autoStopStudio;
  }

  //################################################################################

  protected void refreshControls() {
    // Reads the field once so a concurrent change of device is not seen halfway.
    WaxLabDevice dev = device;
    if(dev != null) {
      dev.refreshControls();
    }
  }

  /**
   * Returns true if any line's features changed in the sync mediator.
   */
  protected synchronized boolean refreshFeatures() {
    boolean changed = false;
    int num = lines.size();
    for(int i = 0; i < num; i++) {
      AbstractLine line = (AbstractLine) lines.get(i);
      if(refreshFeatures(line)) {
        changed = true;
      }
    }
    return changed;
  }
 
  /**
   * Diffs by identity against the stored set. Example: stored {f1, f2} and current [f2, f3] remove
   * f1 and add f3. The set is updated even without a mediator, but true is returned only when the
   * mediator itself was changed.
   */
  protected synchronized boolean refreshFeatures(AbstractLine line) {
    boolean changed = false;
    SyncMediatorImpl syncMediator = getSyncMediatorImpl();
    LineFeature[] lineFeatures = line.getLineFeatures();
    int numFeatures = lineFeatures.length;
    Set featureSet = (Set) lineFeatureMap.get(line);
    if(featureSet == null) {
      featureSet = new HashSet();
      lineFeatureMap.put(line, featureSet);
    }
    // de-register old features:
    if(!featureSet.isEmpty()) {
      Iterator iter = featureSet.iterator();
      while(iter.hasNext()) {
        AbstractLineFeature feature = (AbstractLineFeature) iter.next();
        // synchronously check validity:
        int count = 0;
        for(int i = 0; i < numFeatures; i++) {
          if(lineFeatures[i] == feature) {
            count++;
            break;
          }
        }
        if(count < 1) {
          iter.remove();
          if(syncMediator != null) {
            syncMediator.removeFeature(feature);
            changed = true;
          }
        }
      }
    }
    // register new features:
    for(int i = 0; i < numFeatures; i++) {
      // Only AbstractLineFeature instances are tracked; other feature types are ignored.
      LineFeature lineFeature = lineFeatures[i];
      if(lineFeature != null && lineFeature instanceof AbstractLineFeature) {
        AbstractLineFeature feature = (AbstractLineFeature) lineFeature;
        if(featureSet.add(feature)) {
          if(syncMediator != null) {
            syncMediator.addFeature(feature);
            changed = true;
          }
        }
      }
    }
    return changed;
  }

  /**
   * Returns null when there is no device, no mediator or a mediator of another type.
   */
  protected SyncMediatorImpl getSyncMediatorImpl(){
    WaxLabDevice dev = getWaxLabDevice();
    if(dev == null) return null;
    SyncMediator syncMediator = dev.getSyncMediator();
    if(syncMediator != null && syncMediator instanceof SyncMediatorImpl) {
      return (SyncMediatorImpl) syncMediator;
    }
    return null;
  }

  /**
   * Copies through the caller's buffer in chunks of its size: 10000 samples with a 4096-sample
   * buffer move 4096, 4096 and 1808. Zero copies nothing and negative counts throw.
   */
  public void copySampleModel(
      SampleModel srcModel,
      long srcOfs,
      SampleModel dstModel,
      long dstOfs,
      long sampleNum, SampleBuffer copyBuf)
  throws IOException {
    if(sampleNum < 1L) {
      if(sampleNum < 0L) {
        throw new IllegalArgumentException("Invalid number of samples: " + sampleNum);
      }
      return;
    }
    int n;
    int bufferSamples = copyBuf.getSamples();
    do {
      n = (int) Math.min(bufferSamples, sampleNum);
      srcModel.get(srcOfs, copyBuf, 0, n);
      dstModel.set(dstOfs, copyBuf, 0, n);
      sampleNum -= n;
      if(sampleNum < 1L) break;
      srcOfs += n;
      dstOfs += n;
    } while(true);
  }

  /**
   * Returns the current mutation heap.
   */
  protected Heap getMutationHeap() {
    return mutationHeap;
  }

  /**
   * Sets the mutation heap for mutation functionality.
   */
  protected void setMutationHeap(Heap mutationHeap) {
    this.mutationHeap = mutationHeap;
  }

  public File getContentDirectory() {
    return contentDirectory;
  }

  public void setContentDirectory(File contentDirectory) {
    this.contentDirectory = contentDirectory;
  }

  /**
   * Generates and remembers a directory the first time it is needed, then creates it with mkdirs
   * when absent. A path that exists as a plain file, or cannot be made, throws IOException.
   */
  public File makeContentDirectory() throws IOException{
    File dir = getContentDirectory();
    if(dir == null){
      // generate dir:
      dir = generateContentDirectory();
      setContentDirectory(dir);
    }
    if(dir.exists() && dir.isDirectory()) {
      return dir;
    }
    if(logger.isLoggable(Level.FINE)){
      logger.fine("Creating content directory: " + dir);
    }
    boolean success = dir.mkdirs();
    if(!success) {
      throw new IOException("Failed to make content directory: " + dir.getPath());
    }
    if(logger.isLoggable(Level.FINER)){
      logger.finer("Created content directory: " + dir);
    }
    return dir;
  }

  /**
   * Prefers the folder of the lab file, then the studio's directory, then the working directory,
   * each made absolute so later changes of the working directory do not move it.
   */
  protected File generateContentDirectory() throws IOException{
    // V1:  same directory of wax-lab-file:
    File waxLabFile = getWaxLabFile();
    if(waxLabFile != null) {
      File waxLabDir = waxLabFile.getParentFile();
      if(waxLabDir != null) {
        File absWaxLabDir = waxLabDir.getAbsoluteFile();
        return absWaxLabDir;
      }
    }

    // V2:  same directory of (associated) studio:
    Studio studio = device == null ? null : device.getStudio();
    if(studio != null){
      File projectDir = studio.getDirectory();
      if(projectDir != null) {
        File absProjectDir = projectDir.getAbsoluteFile();
        return absProjectDir; // absolutized!!
      }
    }
    // V3:    current directory
    File absCurrentDir = new File(".").getAbsoluteFile();
    return absCurrentDir; // absolutized!!
  }

  public File getWaxLabFile() {
    return waxLabFile;
  }

  public void setWaxLabFile(File waxLabFile) {
    this.waxLabFile = waxLabFile;
  }
}
