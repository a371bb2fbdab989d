package com.peltadex.waxlab.impl;

import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.common.MidiActionProcessor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An implementation of a MidiInputPort for WaxLab.
 */
public class WaxLabMidiInputPort extends MidiInputPort {
	/**
	 * Set by WaxLabMidiSyncGroup.createMidiProcessor and cleared on release. Both read and write
	 * it while holding the lock on this port instance.
	 */
	private WaxLabMidiProcessor waxLabMidiProcessor;
	Set handlerSet = new HashSet();
	List handlerList = new ArrayList();
	List prepareList = new ArrayList();
	List releaseList = new ArrayList();
	int currentProcId;
	/**
	 * When non-null with at least one mapping, it becomes the only downstream processor of a newly
	 * created WaxLabMidiProcessor for this port.
	 */
	MidiActionProcessor syncMidiActionProc;
	
	/**
	 * Creates a new WaxLabMidiInputPort.
	 * 
	 * @param name The name of the new port.
	 * @param type The type of the new port.
	 * @param support The support instance that is managing this port.
	 */
	public WaxLabMidiInputPort(String name, MidiInputPortType type, MidiSupport support) {
		super(name, type, support);
	}
	
	/**
	 * Returns the WaxLabMidiProcessor associated with this port.
	 * 
	 * @return The WaxLabMidiProcessor instance associated with this port.
	 */
	protected WaxLabMidiProcessor getWaxLabMidiProcessor() {
		return waxLabMidiProcessor;
	}
	
	/**
	 * Assigns the specified WaxLabMidiProcessor to this port.
	 * 
	 * @param waxLabMidiProcessor The WaxLabMidiProcessor to assign to this port.
	 */
	protected void setWaxLabMidiProcessor(WaxLabMidiProcessor waxLabMidiProcessor) {
		this.waxLabMidiProcessor = waxLabMidiProcessor;
	}
}
