/*
 * Binds a Control to a Swing component, holds a popup menu for it, and reports which controls it
 * supports.
 */
package com.dravivik.util.media.control;

import java.awt.Component;

import javax.swing.JPopupMenu;

public interface ControlUI
{
	public Control getControl();
	public void setControl(Control control);
	public boolean isControlSupported(Control control);
	public Component getComponent();

	public JPopupMenu getPopupMenu();
	public void setPopupMenu(JPopupMenu popupMenu);
}
