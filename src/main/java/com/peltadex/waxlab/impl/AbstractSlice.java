/*
 * Base slice that holds a start offset, an end offset and a link to the next slice, so slices can
 * form a singly linked chain. The length is end minus start and is never checked, so it goes
 * negative when end is before start.
 */
package com.peltadex.waxlab.impl;

import com.peltadex.waxlab.Slice;

public abstract class AbstractSlice implements Slice {

  protected long ofs;
  protected long end;
  protected Slice next;

  public AbstractSlice(long ofs, long end) {
    this.ofs = ofs;
    this.end = end;
  }

  @Override
  public String toString() {
    return super.toString() + "[ofs=" + ofs + ", end=" + end + "]";
  }

  public long getNanoOfs() {
    return ofs;
  }

  protected void setNanoOfs(long ofs) {
    this.ofs = ofs;
  }

  public long getNanoEnd() {
    return end;
  }

  protected void setNanoEnd(long end) {
    this.end = end;
  }

  public long getNanoLen() {
    return end - ofs;
  }

  public Slice getNext() {
    return next;
  }

  protected void setNext(Slice next) {
    this.next = next;
  }

}
