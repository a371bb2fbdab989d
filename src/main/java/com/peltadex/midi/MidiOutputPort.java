/*
 * A MIDI output port that can feed any number of MidiInputPorts, held in an array that the
 * studio's connection callbacks update. Each add or remove builds a new array and swaps it in
 * while holding the port's lock. An array read earlier is therefore never modified in place.
 */
package com.peltadex.midi;

import com.peltadex.studio.Connection;
import com.peltadex.studio.Port;

public class MidiOutputPort extends MidiPort
{
  /**
   * Shared empty array, so a port with no connections allocates nothing.
   */
  private static final MidiInputPort[] NO_PORTS = new MidiInputPort[0];
  /**
   * Replaced as a whole on each add or remove, never edited in place.
   */
  private MidiInputPort[] targetPorts = NO_PORTS;

  
  public MidiOutputPort( String name,
                         MidiOutputPortType portType,
                         MidiSupport midiSupport )
  {
    super( name, portType, midiSupport );
  }

  
  protected void applyProperty( String key, String value )
  {
    // no properties
  }

  
  /**
   * Unlike the input side, there is no limit on the number of connections; only the partner's
   * class is checked.
   */
  @Override
  public final boolean isConnectable( Port otherPort )
  {
    if (otherPort == null) {
      return false;
    }
    if ((otherPort instanceof MidiInputPort)) {
      return true;
    }
    return false;
  }
  

  @Override
  protected final void connectionAdded( Connection connection )
  {
    Port otherPort = connection.getPartner( this );
    
    if (
          otherPort != null
      &&      otherPort instanceof MidiInputPort
    ) {
      MidiInputPort inputPort = (MidiInputPort) otherPort;
      synchronized ( this ) {
        // Copy and append: with 2 targets, a new 3-element array gets the old two followed by the
        // new port. Adding the same port twice lists it twice.
        MidiInputPort[] arr = new MidiInputPort[targetPorts.length+1];
        System.arraycopy( targetPorts, 0, arr, 0, targetPorts.length );
        arr[targetPorts.length] = inputPort;
        targetPorts = arr;
      }
    }
  }
  
  
  @Override
  protected final void connectionRemoved( Connection connection )
  {
    Port otherPort = connection.getPartner( this );
    
    if (
          otherPort != null
      &&      otherPort instanceof MidiInputPort
    ) {
      MidiInputPort inputPort = (MidiInputPort) otherPort;
      synchronized ( this ) {
        int num = targetPorts.length;
        // Only the first entry that is the same object is removed. If the port is not listed, the
        // array stays as it is.
        for (int i = 0; i < num; i++) {
          if ( targetPorts[i] == inputPort ) {
            MidiInputPort[] arr = new MidiInputPort[targetPorts.length-1];
            System.arraycopy( targetPorts, 0, arr, 0, i );
            // Shifts the tail down by one slot. For example, removing index 1 of 4 copies elements
            // 2 and 3 into slots 1 and 2.
            System.arraycopy( targetPorts, i + 1, arr, i, num - i - 1 );
            targetPorts = arr;
            break;
          }
        }
      }
    }
  }
}
