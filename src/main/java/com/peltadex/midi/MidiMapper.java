/*
 * Reads and writes an object's MIDI mappings, gives its default action name, and reports whether
 * the object can be mapped at all.
 */
package com.peltadex.midi;

public interface MidiMapper
{
  public boolean isMidiMappable( Object object );
  public String getDefaultAction( Object object );
  public MidiMapping[] getMidiMappings( Object object );
  public void setMidiMappings( Object object, MidiMapping[] midiMappings );
}
