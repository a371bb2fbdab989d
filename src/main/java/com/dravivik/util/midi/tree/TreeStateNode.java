package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.State;
import com.dravivik.util.midi.model.StateNode;

/**
 * A node holding the MIDI state at its tick.
 */
public class TreeStateNode
  extends AbstractNode
  implements StateNode
{

// Instance Variables -------------------------------------------------------
  protected State state;//The current state

// Constructors -------------------------------------------------------------

  public TreeStateNode(long tick, State state)
  {
    super(tick);
    // The state is stored by reference. TreeStateModel.validate resets it in place when it reuses
    // this node.
    this.state = state;
  }

// Accessing Methods --------------------------------------------------------

  public State getState()
  {
    return state;
  }

}
