/*
 * Keeps TreeTrackNode objects in a tree ordered by tick and tells registered listeners about each
 * node added or removed. Single adds and removes fire their event only when the tree operation
 * succeeds. A bulk add sorts its nodes by tick and keeps only ticks in [ofs, end). It inserts them
 * one by one into a non-empty track, or builds an empty track directly from the sorted array.
 * Range removal fires a removal event for each node through a NodeConsumer.
 */
package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.NodeDispatcher;
import com.dravivik.util.midi.model.NodeListener;
import com.dravivik.util.midi.model.TrackNode;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

public class TreeTrackModel
  extends AbstractTrackModel
{

// Class Variables ----------------------------------------------------------

  protected static final TickComparator TICK_COMPARATOR = new TickComparator();

// Instance Variables -------------------------------------------------------

  protected final NodeRemover nodeRemover = new NodeRemover();

  /**
   * Fires a node-removed event for each consumed node.
   */
  protected class NodeRemover implements NodeConsumer
  {
    /**
     * Returns true after firing the event.
     */
    public boolean consume(Node node)
    {
      nodeDispatcher.fireNodeRemoved(node);
      return true;
    }
  }

  /**
   * Passes each node to a caller's consumer before firing the removal event.
   */
  protected class NodeRemoverConsumer extends NodeRemover
  {

    final NodeConsumer cons;
    
    public NodeRemoverConsumer(NodeConsumer cons) {
      this.cons = cons;
    }
        
    public boolean consume(Node node)
    {
      // If the wrapped consumer returns false, no event is fired and false is returned.
      if(!cons.consume(node)) return false;
      return super.consume(node);
    }
  }

  /**
   * Orders track nodes by tick.
   */
  protected static class TickComparator implements Comparator
  {
    /**
     * Compares the ticks explicitly; equal ticks give 0, so the stable Arrays.sort keeps same-tick
     * nodes in collection order.
     */
    public int compare(Object o1, Object o2)
    {
      TreeTrackNode n1 = (TreeTrackNode) o1;
      TreeTrackNode n2 = (TreeTrackNode) o2;
      long t1 = n1.tick, t2 = n2.tick;
      if(t1 < t2) return -1;
      if(t1 > t2) return 1;
      return 0;
    }
    
  }

  protected final NodeDispatcher nodeDispatcher = new NodeDispatcher();
  
// Constructors -------------------------------------------------------------

  public TreeTrackModel()
  {

  }

// Abstract Method Implementations ------------------------------------------

  public boolean addNode(TrackNode node) 
  {
    TreeTrackNode n = (TreeTrackNode) node;
    // No event is fired if the insert fails.
    if(!insNode(n)) return false;
    nodeDispatcher.fireNodeAdded(n);
    return true;
  }

  public int addNodes(long ofs, long end, Collection nodes) 
  { //ofs <= n.tick < end

    int             num = nodes.size();
    if(num < 1) return 0;
    TreeTrackNode[] arr = (TreeTrackNode[]) nodes.toArray
                          (new TreeTrackNode[num]);
    Arrays.sort(arr, TICK_COMPARATOR);
    // In a non-empty track, each node goes through addNode, which fires its own event.
    if(size > 0)
    { //We have to insert one by one
      int ins = 0;
      for(int i = 0;i < num;i++)
      {
        TreeTrackNode node = arr[i];
        long tick = node.tick;
        // Keeps only ticks with ofs <= tick < end; for example, with ofs=10 and end=20, tick 20 is
        // skipped.
        if(tick < end && tick >= ofs)
          if(addNode(node)) ins++;

      }
      return ins;
    }
    else
    { //TrackModel is empty. We can build track from scratch.
      int cnt = 0; TreeTrackNode prev = null;
      for(int i = 0;i < num;i++)
      {
        TreeTrackNode node = arr[i];
        // Each slot is cleared before kept nodes are packed into the front of arr, so arr[0, cnt)
        // holds only kept nodes in tick order.
        arr[i] = null;
        long tick = node.tick;
        if(tick < end &&
           tick >= ofs&&
           node.par == null &&
           node.lef == null &&
           node.rig == null)//Only nodes not linked into a tree
        {
          // Links each kept node to its sorted neighbours through lef and rig before building the
          // tree.
          node.lef = prev;
          if(prev != null) prev.rig = node;
          arr[cnt++] = node; prev = node;
        }
      }
      if(cnt < 1) return 0;
      int ins = buildFromSortedUniqueArray(arr, 0, cnt);
      // Events fire only after the whole tree is built, once for each kept node.
      for(int i = 0;i < cnt;i++) nodeDispatcher.fireNodeAdded(arr[i]);
      return ins;
    }
  }

  public boolean removeNode(TrackNode node)
  {
    TreeTrackNode n = (TreeTrackNode) node;
    if(!delNode(n)) return false;
    nodeDispatcher.fireNodeRemoved(n);
    return true;
  }

  public int removeNodes(long ofs, long end)
  {

    return delNodes(ofs, end, nodeRemover);
  }

  public int removeNodes(long ofs, long end, NodeConsumer dst)
  {
    // A new wrapper is made per call, so dst sees each node before its removal event fires.
    NodeRemoverConsumer remover = new NodeRemoverConsumer(dst);
    return delNodes(ofs, end, remover);
  }

  public void registerNodeListener(NodeListener listener)
  {
    nodeDispatcher.addNodeListener(listener);
  }

  public void unregisterNodeListener(NodeListener listener)
  {
    nodeDispatcher.removeNodeListener(listener);
  }

}
