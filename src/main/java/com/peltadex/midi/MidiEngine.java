/*
 * Declares an engine with two steps: prepare it with a sync group and a context, then start it.
 * Either step may throw MidiException.
 */
package com.peltadex.midi;

public interface MidiEngine
{
  public void prepare( MidiSyncGroup midiSyncGroup,
                       MidiContext midiContext )
  throws MidiException;
  
  public void start()
  throws MidiException;
}
