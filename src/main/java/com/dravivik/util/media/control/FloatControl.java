package com.dravivik.util.media.control;

/**
 * The fader maps values linearly between getMinimum and getMaximum and clamps its writes into that
 * range.
 */
public interface FloatControl extends Control
{
	/** Returns the value. */
	public float getFloat();
	/** Sets the value. */
	public void setFloat(final float v);
	
	/** Returns the minimum value. */
	public float getMinimum();
	/** Returns the maximum value. */
	public float getMaximum();
}
