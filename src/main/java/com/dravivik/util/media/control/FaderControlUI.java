/*
 * Supplies a FaderControlPanel as the component for float and double controls, copying this
 * object's orientation, control and popup menu onto the panel when it is created and whenever
 * updateComponent runs.
 */
package com.dravivik.util.media.control;

import java.awt.Component;

import javax.swing.SwingConstants;

public class FaderControlUI extends AbstractControlUI
{
	private int orientation = SwingConstants.VERTICAL;
	
	public FaderControlUI()
	{
	}

	@Override
	public boolean isControlSupported(final Control control)
	{
		// Accepts exactly the two control kinds that FaderControlPanel can scale; null is
		// rejected.
		if(control != null)
		{
			if(control instanceof FloatControl)
				return true;
			
			if(control instanceof DoubleControl)
				return true;
		}
		
		return false;
	}

	@Override
    protected Component createComponent()
    {
		final FaderControlPanel panel = new FaderControlPanel();
		updateComponent(panel);
		return panel;
    }
	
	@Override
	protected void updateComponent(final Component component)
	{
		final FaderControlPanel panel = (FaderControlPanel) component;
		panel.setOrientation(orientation);
		panel.setControl(getControl());
		panel.setPopupMenu(getPopupMenu());
	}
	
	/**
	 * Get the value of orientation. 
	 * @return value of orientation.
	 */
	public int getOrientation()
	{
		return orientation;
	}
	
	/**
	 * Set the value of orientation. 
	 * @param v Value to assign to orientation.
	 */
	public void setOrientation(int v)
	{
		// Only stored here; an existing panel picks it up the next time updateComponent runs.
		this.orientation = v;
	}
}
