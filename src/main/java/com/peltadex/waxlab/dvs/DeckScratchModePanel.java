package com.peltadex.waxlab.dvs;

import com.peltadex.swing.ColorButton;
import com.peltadex.swing.ColorButtonAdapter;
import com.peltadex.swing.ColorButtonStyle;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.ScratchModeControl;
import com.peltadex.waxlab.impl.AbstractScratchModeControl;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A control panel showing scratch mode buttons handling various
 * turntable devices.
 *   
 */
public class DeckScratchModePanel extends AbstractControlElementPanel {
	/**
	 * Each button's handler holds the index and mode value it was created with; action and mouse
	 * events both route press and release to the panel.
	 */
	private static final long serialVersionUID = 4297647228916692220L;
	
	private static final Logger logger = Logger.getLogger(DeckScratchModePanel.class.getName());
	
	/**
	 * Styles for the selected buttons, one per scratch-mode.
	 */
	private ColorButtonStyle[] buttonStyles;
	/**
	 * Default style for most buttons.
	 */
	private ColorButtonStyle buttonStyleDefault;
	
	/**
	 * Array of buttons, one per scratch-mode offered by the deck's
	 * scratch-mode control. Existing buttons are kept when the number
	 * of modes changes, only missing ones are added.
	 */
	private ColorButton[] scratchModeButtons = new ColorButton[0];	
	
	private DvsButtonsPanel buttonsPanel;
	
	/**
	 * Listener class for handling DVS scratch-mode button input.
	 */
	protected class ScratchModeButtonHandler extends ColorButtonAdapter {
		private int scratchModeIndex;
		private Object scratchModeValue;
		
		public ScratchModeButtonHandler(int scratchModeIndex, Object scratchModeValue) {
			this.scratchModeIndex = scratchModeIndex;
			this.scratchModeValue = scratchModeValue;
		}
		@Override
		public void buttonPressed(ActionEvent e) {
			super.buttonPressed(e);
			handleScratchModePressed(scratchModeIndex, scratchModeValue);
		}
		@Override
		public void buttonPressed(MouseEvent e) {
			super.buttonPressed(e);
			handleScratchModePressed(scratchModeIndex, scratchModeValue);
		}
		@Override
		public void buttonReleased(ActionEvent e) {
			super.buttonReleased(e);
			handleScratchModeReleased(scratchModeIndex, scratchModeValue);
		}
		@Override
		public void buttonReleased(MouseEvent e) {
			super.buttonReleased(e);
			handleScratchModeReleased(scratchModeIndex, scratchModeValue);
		}
	}
	
	/**
	 * Constructor.
	 */
	public DeckScratchModePanel() {
		super();
		setLayout(new GridLayout(1, 1));
		setTitle("Scratch Mode");
		
		buttonsPanel = new DvsButtonsPanel();
		add(buttonsPanel);
	}
	
	@Override
	public void getVariableWeight(ScalableWeight dst) {
		// One width unit per mode button, so a deck without modes asks for zero width.
		dst.width  = scratchModeButtons.length;
		dst.height = 1;
	}
	@Override
	public void setVariableFactor(double variableFactor) {
		super.setVariableFactor(variableFactor);
		resizeComponents(scratchModeButtons, variableFactor);
		buttonsPanel.invalidate();
	}

	@Override
	protected synchronized void refreshScratchDeck() {
		ScratchModeControl control;
		ScratchDeck scratchDeck = this.scratchDeck;
		Object[] list = null;
		if (scratchDeck != null &&
			(control = scratchDeck.getScratchModeControl()) != null) {
			list = control.getValues();
		}
		// A missing deck, control or value list counts as zero modes. Buttons below both counts
		// are reused as they are, so they keep the value and label bound when they were made; only
		// indices past the old count get new buttons.
		int newNum = (list == null? 0: list.length);
		int oldNum = scratchModeButtons.length;
		if (newNum != oldNum) {
			ColorButton[] arr = new ColorButton[newNum];
			int num = Math.min(oldNum, newNum);
			System.arraycopy(scratchModeButtons, 0, arr, 0, num);
			for (int i = num; i < newNum; i++) {
				// Construct a new button...
				Object item = list[i];
				// String.valueOf turns a null mode into "null". The label is the first character
				// of the name; an empty name falls back to the 1-based index, so index 2 shows
				// "3".
				String itemName = String.valueOf(item);
				String itemTxt;
				if (itemName.length() > 0) {
					itemTxt = itemName.substring(0, 1);
				} else {
					itemTxt = String.valueOf(i + 1);
				}
				ColorButton button = createDvsColorButton("ScratchMode#" + i, itemTxt, buttonStyleDefault);
				button.addColorButtonListener(new ScratchModeButtonHandler(i, item));
				button.setToolTipText("Scratch-Mode: " + itemName);
				button.setToolTipEnabled(false);
				button.setDisarmed(true);
				button.setRequestFocusEnabled(false);				
				arr[i] = button;
				// Register with the MIDI mapper as well...
				midiMapper.registerMidiAction(button, getScratchModeMidiAction(itemName));
			}
			scratchModeButtons = arr;
		}
		// This runs on every refresh, also when the count is unchanged.
		buttonsPanel.setButtons(scratchModeButtons);
	}
	/**
	 * Returns an MIDI-action string for the given ScratchMode identifier.
	 * 
	 * @param modeId Is the scratch-mode identifier for which the action is requested.
	 * @return Returns a String with the MIDI-action of the scratch-mode. For unknown
	 * modes the action of the relative scratch-mode is returned.
	 */
	protected String getScratchModeMidiAction(String modeId) {
		// Only decoder modes 0 to 4 get an action name of their own.
		int scratchMode = AbstractScratchModeControl.getTimecodeDecoderMode(modeId);
		switch (scratchMode) {
		case 0:
			return "ScratchMode-Internal";
		case 1:
			return "ScratchMode-Relative";
		case 2:
			return "ScratchMode-Absolute";
		case 3:
			return "ScratchMode-Splatter";
		case 4:
			return "ScratchMode-Ultimate";
		}		
		// Return the relative scratch-mode action by default...
		return "ScratchMode-Relative";
	}
	
	
	@Override
	protected synchronized void refreshViewSettings() {
		WaxLabViewSettings viewSettings;
		viewSettings = getViewSettings();
		if (viewSettings == null) {
			return;
		}

		Color col;
		col = viewSettings.getDvsScratchModeDefaultColor();
		// A null color falls back to the inherited default style instead of creating a new one.
		buttonStyleDefault = (col == null? defaultButtonStyle: createColorButtonStyle(col));
		
		// Convert the color-array to a style-array...
		Color[] scratchModeColors = viewSettings.getDvsScratchModeColors();
		
		// Without a color array the previous per-mode styles stay in place.
		if (scratchModeColors != null) {
			int num = scratchModeColors.length;
			ColorButtonStyle[] arr = new ColorButtonStyle[num];
			ColorButtonStyle style;
			for (int i = 0; i < num; i++) {
				col = scratchModeColors[i];
				style = (col == null? defaultButtonStyle: createColorButtonStyle(col));
				arr[i] = style;
			}
			buttonStyles = arr;
		}

		ColorButton[] buttons = scratchModeButtons;
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				refreshScratchModeButton(i);
			}
		}
	}
	
	/**
	 * Refreshes the view of the button of the given scratch-mode.
	 * 
	 * @param index Is the index of the scratch-mode to refresh.
	 */
	protected void refreshScratchModeButton(int index) {
		ScratchDeck deck;
		ScratchModeControl control;
		Object[] list = null;
		Object value  = null;
		if ((deck = this.scratchDeck) != null &&
				(control = deck.getScratchModeControl()) != null) {
			list = control.getValues();
			value = control.getValue();
		}
		
		ColorButton[] buttons;
		if (	index < 0 ||
				index >= (buttons = scratchModeButtons).length) {
			return;
		}
		ColorButton button;
		if ((button = buttons[index]) != null) {
			// Align the selected state with the current value of the 
			// scratch-mode control in the deck...
			boolean isSelected = false;
			// A button is selected only if the control's current value equals the list entry at
			// its own index; an index past the current list leaves it unselected.
			if (value != null &&
					list != null &&
					index < list.length) {
				isSelected = value.equals(list[index]);
			}
			if (isSelected != button.isSelected()) {
				button.setSelected(isSelected);
			}
			// Unselected buttons always use the default style. A selected one uses its per-mode
			// style, or the default when that index has no style or a null one.
			ColorButtonStyle style = buttonStyleDefault;
			if (button.isSelected()) {
				if (buttonStyles != null &&
						index < buttonStyles.length) {
					style = buttonStyles[index];
				}
				if (style == null) {
					style = buttonStyleDefault;
				}
			}
			button.setColorButtonStyle(style);
		}
	}
	
	/**
	 * Handles the initial press of a scratch-mode button.
	 * 
	 * @param index Is the index of the scratch-mode that
	 * is pressed.
	 * @param scratchModeValue Is an object representing the scratch-mode that
	 * is pressed.
	 */
	protected void handleScratchModePressed(int index, Object scratchModeValue) {
		// The guard avoids building the message when FINE is off.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("handleScratchModePressed: #" + index + " -> " + scratchModeValue);
		}
		ScratchDeck deck;
		if ((deck = this.scratchDeck) == null) {
			return;
		}
		ScratchModeControl control;
		if ((control = deck.getScratchModeControl()) == null) {
			return;
		}
		// Unsupported values are ignored. Button selection is not changed here but in
		// refreshScratchModeButton.
		if (control.isValueSupported(scratchModeValue)) {
			control.setValue(scratchModeValue);
		}
	}	
	/**
	 * Handles releasing of a scratch-mode button.
	 * 
	 * @param index Is the index of the scratch-mode that
	 * is released.
	 * @param scratchModeValue Is an object representing the scratch-mode that
	 * is released.
	 */
	protected void handleScratchModeReleased(int index, Object scratchModeValue) {
		// Releasing changes nothing; the mode is switched on press only.
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("handleScratchModeReleased: #" + index + " -> " + scratchModeValue);
		}
	}	

	/**
	 * The mode argument is not consulted; every button is checked against the control's current
	 * value.
	 */
	public void scratchModeChanged(ScratchDeck deck, int mode) {
		ColorButton[] buttons = scratchModeButtons;
		if (buttons == null) {
			return;
		}
		for (int i = 0; i < buttons.length; i++) {
			refreshScratchModeButton(i);
		}
	}
}
