/*
 * Control with a list of values from getValues; isValueSupported tests a candidate.
 */
package com.dravivik.util.media.control;

public interface EnumControl extends Control
{
	public Object[] getValues();
	public boolean isValueSupported(Object value);
}
