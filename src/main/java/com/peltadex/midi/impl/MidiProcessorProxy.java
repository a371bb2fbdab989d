/*
 * Fans each MIDI call made on one output port out to every processor in its current target array,
 * in order. It starts with an empty array, so calls before wiring do nothing, until setTargets
 * swaps in the real targets; shutdown does not reach them.
 */
package com.peltadex.midi.impl;

import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiProcessor;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

public class MidiProcessorProxy implements MidiProcessor {
	public static final MidiProcessor[] NONE = new MidiProcessor[ 0 ];
	
	private final MidiOutputPort 	port;
	/**
	 * Volatile so a swapped array becomes visible to threads calling process without locking.
	 */
	private volatile MidiProcessor[] 		targets; 
	
		
	public MidiProcessorProxy(MidiOutputPort port) {
		this.port = port;
		this.targets = NONE;
	}

	public void process(long time, int status) {
		// The field is read once per call, so a concurrent setTargets cannot split one message
		// between the old and new arrays.
		MidiProcessor[] procs = targets;
		for ( int i = 0, count = procs.length; i < count; i++ ) {
			procs[ i ].process( time, status );
		}
	}

	public void process(long time, int status, int data1) {
		MidiProcessor[] procs = targets;
		for ( int i = 0, count = procs.length; i < count; i++ ) {
			procs[ i ].process( time, status, data1 );
		}
	}

	public void process(long time, int status, int data1, int data2) {
		MidiProcessor[] procs = targets;
		for ( int i = 0, count = procs.length; i < count; i++ ) {
			procs[ i ].process( time, status, data1, data2 );
		}
	}

	public void process(long time, ShortMessage mc) {
		MidiProcessor[] procs = targets;
		for ( int i = 0, count = procs.length; i < count; i++ ) {
			procs[ i ].process( time, mc );
		}
	}

	public void process(long time, SysexMessage sm) {
		MidiProcessor[] procs = targets;
		for ( int i = 0, count = procs.length; i < count; i++ ) {
			procs[ i ].process( time, sm );
		}
	}

	public void shutdown() {
	}

	protected final MidiOutputPort getPort() {
		return this.port;
	}
	
	protected MidiProcessor[] getTargets() {
		return this.targets;
	}
	
	/**
	 * Null becomes NONE so the loops never meet null; the array is stored as given, not copied.
	 */
	protected void setTargets( MidiProcessor[] targets ) {
		if ( targets == null )
			targets = NONE;
		this.targets = targets;
	}

}
