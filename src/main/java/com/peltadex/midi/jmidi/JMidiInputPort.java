/*
 * MIDI input port that also keeps its JMidiSupport in a typed field, returned by getJMidiSupport
 * for JMidi-specific lookups.
 */
package com.peltadex.midi.jmidi;

import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiInputPortType;

public class JMidiInputPort extends MidiInputPort {
	private final JMidiSupport support;
	
	public JMidiInputPort(String name, MidiInputPortType type, JMidiSupport support) {
		super(name, type, support);
		this.support = support;
	}
	
	public final JMidiSupport getJMidiSupport() {
		return support;
	}
}
