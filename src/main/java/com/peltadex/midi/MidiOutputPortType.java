/*
 * Port type for MIDI outputs, published as one shared TYPE with its name, tooltip and class-path
 * icons. It mirrors the input type: it connects only to MIDI input port types, places output ports
 * on the east side of a BorderLayout, and resolves its own name back to TYPE.
 */
package com.peltadex.midi;

import com.peltadex.studio.PortType;

import java.awt.BorderLayout;

import javax.swing.Icon;

public class MidiOutputPortType extends MidiPortType
{
  // singleton
  private static final String[] TYPE_ICONS = {
      "/com/peltadex/midi/icons/midi_output.png",
      "/com/peltadex/midi/icons/midi_output.png",
  };
  private static final String TYPE_NAME = "MidiOutput";
  private static final String TYPE_TOOLTIP = "MIDI output";
  public static final MidiOutputPortType TYPE = new MidiOutputPortType(
      TYPE_NAME, TYPE_TOOLTIP,
      getIcons( TYPE_ICONS ));
  
  public MidiOutputPortType( String name, String tooltip, Icon[] icons ) {
    super( name, tooltip, icons );
  }

  /**
   * Null and any non-input type are refused, so two output types can never connect.
   */
  public boolean isConnectable( PortType otherPortType )
  {
    if (
            otherPortType == null
        ||  !(otherPortType instanceof MidiInputPortType)
    ) {
      return false;
    } else {
      return true;
    }
  }

  public Object getPreferredLayoutConstraint()
  {
    return BorderLayout.EAST;
  }

  /**
   * Returns TYPE only for exactly "MidiOutput", otherwise null, including for a null name.
   */
  public static MidiOutputPortType getMidiOutputPortType(
      String portTypeName
  ) {
    if ( TYPE_NAME.equals( portTypeName )) {
      return TYPE;
    }
    return null;
  }
}
