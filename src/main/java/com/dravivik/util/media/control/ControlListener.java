/*
 * Callback that receives the Control that reported a change.
 */
package com.dravivik.util.media.control;

import java.util.EventListener;

public interface ControlListener extends EventListener
{
	public void controlChanged(Control control);
}
