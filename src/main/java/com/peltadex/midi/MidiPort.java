/*
 * Base class for MIDI input and output ports. It adds a MidiSupport to the studio Port; the
 * support is fixed at construction and returned as is.
 */
package com.peltadex.midi;

import com.peltadex.studio.Port;

public abstract class MidiPort
extends Port
{
  private final MidiSupport support;
  
  
  public MidiPort(
    String name,
    MidiPortType portType,
    MidiSupport midiSupport
  ) {
    super( name, portType );
    support = midiSupport;
  }
 

  public final MidiSupport getMidiSupport()
  {
    return support;
  }
}
