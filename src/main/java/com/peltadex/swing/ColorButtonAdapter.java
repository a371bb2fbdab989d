/*
 * Empty versions of all four ColorButtonListener callbacks, so a subclass overrides only the
 * events it needs.
 */
package com.peltadex.swing;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

public abstract class ColorButtonAdapter implements ColorButtonListener {

	@Override
	public void buttonPressed(ActionEvent event) {
	}

	@Override
	public void buttonPressed(MouseEvent event) {
	}

	@Override
	public void buttonReleased(ActionEvent event) {
	}

	@Override
	public void buttonReleased(MouseEvent event) {
	}

}
