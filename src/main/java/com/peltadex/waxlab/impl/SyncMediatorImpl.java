/*
 * Keeps a device's audio processors, MIDI input and output ports and line features in step.
 * Callers queue additions and removals, and mediate applies them in one synchronized pass. That
 * pass picks the master clock, then validates and mediates features so they insert or remove
 * SyncHandlers. It rebuilds the processor arrays of every touched audio group and MIDI port, waits
 * for affected audio processors to start, and picks a switch time a few buffers ahead. It prepares
 * the new handlers for that time before resetting the processors. setStudio creates the shutdown
 * timer and setClock must supply a clock before mediate does anything; afterwards a repeating
 * timer polls shutdownOldHandlers until replaced handlers are released.
 */
package com.peltadex.waxlab.impl;

import com.dravivik.util.Clock;
import com.dravivik.util.Platform;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.Timer;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockSupport;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;
import com.peltadex.audio.common.MonoTarget;
import com.peltadex.audio.common.MultiMixer;
import com.peltadex.audio.common.PairMixer;
import com.peltadex.audio.common.StereoTarget;
import com.peltadex.audio.common.SurroundTarget;
import com.peltadex.editor.InterpolatorRegistry;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.common.MidiActionProcessor;
import com.peltadex.model.LineUtil;
import com.peltadex.studio.Device;
import com.peltadex.studio.Studio;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every queue method, mediate, resetWaxLabMidiMappings and shutdownOldHandlers synchronize on this
 * instance. The remove methods can therefore call mediate through checkAutoMediate while they
 * already hold the lock.
 */
public class SyncMediatorImpl implements SyncMediator
  {
  private static final Logger logger = Platform.getLogger(SyncMediatorImpl.class);
  /**
   * Shared empty result of buildSyncHandlerArray, also handed to processors woken in mediate, so
   * no zero-length handler array is allocated per call.
   */
  private static final SyncHandler[] NO_SYNC_HANDLERS = new SyncHandler[0];

  private final WaxLabDevice device;
  /**
   * Timer task that retries shutdownOldHandlers. asyncShutdownDelay is its current delay in
   * milliseconds: it doubles on each unfinished run up to asyncShutdownMaxDelay and falls back to
   * asyncShutdownMinDelay whenever mediate restarts a stopped timer.
   */
  private final AsyncShutdown asyncShutdown = new AsyncShutdown();
  private Timer asyncShutdownTimer;
  private int asyncShutdownDelay = 1;
  private int asyncShutdownMinDelay = 1;
  private int asyncShutdownMaxDelay = 100;

  private Studio studio;
  private Clock clock;
  /**
   * Clock source that nanoSync and nanoDelta delegate to. mediate keeps it on the oldest live
   * audio processor when there is one and on studioMaster otherwise, changing it through
   * switchMaster; setMaster assigns it directly without rebasing.
   */
  private SyncClockAccess master;
  /**
   * Fallback master used while no audio processor is live. studioMasterInit records that it has
   * already been rebased to the first non-null clock.
   */
  private final SyncClockAccess studioMaster;
  private boolean studioMasterInit;

  private ThreadManager threadManager;
  private boolean active;
  /**
   * One-shot requests set by start and stop and consumed by the next mediate that finds a clock.
   * Without a clock mediate returns before reading them, so they stay set for a later pass.
   */
  private boolean startFlag;
  private boolean stopFlag;
  private boolean batchMode;
  private String timestampString;
  /**
   * startLineOfs is the line position given to start, and startTimeBase is the master time it
   * corresponds to. A later master time T therefore maps to startLineOfs + T - startTimeBase.
   */
  private long startLineOfs;
  private long startTimeBase;

  /**
   * Source of the ids that mediate stamps onto handlers (lastUsedId) and MIDI ports
   * (currentProcId). It starts at 1 and grows by one per id drawn, so a handler stamped in an
   * earlier pass carries a different id from the current one.
   */
  private int nextProcId;

  /**
   * Each member kind keeps a live set and list plus pending add and remove set/list pairs. The set
   * answers membership and blocks duplicates, while the list keeps arrival order for iteration, so
   * both halves of a pair must always change together. The ToShutdown lists hold members removed
   * by mediate whose handlers shutdownOldHandlers still has to release.
   */
  private Set labAudioProcSet;
  private List labAudioProcList;
  private Set labAudioProcsToAddSet;
  private List labAudioProcsToAddList;
  private Set labAudioProcsToRemoveSet;
  private List labAudioProcsToRemoveList;
  private List labAudioProcsToShutdownList;
  private Set labMidiInputSet;
  private List labMidiInputList;
  private Set labMidiInputToAddSet;
  private List labMidiInputToAddList;
  private Set labMidiInputToRemoveSet;
  private List labMidiInputToRemoveList;
  private List labMidiInputToShutdownList;
  private Set labMidiOutputSet;
  private List labMidiOutputList;
  private Set labMidiOutputToAddSet;
  private List labMidiOutputToAddList;
  private Set labMidiOutputToRemoveSet;
  private List labMidiOutputToRemoveList;
  private List labMidiOutputToShutdownList;

  /**
   * featureSet holds every attached feature, enabledFeatures those found enabled at their last
   * validation, and activeFeatures those marked active. The ToMediate, ToActivate and ToDeactivate
   * lists are scratch for one pass and are cleared at the start of mediate.
   */
  private Set featureSet;
  private List featureList;
  private Set enabledFeaturesSet;
  private List enabledFeaturesList;
  private Set activeFeaturesSet;
  private List activeFeaturesList;
  private Set featuresToAddSet;
  private List featuresToAddList;
  private Set featuresToRemoveSet;
  private List featuresToRemoveList;
  private Set featuresToMediateSet;
  private List featuresToMediateList;
  private List featuresToActivateList;
  private List featuresToDeactivateList;

  /**
   * Audio groups and MIDI ports whose handler lists changed since the last pass.
   * insertHandlerIntoPort and removeHandlerFromPort fill them during feature mediation, and the
   * end of mediate empties them.
   */
  private Set audioGroupsToUpdateSet;
  private List audioGroupsToUpdateList;
  private Set midiInPortsToUpdateSet;
  private List midiInPortsToUpdateList;
  private Set midiOutPortsToUpdateSet;
  private List midiOutPortsToUpdateList;
  /**
   * Scratch collections reused for each audio group or MIDI port while mediate builds its arrays.
   * The finally blocks in mediate clear them after every group or port, even when building throws.
   */
  private List syncHandlerList;
  private List procOnceList;
  private List procNormList;
  private Set procUniqueSet;
  private List midiProcList;
  private Set midiUniqueSet;
  /**
   * midiPlayerList and midiPlayerSet hold the MIDI players currently fed by some output handler.
   * The set is mediator-wide, so a player shared by several ports is started only once. The start
   * and stop queues are drained after the new handlers are prepared.
   */
  private List midiPlayerList;
  private Set midiPlayerSet;
  private List midiPlayersToStart;
  private List midiPlayersToStop;

  /**
   * The first three are polling limits, in milliseconds, for the wait on unstarted audio
   * processors. The last two are lower bounds for the spare time before a handler switch;
   * switchMinBuffers is kept at 2 or more, matching the two-buffer floor used when the switch time
   * is computed.
   */
  private int waitIdleMinDelay = 1;
  private int waitIdleMaxDelay = 100;
  private int waitIdleTimeout = 2000;
  private long switchMinNanos = 0;
  private int switchMinBuffers = 2;

  /**
   * Input port that currently carries the MIDI mappings set by resetWaxLabMidiMappings, and the
   * mappings registered on it. Entries whose action could not be resolved are left null.
   */
  private WaxLabMidiInputPort waxLabMidiMappingPort;
  private MidiMapping[] waxLabMidiMappings;

  /**
   * Backs off while handlers remain unreleased and stops the timer once every stage of
   * shutdownOldHandlers reports it is done.
   */
  protected class AsyncShutdown implements Runnable
    {
    @Override
    public void run()
      {
      boolean allDone = shutdownOldHandlers();

      if (allDone)
        {
        if (logger.isLoggable(Level.FINE)) logger.fine("shutdownOldHandlers: done.");
        asyncShutdownTimer.stop();
        }
      else
        {
        // Doubles the delay, so with the defaults it runs 1, 2, 4, ..., 64 and then 128 is capped
        // to 100. The second test catches a shift that overflows to a smaller or negative int.
        int delay = asyncShutdownDelay << 1;
        if (delay > asyncShutdownMaxDelay || delay < asyncShutdownDelay)
          {
          delay = asyncShutdownMaxDelay;
          }
        // Once capped the value stays equal, so the timer is not touched again on later runs.
        if (delay != asyncShutdownDelay)
          {
          asyncShutdownDelay = delay;
          asyncShutdownTimer.setDelay(delay);
          }
        if (logger.isLoggable(Level.FINER)) logger.finer("shutdownOldHandlers: delay=" + delay);
        }
      }
    }

  /**
   * Starts with the studio clock as master. mediate does nothing until setClock supplies a clock,
   * and that first clock rebases the studio master.
   */
  public SyncMediatorImpl(WaxLabDevice device)
    {
    this.device = device;
    // Ids start at 1, so the 0 that mediate keeps for ids it did not draw in a pass is never a
    // freshly drawn one until the counter wraps.
    this.nextProcId = 1;

    final int initialCapacity = 16;

    labAudioProcSet = new HashSet(initialCapacity);
    labAudioProcList = new ArrayList(initialCapacity);
    labAudioProcsToAddSet = new HashSet(initialCapacity);
    labAudioProcsToAddList = new ArrayList(initialCapacity);
    labAudioProcsToRemoveSet = new HashSet(initialCapacity);
    labAudioProcsToRemoveList = new ArrayList(initialCapacity);
    labAudioProcsToShutdownList = new ArrayList(initialCapacity);
    labMidiInputSet = new HashSet(initialCapacity);
    labMidiInputList = new ArrayList(initialCapacity);
    labMidiInputToAddSet = new HashSet(initialCapacity);
    labMidiInputToAddList = new ArrayList(initialCapacity);
    labMidiInputToRemoveSet = new HashSet(initialCapacity);
    labMidiInputToRemoveList = new ArrayList(initialCapacity);
    labMidiInputToShutdownList = new ArrayList(initialCapacity);
    labMidiOutputSet = new HashSet(initialCapacity);
    labMidiOutputList = new ArrayList(initialCapacity);
    labMidiOutputToAddSet = new HashSet(initialCapacity);
    labMidiOutputToAddList = new ArrayList(initialCapacity);
    labMidiOutputToRemoveSet = new HashSet(initialCapacity);
    labMidiOutputToRemoveList = new ArrayList(initialCapacity);
    labMidiOutputToShutdownList = new ArrayList(initialCapacity);

    featureSet = new HashSet(initialCapacity);
    featureList = new ArrayList(initialCapacity);
    enabledFeaturesSet = new HashSet(initialCapacity);
    enabledFeaturesList = new ArrayList(initialCapacity);
    activeFeaturesSet = new HashSet(initialCapacity);
    activeFeaturesList = new ArrayList(initialCapacity);
    featuresToAddSet = new HashSet(initialCapacity);
    featuresToAddList = new ArrayList(initialCapacity);
    featuresToRemoveSet = new HashSet(initialCapacity);
    featuresToRemoveList = new ArrayList(initialCapacity);
    featuresToMediateSet = new HashSet(initialCapacity);
    featuresToMediateList = new ArrayList(initialCapacity);
    featuresToActivateList = new ArrayList(initialCapacity);
    featuresToDeactivateList = new ArrayList(initialCapacity);

    audioGroupsToUpdateSet = new HashSet(initialCapacity);
    audioGroupsToUpdateList = new ArrayList(initialCapacity);
    midiInPortsToUpdateSet = new HashSet(initialCapacity);
    midiInPortsToUpdateList = new ArrayList(initialCapacity);
    midiOutPortsToUpdateSet = new HashSet(initialCapacity);
    midiOutPortsToUpdateList = new ArrayList(initialCapacity);
    syncHandlerList = new ArrayList();
    procOnceList = new ArrayList();
    procNormList = new ArrayList();
    procUniqueSet = new HashSet();
    midiProcList = new ArrayList();
    midiUniqueSet = new HashSet();
    midiPlayerList = new ArrayList();
    midiPlayerSet = new HashSet();
    midiPlayersToStart = new ArrayList();
    midiPlayersToStop = new ArrayList();

    studioMaster = new SyncClockImpl();
    master = studioMaster;
    }

  @Override
  public final Device getDevice()
    {
    return device;
    }

  @Override
  public final WaxLabDevice getWaxLabDevice()
    {
    return device;
    }

  @Override
  public WaxLab getWaxLab()
    {
    return device.getWaxLab();
    }

  /**
   * Casts the device's WaxLab to the implementation class to reach its lock, thread pool and
   * interpolator accessors. A device returning a different WaxLab class makes this throw
   * ClassCastException.
   */
  protected WaxLabImpl getWaxLabImpl()
    {
    return (WaxLabImpl)device.getWaxLab();
    }

  public boolean isActive()
    {
    return active;
    }

  protected void setActive(boolean active)
    {
    this.active = active;
    }

  @Override
  public boolean isBatchMode()
    {
    return batchMode;
    }

  protected void setBatchMode(boolean batchMode)
    {
    this.batchMode = batchMode;
    }

  @Override
  public long getStartLineOfs()
    {
    return startLineOfs;
    }

  public void setStartLineOfs(long startLineOfs)
    {
    this.startLineOfs = startLineOfs;
    }

  @Override
  public long getStartTimeBase()
    {
    return startTimeBase;
    }

  protected void setStartTimeBase(long startTimeBase)
    {
    this.startTimeBase = startTimeBase;
    }

  @Override
  public String getTimestampString()
    {
    return timestampString;
    }

  protected void setTimestampString(String timestampString)
    {
    this.timestampString = timestampString;
    }

  public int getAsyncShutdownMinDelay()
    {
    return asyncShutdownMinDelay;
    }

  /**
   * Values below 1 are raised to 1. The value takes effect the next time mediate restarts a
   * stopped timer, or from the next setStudio that creates the timer.
   */
  public void setAsyncShutdownMinDelay(int asyncShutdownMinDelay)
    {
    if (asyncShutdownMinDelay < 1) asyncShutdownMinDelay = 1;
    this.asyncShutdownMinDelay = asyncShutdownMinDelay;
    }

  public int getAsyncShutdownMaxDelay()
    {
    return asyncShutdownMaxDelay;
    }

  /**
   * Raised to at least 1. AsyncShutdown reads it on each unfinished run, so a new cap applies from
   * the next doubling on.
   */
  public void setAsyncShutdownMaxDelay(int asyncShutdownMaxDelay)
    {
    if (asyncShutdownMaxDelay < 1) asyncShutdownMaxDelay = 1;
    this.asyncShutdownMaxDelay = asyncShutdownMaxDelay;
    }

  public int getWaitIdleMinDelay()
    {
    return waitIdleMinDelay;
    }

  /**
   * Raised to at least 1 ms; it is the first sleep of the next wait loop in mediate.
   */
  public void setWaitIdleMinDelay(int waitIdleMinDelay)
    {
    if (waitIdleMinDelay < 1) waitIdleMinDelay = 1;
    this.waitIdleMinDelay = waitIdleMinDelay;
    }

  public int getWaitIdleMaxDelay()
    {
    return waitIdleMaxDelay;
    }

  /**
   * Raised to at least 1 ms; it caps the doubled sleep on every iteration of the wait loop.
   */
  public void setWaitIdleMaxDelay(int waitIdleMaxDelay)
    {
    if (waitIdleMaxDelay < 1) waitIdleMaxDelay = 1;
    this.waitIdleMaxDelay = waitIdleMaxDelay;
    }

  public int getWaitIdleTimeout()
    {
    return waitIdleTimeout;
    }

  /**
   * Raised to at least 1 ms; it is how long mediate waits for audio processors to start before it
   * warns and goes on.
   */
  public void setWaitIdleTimeout(int waitIdleTimeout)
    {
    if (waitIdleTimeout < 1) waitIdleTimeout = 1;
    this.waitIdleTimeout = waitIdleTimeout;
    }

  public long getSwitchMinNanos()
    {
    return switchMinNanos;
    }

  /**
   * Negative values become 0. mediate uses the larger of this and the buffer-based minimum as its
   * spare time.
   */
  public void setSwitchMinNanos(long switchMinNanos)
    {
    if (switchMinNanos < 0) switchMinNanos = 0;
    this.switchMinNanos = switchMinNanos;
    }

  public int getSwitchMinBuffers()
    {
    return switchMinBuffers;
    }

  /**
   * Values below 2 are raised to 2. mediate multiplies this by each processor's buffer length to
   * get the minimum spare time.
   */
  public void setSwitchMinBuffers(int switchMinBuffers)
    {
    if (switchMinBuffers < 2) switchMinBuffers = 2;
    this.switchMinBuffers = switchMinBuffers;
    }

  @Override
  public WaxLabPreferences getWaxLabPreferences()
    {
    WaxLab waxLab = getWaxLab();
    return waxLab.getWaxLabPreferences();
    }

  @Override
  public LockFactory getLockFactory()
    {
    WaxLabImpl waxLab = getWaxLabImpl();
    return waxLab.getLockFactory();
    }

  @Override
  public ThreadPool getLoaderThreadPool()
    {
    WaxLabImpl waxLab = getWaxLabImpl();
    return waxLab.getLoaderThreadPool();
    }

  @Override
  public ThreadPool getWriterThreadPool()
    {
    WaxLabImpl waxLab = getWaxLabImpl();
    return waxLab.getWriterThreadPool();
    }

  @Override
  public ThreadPool getWorkerThreadPool()
    {
    WaxLabImpl waxLab = getWaxLabImpl();
    return waxLab.getWorkerThreadPool();
    }

  public Studio getStudio()
    {
    return studio;
    }

  /**
   * Creates the shutdown timer only for the first non-null studio and keeps it across later studio
   * changes. The timer repeats but is not started here; mediate starts it. Its first delay is the
   * current asyncShutdownDelay, which is then replaced by asyncShutdownMinDelay.
   */
  public synchronized void setStudio(Studio studio)
    {
    this.studio = studio;
    if (asyncShutdownTimer == null && studio != null)
      {
      int millis = asyncShutdownDelay;
      asyncShutdownTimer = studio.createTimer(asyncShutdown, millis);
      asyncShutdownTimer.setRepeats(true);
      asyncShutdownTimer.setDelay(asyncShutdownMinDelay);
      }
    }

  @Override
  public Timer createTimer(Runnable target, int millis)
    {
    // Needs setStudio to have supplied a studio first; with a null studio this throws
    // NullPointerException.
    return studio.createTimer(target, millis);
    }

  @Override
  public Clock getClock()
    {
    return clock;
    }

  /**
   * Repeated calls with the same clock return early, and null is stored but leaves mediate
   * disabled. The first non-null clock while the studio master is still master rebases it to that
   * clock's current nanos. Any other case throws UnsupportedOperationException, including a later
   * change of clock or a clock arriving while an audio processor is master.
   */
  protected synchronized void setClock(Clock clock)
    {
    Clock oldClock = this.clock;
    if (clock == oldClock) return;
    this.clock = clock;
    if (clock == null) return;

    if (logger.isLoggable(Level.FINER))
      {
      logger.finer("setClock: " + clock + ", studioMaster=" + studioMaster + ", master=" + master);
      }

    if (master == studioMaster && !studioMasterInit)
      {
      long nanoBase = clock.nanos();
      studioMaster.rebase(nanoBase);
      studioMasterInit = true;
      }
    else
      {
      throw new UnsupportedOperationException("TODO rebase: master=" + master + ", clock=" + clock);
      }
    }

  protected SyncClockAccess getMaster()
    {
    return master;
    }

  protected void setMaster(SyncClockAccess master)
    {
    this.master = master;
    }

  /**
   * Derives the incoming master's base from its own base and from both masters' values at time 0.
   * The FINE log then prints both masters' values at the current clock time side by side. clock is
   * read only when logging, and mediate calls this only after confirming a clock exists.
   */
  protected void switchMaster(SyncClockAccess newMaster)
    {
    SyncClockAccess oldMaster = this.master;
    if (logger.isLoggable(Level.FINE)) logger.fine("switchMaster: " + oldMaster + " -> " + newMaster);
    long newBase = newMaster.nanoBase();
    long newSync = newMaster.nanoSync(0);
    long oldSync = oldMaster.nanoSync(0);
    // Example: newBase 500, newSync 300 and oldSync -1_000 give 300 + 500 + 1_000 = 1_800.
    long nanoBase = newSync + newBase - oldSync;
    newMaster.rebase(nanoBase);
    if (logger.isLoggable(Level.FINE))
      {
      long nanos = clock.nanos();
      logger.fine("switchMaster: " + oldMaster.nanoSync(nanos) + " ~= " + newMaster.nanoSync(nanos));
      }
    // Assigned last, so the old master is still read for the log above.
    this.master = newMaster;
    }
  
  @Override
  public double nanoDelta()
    {
    return master.nanoDelta();
    }
  
  @Override
  public long nanoSync(long time)
    {
    return master.nanoSync(time);
    }
  
  @Override
  public long nanoSync(double time)
    {
    return master.nanoSync(time);
    }

  @Override
  public LockSupport getLockSupport()
    {
    WaxLabImpl waxLab = getWaxLabImpl();
    return waxLab.getLockSupport();
    }

  @Override
  public ThreadManager getThreadManager()
    {
    return threadManager;
    }

  protected void setThreadManager(ThreadManager threadManager)
    {
    this.threadManager = threadManager;
    }

  @Override
  public InterpolatorRegistry getInterpolatorRegistry()
    {
    WaxLabImpl waxLab = getWaxLabImpl();
    return waxLab.getInterpolatorRegistry();
    }

  /**
   * Queues a feature for the next mediate. A pending removal is cancelled instead, an attached
   * feature is left alone, and the set ignores duplicates. It returns false only for null; the
   * feature itself is untouched until mediate claims it.
   */
  final synchronized boolean addFeature(AbstractLineFeature feature)
    {
    if (feature == null) return false;
    if (featuresToRemoveSet.remove(feature))
      {
      featuresToRemoveList.remove(feature);
      return true;
      }
    if (featureSet.contains(feature)) return true;
    if (featuresToAddSet.add(feature))
      {
      featuresToAddList.add(feature);
      }
    return true;
    }

  /**
   * Mirror of addFeature: a pending addition is simply cancelled, a feature that is not attached
   * is ignored, and only attached features are queued for removal. Unlike the processor and port
   * removals, it never triggers an immediate mediate.
   */
  final synchronized boolean removeFeature(AbstractLineFeature feature)
    {
    if (feature == null) return false;
    if (featuresToAddSet.remove(feature))
      {
      featuresToAddList.remove(feature);
      return true;
      }
    if (!featureSet.contains(feature)) return true;
    if (featuresToRemoveSet.add(feature))
      {
      featuresToRemoveList.add(feature);
      }
    return true;
    }

  /**
   * Follows the queueing rules of addFeature for audio processors. The processor joins the live
   * list, and may become master, only in mediate.
   */
  @Override
  public synchronized boolean addWaxLabAudioProcessor(WaxLabAudioProcessor proc)
    {
    if (proc == null) return false;
    if (labAudioProcsToRemoveSet.remove(proc))
      {
      labAudioProcsToRemoveList.remove(proc);
      return true;
      }
    if (labAudioProcSet.contains(proc)) return true;
    if (labAudioProcsToAddSet.add(proc))
      {
      labAudioProcsToAddList.add(proc);
      }
    return true;
    }

  /**
   * Cancels a pending add, or queues removal of a live processor. A newly queued removal calls
   * checkAutoMediate, which runs mediate at once when nothing of any kind would remain.
   */
  @Override
  public synchronized boolean removeWaxLabAudioProcessor(WaxLabAudioProcessor proc)
    {
    if (proc == null) return false;
    if (labAudioProcsToAddSet.remove(proc))
      {
      labAudioProcsToAddList.remove(proc);
      return true;
      }
    if (!labAudioProcSet.contains(proc)) return true;
    if (labAudioProcsToRemoveSet.add(proc))
      {
      labAudioProcsToRemoveList.add(proc);
      checkAutoMediate();
      }
    return true;
    }

  /**
   * Queues an input port with the same cancel, ignore and dedupe rules as the processor methods.
   */
  @Override
  public synchronized boolean addWaxLabMidiInputPort(WaxLabMidiInputPort port)
    {
    if (port == null) return false;
    if (labMidiInputToRemoveSet.remove(port))
      {
      labMidiInputToRemoveList.remove(port);
      return true;
      }
    if (labMidiInputSet.contains(port)) return true;
    if (labMidiInputToAddSet.add(port))
      {
      labMidiInputToAddList.add(port);
      }
    return true;
    }

  /**
   * Queues removal as removeWaxLabAudioProcessor does. After mediate drops the port, its released
   * handlers are handled from labMidiInputToShutdownList.
   */
  @Override
  public synchronized boolean removeWaxLabMidiInputPort(WaxLabMidiInputPort port)
    {
    if (port == null) return false;
    if (labMidiInputToAddSet.remove(port))
      {
      labMidiInputToAddList.remove(port);
      return true;
      }
    if (!labMidiInputSet.contains(port)) return true;
    if (labMidiInputToRemoveSet.add(port))
      {
      labMidiInputToRemoveList.add(port);
      checkAutoMediate();
      }
    return true;
    }

  /**
   * Queues an output port with the same cancel, ignore and dedupe rules as the processor methods.
   */
  @Override
  public synchronized boolean addWaxLabMidiOutputPort(WaxLabMidiOutputPort port)
    {
    if (port == null) return false;
    if (labMidiOutputToRemoveSet.remove(port))
      {
      labMidiOutputToRemoveList.remove(port);
      return true;
      }
    if (labMidiOutputSet.contains(port)) return true;
    if (labMidiOutputToAddSet.add(port))
      {
      labMidiOutputToAddList.add(port);
      }
    return true;
    }

  /**
   * Queues removal as removeWaxLabAudioProcessor does. After mediate drops the port, its released
   * handlers are handled from labMidiOutputToShutdownList.
   */
  @Override
  public synchronized boolean removeWaxLabMidiOutputPort(WaxLabMidiOutputPort port)
    {
    if (port == null) return false;
    if (labMidiOutputToAddSet.remove(port))
      {
      labMidiOutputToAddList.remove(port);
      return true;
      }
    if (!labMidiOutputSet.contains(port)) return true;
    if (labMidiOutputToRemoveSet.add(port))
      {
      labMidiOutputToRemoveList.add(port);
      checkAutoMediate();
      }
    return true;
    }

  /**
   * Runs mediate immediately only when pending removals cover every live member of all three
   * kinds. Comparing sizes is enough because removal is queued only for a live member, and the
   * live lists change only inside mediate. Example: 1 processor with 1 pending removal, no inputs,
   * and 1 output with none pending stops at the output test (0 < 1) and returns false.
   */
  protected synchronized boolean checkAutoMediate()
    {
    if (labAudioProcsToRemoveList.size() < labAudioProcList.size()) return false;
    if (labMidiInputToRemoveList.size() < labMidiInputList.size()) return false;
    if (labMidiOutputToRemoveList.size() < labMidiOutputList.size()) return false;
    mediate();
    return true;
    }

  @Override
  public synchronized void start(boolean batchMode, long startLineOfs, String timestampString)
    {
    // A second start without a stop in between throws, and nothing else changes.
    if (active) throw new IllegalStateException("Mediator is already started");
    setActive(true);
    setBatchMode(batchMode);
    setStartLineOfs(startLineOfs);
    setTimestampString(timestampString);
    // Marks the pass as a start, so mediate takes a fresh startTimeBase from the master and
    // re-mediates every enabled valid feature.
    startFlag = true;
    stopFlag = false;
    mediate();
    }

  @Override
  public synchronized void stop()
    {
    // Does nothing when already inactive. Otherwise the following mediate sees active false,
    // deactivates every active feature and strips their handlers from the ports.
    if (!active) return;
    setActive(false);
    startFlag = false;
    stopFlag = true;
    mediate();
    }

  @Override
  public synchronized void mediate()
    {
    // Levels are resolved once, so the many log strings below are built only when FINE or FINER is
    // enabled.
    Level debug = logger.isLoggable(Level.FINE) ? Level.FINE : null;
    Level trace = logger.isLoggable(Level.FINER) ? Level.FINER : null;

    Clock clock = this.clock;
    // Without a clock nothing is applied; the start and stop flags and every queue stay as they
    // are for a later pass.
    if (clock == null) return;

    // Flags are consumed here, so each start or stop affects exactly one pass.
    boolean start = startFlag;
    startFlag = false;
    boolean stop = stopFlag;
    stopFlag = false;

    // Scratch from the previous pass is discarded before anything is queued into it.
    featuresToMediateSet.clear();
    featuresToMediateList.clear();
    featuresToActivateList.clear();
    featuresToDeactivateList.clear();

    if (debug != null)
      {
      logger.log(debug, "======== Mediate " + this + " ========");
      logger.log(debug, "audioProcs:  " + labAudioProcList.size() + " = " + labAudioProcList);
      logger.log(debug, "midiInputs:  " + labMidiInputList.size() + " = " + labMidiInputList);
      logger.log(debug, "midiOutputs: " + labMidiOutputList.size() + " = " + labMidiOutputList);
      logger.log(debug, "features:        " + featureList.size() + " = " + featureList);
      logger.log(debug, "enabledFeatures: " + enabledFeaturesList.size() + " = " + enabledFeaturesList);
      logger.log(debug, "activeFeatures:  " + activeFeaturesList.size() + " = " + activeFeaturesList);
      logger.log(debug, "audioProcsToAdd:     " + labAudioProcsToAddList.size() + " = " + labAudioProcsToAddList);
      logger.log(debug, "audioProcsToRemove:  " + labAudioProcsToRemoveList.size() + " = " + labAudioProcsToRemoveList);
      logger.log(debug, "midiInputsToAdd:     " + labMidiInputToAddList.size() + " = " + labMidiInputToAddList);
      logger.log(debug, "midiInputsToRemove:  " + labMidiInputToRemoveList.size() + " = " + labMidiInputToRemoveList);
      logger.log(debug, "midiOutputsToAdd:    " + labMidiOutputToAddList.size() + " = " + labMidiOutputToAddList);
      logger.log(debug, "midiOutputsToRemove: " + labMidiOutputToRemoveList.size() + " = " + labMidiOutputToRemoveList);
      logger.log(debug, "featuresToAdd:    " + featuresToAddList.size() + " = " + featuresToAddList);
      logger.log(debug, "featuresToRemove: " + featuresToRemoveList.size() + " = " + featuresToRemoveList);
      }

    // Membership changes are counted so that valid enabled features are re-mediated whenever a
    // processor or port came or went.
    SyncClockAccess newMaster = master;
    int audioProcessorChanges = 0;
    int midiInputPortChanges = 0;
    int midiOutputPortChanges = 0;

    int size;
    size = labAudioProcsToRemoveList.size();
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        WaxLabAudioProcessor labAudioProc = (WaxLabAudioProcessor)labAudioProcsToRemoveList.get(i);
        // A removed master leaves newMaster null, so a replacement is picked below.
        if (labAudioProcSet.remove(labAudioProc))
          {
          labAudioProcList.remove(labAudioProc);
          audioProcessorChanges++;
          if (newMaster == labAudioProc) newMaster = null;
          }
        }
      // Every removed processor goes to the shutdown list, where shutdownOldAudioHandlers asks it
      // once more to release unused handlers.
      labAudioProcsToShutdownList.addAll(labAudioProcsToRemoveList);
      labAudioProcsToRemoveList.clear();
      labAudioProcsToRemoveSet.clear();
      }

    size = labAudioProcsToAddList.size();
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        WaxLabAudioProcessor labAudioProc = (WaxLabAudioProcessor)labAudioProcsToAddList.get(i);
        if (labAudioProcSet.add(labAudioProc))
          {
          labAudioProcList.add(labAudioProc);
          audioProcessorChanges++;
          boolean masterFlag = false;
          if (masterFlag) newMaster = labAudioProc;
          }
        }
      labAudioProcsToAddList.clear();
      labAudioProcsToAddSet.clear();
      }

    // The studio master is replaced as soon as any audio processor is live, so it serves only
    // while none is. Example: if master A is removed while B and C stay, newMaster is null here
    // and B, the first in the list, takes over.
    if ((newMaster == null || newMaster == studioMaster) && !labAudioProcList.isEmpty())
      {
      newMaster = (WaxLabAudioProcessor)labAudioProcList.get(0); // use oldest processor (FIFO).
      }

    size = labMidiInputToRemoveList.size();
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        WaxLabMidiInputPort midiInPort = (WaxLabMidiInputPort)labMidiInputToRemoveList.get(i);
        if (labMidiInputSet.remove(midiInPort))
          {
          labMidiInputList.remove(midiInPort);
          midiInputPortChanges++;
          }
        }
      // Removed input ports keep their releaseList, and shutdownOldMidiInputHandlers releases all
      // of it without comparing ids.
      labMidiInputToShutdownList.addAll(labMidiInputToRemoveList);
      labMidiInputToRemoveList.clear();
      labMidiInputToRemoveSet.clear();
      }
    size = labMidiInputToAddList.size();
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        WaxLabMidiInputPort midiInPort = (WaxLabMidiInputPort)labMidiInputToAddList.get(i);
        if (labMidiInputSet.add(midiInPort))
          {
          labMidiInputList.add(midiInPort);
          midiInputPortChanges++;
          }
        }
      labMidiInputToAddList.clear();
      labMidiInputToAddSet.clear();
      }

    size = labMidiOutputToRemoveList.size();
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        WaxLabMidiOutputPort midiOutPort = (WaxLabMidiOutputPort)labMidiOutputToRemoveList.get(i);
        if (labMidiOutputSet.remove(midiOutPort))
          {
          labMidiOutputList.remove(midiOutPort);
          midiOutputPortChanges++;
          }
        }
      // Removed output ports keep their releaseList for shutdownOldMidiOutputHandlers in the same
      // way.
      labMidiOutputToShutdownList.addAll(labMidiOutputToRemoveList);
      labMidiOutputToRemoveList.clear();
      labMidiOutputToRemoveSet.clear();
      }
    size = labMidiOutputToAddList.size();
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        WaxLabMidiOutputPort midiOutPort = (WaxLabMidiOutputPort)labMidiOutputToAddList.get(i);
        if (labMidiOutputSet.add(midiOutPort))
          {
          labMidiOutputList.add(midiOutPort);
          midiOutputPortChanges++;
          }
        }
      labMidiOutputToAddList.clear();
      labMidiOutputToAddSet.clear();
      }

    // Falls back to the studio master when the last processor left. switchMaster runs only on an
    // actual change and before any time below is read from the master.
    if (newMaster == null) newMaster = studioMaster;
    if (newMaster != master) switchMaster(newMaster);

    // First removal pass: detaches each feature from the active, enabled and member sets and
    // queues a deactivation, so its handlers leave the ports later in this pass.
    // featuresToRemoveList is kept until the final pass below clears the mediator link.
    size = featuresToRemoveList.size();
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        AbstractLineFeature feature = (AbstractLineFeature)featuresToRemoveList.get(i);
        if (activeFeaturesSet.remove(feature))
          {
          activeFeaturesList.remove(feature);
          featuresToDeactivateList.add(feature);
          }
        if (enabledFeaturesSet.remove(feature))
          {
          enabledFeaturesList.remove(feature);
          }
        if (featureSet.remove(feature))
          {
          featureList.remove(feature);
          }
        }
      }

    size = featuresToAddList.size();
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        AbstractLineFeature feature = (AbstractLineFeature)featuresToAddList.get(i);
        // A newly attached feature is claimed under its own monitor, so two mediators cannot both
        // take it. A feature already owned elsewhere is logged and dropped again.
        if (featureSet.add(feature))
          {
          featureList.add(feature);
          synchronized (feature)
            {
            SyncMediatorImpl mediator = feature.getMediatorImpl();
            if (mediator != null)
              {
              if (logger.isLoggable(Level.WARNING))
                {
                logger.warning("Feature is already occupied by another SyncMediator: " + mediator);
                }
              featureSet.remove(feature);
              featureList.remove(feature);
              continue;
              }
            feature.setMediatorImpl(this);
            }
          // Each attached feature gets a fresh SyncFeatureImpl and is marked invalid, so the loop
          // below validates it in this same pass.
          SyncFeatureImpl syncFeature = new SyncFeatureImpl(feature);
          feature.setSyncFeatureImpl(syncFeature);
          feature.setValid(false);
          }
        }
      featuresToAddList.clear();
      featuresToAddSet.clear();
      }

    // For each feature: while inactive only deactivations are queued. A valid feature is
    // re-mediated when this pass starts, stops or changed membership and the feature is or was
    // enabled. An invalid one is validated and then mediated when enabled, or dropped from the
    // enabled set and deactivated when not.
    int validatedFeatures = 0;
    size = featureList.size();
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        AbstractLineFeature feature = (AbstractLineFeature)featureList.get(i);
        if (!active)
          {
          if (activeFeaturesSet.contains(feature)) featuresToDeactivateList.add(feature);
          continue;
          }
        if (feature.isValid())
          {
          if ((start || stop
            || audioProcessorChanges > 0
            || midiInputPortChanges > 0
            || midiOutputPortChanges > 0)
            && (feature.isEnabled() || enabledFeaturesSet.contains(feature)))
            {
            if (featuresToMediateSet.add(feature))
              {
              featuresToMediateList.add(feature);
              }
            }
          }
        else
          {
          // A failing validate is only logged. The finally still marks the feature valid, so it is
          // not validated again every pass.
          try
            {
            feature.validate();
            }
          catch (Throwable e)
            {
            logger.log(Level.SEVERE, e.getMessage(), e);
            }
          finally
            {
            feature.setValid(true);
            }
          validatedFeatures++;
          if (feature.isEnabled())
            {
            if (enabledFeaturesSet.add(feature))
              {
              enabledFeaturesList.add(feature);
              }
            if (featuresToMediateSet.add(feature))
              {
              featuresToMediateList.add(feature);
              }
            }
          else
            {
            if (enabledFeaturesSet.remove(feature))
              {
              enabledFeaturesList.remove(feature);
              }
            if (activeFeaturesSet.contains(feature))
              {
              featuresToDeactivateList.add(feature);
              }
            }
          }
        }
      }

    if (debug != null) logger.log(debug, "validatedFeatures: " + validatedFeatures);

    // The local startLineOfs is the line position now. On start it is the field itself and
    // startTimeBase becomes the master's current time; otherwise it is the field advanced by the
    // master time elapsed since startTimeBase, and the field stays unchanged. Example: field
    // 1_000_000, startTimeBase 5_000_000 and master now 7_000_000 give 3_000_000.
    long startLineOfs = this.startLineOfs;
    if (start)
      {
      startTimeBase = master.nanoSync(clock.nanos());
      if (debug != null)
        {
        logger.log(debug, "startLineOfs: " + startLineOfs);
        logger.log(debug, "startTimeBase: " + startTimeBase);
        }
      }
    else
      {
      long elapsedNanos = master.nanoSync(clock.nanos()) - startTimeBase;
      startLineOfs += elapsedNanos;
      if (debug != null)
        {
        logger.log(debug, "startLineOfs: " + this.startLineOfs + " + " + elapsedNanos + " = " + startLineOfs);
        }
      }

    size = featuresToMediateList.size();
    if (debug != null) logger.log(debug, "featuresToMediate: " + size + " = " + featuresToMediateList);
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        AbstractLineFeature feature = (AbstractLineFeature)featuresToMediateList.get(i);
        // Features detached from their SyncFeatureImpl are skipped.
        SyncFeatureImpl syncFeature = feature.getSyncFeatureImpl();
        if (syncFeature != null)
          {
          // Each feature gets the current line position before mediateFeature, which queues
          // handler insertions and removals on the SyncFeatureImpl.
          syncFeature.setStartLineOfs(startLineOfs);
          boolean handlersEmpty = false;
          // An exception from the feature is logged, and the handler changes it queued before
          // failing are still applied.
          try
            {
            feature.mediateFeature(syncFeature);
            }
          catch (Throwable e)
            {
            logger.log(Level.SEVERE, e.getMessage(), e);
            }
          // Removals run before insertions under the feature's monitor, so a handler queued both
          // ways ends up inserted. Each change also updates the owning group or port and queues it
          // for update.
          synchronized (syncFeature)
            {
            int num;
            num = syncFeature.handlersToRemoveList.size();
            if (num > 0)
              {
              for (int k = 0; k < num; k++)
                {
                SyncHandler syncHandler = (SyncHandler)syncFeature.handlersToRemoveList.get(k);
                syncFeature.handlerList.remove(syncHandler);
                syncFeature.handlerSet.remove(syncHandler);
                removeHandlerFromPort(syncHandler);
                }
              syncFeature.handlersToRemoveList.clear();
              syncFeature.handlersToRemoveSet.clear();
              }
            num = syncFeature.handlersToInsertList.size();
            if (num > 0)
              {
              for (int k = 0; k < num; k++)
                {
                SyncHandler syncHandler = (SyncHandler)syncFeature.handlersToInsertList.get(k);
                syncFeature.handlerList.add(syncHandler);
                syncFeature.handlerSet.add(syncHandler);
                insertHandlerIntoPort(syncHandler);
                }
              syncFeature.handlersToInsertList.clear();
              syncFeature.handlersToInsertSet.clear();
              }
            handlersEmpty = syncFeature.handlerList.isEmpty();
            }
          // The remaining handlers decide activation: none means deactivate if active, and any
          // means activate if inactive.
          if (handlersEmpty)
            {
            if (feature.isActive()) featuresToDeactivateList.add(feature);
            }
          else
            {
            if (!feature.isActive()) featuresToActivateList.add(feature);
            }
          }
        }
      featuresToMediateList.clear();
      featuresToMediateSet.clear();
      }

    size = featuresToActivateList.size();
    if (debug != null) logger.log(debug, "featuresToActivate: " + size + " = " + featuresToActivateList);
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        AbstractLineFeature feature = (AbstractLineFeature)featuresToActivateList.get(i);
        SyncFeatureImpl syncFeature = feature.getSyncFeatureImpl();
        // The isActive check makes duplicate queue entries harmless, and the deactivation loop
        // below uses the same guard.
        if (syncFeature != null && !feature.isActive())
          {
          feature.setActive(true);
          if (activeFeaturesSet.add(feature)) activeFeaturesList.add(feature);
          }
        }
      featuresToActivateList.clear();
      }

    size = featuresToDeactivateList.size();
    if (debug != null) logger.log(debug, "featuresToDeactivate: " + size + " = " + featuresToDeactivateList);
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        AbstractLineFeature feature = (AbstractLineFeature)featuresToDeactivateList.get(i);
        SyncFeatureImpl syncFeature = feature.getSyncFeatureImpl();
        // Deactivation pulls every remaining handler out of its group or port. That queues the
        // group or port for update and queues MIDI handlers for release.
        if (syncFeature != null && feature.isActive())
          {
          feature.setActive(false);
          if (activeFeaturesSet.remove(feature)) activeFeaturesList.remove(feature);
          int num = syncFeature.handlerList.size();
          if (num > 0)
            {
            for (int k = 0; k < num; k++)
              {
              SyncHandler syncHandler = (SyncHandler)syncFeature.handlerList.get(k);
              removeHandlerFromPort(syncHandler);
              }
            syncFeature.handlerList.clear();
            syncFeature.handlerSet.clear();
            }
          }
        }
      featuresToDeactivateList.clear();
      }

    size = featuresToRemoveList.size();
    if (debug != null) logger.log(debug, "featuresToRemove: " + size + " = " + featuresToRemoveList);
    if (size > 0)
      {
      for (int i = 0; i < size; i++)
        {
        AbstractLineFeature feature = (AbstractLineFeature)featuresToRemoveList.get(i);
        // Already dropped from featureSet above, so release it unconditionally.
        featureSet.remove(feature);
        featureList.remove(feature);
        // The links are cleared only if this mediator still owns the feature.
        synchronized (feature)
          {
          if (feature.getMediatorImpl() == this)
            {
            feature.setMediatorImpl(null);
            feature.setSyncFeatureImpl(null);
            }
          }
        }
      featuresToRemoveList.clear();
      featuresToRemoveSet.clear();
      }

    // Wake-up pass: a group that has handlers to prepare and whose processor has not started
    // (startTime still Long.MAX_VALUE) gets a reset with no processors and a fresh id. The wait
    // loop below then polls until startTime changes.
    int audioGroupsToUpdateSize = audioGroupsToUpdateList.size();
    if (audioGroupsToUpdateSize > 0)
      {
      // Drawn only when some group changed, and shared by every group woken in this pass.
      int wakeProcId = nextProcId++;
      for (int i = 0; i < audioGroupsToUpdateSize; i++)
        {
        WaxLabAudioSyncGroup labAudioGroup = (WaxLabAudioSyncGroup)audioGroupsToUpdateList.get(i);
        WaxLabAudioProcessor labAudioProc = labAudioGroup.getWaxLabAudioProcessor();
        // Groups without a processor, with nothing to prepare, or whose processor already started
        // are skipped.
        if (labAudioProc == null) continue;
        if (labAudioGroup.prepareList.isEmpty()) continue;
        long nanos = labAudioProc.startTime;
        if (nanos != Long.MAX_VALUE) continue;
        if (debug != null) logger.log(debug, "wake-up AudioSyncGroup: " + labAudioGroup);
        long    switchPos = Long.MIN_VALUE;
        int     onceId    = 0;
        AudioProcessor[] onceProcs = null;
        SyncHandler[]    onceHandlers = null;
        int     normId     = wakeProcId;
        AudioProcessor[] normProcs = WaxLabAudioSyncGroup.NO_PROCS;
        SyncHandler[]    normHandlers = NO_SYNC_HANDLERS;
        labAudioProc.reset(switchPos, onceId, onceProcs, onceHandlers, normId, normProcs, normHandlers);
        }
      }

    // Two ids per pass, one for the once-only processor array and one for the normal array; both
    // stay 0 when no group changed. Every handler of an updated group is stamped with normProcId.
    int onceProcId = 0;
    int normProcId = 0;
    if (audioGroupsToUpdateSize > 0)
      {
      if (debug != null) logger.log(debug, "Updating AudioSyncGroup(s): " + audioGroupsToUpdateSize);
      onceProcId = nextProcId++;
      normProcId = nextProcId++;
      for (int i = 0; i < audioGroupsToUpdateSize; i++)
        {
        WaxLabAudioSyncGroup labAudioGroup = (WaxLabAudioSyncGroup)audioGroupsToUpdateList.get(i);
        WaxLabAudioProcessor labAudioProc = labAudioGroup.getWaxLabAudioProcessor();
        if (labAudioProc == null) continue;

        int handlerCount = 0;
        List handlerList = labAudioGroup.handlerList;
        if (handlerList != null) handlerCount = handlerList.size();
        if (debug != null) logger.log(debug, "update AudioSyncGroup: " + labAudioGroup + ", handlerCount=" + handlerCount);

        // Becomes true only when some port needs a clearer; otherwise no once array is built.
        boolean procOnceNeeded = false;
        try
          {
          // First pass adds each distinct AudioProcessor once, in handler priority order, to both
          // arrays. Handlers that point at another group are logged and skipped.
          for (int k = 0; k < handlerCount; k++)
            {
            SyncHandler syncHandler = (SyncHandler)handlerList.get(k);
            if (syncHandler instanceof SyncHandler.AudioProcHandler)
              {
              SyncHandler.AudioProcHandler entry = (SyncHandler.AudioProcHandler)syncHandler;
              if (entry.group != labAudioGroup)
                {
                logger.warning("Unexpected handler syncGroup: " + entry.group + " != " + labAudioGroup);
                continue;
                }
              entry.lastUsedId = normProcId;
              syncHandlerList.add(entry);
              AudioProcessor audioProc = entry.proc;
              // procUniqueSet makes a processor shared by several handlers run once per array.
              if (audioProc != null && procUniqueSet.add(audioProc))
                {
                procOnceList.add(audioProc);
                procNormList.add(audioProc);
                if (debug != null) logger.log(debug, " - Processor: " + audioProc + " -> " + entry);
                }
              }
            } // for (int k = 0; k < handlerCount; k++)

          // Second pass routes output handlers. A single port takes the source buffer directly.
          // Several ports share a splitter built on first use and cached on the entry, with target
          // j going to port j.
          for (int k = 0; k < handlerCount; k++)
            {
            SyncHandler syncHandler = (SyncHandler)handlerList.get(k);
            if (syncHandler instanceof SyncHandler.AudioOutHandler)
              {
              SyncHandler.AudioOutHandler entry = (SyncHandler.AudioOutHandler)syncHandler;
              if (entry.group != labAudioGroup)
                {
                logger.warning("Unexpected handler syncGroup: " + entry.group + " != " + labAudioGroup);
                continue;
                }
              entry.lastUsedId = normProcId;
              syncHandlerList.add(entry);
              WaxLabAudioOutputPort[] ports = entry.ports;
              SampleBuffer source = entry.source;
              int portCount = ports.length;
              // A single-port entry drops any cached splitter and targets, so a later multi-port
              // setup rebuilds them.
              if (portCount == 1)
                {
                WaxLabAudioOutputPort port = ports[0];
                entry.splitter = null;
                entry.targets = null;
                if (port != null && source != null)
                  {
                  port.sourcesNew.add(source);
                  }
                }
              else
                {
                AudioProcessor splitter = entry.splitter;
                SampleBuffer[] targets = entry.targets;
                if (targets == null)
                  {
                  // Built only once per entry; later passes reuse the cached splitter and targets.
                  // A splitter that fails to build is logged, and that handler then adds no
                  // sources.
                  targets = labAudioGroup.createSplitBuffers(source);
                  try
                    {
                    splitter = labAudioGroup.createAudioSplitter(source, targets);
                    }
                  catch (AudioException e)
                    {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    continue;
                    }
                  entry.splitter = splitter;
                  entry.targets = targets;
                  }
                if (splitter != null)
                  {
                  procOnceList.add(splitter);
                  procNormList.add(splitter);
                  if (debug != null) logger.log(debug, " - Splitter: " + splitter + " -> " + entry);
                  }
                for (int j = 0; j < portCount; j++)
                  {
                  WaxLabAudioOutputPort port = ports[j];
                  if (port != null)
                    {
                    port.sourcesNew.add(targets[j]);
                    }
                  }
                } // if (portCount == 1)
              } // if (syncHandler instanceof SyncHandler.AudioOutHandler)
            } // for (int k = 0; k < handlerCount; k++)

          // Each output port is then fed from its new sources. A port with no mixer but with old
          // sources gets its clearer in the once array only.
          int outPortCount = labAudioGroup.getOutputPortCount();
          for (int k = 0; k < outPortCount; k++)
            {
            WaxLabAudioOutputPort outPort = (WaxLabAudioOutputPort)labAudioGroup.getOutputPortAt(k);
            AudioProcessor audioProc = getAudioOutputPortMixer(labAudioGroup, outPort);
            if (audioProc != null)
              {
              procOnceList.add(audioProc);
              procNormList.add(audioProc);
              if (debug != null) logger.log(debug, " - Mixer: " + audioProc + " -> " + outPort);
              }
            else if (!outPort.sourcesOld.isEmpty())
              {
              audioProc = outPort.getClearer();
              if (audioProc != null)
                {
                procOnceList.add(audioProc);
                procOnceNeeded = true;
                if (debug != null) logger.log(debug, " - Clearer: " + audioProc + " -> " + outPort);
                }
              }
            // Runs only after the mixer or clearer has been chosen from the port's current
            // sourcesNew and sourcesOld.
            outPort.swapAndClearSources();
            }

          // Idle processors keep this switch position, because the preparation loops below skip
          // them.
          labAudioProc.syncSwtchPos = Long.MIN_VALUE;
          labAudioProc.syncHandlers = buildSyncHandlerArray(syncHandlerList);
          // When needed, the once array holds the normal processors plus the clearers in the same
          // order.
          labAudioProc.syncOnceProcs = procOnceNeeded? buildAudioProcessorArray(procOnceList) : null;
          labAudioProc.syncNormProcs = buildAudioProcessorArray(procNormList);
          // An empty normal array is kept only for the master processor outside a stop; in every
          // other case it becomes null.
          if (labAudioProc.syncNormProcs.length < 1 && (stop || master != labAudioProc))
            {
            labAudioProc.syncNormProcs = null;
            }

          if (debug != null)
            {
            int numSyncHandlers = syncHandlerList.size();
            int numOnceProcs = procOnceList.size();
            int numNormProcs = procNormList.size();
            logger.log(debug, "updated AudioSyncGroup: " + labAudioGroup
              + ", handlers=" + numSyncHandlers
              + ", onceProcs=" + numOnceProcs
              + ", normProcs=" + numNormProcs);
            }

          } // try {
        finally
          {
          // Cleared per group, so the next group starts with empty scratch collections even if
          // building threw.
          syncHandlerList.clear();
          procOnceList.clear();
          procNormList.clear();
          procUniqueSet.clear();
          } // finally {
        } // for (int i = 0; i < audioGroupsToUpdateSize; i++)
      } // if (audioGroupsToUpdateSize > 0)

    // Each live input port with a processor is stamped with midiProcId, and so are its
    // MidiProcHandlers. The distinct MidiProcessors in priority order, plus the port's action
    // processor when it has mappings, become syncMidiProcs, which reset applies after preparation.
    int midiProcId = 0;
    int midiInPortsToUpdateSize = midiInPortsToUpdateList.size();
    if (midiInPortsToUpdateSize > 0)
      {
      midiProcId = nextProcId++;
      for (int i = 0; i < midiInPortsToUpdateSize; i++)
        {
        WaxLabMidiInputPort midiInPort = (WaxLabMidiInputPort)midiInPortsToUpdateList.get(i);
        // Ports removed in this pass, or without a processor, keep their old currentProcId.
        if (!labMidiInputSet.contains(midiInPort)) continue;
        WaxLabMidiProcessor labMidiProc = midiInPort.getWaxLabMidiProcessor();
        if (labMidiProc == null) continue;

        midiInPort.currentProcId = midiProcId;
        int handlerCount = 0;
        List handlerList = midiInPort.handlerList;
        if (handlerList != null) handlerCount = handlerList.size();
        if (debug != null) logger.log(debug, "update MidiInputPort: " + midiInPort + ", handlerCount=" + handlerCount);

        try
          {
          for (int k = 0; k < handlerCount; k++)
            {
            SyncHandler syncHandler = (SyncHandler)handlerList.get(k);
            if (syncHandler instanceof SyncHandler.MidiProcHandler)
              {
              SyncHandler.MidiProcHandler entry = (SyncHandler.MidiProcHandler)syncHandler;
              if (entry.port != midiInPort)
                {
                logger.warning("Unexpected handler port: " + entry.port + " != " + midiInPort);
                continue;
                }
              entry.lastUsedId = midiProcId;
              MidiProcessor midiProc = entry.proc;
              if (midiProc != null && midiUniqueSet.add(midiProc))
                {
                midiProcList.add(midiProc);
                }
              }
            }

          MidiActionProcessor actionProc = midiInPort.syncMidiActionProc;
          // The action processor joins only when it has mappings and is not already in the list.
          if (actionProc != null && actionProc.getMidiMappingCount() > 0 && midiUniqueSet.add(actionProc))
            {
            midiProcList.add(actionProc);
            }

          labMidiProc.syncMidiProcs = buildMidiProcessorArray(midiProcList);
          } // try {
        finally
          {
          midiProcList.clear();
          midiUniqueSet.clear();
          } // finally {
        } // for (int i = 0; i < midiInPortsToUpdateSize; i++)
      } // if (midiInPortsToUpdateSize > 0)

    // Output ports are reconciled by id. The first loop stamps every live handler with midiOutId
    // and registers new ones, queuing their players to start. The second walks syncHandlerList and
    // drops entries not stamped in this pass, queuing their players to stop.
    int midiOutId = 0;
    int midiOutPortsToUpdateSize = midiOutPortsToUpdateList.size();
    if (midiOutPortsToUpdateSize > 0)
      {
      midiOutId = nextProcId++;
      for (int i = 0; i < midiOutPortsToUpdateSize; i++)
        {
        WaxLabMidiOutputPort midiOutPort = (WaxLabMidiOutputPort)midiOutPortsToUpdateList.get(i);
        if (!labMidiOutputSet.contains(midiOutPort)) continue;
        midiOutPort.currentProcId = midiOutId;

        int handlerCount = 0;
        List handlerList = midiOutPort.handlerList;
        if (handlerList != null) handlerCount = handlerList.size();
        if (debug != null) logger.log(debug, "update MidiOutputPort: " + midiOutPort + ", handlerCount=" + handlerCount);

        try
          {
          for (int k = 0; k < handlerCount; k++)
            {
            SyncHandler syncHandler = (SyncHandler)handlerList.get(k);
            if (syncHandler instanceof SyncHandler.MidiOutHandler)
              {
              SyncHandler.MidiOutHandler entry = (SyncHandler.MidiOutHandler)syncHandler;
              if (entry.port != midiOutPort)
                {
                logger.warning("Unexpected handler port: " + entry.port + " != " + midiOutPort);
                continue;
                }
              entry.lastUsedId = midiOutId;
              // Only handlers new to this port register a player, and the mediator-wide
              // midiPlayerSet makes a shared player start once.
              if (midiOutPort.syncHandlerSet.add(entry))
                {
                midiOutPort.syncHandlerList.add(entry);
                MidiPlayer midiPlayer = entry.player;
                if (midiPlayer != null && midiPlayerSet.add(midiPlayer))
                  {
                  midiPlayerList.add(midiPlayer);
                  midiPlayersToStart.add(midiPlayer);
                  if (debug != null)
                    {
                    logger.log(debug, " - insert MidiPlayer: " + midiPlayer
                      + ", handler=" + entry + ", port=" + midiOutPort);
                    }
                  } // if (midiPlayer != null && midiPlayerSet.add(midiPlayer))
                } // if (midiOutPort.syncHandlerSet.add(entry))
              } // if (syncHandler instanceof SyncHandler.MidiOutHandler)
            } // for (int k = 0; k < handlerCount; k++)
          } // try {
        catch (Throwable e) { throw e; }
        try
          {
          handlerList = midiOutPort.syncHandlerList;
          handlerCount = handlerList.size();
          // Walking backwards keeps remove(k) from shifting entries not yet visited. A handler
          // taken out of handlerList in this pass was not stamped, so its lastUsedId differs and
          // it is dropped.
          for (int k = handlerCount - 1; k >= 0; k--)
            {
            SyncHandler syncHandler = (SyncHandler)handlerList.get(k);
            if (syncHandler instanceof SyncHandler.MidiOutHandler)
              {
              SyncHandler.MidiOutHandler entry = (SyncHandler.MidiOutHandler)syncHandler;
              if (entry.port != midiOutPort)
                {
                logger.warning("Unexpected handler port: " + entry.port + " != " + midiOutPort);
                continue;
                }
              if (entry.lastUsedId != midiOutId)
                {
                handlerList.remove(k);
                midiOutPort.syncHandlerSet.remove(entry);
                MidiPlayer midiPlayer = entry.player;
                if (midiPlayer != null && midiPlayerSet.remove(midiPlayer))
                  {
                  midiPlayerList.remove(midiPlayer);
                  midiPlayersToStop.add(midiPlayer);
                  if (debug != null)
                    {
                    logger.log(debug, " - remove MidiPlayer: " + midiPlayer
                      + ", handler=" + entry + ", port=" + midiOutPort);
                    }
                  } // if (midiPlayer != null && midiPlayerSet.remove(midiPlayer))
                } // if (entry.lastUsedId != midiOutId)
              } // if (syncHandler instanceof SyncHandler.MidiOutHandler)
            } // for (int k = handlerCount - 1; k >= 0; k--)
          } // try {
        catch (Throwable e) { throw e; }
        } // for (int i = 0; i < midiOutPortsToUpdateSize; i++)
      } // if (midiOutPortsToUpdateSize > 0)

    /**
     * Wait until AudioSyncGroup(s) are idle:
     */
    if (audioGroupsToUpdateSize > 0)
      {
      // Counts groups with handlers to prepare whose processor has not started yet, and records
      // each started processor's start in master time. Sleeps 1, 2, 4, ... ms capped at
      // waitIdleMaxDelay (64 then 100 with the defaults) and gives up with a warning after
      // waitIdleTimeout ms.
      long waitStartTime = System.currentTimeMillis();
      long waitedTime = 0;
      int waitDelay = waitIdleMinDelay;
      int prevWaitCount = -1;
      while (true)
        {
        int waitCount = 0;
        for (int i = 0; i < audioGroupsToUpdateSize; i++)
          {
          WaxLabAudioSyncGroup labAudioGroup = (WaxLabAudioSyncGroup)audioGroupsToUpdateList.get(i);
          WaxLabAudioProcessor labAudioProc = labAudioGroup.getWaxLabAudioProcessor();
          // Groups with nothing to prepare are neither counted nor converted.
          if (labAudioGroup.prepareList.isEmpty()) continue;
          long startTime = labAudioProc.startTime;
          if (startTime == Long.MAX_VALUE)
            {
            waitCount++;
            }
          else
            {
            if (labAudioProc.syncStartTime == Long.MAX_VALUE)
              {
              // syncStartTime is converted only the first time the start is seen, while it still
              // holds Long.MAX_VALUE.
              labAudioProc.syncStartTime = master.nanoSync(startTime);
              }
            }
          }
        if (waitCount < 1)
          {
          if (debug != null)
            {
            logger.log(debug, "Ready to prepare AudioSyncGroup(s): " + audioGroupsToUpdateSize
              + " (waited " + waitedTime + " ms.)");
            }
          break;
          }
        // Logs only when the count of waiting groups changes, not on every poll.
        if (waitCount != prevWaitCount)
          {
          if (debug != null)
            {
            logger.log(debug, "Waiting for idle AudioSyncGroup(s): " + waitCount + " / " + audioGroupsToUpdateSize);
            }
          prevWaitCount = waitCount;
          }
        // Elapsed time is checked before sleeping, so the total wait can exceed the timeout by up
        // to one delay.
        waitedTime = System.currentTimeMillis() - waitStartTime;
        if (waitedTime > waitIdleTimeout)
          {
          if (logger.isLoggable(Level.WARNING))
            {
            logger.warning("Timeout while waiting for idle AudioSyncGroup(s): " + waitCount + " / " + audioGroupsToUpdateSize
              + "(timeout: " + waitedTime + " > " + waitIdleTimeout + " ms.)");
            }
          break;
          }
        // An interrupt is caught and ignored; the loop goes on until all processors have started
        // or the timeout hits.
        try { Thread.sleep(waitDelay); }
        catch (InterruptedException ignored) {}
        waitDelay <<= 1;
        if (waitDelay > waitIdleMaxDelay) waitDelay = waitIdleMaxDelay;
        } // while (true)
      } // if (audioGroupsToUpdateSize > 0)

    /**
     * Calculate switching spare time:
     */
    long minSpareNanos = 0;
    // Spare time is the longest span of switchMinBuffers buffers over all updated processors, and
    // at least switchMinNanos. Processors with no frame rate or buffer are skipped. Example:
    // 21_333_334 ns is logged as ceil(2133.3334) / 100, about 21.34 ms.
    if (audioGroupsToUpdateSize > 0)
      {
      for (int i = 0; i < audioGroupsToUpdateSize; i++)
        {
        WaxLabAudioSyncGroup labAudioGroup = (WaxLabAudioSyncGroup)audioGroupsToUpdateList.get(i);
        WaxLabAudioProcessor labAudioProc = labAudioGroup.getWaxLabAudioProcessor();
        float frameRate = labAudioProc.frameRate;
        int bufFrames = labAudioProc.bufFrames;
        if (frameRate <= 0 || bufFrames < 1) continue;
        long nanos = (long)Math.ceil(LineUtil.getNanoPos(switchMinBuffers * bufFrames, frameRate));
        if (nanos > minSpareNanos) minSpareNanos = nanos;
        }
      }
    if (minSpareNanos < switchMinNanos) minSpareNanos = switchMinNanos;
    if (debug != null)
      {
      logger.log(debug, "Minimum switching spare time: " + minSpareNanos
        + " ns. (~" + (Math.ceil(minSpareNanos / 10000.) / 100.) + " ms.)");
      }

    // prepareLineOfs keeps the last value set by a group or port below and later becomes the stop
    // position of removed MIDI players. If no group or port is prepared, it stays the field's
    // start offset.
    long prepareLineOfs = this.startLineOfs;
    /**
     * Calculate handler switching time and prepare new handlers:
     */
    if (debug != null) logger.log(debug, "Preparing new SyncHandler(s): start=" + start);
    // Each round targets now plus prepareNanos, prepares every handler for that switch, and checks
    // that the switch is still at least minSpareNanos ahead. If not, prepareNanos grows by the
    // shortfall and the handlers are prepared again. Example: with minSpareNanos 20 ms and the
    // switch only 15 ms ahead after preparing, prepareNanos grows by 5 ms.
    long prepareNanos = minSpareNanos;
    while (true)
      {
      if (debug != null)
        {
        logger.log(debug, "trying to prepare with spare time: " + prepareNanos + " ns.");
        }

      long startTime = clock.nanos() + prepareNanos;
      long latestTime = startTime;

      /*
       * Calculate the latest switching time of all busy AudioProcessor(s):
       */
      if (audioGroupsToUpdateSize > 0)
        {
        // Each busy processor's switch is rounded up to a buffer boundary at least two buffers
        // after its last reported time, and latestTime is the latest of these and the target.
        // Example: time 0, 10 ms buffers and a 25 ms target give 3 buffers, at 30 ms.
        for (int i = 0; i < audioGroupsToUpdateSize; i++)
          {
          WaxLabAudioSyncGroup labAudioGroup = (WaxLabAudioSyncGroup)audioGroupsToUpdateList.get(i);
          WaxLabAudioProcessor labAudioProc = labAudioGroup.getWaxLabAudioProcessor();
          if (labAudioProc.isIdle()) continue;
          float frameRate = labAudioProc.frameRate;
          int bufFrames = labAudioProc.bufFrames;
          double bufNanos = labAudioProc.bufNanos;
          WaxLabAudioProcessor.Info audioProcInfo = labAudioProc.getInfo();
          long time = audioProcInfo.time;
          long framePos = audioProcInfo.framePos;
          // The info snapshot is stored on the group, so the second pass uses the same time and
          // frame position.
          labAudioGroup.syncTime = time;
          labAudioGroup.syncFramePos = framePos;
          long numBufs = (long)Math.ceil((startTime - time) / bufNanos);
          if (numBufs < 2) numBufs = 2;
          long firstTime = time + LineUtil.getNanoOfs(numBufs * bufFrames, frameRate);
          if (firstTime > latestTime) latestTime = firstTime;
          }
        startTime = latestTime;
        } // if (audioGroupsToUpdateSize > 0)

      /*
       * Calculate switch position and switch time:
       */
      if (audioGroupsToUpdateSize > 0)
        {
        // Second pass aligns every processor to latestTime: it rounds up to a buffer boundary and
        // steps back one buffer if that overshoots while more than two remain. Example: time 4 ms,
        // 10 ms buffers and latestTime 30 ms give 3 buffers at 34 ms, stepped back to 2 buffers at
        // 24 ms.
        for (int i = 0; i < audioGroupsToUpdateSize; i++)
          {
          WaxLabAudioSyncGroup labAudioGroup = (WaxLabAudioSyncGroup)audioGroupsToUpdateList.get(i);
          WaxLabAudioProcessor labAudioProc = labAudioGroup.getWaxLabAudioProcessor();
          if (labAudioProc.isIdle()) continue;
          float frameRate = labAudioProc.frameRate;
          int bufFrames = labAudioProc.bufFrames;
          double bufNanos = labAudioProc.bufNanos;
          long time = labAudioGroup.syncTime;
          long framePos = labAudioGroup.syncFramePos;
          long numBufs = (long)Math.ceil((latestTime - time) / bufNanos);
          long firstTime = time + LineUtil.getNanoOfs(numBufs * bufFrames, frameRate);
          if (firstTime > latestTime && numBufs > 2)
            {
            numBufs--;
            firstTime = time + LineUtil.getNanoOfs(numBufs * bufFrames, frameRate);
            }
          // A switch still after latestTime once stepped back is only logged.
          if (firstTime > latestTime && logger.isLoggable(Level.WARNING))
            {
            logger.warning("OOPS, unexpected firstTime: " + firstTime + " > " + latestTime);
            }
          // startTime ends as the earliest switch among the processors, never later than
          // latestTime.
          if (firstTime < startTime) startTime = firstTime;
          // The switch position is the frame where the chosen buffer begins, counted from the
          // snapshot's frame position.
          labAudioProc.syncSwtchPos = framePos + (numBufs * bufFrames);
          labAudioProc.syncSwtchTime = firstTime;
          if (trace != null)
            {
            logger.log(trace, " - prepare AudioSyncGroup: " + labAudioGroup
              + ", firstTime=" + firstTime
              + ", numBufs=" + numBufs
              + ", switchPos=" + labAudioProc.syncSwtchPos);
            }
          } // for (int i = 0; i < audioGroupsToUpdateSize; i++)
        } // if (audioGroupsToUpdateSize > 0)

      // latestTime in master time. On start it becomes startTimeBase, replacing the value taken
      // earlier in this pass, so the line offsets below count from latestTime.
      long masterLatestTime = master.nanoSync(latestTime);
      if (start)
        {
        startTimeBase = masterLatestTime;
        if (debug != null)
          {
          logger.log(debug, "startTimeBase: " + startTimeBase);
          }
        }

      if (audioGroupsToUpdateSize > 0)
        {
        for (int i = 0; i < audioGroupsToUpdateSize; i++)
          {
          WaxLabAudioSyncGroup labAudioGroup = (WaxLabAudioSyncGroup)audioGroupsToUpdateList.get(i);
          WaxLabAudioProcessor labAudioProc = labAudioGroup.getWaxLabAudioProcessor();
          if (labAudioProc.isIdle()) continue;
          List prepareList = labAudioGroup.prepareList;
          int prepareSize = prepareList.size();
          if (prepareSize < 1) continue;

          float frameRate = labAudioProc.frameRate;
          // The line offset at the switch is the start offset, plus how far the processor's start
          // lies past startTimeBase, plus the duration up to the switch frame. prepareMasterTime
          // shifts the studio switch time by the master-minus-studio offset at latestTime.
          // Example: latestTime 1000, masterLatestTime 1500 and a switch at 900 give 1400.
          prepareLineOfs = this.startLineOfs
            + labAudioProc.syncStartTime
            - startTimeBase
            + LineUtil.getNanoOfs(labAudioProc.syncSwtchPos, frameRate);
          long prepareStudioTime = labAudioProc.syncSwtchTime;
          long prepareMasterTime = masterLatestTime - latestTime + prepareStudioTime;

          if (trace != null)
            {
            logger.log(trace, " - prepare new Audio-SyncHandler(s): " + labAudioGroup
              + ", handlers=" + prepareSize
              + ", switchPos=" + labAudioProc.syncSwtchPos
              + ", prepareLineOfs=" + startLineOfs + " -> " + prepareLineOfs);
            }

          for (int k = 0; k < prepareSize; k++)
            {
            SyncHandler syncHandler = (SyncHandler)prepareList.get(k);
            SyncFeatureImpl syncFeature = syncHandler.syncFeature;
            // Handlers no longer linked to a feature are skipped. A failure below is logged per
            // handler, and preparation moves on to the next one.
            if (syncFeature == null) continue;
            if (trace != null) logger.log(trace, "   - prepare SyncHandler: " + syncHandler);
            try
              {
              syncFeature.lineFeature.prepareSyncHandler(syncHandler, labAudioGroup, prepareLineOfs, prepareStudioTime, prepareMasterTime);
              }
            catch (Throwable e)
              {
              logger.log(Level.SEVERE, e.getMessage(), e);
              continue;
              }
            }
          } // for (int i = 0; i < audioGroupsToUpdateSize; i++)
        } // if (audioGroupsToUpdateSize > 0)

      if (midiInPortsToUpdateSize > 0)
        {
        for (int i = 0; i < midiInPortsToUpdateSize; i++)
          {
          WaxLabMidiInputPort midiInPort = (WaxLabMidiInputPort)midiInPortsToUpdateList.get(i);
          List prepareList = midiInPort.prepareList;
          int prepareSize = prepareList.size();
          if (prepareSize < 1) continue;
          // MIDI input handlers switch at latestTime itself, so their offset is the start offset
          // plus master time elapsed since startTimeBase, which is exactly the start offset on a
          // start pass.
          prepareLineOfs = this.startLineOfs + masterLatestTime - startTimeBase;
          long prepareStudioTime = latestTime;
          long prepareMasterTime = masterLatestTime;
          if (trace != null)
            {
            logger.log(trace, " - prepare new MidiInput-SyncHandler(s): " + midiInPort
              + ", handlers=" + prepareSize
              + ", prepareLineOfs=" + startLineOfs + " -> " + prepareLineOfs);
            }
          for (int k = 0; k < prepareSize; k++)
            {
            SyncHandler syncHandler = (SyncHandler)prepareList.get(k);
            SyncFeatureImpl syncFeature = syncHandler.syncFeature;
            if (syncFeature == null) continue;
            if (trace != null) logger.log(trace, "   - prepare SyncHandler: " + syncHandler);
            try
              {
              syncFeature.lineFeature.prepareSyncHandler(syncHandler, midiInPort, prepareLineOfs, prepareStudioTime, prepareMasterTime);
              }
            catch (Throwable e)
              {
              logger.log(Level.SEVERE, e.getMessage(), e);
              continue;
              }
            }
          } // for (int i = 0; i < midiInPortsToUpdateSize; i++)
        } // if (midiInPortsToUpdateSize > 0)

      if (midiOutPortsToUpdateSize > 0)
        {
        for (int i = 0; i < midiOutPortsToUpdateSize; i++)
          {
          WaxLabMidiOutputPort midiOutPort = (WaxLabMidiOutputPort)midiOutPortsToUpdateList.get(i);
          List prepareList = midiOutPort.prepareList;
          int prepareSize = prepareList.size();
          if (prepareSize < 1) continue;
          // Output handlers use the same switch time and offset as the input handlers.
          prepareLineOfs = this.startLineOfs + masterLatestTime - startTimeBase;
          long prepareStudioTime = latestTime;
          long prepareMasterTime = masterLatestTime;
          if (trace != null)
            {
            logger.log(trace, " - prepare new MidiOutput-SyncHandler(s): " + midiOutPort
              + ", handlers=" + prepareSize
              + ", prepareLineOfs=" + startLineOfs + " -> " + prepareLineOfs);
            }
          for (int k = 0; k < prepareSize; k++)
            {
            SyncHandler syncHandler = (SyncHandler)prepareList.get(k);
            SyncFeatureImpl syncFeature = syncHandler.syncFeature;
            if (syncFeature == null) continue;
            if (trace != null) logger.log(trace, "   - prepare SyncHandler: " + syncHandler);
            try
              {
              syncFeature.lineFeature.prepareSyncHandler(syncHandler, midiOutPort, prepareLineOfs, prepareStudioTime, prepareMasterTime);
              }
            catch (Throwable e)
              {
              logger.log(Level.SEVERE, e.getMessage(), e);
              continue;
              }
            }
          } // for (int i = 0; i < midiOutPortsToUpdateSize; i++)
        } // if (midiOutPortsToUpdateSize > 0)

      // How far the earliest switch still lies ahead after all preparation; falling short of
      // minSpareNanos triggers another round.
      long nanos = startTime - clock.nanos();
      if (nanos >= minSpareNanos) break;
      prepareNanos += minSpareNanos - nanos;
      } // while (true)

    /*
     * New AudioSyncHandler(s) can be safely activated!
     */
    if (audioGroupsToUpdateSize > 0)
      {
      for (int i = 0; i < audioGroupsToUpdateSize; i++)
        {
        WaxLabAudioSyncGroup labAudioGroup = (WaxLabAudioSyncGroup)audioGroupsToUpdateList.get(i);
        WaxLabAudioProcessor labAudioProc = labAudioGroup.getWaxLabAudioProcessor();
        long    switchPos = labAudioProc.syncSwtchPos;
        SyncHandler[]    handlers = labAudioProc.syncHandlers;
        AudioProcessor[] onceProcs = labAudioProc.syncOnceProcs;
        AudioProcessor[] normProcs = labAudioProc.syncNormProcs;
        // Gives each processor its switch position and both arrays with their ids; the same
        // handler array goes with the once and the normal processors.
        labAudioProc.reset(switchPos, onceProcId, onceProcs, handlers, normProcId, normProcs, handlers);
        }
      }

    if (midiInPortsToUpdateSize > 0)
      {
      for (int i = 0; i < midiInPortsToUpdateSize; i++)
        {
        WaxLabMidiInputPort midiInPort = (WaxLabMidiInputPort)midiInPortsToUpdateList.get(i);
        WaxLabMidiProcessor labMidiProc = midiInPort.getWaxLabMidiProcessor();
        if (labMidiProc == null)
          {
          if (debug != null) logger.log(debug, "WaxLabMidiProcessor is not available for port: " + midiInPort);
          continue;
          }

        // Applies the array built for this port earlier in the pass.
        MidiProcessor[] midiProcs = labMidiProc.syncMidiProcs;
        labMidiProc.reset(midiProcs);
        } // for (int i = 0; i < midiInPortsToUpdateSize; i++)
      } // if (midiInPortsToUpdateSize > 0)

    if (midiOutPortsToUpdateSize > 0)
      {
      for (int i = 0; i < midiOutPortsToUpdateSize; i++)
        {
        WaxLabMidiOutputPort midiOutPort = (WaxLabMidiOutputPort)midiOutPortsToUpdateList.get(i);
        // Handled below...
        } // for (int i = 0; i < midiOutPortsToUpdateSize; i++)

      size = midiPlayersToStop.size();
      if (size > 0)
        {
        try
          {
          for (int k = 0; k < size; k++)
            {
            MidiPlayer midiPlayer = (MidiPlayer)midiPlayersToStop.get(k);
            // Removed players stop at prepareLineOfs, the last line offset computed in the
            // preparation loop.
            long stopLineOfs = prepareLineOfs;
            if (trace != null)
              {
              logger.log(trace, "   - stop MidiPlayer: " + midiPlayer
                + ", stopLineOfs=" + stopLineOfs);
              }
            midiPlayer.setStopLineOfs(stopLineOfs);
            }
          } // try {
        finally
          {
          // Cleared in finally, so a throwing player leaves no stale entries for the next pass;
          // the start queue below is handled the same way.
          midiPlayersToStop.clear();
          } // finally {
        } // if (size > 0)

      size = midiPlayersToStart.size();
      if (size > 0)
        {
        try
          {
          for (int k = 0; k < size; k++)
            {
            MidiPlayer midiPlayer = (MidiPlayer)midiPlayersToStart.get(k);
            if (trace != null)
              {
              logger.log(trace, "   - start MidiPlayer: " + midiPlayer);
              }
            midiPlayer.play();
            }
          } // try {
        finally
          {
          midiPlayersToStart.clear();
          } // finally {
        } // if (size > 0)

      } // if (midiOutPortsToUpdateSize > 0)

    if (audioGroupsToUpdateSize > 0)
      {
      for (int i = 0; i < audioGroupsToUpdateSize; i++)
        {
        WaxLabAudioSyncGroup labAudioGroup = (WaxLabAudioSyncGroup)audioGroupsToUpdateList.get(i);
        // Prepared handlers are dropped and the update queues emptied, so the next pass sees only
        // new changes.
        labAudioGroup.prepareList.clear();
        }
      audioGroupsToUpdateList.clear();
      audioGroupsToUpdateSet.clear();
      }

    if (midiInPortsToUpdateSize > 0)
      {
      for (int i = 0; i < midiInPortsToUpdateSize; i++)
        {
        WaxLabMidiInputPort midiInPort = (WaxLabMidiInputPort)midiInPortsToUpdateList.get(i);
        midiInPort.prepareList.clear();
        }
      midiInPortsToUpdateList.clear();
      midiInPortsToUpdateSet.clear();
      }

    if (midiOutPortsToUpdateSize > 0)
      {
      for (int i = 0; i < midiOutPortsToUpdateSize; i++)
        {
        WaxLabMidiOutputPort midiOutPort = (WaxLabMidiOutputPort)midiOutPortsToUpdateList.get(i);
        midiOutPort.prepareList.clear();
        }
      midiOutPortsToUpdateList.clear();
      midiOutPortsToUpdateSet.clear();
      }

    if (debug != null) logger.log(debug, "-------- Mediate done --------");

    // A stopped shutdown timer is restarted at the minimum delay after every pass, so handlers
    // replaced now are released soon. A running timer keeps its current backoff.
    Timer shutdownTimer = asyncShutdownTimer;
    if (shutdownTimer != null && !shutdownTimer.isActive())
      {
      asyncShutdownDelay = asyncShutdownMinDelay;
      shutdownTimer.setDelay(asyncShutdownDelay);
      shutdownTimer.start();
      }
    }

  /**
   * Builds a new processor that writes the port's new sources into its buffer, or returns null
   * when the port has no buffer or no new sources. mediate adds a non-null result to both arrays
   * of the group.
   */
  protected AudioProcessor getAudioOutputPortMixer(WaxLabAudioSyncGroup syncGroup, WaxLabAudioOutputPort outPort)
    {
    SampleBuffer out = outPort.getBuffer();
    if (out == null) return null;

    List sourcesNew = outPort.sourcesNew;
    int sourceCount = sourcesNew.size();
    if (sourceCount < 1) return null;

    List sourcesOld = outPort.sourcesOld;
    if (sourceCount == sourcesOld.size())
      {
      // TODO Check for any difference between the two lists.
      }

    AudioProcessor processor;
    // One source picks a target by channel count (1 mono, 2 stereo, anything else surround); two
    // sources use PairMixer and three or more MultiMixer.
    if (sourceCount == 1)
      {
      SampleBuffer in = (SampleBuffer)sourcesNew.get(0);
      int channels = in.getChannels();
      switch (channels)
        {
        case 1:
          processor = new MonoTarget(in, out);
          break;
        case 2:
          processor = new StereoTarget(in, out);
          break;
        default:
          processor = new SurroundTarget(in, out);
          break;
        }
      }
    else if (sourceCount == 2)
      {
      SampleBuffer first = (SampleBuffer)sourcesNew.get(0);
      SampleBuffer second = (SampleBuffer)sourcesNew.get(1);
      processor = new PairMixer(first, second, out);
      }
    else
      {
      SampleBuffer[] in = (SampleBuffer[])sourcesNew.toArray(new SampleBuffer[sourceCount]);
      processor = new MultiMixer(in, out);
      }

    return processor;
    }

  /**
   * Adds a handler to the group or port chosen by its kind and queues that group or port for
   * update. A handler already present changes nothing, and other kinds are logged and ignored.
   */
  protected void insertHandlerIntoPort(SyncHandler handler)
    {
    if (handler == null) return;

    if (handler instanceof SyncHandler.AudioProcHandler)
      {
      SyncHandler.AudioProcHandler entry = (SyncHandler.AudioProcHandler)handler;
      WaxLabAudioSyncGroup syncGroup = entry.group;
      if (syncGroup != null && syncGroup.handlerSet.add(handler))
        {
        // It was successfully added and NEEDS update!
        insertHandlerIntoList(handler, syncGroup.handlerList);
        if (audioGroupsToUpdateSet.add(syncGroup))
          {
          audioGroupsToUpdateList.add(syncGroup);
          // The first time a group is queued in a pass its prepareList is cleared, so afterwards
          // it holds only the handlers inserted since then. MIDI ports below follow the same rule.
          syncGroup.prepareList.clear();
          }
        syncGroup.prepareList.add(handler);
        }
      }
    else if (handler instanceof SyncHandler.AudioOutHandler)
      {
      SyncHandler.AudioOutHandler entry = (SyncHandler.AudioOutHandler)handler;
      WaxLabAudioSyncGroup syncGroup = entry.group;
      if (syncGroup != null && syncGroup.handlerSet.add(handler))
        {
        // It was successfully added and NEEDS update!
        insertHandlerIntoList(handler, syncGroup.handlerList);
        if (audioGroupsToUpdateSet.add(syncGroup))
          {
          audioGroupsToUpdateList.add(syncGroup);
          syncGroup.prepareList.clear();
          }
        syncGroup.prepareList.add(handler);
        }
      }
    else if (handler instanceof SyncHandler.MidiProcHandler)
      {
      SyncHandler.MidiProcHandler entry = (SyncHandler.MidiProcHandler)handler;
      WaxLabMidiInputPort midiPort = entry.port;
      if (midiPort != null && midiPort.handlerSet.add(handler))
        {
        // It was successfully added and NEEDS update!
        insertHandlerIntoList(handler, midiPort.handlerList);
        if (midiInPortsToUpdateSet.add(midiPort))
          {
          midiInPortsToUpdateList.add(midiPort);
          midiPort.prepareList.clear();
          }
        midiPort.prepareList.add(handler);
        }
      }
    else if (handler instanceof SyncHandler.MidiOutHandler)
      {
      SyncHandler.MidiOutHandler entry = (SyncHandler.MidiOutHandler)handler;
      WaxLabMidiOutputPort midiPort = entry.port;
      if (midiPort != null && midiPort.handlerSet.add(handler))
        {
        // It was successfully added and NEEDS update!
        insertHandlerIntoList(handler, midiPort.handlerList);
        if (midiOutPortsToUpdateSet.add(midiPort))
          {
          midiOutPortsToUpdateList.add(midiPort);
          midiPort.prepareList.clear();
          }
        midiPort.prepareList.add(handler);
        }
      }
    else
      {
      logger.warning("Unsupported handler: " + handler);
      return;
      }
    }

  /**
   * Inserts before the first handler of lower priority, keeping the list in descending priority
   * with equal priorities in arrival order. Example: priorities 5, 3, 3, 1 and a new 3 give 5, 3,
   * 3, new 3, 1.
   */
  private void insertHandlerIntoList(SyncHandler handler, List handlerList)
    {
    int prio = handler.priority;
    int index;
    int num = handlerList.size();
    for (index = 0; index < num; index++)
      {
      SyncHandler other = (SyncHandler)handlerList.get(index);
      if (other.priority < prio) break; // HIGH priority goes first!
      }
    handlerList.add(index, handler);
    }

  /**
   * Takes a handler out of its group or port and queues that for update; handlers not present are
   * ignored. MIDI handlers also go to the port's releaseList for the shutdown timer, while audio
   * handlers are left to the processor's releaseUnusedHandlers.
   */
  protected void removeHandlerFromPort(SyncHandler handler)
    {
    if (handler == null) return;

    if (handler instanceof SyncHandler.AudioProcHandler)
      {
      SyncHandler.AudioProcHandler entry = (SyncHandler.AudioProcHandler)handler;
      WaxLabAudioSyncGroup syncGroup = entry.group;
      if (syncGroup != null && syncGroup.handlerSet.remove(handler))
        {
        // It was successfully removed and NEEDS update!
        syncGroup.handlerList.remove(handler);
        if (audioGroupsToUpdateSet.add(syncGroup))
          {
          audioGroupsToUpdateList.add(syncGroup);
          }
        }
      }
    else if (handler instanceof SyncHandler.AudioOutHandler)
      {
      SyncHandler.AudioOutHandler entry = (SyncHandler.AudioOutHandler)handler;
      WaxLabAudioSyncGroup syncGroup = entry.group;
      if (syncGroup != null && syncGroup.handlerSet.remove(handler))
        {
        // It was successfully removed and NEEDS update!
        syncGroup.handlerList.remove(handler);
        if (audioGroupsToUpdateSet.add(syncGroup))
          {
          audioGroupsToUpdateList.add(syncGroup);
          }
        }
      }
    else if (handler instanceof SyncHandler.MidiProcHandler)
      {
      SyncHandler.MidiProcHandler entry = (SyncHandler.MidiProcHandler)handler;
      WaxLabMidiInputPort midiPort = entry.port;
      if (midiPort != null && midiPort.handlerSet.remove(handler))
        {
        // It was successfully removed and NEEDS update!
        midiPort.handlerList.remove(handler);
        if (midiInPortsToUpdateSet.add(midiPort))
          {
          midiInPortsToUpdateList.add(midiPort);
          }
        // Also add to the release list!
        midiPort.releaseList.add(handler);
        }
      }
    else if (handler instanceof SyncHandler.MidiOutHandler)
      {
      SyncHandler.MidiOutHandler entry = (SyncHandler.MidiOutHandler)handler;
      WaxLabMidiOutputPort midiPort = entry.port;
      if (midiPort != null && midiPort.handlerSet.remove(handler))
        {
        // It was successfully removed and NEEDS update!
        midiPort.handlerList.remove(handler);
        if (midiOutPortsToUpdateSet.add(midiPort))
          {
          midiOutPortsToUpdateList.add(midiPort);
          }
        // Also add to the release list!
        midiPort.releaseList.add(handler);
        }
      }
    else
      {
      if (logger.isLoggable(Level.WARNING))
        {
        logger.warning("Unsupported handler: " + handler);
        }
      return;
      }
    }

  /**
   * Returns the shared empty constant for an empty list and a typed copy otherwise. The callers
   * build from scratch lists that are cleared right after.
   */
  protected SyncHandler[] buildSyncHandlerArray(List list)
    {
    int num = list.size();
    if (num < 1) return NO_SYNC_HANDLERS;
    return (SyncHandler[])list.toArray(new SyncHandler[num]);
    }

  /**
   * Returns the group's shared empty constant for an empty list, otherwise a typed copy.
   */
  protected AudioProcessor[] buildAudioProcessorArray(List list)
    {
    int num = list.size();
    if (num < 1) return WaxLabAudioSyncGroup.NO_PROCS;
    return (AudioProcessor[])list.toArray(new AudioProcessor[num]);
    }

  /**
   * Returns the MIDI group's shared empty constant for an empty list, otherwise a typed copy.
   */
  protected MidiProcessor[] buildMidiProcessorArray(List list)
    {
    int num = list.size();
    if (num < 1) return WaxLabMidiSyncGroup.NO_PROCS;
    return (MidiProcessor[])list.toArray(new MidiProcessor[num]);
    }

  /**
   * Returns the same array when proc is null or already present by identity, otherwise a copy one
   * longer with proc appended; a null array counts as empty. Callers compare the result with the
   * input to decide whether to reset.
   */
  protected MidiProcessor[] includeMidiProcessor(MidiProcessor proc, MidiProcessor[] procs)
    {
    if (proc == null) return procs;
    int num = procs == null ? 0 : procs.length;
    for (int i = 0; i < num; i++)
      {
      if (procs[i] == proc) return procs; // proc is already found, no need to include it.
      }
    MidiProcessor[] arr = new MidiProcessor[num + 1];
    if (num > 0)
      {
      System.arraycopy(procs, 0, arr, 0, num);
      }
    arr[num] = proc;
    return arr;
    }

  /**
   * Copies around the first entry identical to proc into a shorter array; otherwise returns the
   * input unchanged. Example: for a, b, c without b, i is 1 and num becomes 2, a is copied and c
   * goes to index 1. A null array is returned as it is.
   */
  protected MidiProcessor[] excludeMidiProcessor(MidiProcessor proc, MidiProcessor[] procs)
    {
    if (proc == null) return procs;
    int num = procs == null ? 0 : procs.length;
    for (int i = 0; i < num; i++)
      {
      if (procs[i] == proc)
        {
        num--;
        MidiProcessor[] arr = new MidiProcessor[num];
        if (i > 0) System.arraycopy(procs, 0, arr, 0, i);
        if (i < num) System.arraycopy(procs, i + 1, arr, i, num - i);
        return arr;
        }
      }
    return procs; // proc is not found, no need to exclude it.
    }

  /**
   * Moves the mediator's MIDI mappings onto newMidiPort and creates its action processor on first
   * use. Old mappings leave the previous action processor if it differs, and then leave the new
   * one. Each involved port processor then gets the action processor added or removed by mapping
   * count.
   */
  protected synchronized void resetWaxLabMidiMappings(WaxLabMidiInputPort newMidiPort, MidiMapping[] newMappings)
    {
    WaxLab waxLab = getWaxLab();
    int numMappings = newMappings == null ? 0 : newMappings.length;

    WaxLabMidiInputPort oldMidiPort = this.waxLabMidiMappingPort;
    MidiActionProcessor oldActionProc = oldMidiPort == null ? null : oldMidiPort.syncMidiActionProc;
    WaxLabMidiProcessor oldWaxLabMidiProc = oldMidiPort == null ? null : oldMidiPort.getWaxLabMidiProcessor();

    MidiActionProcessor newActionProc = null;
    WaxLabMidiProcessor newWaxLabMidiProc = null;
    if (newMidiPort != null)
      {
      newActionProc = newMidiPort.syncMidiActionProc;
      if (newActionProc == null)
        {
        newActionProc = new MidiActionProcessor(newMidiPort.getName());
        newMidiPort.syncMidiActionProc = newActionProc;
        }
      newWaxLabMidiProc = newMidiPort.getWaxLabMidiProcessor();
      }

    waxLabMidiMappingPort = newMidiPort;

    // The old processor is cleared and revalidated only when it held this mediator's mappings.
    if (oldActionProc != null && oldActionProc != newActionProc && waxLabMidiMappings != null)
      {
      int num = waxLabMidiMappings.length;
      for (int i = 0; i < num; i++)
        {
        MidiMapping mapping = waxLabMidiMappings[i];
        if (mapping != null)
          {
          oldActionProc.removeMidiMapping(mapping);
          oldActionProc.removeMidiAction(mapping.getAction());
          }
        }
      waxLabMidiMappings = null;
      oldActionProc.validate();
      }

    if (newActionProc != null)
      {
      // Clears the stored mappings from the new processor too, which covers a call with the same
      // port again.
      if (waxLabMidiMappings != null)
        {
        int num = waxLabMidiMappings.length;
        for (int i = 0; i < num; i++)
          {
          MidiMapping mapping = waxLabMidiMappings[i];
          if (mapping != null)
            {
            newActionProc.removeMidiMapping(mapping);
            newActionProc.removeMidiAction(mapping.getAction());
            }
          }
        waxLabMidiMappings = null;
        }

      // With no WaxLab or no mappings, the stored mappings stay null and nothing is registered.
      if (waxLab != null && numMappings > 0)
        {
        MidiMapping[] mappings = new MidiMapping[numMappings];
        for (int i = 0; i < numMappings; i++)
          {
          MidiMapping mapping = newMappings[i];
          if (mapping != null)
            {
            MidiAction action = waxLab.getMidiAction(mapping);
            // Mappings whose action WaxLab cannot resolve are skipped and leave a null slot in the
            // stored array.
            if (action == null)
              {
              if (logger.isLoggable(Level.FINER))
                {
                logger.finer("MidiAction not found for MidiMapping: "
                  + mapping.getClass() + " = " + mapping);
                }
              continue;
              }
            mappings[i] = mapping;
            newActionProc.addMidiAction(mapping.getAction(), action);
            newActionProc.addMidiMapping(mapping);
            }
          }
        waxLabMidiMappings = mappings;
        }

      newActionProc.validate();
      }

    // The returned array's identity tells whether anything changed, so reset runs only on a real
    // change.
    if (oldWaxLabMidiProc != null && oldWaxLabMidiProc != newWaxLabMidiProc)
      {
      MidiProcessor[] procs = oldWaxLabMidiProc.getProcessors();
      MidiProcessor[] arr;
      if (oldActionProc.getMidiMappingCount() > 0)
        {
        arr = includeMidiProcessor(oldActionProc, procs);
        }
      else
        {
        arr = excludeMidiProcessor(oldActionProc, procs);
        }
      if (arr != procs)
        {
        oldWaxLabMidiProc.reset(arr);
        }
      }

    if (newWaxLabMidiProc != null)
      {
      MidiProcessor[] procs = newWaxLabMidiProc.getProcessors();
      MidiProcessor[] arr;
      if (newActionProc.getMidiMappingCount() > 0)
        {
        arr = includeMidiProcessor(newActionProc, procs);
        }
      else
        {
        arr = excludeMidiProcessor(newActionProc, procs);
        }
      if (arr != procs)
        {
        newWaxLabMidiProc.reset(arr);
        }
      }
    }

  /**
   * Each stage runs even when an earlier one is unfinished. The result is true only when all
   * finished, which is what stops the timer. Both MIDI stages always report true, so only audio
   * processors keep the timer repeating.
   */
  public synchronized boolean shutdownOldHandlers()
    {
    boolean allDone = true;
    if (!shutdownOldMidiOutputHandlers()) allDone = false;
    if (!shutdownOldMidiInputHandlers()) allDone = false;
    if (!shutdownOldAudioHandlers()) allDone = false;
    return allDone;
    }

  /**
   * Asks every live and every removed processor to release unused handlers. Removed processors are
   * asked once, since their list is cleared after this call whatever they return.
   */
  protected boolean shutdownOldAudioHandlers()
    {
    boolean allDone = true;
    int num = labAudioProcList.size();
    if (num > 0)
      {
      for (int i = 0; i < num; i++)
        {
        WaxLabAudioProcessor labAudioProc = (WaxLabAudioProcessor)labAudioProcList.get(i);
        if (!labAudioProc.releaseUnusedHandlers()) allDone = false;
        }
      }
    num = labAudioProcsToShutdownList.size();
    if (num > 0)
      {
      for (int i = 0; i < num; i++)
        {
        WaxLabAudioProcessor labAudioProc = (WaxLabAudioProcessor)labAudioProcsToShutdownList.get(i);
        if (!labAudioProc.releaseUnusedHandlers()) allDone = false;
        }
      labAudioProcsToShutdownList.clear();
      }
    return allDone;
    }

  /**
   * For live ports, handlers stamped with the port's current id are skipped, since mediate has
   * stamped them as in use again; the rest are released through their feature. releaseList is then
   * emptied. Ports removed from the mediator release every queued handler.
   */
  protected boolean shutdownOldMidiInputHandlers()
    {
    int num = labMidiInputList.size();
    if (num > 0)
      {
      for (int i = 0; i < num; i++)
        {
        WaxLabMidiInputPort midiPort = (WaxLabMidiInputPort)labMidiInputList.get(i);
        List releaseList = midiPort.releaseList;
        int releaseCount = releaseList.size();
        if (releaseCount > 0)
          {
          for (int k = 0; k < releaseCount; k++)
            {
            SyncHandler handler = (SyncHandler)releaseList.get(k);
            if (handler.lastUsedId != midiPort.currentProcId)
              {
              handler.syncFeature.releaseSyncHandler(handler);
              }
            }
          releaseList.clear();
          }
        }
      }
    num = labMidiInputToShutdownList.size();
    if (num > 0)
      {
      for (int i = 0; i < num; i++)
        {
        WaxLabMidiInputPort midiPort = (WaxLabMidiInputPort)labMidiInputToShutdownList.get(i);
        List releaseList = midiPort.releaseList;
        int releaseCount = releaseList.size();
        if (releaseCount > 0)
          {
          for (int k = 0; k < releaseCount; k++)
            {
            SyncHandler handler = (SyncHandler)releaseList.get(k);
            handler.syncFeature.releaseSyncHandler(handler);
            }
          releaseList.clear();
          }
        }
      labMidiInputToShutdownList.clear();
      }
    return true;
    }

  /**
   * Same rules as for input ports, using each output port's current id and release list.
   */
  protected boolean shutdownOldMidiOutputHandlers()
    {
    int num = labMidiOutputList.size();
    if (num > 0)
      {
      for (int i = 0; i < num; i++)
        {
        WaxLabMidiOutputPort midiPort = (WaxLabMidiOutputPort)labMidiOutputList.get(i);
        List releaseList = midiPort.releaseList;
        int releaseCount = releaseList.size();
        if (releaseCount > 0)
          {
          for (int k = 0; k < releaseCount; k++)
            {
            SyncHandler handler = (SyncHandler)releaseList.get(k);
            if (handler.lastUsedId != midiPort.currentProcId)
              {
              handler.syncFeature.releaseSyncHandler(handler);
              }
            }
          releaseList.clear();
          }
        }
      }
    num = labMidiOutputToShutdownList.size();
    if (num > 0)
      {
      for (int i = 0; i < num; i++)
        {
        WaxLabMidiOutputPort midiPort = (WaxLabMidiOutputPort)labMidiOutputToShutdownList.get(i);
        List releaseList = midiPort.releaseList;
        int releaseCount = releaseList.size();
        if (releaseCount > 0)
          {
          for (int k = 0; k < releaseCount; k++)
            {
            SyncHandler handler = (SyncHandler)releaseList.get(k);
            handler.syncFeature.releaseSyncHandler(handler);
            }
          releaseList.clear();
          }
        }
      labMidiOutputToShutdownList.clear();
      }
    return true;
    }

  }
