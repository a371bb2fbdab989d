/*
 * Read view of a MIDI message at a tick: its status, first two data values, byte length, and a
 * partial copy of its bytes into a caller array.
 */
package com.dravivik.util.midi.model;

public interface MidiNode
	extends Node
{
	int getLength();
	
	int getStatus();
	
	int getData1();
	
	int getData2();
	
	int read ( int ofs, byte[] dst, int off, int len );
	
	boolean compare ( MidiNode node );
}
