/*
 * Abstract MIDI backend that can be reset and can find the sync group a given port belongs to.
 */
package com.peltadex.midi;

public abstract class MidiSupport
{
  public abstract void reset();
  public abstract MidiSyncGroup getMidiSyncGroup( MidiPort midiPort );
}
