/*
 * Extends SampleBuffer with an offset that can be read, set (ofs) and advanced (skip).
 */
package com.dravivik.util.sound;

public interface RingSampleBuffer
		extends SampleBuffer
{
	public int ofs();

	public void ofs(int v);

	public void skip(int n);
}
