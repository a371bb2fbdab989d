package com.dravivik.util.media.control;

/**
 * Integer counterpart of FloatControl. FaderControlUI does not accept it.
 */
public interface IntControl extends Control
{
	/** Returns the value. */
	public int getInt();
	/** Sets the value. */
	public void setInt(final int v);
	
	/** Returns the minimum value. */
	public int getMinimum();
	/** Returns the maximum value. */
	public int getMaximum();
}
