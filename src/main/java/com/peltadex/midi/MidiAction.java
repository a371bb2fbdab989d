/*
 * Declares a named, titled target that takes MIDI input in one of two forms, each with a
 * propagation delay: a whole system-exclusive message, or a channel, index and value.
 */
package com.peltadex.midi;

import javax.sound.midi.MidiMessage;

public interface MidiAction
{
  public abstract String getName();
  public abstract String getTitle();
  
  public abstract void systemExclusive( long propagationDelay,
                                        MidiMessage midiMessage );
  public abstract void invoke( long propagationDelay,
                               int channel,
                               int index,
                               int value );
}
