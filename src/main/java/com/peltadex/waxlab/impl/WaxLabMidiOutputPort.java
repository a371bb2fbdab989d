package com.peltadex.waxlab.impl;

import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An implementation of a MidiOutputPort for WaxLab.
 */
public class WaxLabMidiOutputPort extends MidiOutputPort {
	/**
	 * Changed only by setTargetMidiProcessors, under the lock on this port. A non-null value means
	 * the port is registered with the SyncMediator.
	 */
	private MidiProcessor midiProcessor;
	Set handlerSet = new HashSet();
	List handlerList = new ArrayList();
	List prepareList = new ArrayList();
	List releaseList = new ArrayList();
	int currentProcId;
	Set syncHandlerSet = new HashSet();
	List syncHandlerList = new ArrayList();
	
	/**
	 * Creates a new WaxLabMidiOutputPort.
	 * 
	 * @param name The name of the new port.
	 * @param type The type of the new port.
	 * @param support The support instance that is managing this port.
	 */
	public WaxLabMidiOutputPort(String name, MidiOutputPortType type, MidiSupport support) {
		super(name, type, support);
	}
	
	/**
	 * Returns the MidiProcessor associated with this port.
	 * 
	 * @return The MidiProcessor associated with this port.
	 */
	protected MidiProcessor getMidiProcessor() {
		return midiProcessor;
	}
	
	/**
	 * Assigns the specified MidiProcessor to this port.
	 * 
	 * @param midiProcessor The MidiProcessor to assign to this port.
	 */
	protected void setMidiProcessor(MidiProcessor midiProcessor) {
		this.midiProcessor = midiProcessor;
	}
}
