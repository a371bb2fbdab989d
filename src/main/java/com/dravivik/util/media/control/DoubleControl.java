/*
 * Control exposing a double value along with its minimum and maximum.
 */
package com.dravivik.util.media.control;

public interface DoubleControl extends Control
{
	public double getDouble();
	public void setDouble(double value);

	public double getMinimum();
	public double getMaximum();
}
