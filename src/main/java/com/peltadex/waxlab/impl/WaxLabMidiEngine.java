/*
 * Runs one MIDI engine for at most one WaxLab sync group at a time, keeping the claimed group, its
 * context and its wrapper as shared state guarded by the instance lock. The order is prepare, then
 * start, then stop. Preparing claims the group and context, fetches the group's wrapper and has
 * the base class prepare the group, undoing the claim if that fails. Starting needs a prepared
 * wrapper, marks it started, then starts the engines. Stopping acts only for the claimed group: it
 * shuts down its processors and clears all three fields so another group can be claimed.
 */
package com.peltadex.waxlab.impl;

import com.peltadex.midi.MidiContext;
import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.midi.impl.AbstractMidiEngine;
import com.peltadex.midi.impl.MidiContextImpl;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.midi.impl.Wrapper;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of a MidiEngine used by WaxLab.
 */
public class WaxLabMidiEngine extends AbstractMidiEngine {
	private static final Logger logger = Logger.getLogger(WaxLabMidiEngine.class.getName());
	/**
	 * Null means the engine is free; this field is set and cleared together with theContext and
	 * theWrapper.
	 */
	private WaxLabMidiSyncGroup theGroup;
	private MidiContextImpl theContext;
	/**
	 * Set only after prepareMidiSyncGroup succeeds, so a non-null value means preparation
	 * finished, which is what start checks.
	 */
	private Wrapper theWrapper;
	
	/**
	 * Creates a new MidiEngine.
	 * 
	 * @param config The configuration to use with the new MidiEngine.
	 */
	public WaxLabMidiEngine(MidiEngineConfig config) {
		super(config);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiEngine#prepare(com.peltadex.midi.MidiSyncGroup, com.peltadex.midi.MidiContext)
	 */
	public void prepare(MidiSyncGroup group, MidiContext context) throws MidiException {
		MidiContextImpl midiContext = getMidiContextImpl(context);
		// Only WaxLab sync groups are accepted, because the claim and wrapper lookup are typed to
		// them.
		if (group == null || !(group instanceof WaxLabMidiSyncGroup)) {
			throw new MidiException("Invalid MidiSyncGroup: " + group);
		}
		
		WaxLabMidiSyncGroup waxGroup = (WaxLabMidiSyncGroup) group;
		prepareWaxLabMidiEngine(waxGroup, midiContext);
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiEngine#start()
	 */
	public void start() throws MidiException {
		startWaxLabMidiEngine();
	}
	
	protected void activateWaxLabMidiSyncGroup(WaxLabDevice device, WaxLabMidiSyncGroup group) throws StudioException {
		Studio studio = device.getStudio();
		if (studio == null) {
			throw new StudioException("Device is not assigned to a studio: " + device);
		}
		
		MidiContextImpl midiContext = createMidiContextImpl(studio);
		// A false result means this group was already claimed, so start is skipped; starting an
		// already started wrapper would throw.
		boolean prepared = prepareWaxLabMidiEngine(group, midiContext);
		if (prepared) {
			startWaxLabMidiEngine();
		}
	}
	
	protected void deactivateWaxLabMidiSyncGroup(WaxLabDevice device, WaxLabMidiSyncGroup group) throws StudioException {
		stopWaxLabMidiEngine(group);
	}
	
	/**
	 * Returns true after a fresh preparation and false if the same group is already claimed. It
	 * throws if a different group holds the engine: with group A claimed, preparing B throws,
	 * while preparing A returns false and leaves the context unchanged.
	 */
	protected boolean prepareWaxLabMidiEngine(WaxLabMidiSyncGroup group, MidiContextImpl midiContext) throws MidiException {
		// The claim is made under the lock so two callers cannot both pass the null check; the
		// slower wrapper lookup and preparation then run outside it.
		synchronized (this) {
			if (theGroup == group) {
				return false;
			}
			
			if (theGroup != null) {
				throw new MidiException("MidiEngine is already activated: " + this);
			}
			
			theGroup = group;
			theContext = midiContext;
		}
		
		boolean done = false;
		try {
			// The wrapper is looked up first but published only after preparation succeeds.
			Wrapper wrapper = midiContext.getGroupWrapper(group);
			prepareMidiSyncGroup(group, midiContext);
			synchronized (this) {
				theWrapper = wrapper;
			}
			done = true;
		} finally {
			// A failed preparation gives up the claim, so a later activation prepares again.
			if (!done) {
				synchronized (this) {
					theContext = null;
					theGroup = null;
					theWrapper = null;
				}
			}
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("WaxLabMidiEngine prepared: " + this);
		}
		
		return true;
	}
	
	/**
	 * The started check and flag are set in one locked block so two concurrent starts cannot both
	 * pass. The context is captured there so startMidiEngines can run unlocked.
	 */
	protected void startWaxLabMidiEngine() throws MidiException {
		WaxLabMidiSyncGroup group;
		MidiContextImpl context;
		synchronized (this) {
			group = theGroup;
			if (group == null || theWrapper == null) {
				throw new MidiException("MidiEngine is not prepared: " + group);
			}
			
			if (theWrapper.isStarted()) {
				throw new MidiException("MidiEngine is already started: " + group);
			}
			
			theWrapper.setStarted(true);
			context = theContext;
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("WaxLabMidiEngine started: " + group);
		}
		
		startMidiEngines(context);
	}
	
	/**
	 * Does nothing when no group is claimed or a different group is passed, so stopping a foreign
	 * group leaves the current claim intact.
	 */
	protected void stopWaxLabMidiEngine(WaxLabMidiSyncGroup group) throws MidiException {
		MidiContextImpl midiContext;
		synchronized (this) {
			if (theGroup == null) {
				return;
			} else if (group != theGroup) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Ignored invalid MidiSyncGroup: " + group + " != " + theGroup);
				}
				return;
			}
			midiContext = theContext;
		}
		
		// Processors are shut down before the fields are cleared, outside the lock.
		if (midiContext != null) {
			shutdownMidiProcessors(midiContext);
		}
		
		// Clearing all three frees the engine for the next prepare, whatever the group.
		synchronized (this) {
			theContext = null;
			theGroup = null;
			theWrapper = null;
		}
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("WaxLabMidiEngine stopped: " + group);
		}
	}
}
