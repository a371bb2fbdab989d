/*
 * MIDI output port that also keeps its JMidiSupport in a typed field, returned by getJMidiSupport
 * for JMidi-specific lookups.
 */
package com.peltadex.midi.jmidi;

import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiOutputPortType;

public class JMidiOutputPort extends MidiOutputPort {
	private final JMidiSupport support;
	
	public JMidiOutputPort(String name, MidiOutputPortType type, JMidiSupport support) {
		super(name, type, support);
		this.support = support;
	}
	
	public final JMidiSupport getJMidiSupport() {
		return support;
	}
}
