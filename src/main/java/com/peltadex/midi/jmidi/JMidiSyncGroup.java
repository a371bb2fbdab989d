/*
 * Ties one port of a JMidiDevice to its JMidiEngine, JMidiSupport and MidiManager. Each
 * constructor registers exactly one port with the superclass, either input or output, leaves the
 * other field null and passes an empty array for the other direction. createMidiProcessor gives
 * the processing graph the engine's device Receiver wrapped in a JMidiTarget, so the engine must
 * first be prepared for a destination device.
 */
package com.peltadex.midi.jmidi;

import com.dravivik.util.midi.MidiManager;
import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSyncGroup;

import javax.sound.midi.Receiver;

public class JMidiSyncGroup extends MidiSyncGroup {
	private final JMidiEngine engine;
	private final JMidiSupport support;
	private final MidiManager manager;
	private final MidiInputPort inputPort;
	private final MidiOutputPort outputPort;

	/*for MidiInputPort */
	public JMidiSyncGroup(String name, MidiInputPort inputPort, JMidiEngine engine, JMidiSupport support, MidiManager manager) {
		super(name, new MidiInputPort[] { inputPort }, new MidiOutputPort[0], engine);
		this.engine = engine;
		this.support = support;
		this.manager = manager;
		this.inputPort = inputPort;
		this.outputPort = null;
	}

	/*for MidiOutputPort */
	public JMidiSyncGroup(String name, MidiOutputPort outputPort, JMidiEngine engine, JMidiSupport support, MidiManager manager) {
		super(name, new MidiInputPort[0], new MidiOutputPort[] { outputPort }, engine);
		this.engine = engine;
		this.support = support;
		this.manager = manager;
		this.inputPort = null;
		this.outputPort = outputPort;
	}

	public void setTargetMidiProcessors(MidiProcessor[] targets) throws MidiException {
	}

	public MidiProcessor createMidiProcessor(MidiInputPort port) throws MidiException {
		// The engine holds a receiver only between a type-1 prepare and deactivation; at any other
		// time this throws.
		Receiver receiver = engine.getReceiver();
		if (receiver == null)
			throw new MidiException("Target MIDI receiver not available: " + engine);
		return new JMidiTarget(receiver);
	}
	
	public final JMidiEngine getJMidiEngine() {
		return engine;
	}

	public final JMidiSupport getJMidiSupport() {
		return support;
	}

	/**
	 * May be null when the device has no MidiFactory.
	 */
	public final MidiManager getMidiManager() {
		return manager;
	}
	
	public final MidiInputPort getMidiInputPort() {
		return inputPort;
	}
	
	public final MidiOutputPort getMidiOutputPort() {
		return outputPort;
	}
}
