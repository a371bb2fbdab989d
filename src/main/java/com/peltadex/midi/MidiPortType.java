/*
 * Common base for the MIDI port types, holding a name, a tooltip and an icon array indexed by icon
 * kind. Subclasses build their icons with getIcons and publish a singleton. getMidiPortType
 * resolves a type name by asking the input type first, then the output type.
 */
package com.peltadex.midi;

import com.peltadex.studio.AbstractPortType;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class MidiPortType extends AbstractPortType
{
  // instance
  protected final String name;
  protected final String tooltip;
  protected final Icon[] icons;

  
  public MidiPortType( String name, String tooltip, Icon[] icons )
  { 
    this.name = name;
    this.tooltip = tooltip;
    this.icons = icons; 
  }
  
  
  public final String getName()
  {
    return name;
  }

 
  public String getTooltip() 
  {
    return tooltip;
  }

  
  /**
   * A kind outside the array gives null instead of throwing. With two icons, kinds 0 and 1 are
   * valid and 2 returns null.
   */
  public Icon getIcon( int iconKind )
  {
    if (
        iconKind >= 0
    &&  iconKind < icons.length
    ) {
      return icons[iconKind];
    }
    return null;
  }
  
  
  static Icon[] getIcons( String[] resources )
  {
    int n = resources.length;
    Icon[] icons = new Icon[n];
    for (int i = 0; i < n ; i++ ) {
      // A resource missing from the class path leaves a null slot rather than failing, so getIcon
      // can return null even for a valid kind.
      URL url = MidiPortType.class.getResource( resources[i] );
      if (url != null) {
        icons[i] = new ImageIcon( url );
      }
    }
    return icons;
  }
  
  
  public String toString()
  {
    return String.valueOf( name );
  }
  
  
  /**
   * Returns null when the name matches neither type.
   */
  public static MidiPortType getMidiPortType( String portTypeName )
  {
    MidiPortType portType;
    portType = MidiInputPortType.getMidiInputPortType( portTypeName );
    if (portType != null) { return portType; }
    portType = MidiOutputPortType.getMidiOutputPortType( portTypeName );
    return portType;
  }
}
