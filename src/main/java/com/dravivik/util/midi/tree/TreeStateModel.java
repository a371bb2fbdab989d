package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.MidiNode;
import com.dravivik.util.midi.model.MidiStateImpl;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.TrackModel;

/**
 * Keeps one state snapshot per ticksPerState boundary, built from the track's nodes. States are
 * valid up to validEnd, and track changes are followed as a node listener.
 */
public class TreeStateModel
  extends AbstractStateModel
{

// Instance Variables -------------------------------------------------------

  protected final     TrackModel     trackModel   ;
  protected final     long           ticksPerState;
  protected           long           lastTick     ;//Tick of last track node
  protected           long           endTick      ;//Last MidiState tick
  protected           TreeStateNode  endNode      ;//Last MidiState node
  protected           MidiStateImpl  endState     ;//Last MidiState
  protected           long           validEnd     ;//MidiState valid up to...

// Constructors -------------------------------------------------------------

  public TreeStateModel(TrackModel master, long ticksPerState)
  {
    // ticksPerState must be at least 1, because stateTick divides by it.
    if(ticksPerState < 1)
      throw new IllegalArgumentException
        ("ticksPerState: " + ticksPerState + " < 1");
    trackModel   = master;
    this.ticksPerState = ticksPerState;
    endTick      = Long.MIN_VALUE;
    validEnd     = Long.MIN_VALUE;
    master.registerNodeListener(this);
    // This runs after registration, so an empty track starts fully valid.
    if(master.isEmpty())//Empty StateModels are always valid
      validEnd = Long.MAX_VALUE;
    adjustLastTick();
  }

// Abstract Method Implementations -------------------------------------------

  //Tick of the state boundary following tick
  protected long stateTick(long tick) {
    // For tick >= 0 the result is always strictly greater than tick. With ticksPerState 96, tick
    // 100 gives 192, and tick 96 also gives 192.
    return ticksPerState + tick - tick % ticksPerState;
  }

  public void nodeAdded(Node node)
  {
    long tick = node.getTick();

    // Nodes at or past the last tick extend the states incrementally. An earlier node invalidates
    // everything from its own tick on.
    if(tick >= lastTick)
    {
      lastTick = tick;
      // Nothing is built past validEnd; validate() rebuilds that part later.
      if(tick >= validEnd) return;

      // endTick is the boundary that closes the last state, so an earlier tick updates that state
      // in place.
      if(tick < endTick) {
        //Node falls into the last state
        endState.update((MidiNode) node);
        return;
      }

      endTick = stateTick(tick);
      //Make new TreeState
      if(endState == null) endState = new MidiStateImpl(endTick);
      else                 endState      = endState.snapshot(endTick);
      endState.update((MidiNode) node);
      endNode = new TreeStateNode(endTick, endState);
      insNode(endNode);

    }//if(tick >= lastTick)
    else//Invalidate split portion of states
      if(tick < validEnd) validEnd = tick;
  }

  public void nodeRemoved(Node node)
  {
    //States from the removed node's tick on are no longer valid
    long tick = node.getTick();
    // Only removing a node at lastTick can change lastTick.
    if(tick == lastTick) adjustLastTick();
    if(tick < validEnd) validEnd = tick;

  }

  public boolean isValid(long tickEnd)
  {
    return tickEnd <= validEnd;
  }

  public void validate(long tickEnd)
  {
    if(tickEnd <= validEnd) return;

    // validEnd is below Long.MAX_VALUE here, so adding 1 cannot overflow.
    TreeStateNode prevNode = (TreeStateNode) getBefore(validEnd + 1);
    MidiStateImpl prevState = null;
    long          prevTick  = Long.MIN_VALUE;

    Node tn;
    if(prevNode == null)
    {//Nothing valid before
      tn = trackModel.getFirst();
    }
    else
    {//Examine node after prevNode
      prevState = (MidiStateImpl) prevNode.getState();
      prevTick  = prevNode.tick;
      tn = trackModel.getAfter(prevTick);
    }

    for(;tn != null;) //This checks validity of what follows prevNode
    { //Invariant: prevNode is valid
      // Boundary that closes the state containing the next track node.
      long tick = stateTick(tn.getTick());

      TreeStateNode stateNode =
        prevNode == null
        ? getStateFirst()
        : getStateNext(prevNode);
      while(stateNode != null && stateNode.tick < tick)
      { //Stale states before the needed tick have to go
        delNode(stateNode);
        stateNode = prevNode == null ? getStateFirst() : getStateNext(prevNode);
      }

      MidiStateImpl state;
      if(stateNode == null)
      { //Add new node to stateModel
        state = new MidiStateImpl(tick);
        stateNode = new TreeStateNode(tick, state);
        insNode(stateNode);
      }//if(stateNode == null)
      else if(stateNode.tick == tick)
      { //Existing stateNode at the same tick is reused
        state = (MidiStateImpl) stateNode.getState();
      }
      else
      { //Matching state node not found
        // A stale state before the needed tick is dropped. A later one is kept, and the new state
        // is inserted ahead of it.
        if(stateNode.tick < tick)
          delNode(stateNode);//Extra state has to go
        state = new MidiStateImpl(tick);
        stateNode = new TreeStateNode(tick, state);
        insNode(stateNode);
      }
      //Fall through with stateNode, state referencing current state

      //tick > prevTick
      state.reset(prevState);
      trackModel.getNodes(prevTick, tick, state);

      prevNode  = stateNode;
      prevState = state;
      prevTick  = tick;
      tn             = trackModel.getAfter(tick);
      // Stops once tickEnd is covered; tn already points past this state.
      if(tick >= tickEnd) break;
    }

    // The track is used up, so every state is valid and states beyond the last one are dropped.
    if(tn == null)
    {
      //Remove states past the last track node
      long tick = prevNode == null ? Long.MIN_VALUE : prevNode.tick + 1;
      delNodes(tick, Long.MAX_VALUE);
      validEnd = Long.MAX_VALUE;
      //The last rebuilt state is the one that appends extend
      endNode  = prevNode;
      endState = prevState;
      endTick  = prevNode == null ? Long.MIN_VALUE : prevNode.tick;
    }
    else
      validEnd = prevNode.tick;
  }

// Other Methods ------------------------------------------------------------

  protected void adjustLastTick()
  {
    MidiNode n = (MidiNode) trackModel.getLast();
    if(n == null) lastTick = Long.MIN_VALUE;
    else          lastTick = n   .getTick();
  }

  public void close()
  { //Remove TreeStateModel from NodeListener chain
    trackModel.unregisterNodeListener(this);
  }

  /**
   * Checks that lastTick matches the track's last node and that endNode and endTick match the last
   * state node.
   */
  public void checkIntegrity() throws IllegalStateException
  {
    super.checkIntegrity();
    MidiNode n = (MidiNode) trackModel.getLast();
    if(n == null)
    {
      if(lastTick != Long.MIN_VALUE)
        throw new IllegalStateException
          ("Invalid lastTick: " + lastTick + ", null");
    }
    else
    {
      if(lastTick != n.getTick())
        throw new IllegalStateException
          ("Invalid lastTick: " + lastTick + " != " + n.getTick());
    }
    TreeStateNode lastStateNode = getStateLast();
    if(endNode != lastStateNode)
      throw new IllegalStateException
        ("Invalid endNode: " + endNode + " != " + lastStateNode);

    if(endNode != null)
      if(endTick != endNode.getTick())
        throw new IllegalStateException
          ("Invalid endTick: " + endTick + " != " + endNode.getTick());
  }

}
