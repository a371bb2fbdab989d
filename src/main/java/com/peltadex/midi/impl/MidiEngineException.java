/*
 * Checked MIDI exception that also carries the Wrapper it concerns, as given at construction,
 * which subclasses and this package can read back through getWrapper.
 */
package com.peltadex.midi.impl;

import com.peltadex.midi.MidiException;

public class MidiEngineException extends MidiException {
	private static final long serialVersionUID = -4703699007198490568L;

	private Wrapper wrapper;
	
	
	public MidiEngineException(Wrapper wrapper, String message, Throwable cause) {
		super( message, cause );
		this.wrapper = wrapper;
	}

	public MidiEngineException(Wrapper wrapper, String message) {
		super( message );
		this.wrapper = wrapper;		
	}

	public MidiEngineException(Wrapper wrapper, Throwable cause) {
		super( cause );
		this.wrapper = wrapper;		
	}
	
	protected Wrapper getWrapper() {
		return wrapper;
	}
	
	
}
