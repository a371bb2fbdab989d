/*
 * Toggle button whose look comes from a ColorButtonStyle and whose press and release changes are
 * reported to ColorButtonListener objects. Every instance installs the one static ColorButtonUI,
 * which paints from the style and calls the protected fire methods from its mouse and keyboard
 * hooks. The disarmed flag can lock its own model out of arming, and tool tips can be switched off
 * per button.
 */
package com.peltadex.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JToggleButton;
import javax.swing.event.EventListenerList;

/**
 * ColorButton is an enhanced JToggleButton which the user can specify
 * ColorButtonStyle
 * 
 * 
 */
public class ColorButton extends JToggleButton {
	private static final long				serialVersionUID= 322659952609734274L;
	/**
	 * One UI delegate serves all buttons, and updateUI always reinstalls this same object.
	 */
	private static final ColorButtonUI		colorButtonUI	= new ColorButtonUI();
	/**
	 * Created lazily by getDefaultStyle and then handed to every new button, so changing its
	 * colors changes all buttons that still hold it.
	 */
	private static ColorButtonStyle			defaultStyle;

	private ColorButtonModel				slideButtonModel;
	private boolean							disarmed		= false;
	private boolean							toolTipEnabled	= true;
	private ColorButtonStyle				colorButtonStyle;
	private EventListenerList				listenerList;

	protected class ColorButtonModel extends
			javax.swing.JToggleButton.ToggleButtonModel {
		private static final long	serialVersionUID	= 4475662716361579894L;

		@Override
		public void setArmed(boolean b) {
			// While disarmed, every call is ignored, true and false alike. A button that is
			// already armed stays armed, and one that is not armed cannot arm. Swing's default
			// model fires the action only when the button is released while armed.
			if (disarmed) {
				return;
			}
			super.setArmed(b);
		}

		@Override
		public void setSelected(boolean b) {
			super.setSelected(b);
		}
	}

	public ColorButton() {
		initColorButton();
	}

	public ColorButton(String text) {
		super(text);
		initColorButton();
	}

	/**
	 * Both constructors call this after the superclass constructor. The listener list must exist
	 * before any add, remove or fire call.
	 */
	protected void initColorButton() {
		listenerList = new EventListenerList();
		slideButtonModel = new ColorButtonModel();
		setModel(slideButtonModel);
		colorButtonStyle = getDefaultStyle();
	}

	@Override
	public void updateUI() {
		setUI(colorButtonUI);
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		if (toolTipEnabled) {
			return super.getToolTipText(event);
		}
		return null;
	}

	public boolean isToolTipEnabled() {
		return toolTipEnabled;
	}

	public void setToolTipEnabled(boolean toolTipEnabled) {
		this.toolTipEnabled = toolTipEnabled;
	}

	public ColorButtonStyle getColorButtonStyle() {
		return colorButtonStyle;
	}

	public void setColorButtonStyle(ColorButtonStyle colorButtonStyle) {
		// Passing the same instance skips the repaint. A null style is accepted, and ColorButtonUI
		// then paints neither background nor border.
		if (this.colorButtonStyle == colorButtonStyle) {
			return;
		}
		this.colorButtonStyle = colorButtonStyle;
		repaint();
	}

	public static ColorButtonStyle getDefaultStyle() {
		if (defaultStyle == null) {
			defaultStyle = new ColorButtonStyle(Color.GRAY);
		}
		return defaultStyle;
	}

	public boolean isDisarmed() {
		return disarmed;
	}

	public void setDisarmed(boolean disarmed) {
		this.disarmed = disarmed;
	}

	public void addColorButtonListener(ColorButtonListener l) {
		listenerList.add(ColorButtonListener.class, l);
	}

	public void removeColorButtonListener(ColorButtonListener l) {
		listenerList.remove(ColorButtonListener.class, l);
	}

	protected void fireButtonPressed(ActionEvent event) {
		Object[] list = listenerList.getListenerList();
		// EventListenerList stores class and listener in pairs, so the odd indices hold the
		// listeners. They are called in the order they were added.
		for (int i = 1; i < list.length; i += 2) {
			((ColorButtonListener) list[i]).buttonPressed(event);
		}
	}

	protected void fireButtonPressed(MouseEvent event) {
		Object[] list = listenerList.getListenerList();
		for (int i = 1; i < list.length; i += 2) {
			((ColorButtonListener) list[i]).buttonPressed(event);
		}
	}

	protected void fireButtonReleased(ActionEvent event) {
		Object[] list = listenerList.getListenerList();
		for (int i = 1; i < list.length; i += 2) {
			((ColorButtonListener) list[i]).buttonReleased(event);
		}
	}

	protected void fireButtonReleased(MouseEvent event) {
		Object[] list = listenerList.getListenerList();
		for (int i = 1; i < list.length; i += 2) {
			((ColorButtonListener) list[i]).buttonReleased(event);
		}
	}

}
