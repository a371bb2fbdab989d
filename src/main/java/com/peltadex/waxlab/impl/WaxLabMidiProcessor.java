package com.peltadex.waxlab.impl;

import com.peltadex.midi.MidiProcessor;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * An implementation of MidiProcessor specifically for use by WaxLab.
 */
public class WaxLabMidiProcessor implements MidiProcessor {
	/**
	 * Shared empty array; the process loops do nothing when it is installed.
	 */
	public static final MidiProcessor[] NO_PROCS = new MidiProcessor[0];
	private final WaxLabMidiSyncGroup syncGroup;
	private final WaxLabMidiInputPort port;
	/**
	 * Always replaced whole, never edited in place. Each process call reads it once into a local,
	 * so a concurrent reset only affects later calls.
	 */
	private volatile MidiProcessor[] mp = NO_PROCS;
	MidiProcessor[] syncMidiProcs;
	
	/**
	 * Creates a new WaxLabMidiProcessor.
	 * 
	 * @param syncGroup The MidiSyncGroup this MidiProcessor instance is associated with.
	 * @param port The MidiInputPort this MidiProcessor instance is associated with.
	 */
	protected WaxLabMidiProcessor(WaxLabMidiSyncGroup syncGroup, WaxLabMidiInputPort port) {
		this.syncGroup = syncGroup;
		this.port = port;
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiProcessor#process(long, int)
	 */
	public void process(long time, int status) {
		MidiProcessor[] p = this.mp;
		for (int i = 0, n = p.length; i < n;) {
			p[i++].process(time, status);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiProcessor#process(long, int, int)
	 */
	public void process(long time, int status, int data1) {
		MidiProcessor[] p = this.mp;
		for (int i = 0, n = p.length; i < n;) {
			p[i++].process(time, status, data1);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiProcessor#process(long, int, int, int)
	 */
	public void process(long time, int status, int data1, int data2) {
		MidiProcessor[] p = this.mp;
		for (int i = 0, n = p.length; i < n;) {
			p[i++].process(time, status, data1, data2);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiProcessor#process(long, javax.sound.midi.ShortMessage)
	 */
	public void process(long time, ShortMessage mc) {
		MidiProcessor[] p = this.mp;
		for (int i = 0, n = p.length; i < n;) {
			p[i++].process(time, mc);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiProcessor#process(long, javax.sound.midi.SysexMessage)
	 */
	public void process(long time, SysexMessage sm) {
		MidiProcessor[] p = this.mp;
		for (int i = 0, n = p.length; i < n;) {
			p[i++].process(time, sm);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiProcessor#shutdown()
	 */
	public void shutdown() {
		// Targets are dropped first, so events arriving during release go nowhere. The release
		// only detaches this processor if it is still the port's current one.
		mp = NO_PROCS;
		syncGroup.releaseMidiProcessor(port, this);
	}
	
	/**
	 * Returns the MidiSyncGroup of this MidiProcessor instance.
	 * 
	 * @return The MidiSyncGroup of this MidiProcessor instance.
	 */
	protected final WaxLabMidiSyncGroup getSyncGroup() {
		return syncGroup;
	}
	
	/**
	 * Returns the MidiPort of this MidiProcessor instance.
	 * 
	 * @return The MidiPort of this MidiProcessor instance.
	 */
	protected final WaxLabMidiInputPort getPort() {
		return port;
	}
	
	/**
	 * Returns an array containing the underlying MidiProcessors.
	 * 
	 * @return An array containing the underlying MidiProcessors.
	 */
	protected MidiProcessor[] getProcessors() {
		// Returns the array in use, not a copy; writing into it changes what running process calls
		// see.
		return mp;
	}
	
	/**
	 * Replaces all underlying MidiProcessors.
	 * 
	 * @param p The new array of MidiProcessors.
	 */
	protected void reset(MidiProcessor[] p) {
		// Null becomes the empty array, so the process loops never need a null check.
		if (p == null) {
			p = NO_PROCS;
		}
		
		mp = p;
	}
}
