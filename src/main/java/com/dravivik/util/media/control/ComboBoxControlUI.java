/*
 * Provides a ComboBoxControlPanel as the editor for enum and integer controls; createComponent
 * builds the panel and binds the current control, and updateComponent rebinds an existing panel.
 */
package com.dravivik.util.media.control;

import java.awt.Component;

public class ComboBoxControlUI extends AbstractControlUI
{
	public boolean isControlSupported(Control control)
	{
		if(control != null)
		{
			if(control instanceof EnumControl)
				return true;
			if(control instanceof IntControl)
				return true;
		}
		return false;
	}

	protected Component createComponent()
	{
		ComboBoxControlPanel panel = new ComboBoxControlPanel();
		updateComponent(panel);
		return panel;
	}

	protected void updateComponent(Component component)
	{
		ComboBoxControlPanel panel = (ComboBoxControlPanel)component;
		panel.setControl(getControl());
	}
}
