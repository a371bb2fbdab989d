/*
 * State at a tick that hands its note, controller, program, channel pressure and pitch bend
 * entries to a NodeConsumer.
 */
package com.dravivik.util.midi.model;

public interface MidiState
	extends State
{
	int getNotes ( NodeConsumer dst );
	
	int getCtrls ( NodeConsumer dst );
	
	int getProgram ( NodeConsumer dst );
	
	int getPressure ( NodeConsumer dst );
	
	int getPitch ( NodeConsumer dst );
}
