/*
 * Fixed-length sequence of bits addressed by index, each readable and individually settable or
 * clearable.
 */
package com.peltadex.timecode.debug;

public interface BitArray
{
	int length();

	boolean get(int i);

	void set(int i, boolean v);

	void set(int i);

	void clear(int i);
}
