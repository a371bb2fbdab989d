/*
 * Callbacks that ColorButton sends when its pressed state changes, with one pair for
 * keyboard-action events and one for mouse events.
 */
package com.peltadex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventListener;

public interface ColorButtonListener extends EventListener {
	public void buttonPressed(ActionEvent event);

	public void buttonPressed(MouseEvent event);

	public void buttonReleased(ActionEvent event);

	public void buttonReleased(MouseEvent event);
}
