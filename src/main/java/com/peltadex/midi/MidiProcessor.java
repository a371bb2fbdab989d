/*
 * Receives MIDI data stamped with a propagation delay, in several forms: one to three raw ints, a
 * ShortMessage, or a SysexMessage. shutdown ends processing.
 */
package com.peltadex.midi;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

public interface MidiProcessor
{
  public void process( long propagationDelay, int midiMessage );
  public void process( long propagationDelay, int midiData1, int midiData2 );
  public void process( long propagationDelay,
                       int midiData1, int midiData2, int midiData3 );
  public void process( long propagationDelay, ShortMessage shortMessage );
  public void process( long propagationDelay, SysexMessage sysexMessage );
  public void shutdown();
}
