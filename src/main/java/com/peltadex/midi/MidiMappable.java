/*
 * Implemented by objects that can supply the MidiMapper used to map MIDI onto them.
 */
package com.peltadex.midi;

public interface MidiMappable
{
  public MidiMapper getMidiMapper();
}
