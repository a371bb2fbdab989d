/*
 * Base for track nodes, holding the tick through AbstractNode and storing the MIDI status as a
 * byte.
 */
package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.TrackNode;

public abstract class TreeTrackNode
  extends AbstractNode
  implements TrackNode
{

// Instance Variables -------------------------------------------------------

  protected byte status;

// Constructors -------------------------------------------------------------

  public TreeTrackNode(long tick, int status)
  {
    super(tick);
    // The cast keeps the low 8 bits, so 0x90 is stored as -112.
    this.status = (byte) status;
  }

// Abstract Method Implementations -------------------------------------------

  public int getStatus()
  {
    // Masking gives 0..255 back, for example -112 becomes 144.
    return status & 0xFF;
  }

}
