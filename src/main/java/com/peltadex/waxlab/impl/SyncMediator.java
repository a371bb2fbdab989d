package com.peltadex.waxlab.impl;

import com.dravivik.util.Clock;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.Timer;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockSupport;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.editor.InterpolatorRegistry;
import com.peltadex.studio.Device;
import com.peltadex.studio.SyncClock;
import com.peltadex.waxlab.WaxLab;
import com.peltadex.waxlab.WaxLabPreferences;

/**
 * Mediator which controls and synchronizes mixing of a number of
 * scratches to produce a consecutive sample buffer.
 * <p>
 * The caller is responsible for periodically calling the
 * mediator's {@link #mediate()} method.
 */
public interface SyncMediator extends SyncClock {

	// backrefs
	//
	
	/**
	 * Returns the device of this sync mediator.
	 * @return the device of this sync mediator.
	 */
	public Device getDevice();

	/**
	 * Returns the WaxLab device of this sync mediator.
	 * @return the device of this sync mediator.
	 */
	public WaxLabDevice getWaxLabDevice();

	/**
	 * Returns the WaxLab object this sync mediator belongs to.
	 * @return the WaxLab object this sync mediator belongs to.
	 */
	public WaxLab getWaxLab();
		
	// general functionality
	//
	
	/**
	 * Indicates if batch mode is active.
	 * @return true, if batch mode is active, false otherwise.
	 */
	public boolean isBatchMode();

	/**
	 * Returns the start line offset to use for mediation.
	 * @return the start line offset to use for mediation.
	 */
	public long getStartLineOfs();
	
	/**
	 * Returns the time base to use for timing with {@linkplain #getTimestampString() timestamp strings}.
	 * @return the time base to use for timing with {@linkplain #getTimestampString() timestamp strings}.
	 */
	public long getStartTimeBase();
	
	/**
	 * Returns a timestamp string.
	 * @return a timestamp string.
	 */
	public String getTimestampString();

	/**
	 * Returns the WaxLab preferences to use for mediation.
	 * @return the WaxLab preferences to use for mediation.
	 */
	public WaxLabPreferences getWaxLabPreferences();
	
	/**
	 * Returns the clock to use for mediation.
	 * @return the clock to use for mediation.
	 */
	public Clock getClock();

	/**
	 * Creates a new timer.
	 * @param task task to run
	 * @param interval timer interval
	 * @return a new timer object.
	 */
	public Timer createTimer
	( Runnable task, int interval );
		
	/**
	 * Returns the lock support to use for mediation.
	 * @return the lock support to use for mediation.
	 */
	public LockSupport getLockSupport();

	/**
	 * Returns the lock factory to use for mediation.
	 * @return the lock factory to use for mediation.
	 */
	public LockFactory getLockFactory();

	/**
	 * Returns the thread manager to use for mediation.
	 * @return the thread manager to use for mediation.
	 */
	public ThreadManager getThreadManager();
	
	/**
	 * Returns the loader thread pool to use for mediation.
	 * @return the loader thread pool to use for mediation.
	 */
	public ThreadPool getLoaderThreadPool();
	
	/**
	 * Returns the writer thread pool to use for mediation.
	 * @return the writer thread pool to use for mediation.
	 */
	public ThreadPool getWriterThreadPool();

	/**
	 * Returns the worker thread pool to use for mediation.
	 * @return the worker thread pool to use for mediation.
	 */
	public ThreadPool getWorkerThreadPool();

	/**
	 * Returns the interpolator registry to use for mediation.
	 * @return the interpolator registry to use for mediation.
	 */
	public InterpolatorRegistry getInterpolatorRegistry();
	
	// audio handling
	//
	
	/**
	 * Inserts a WaxLab audio processor to this sync mediator for audio handling.
	 * @param processor audio processor to add
	 * @return true, if the specified instance was successfully inserted, false otherwise.
	 */
	public boolean addWaxLabAudioProcessor( WaxLabAudioProcessor processor );

	/**
	 * Removes a WaxLab audio processor from this sync mediator from audio handling.
	 * @param processor audio processor to remove
	 * @return true, if the specified instance was successfully removed, false otherwise.
	 */
	public boolean removeWaxLabAudioProcessor( WaxLabAudioProcessor processor );

	// midi handling
	//
	
	/**
	 * Inserts a WaxLabMidiInputPort to this sync mediator for midi handling.
	 * @param inputPort input port to insert
	 * @return true, if the input port was successfully inserted, false otherwise.
	 */
	public boolean addWaxLabMidiInputPort( WaxLabMidiInputPort inputPort );

	/**
	 * Removes a WaxLabMidiInputPort from this sync mediator from midi handling.
	 * @param inputPort input port to remove
	 * @return true, if the input port was successfully removed, false otherwise.
	 */
	public boolean removeWaxLabMidiInputPort( WaxLabMidiInputPort inputPort );

	/**
	 * Inserts a WaxLabMidiOutputPort to this sync mediator for midi handling.
	 * @param outputPort output port to insert
	 * @return true, if the output port was successfully inserted, false otherwise.
	 */
	public boolean addWaxLabMidiOutputPort( WaxLabMidiOutputPort outputPort );

	/**
	 * Removes a WaxLabMidiOutputPort from this sync mediator from midi handling.
	 * @param outputPort output port to remove
	 * @return true, if the output port was successfully removed, false otherwise.
	 */
	public boolean removeWaxLabMidiOutputPort( WaxLabMidiOutputPort outputPort );

	// playback handling
	//
	
	/**
	 * Mediates data consumed and produced in the sync feature.
	 */
	public void mediate();

	// mediator interface
	// 
	
	/**
	 * Clock was started.
	 * @param batchMode indicates if clock is started in batch mode
	 * @param startLineOfs line offset to attach this clock start to
	 * @param timestamp timestamp token message to use for timestamping with
	 * 		  {@link #getTimestampString()}
	 */
	public void start
	( boolean batchMode, long startLineOfs, String timestamp );
	
	/**
	 * Clock is in stopped mode.
	 */
	public void stop();
	
}
