/*
 * A MIDI input port that accepts at most one connection, and only from a MidiOutputPort. It
 * remembers that partner as its source port. The studio's connection callbacks set and clear the
 * source. The connectability check and both callbacks are synchronized on the port, so the
 * one-connection check and the source field are read and changed under the same lock.
 */
package com.peltadex.midi;

import com.peltadex.studio.Connection;
import com.peltadex.studio.Port;

public class MidiInputPort extends MidiPort
{
  private MidiOutputPort sourcePort;
 
  public MidiInputPort( String name,
                        MidiInputPortType portType,
                        MidiSupport midiSupport )
  {
    super( name, portType, midiSupport );
  }

  
  protected void applyProperty( String key, String value )
  {
    // no properties
  }

  
  @Override
  public final synchronized boolean isConnectable( Port otherPort )
  {
    if (otherPort == null) {
      return false;
    }
    // A second output port is refused while any connection exists.
    if (isConnected()) {
      // allow only one connection
      return false;
    }
    if ((otherPort instanceof MidiOutputPort)) {
      return true;
    }
    return false;
  }
  

  @Override
  protected final synchronized void connectionAdded( Connection connection )
  {
    Port otherPort = connection.getPartner( this );
    if (
          otherPort != null
      &&  otherPort instanceof MidiOutputPort
    ) {
      MidiOutputPort outputPort = (MidiOutputPort) otherPort;
      sourcePort = outputPort;
    }
  }
  
  
  @Override
  protected final synchronized void connectionRemoved( Connection connection )
  {
    Port otherPort = connection.getPartner( this );
    if (
          otherPort != null
      &&  otherPort instanceof MidiOutputPort
    ) {
      MidiOutputPort outputPort = (MidiOutputPort) otherPort;
      // The source is cleared only when the removed partner is the current source, so removing a
      // connection to some other output port leaves the source in place.
      if ( sourcePort == outputPort ) {
        sourcePort = null;
      }
    }
  }
  
  
  /**
   * Null until a connection to an output port is added, and null again once that connection is
   * removed.
   */
  public MidiOutputPort getSourcePort()
  {
    return sourcePort;
  }
}
