/*
 * Holds a MIDI message of any length as a slice data[off, off+len) of a caller's array. The
 * constructor keeps the array reference, so later writes to that array show through this node.
 * read copies part of the slice, and compare matches only other TrackNodeN nodes byte for byte.
 */
package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.MidiNode;

public class TrackNodeN
  extends TreeTrackNode
{

// Instance Variables -------------------------------------------------------

  protected byte[] data;
  protected int    off ;
  protected int    len ;

// Constructors -------------------------------------------------------------

  public TrackNodeN(long tick, int status, byte[] data, int off, int len)
  {
    super(tick, status);
    this.data= data;
    this.off = off ;
    this.len = len ;
  }

// Abstract Method Implementations -------------------------------------------

  public int getLength()
  {
    return len;
  }

  public int getData1()
  {
    // Returns 0 when the message is too short to have this byte.
    return len > 1 ? data[off + 1] & 0x7F : 0;
  }

  public int getData2()
  {
    return len > 2 ? data[off + 2] & 0x7F : 0;
  }

  public int read(int ofs, byte[] dst, int o, int n)
  {
    // Clamps n to the bytes left after ofs. For example, len=5, ofs=3 and n=10 copies 2.
    if(ofs + n > len) n = len - ofs;
    // This check comes first, so an ofs at or past len returns 0, not -1.
    if(n < 1) return 0;
    if(ofs < 0) return -1;
    System.arraycopy(data, off + ofs, dst, o, n);
    return n;
  }

// Other Methods ------------------------------------------------------------

  public boolean compare(MidiNode o)
  {
    if(o == this) return true;
    if(o.getTick  () != tick       ||
       o.getStatus() != getStatus()||
       !(o instanceof TrackNodeN)) return false;

    TrackNodeN tn = (TrackNodeN) o;
    if(tn.len != len) return false;
    byte[] d = tn.data;
    // x walks the other node's slice in step with i over this one.
    int x = tn.off, end = off + len;
    for(int i = off;i < end;i++)
      if(data[i] != d[x++]) return false;
    return true;
  }

}
