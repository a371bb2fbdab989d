/*
 * Nanosecond segment with offset, end and length, chained to the next one.
 */
package com.peltadex.waxlab;

public interface Slice
{
	public long getNanoOfs();
	public long getNanoEnd();
	public long getNanoLen();
	public Slice getNext();
}
