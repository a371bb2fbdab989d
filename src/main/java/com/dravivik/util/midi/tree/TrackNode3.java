/*
 * Holds one three-byte MIDI message at a tick: a status byte and two data bytes. It reports a
 * fixed length of 3 and writes those bytes out in order through read.
 */
package com.dravivik.util.midi.tree;

import com.dravivik.util.midi.model.MidiNode;

public class TrackNode3
  extends TreeTrackNode
{

// Instance Variables -------------------------------------------------------

  protected byte data1;
  protected byte data2;

// Constructors -------------------------------------------------------------

  public TrackNode3(long tick, int status, int data1, int data2)
  {
    super(tick, status);
    // The casts keep only the low 8 bits of each argument.
    this.data1 = (byte) data1;
    this.data2 = (byte) data2;
  }

// Abstract Method Implementations -------------------------------------------

  public int getLength()
  {
    return 3;
  }

  public int getData1()
  {
    // Masking returns 0..127 even if a stored byte has its high bit set.
    return data1 & 0x7F;
  }

  public int getData2()
  {
    return data2 & 0x7F;
  }

  public int read(int ofs, byte[] dst, int off, int len)
  {
    // A request for no bytes returns 0 whatever ofs is.
    if(len < 1) return 0;
    // ofs picks the first byte to write, and each case stops when len runs out. For example, ofs=1
    // and len=5 writes data1 and data2 and returns 2. Any ofs outside 0..2 returns -1.
    switch(ofs)
    {
      case 0:
        dst[off++] = status;
        if(len < 2) return 1;
        dst[off++] = data1;
        if(len < 3) return 2;
        dst[off  ] = data2;
        return 3;
      case 1:
        dst[off++] = data1;
        if(len < 2) return 1;
        dst[off  ] = data2;
        return 2;
      case 2:
        dst[off  ] = data2;
        return 1;
      default:
        return -1;
    }
  }

// Other Methods ------------------------------------------------------------

  public boolean compare(MidiNode o)
  {
    // Otherwise the other node must match on tick, status, a length of 3 and both data values.
    if(o == this) return true;
    return
      o.getTick  () == tick       &&
      o.getStatus() == getStatus()&&
      o.getLength() == 3          &&
      o.getData1 () == data1      &&
      o.getData2 () == data2;
  }

}
