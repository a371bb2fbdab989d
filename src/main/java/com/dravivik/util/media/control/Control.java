/*
 * Contract for a named value with a tooltip that can be read, set and watched through
 * ControlListener registrations.
 */
package com.dravivik.util.media.control;

public interface Control
{
	public String getName();
	public String getTooltip();

	public Object getValue();
	public void setValue(Object value);

	public void addControlListener(ControlListener listener);
	public void removeControlListener(ControlListener listener);
}
