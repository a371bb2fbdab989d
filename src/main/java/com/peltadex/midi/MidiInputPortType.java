/*
 * Port type for MIDI inputs, published as one shared TYPE built from a name, a tooltip and icons
 * loaded from class-path resources. It lets only MIDI output port types connect and places input
 * ports on the west side of a BorderLayout. It also maps its type name back to TYPE for lookups.
 */
package com.peltadex.midi;

import com.peltadex.studio.PortType;

import java.awt.BorderLayout;

import javax.swing.Icon;

public class MidiInputPortType extends MidiPortType
{
  // singleton
  private static final String[] TYPE_ICONS = {
      "/com/peltadex/midi/icons/midi_input.png",
      "/com/peltadex/midi/icons/midi_input.png",
  };
  private static final String TYPE_NAME = "MidiInput";
  private static final String TYPE_TOOLTIP = "MIDI input";
  public static final MidiInputPortType TYPE = new MidiInputPortType(
      TYPE_NAME, TYPE_TOOLTIP,
      getIcons( TYPE_ICONS ));
  
  public MidiInputPortType( String name, String tooltip, Icon[] icons ) 
  {
    super( name, tooltip, icons );
  }

  /**
   * Null and any non-output type are refused, so two input types can never connect.
   */
  public boolean isConnectable( PortType otherPortType )
  {
    if (
            otherPortType == null
        ||  !(otherPortType instanceof MidiOutputPortType)
    ) {
      return false;
    } else {
      return true;
    }
  }

  public Object getPreferredLayoutConstraint()
  {
    return BorderLayout.WEST;
  }

  /**
   * Returns TYPE only for an exact, case-sensitive match of "MidiInput". Any other name, including
   * null, gives null.
   */
  public static MidiInputPortType getMidiInputPortType(
      String portTypeName
  ) {
    if ( TYPE_NAME.equals( portTypeName )) {
      return TYPE;
    }
    return null;
  }
}
