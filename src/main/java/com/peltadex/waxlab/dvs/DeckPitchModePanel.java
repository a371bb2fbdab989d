/*
 * Shows one button per value offered by the current deck's pitch-mode control, and sets that value
 * when a button is pressed. refreshScratchDeck sizes the button array to the control's value list,
 * then hands the array to the inner buttons panel; it creates and MIDI-registers buttons only at
 * new indices. refreshViewSettings rebuilds the colour styles. refreshPitchModeButton, run for
 * every button by refreshViewSettings and by pitchModeChanged, selects the button whose value
 * equals the control's current value and styles it. A press goes through PitchModeButtonHandler to
 * handlePitchModePressed, which changes the control but leaves button selection to those refresh
 * methods.
 */
package com.peltadex.waxlab.dvs;

import com.peltadex.swing.ColorButton;
import com.peltadex.swing.ColorButtonAdapter;
import com.peltadex.swing.ColorButtonStyle;
import com.peltadex.waxlab.PitchModeControl;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.impl.AbstractPitchModeControl;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeckPitchModePanel extends AbstractControlElementPanel
{
	private static final long serialVersionUID = -5188587740510097632L;

	private static final Logger logger = Logger.getLogger(DeckPitchModePanel.class.getName());

	/**
	 * Style for a selected button, picked by its index; stays null until view settings supply a
	 * colour list.
	 */
	private ColorButtonStyle[] buttonStyles;
	/**
	 * Style for every unselected button, and the fallback for a selected one; set only in
	 * refreshViewSettings.
	 */
	private ColorButtonStyle buttonStyleDefault;
	
	/**
	 * Binds one button to its index and mode value; the ActionEvent and MouseEvent forms of press
	 * and release reach the same two panel methods after the adapter's own handling.
	 */
	protected class PitchModeButtonHandler extends ColorButtonAdapter
	{
		private int pitchModeIndex;
		private Object pitchModeValue;
		
		public PitchModeButtonHandler(int pitchModeIndex, Object pitchModeValue)
		{
			this.pitchModeIndex = pitchModeIndex;
			this.pitchModeValue = pitchModeValue;
		}
		
		@Override
		public void buttonPressed(ActionEvent e)
		{
			super.buttonPressed(e);
			
			handlePitchModePressed(pitchModeIndex, pitchModeValue);
		}

		@Override
		public void buttonPressed(MouseEvent e)
		{
			super.buttonPressed(e);

			handlePitchModePressed(pitchModeIndex, pitchModeValue);
		}

		@Override
		public void buttonReleased(ActionEvent e)
		{
			super.buttonReleased(e);
			
			handlePitchModeReleased(pitchModeIndex, pitchModeValue);
		}

		@Override
		public void buttonReleased(MouseEvent e)
		{
			super.buttonReleased(e);
			
			handlePitchModeReleased(pitchModeIndex, pitchModeValue);
		}
	}
	
	/**
	 * Starts empty rather than null, so the weight and refresh code can read its length before any
	 * deck is set.
	 */
	private ColorButton[] pitchModeButtons = new ColorButton[0];
	private DvsButtonsPanel buttonsPanel;

	public DeckPitchModePanel()
	{
		super();
		setLayout(new GridLayout(1, 1));
		setTitle("Pitch Mode");
		
		buttonsPanel = new DvsButtonsPanel();
		add(buttonsPanel);
	}

	/*
	 @see com.peltadex.waxlab.dvs.AbstractControlElementPanel#getVariableWeight(com.peltadex.waxlab.dvs.ScalableWeight)
	 */
	@Override
	public void getVariableWeight(ScalableWeight dst)
	{
		// Width scales with the button count, so a control with four values weighs 4 wide against
		// a height of 1.
		dst.width = pitchModeButtons.length;
		dst.height = 1.0;
	}
	
	@Override
	public void setVariableFactor(double variableFactor)
	{
		super.setVariableFactor(variableFactor);
		resizeComponents(pitchModeButtons, variableFactor);
		buttonsPanel.invalidate();
	}

	@Override
	protected synchronized void refreshScratchDeck()
	{
		ScratchDeck scratchDeck = this.scratchDeck;
		Object[] modes = null;
		if (scratchDeck != null)
		{
			PitchModeControl control = scratchDeck.getPitchModeControl();
			if (control != null)
			{
				modes = control.getValues();
			}
		}

		int i;
		
		// No deck, no control or a null value list all count as zero modes, which shrinks the
		// array to empty.
		int newCount = (modes == null ? 0 : modes.length);
		
		int oldCount = pitchModeButtons.length;
		
		if (newCount != oldCount)
		{
			ColorButton[] arr = new ColorButton[newCount];
			
			// copy the old buttons
			int num = Math.min(oldCount, newCount);
			// Buttons at indices below the smaller count are kept as they are, together with the
			// mode value their handler was given; only indices from num upward get new buttons.
			System.arraycopy(pitchModeButtons, 0, arr, 0, num);
			
			// create all new ones
			for(i = num; i<newCount; i++)
			{
				Object mode = modes[i];
				String modeName = String.valueOf(mode);
				String modeText;
				// The label is the first character of the value's text, so a value whose text is
				// "Normal" shows "N"; empty text falls back to the 1-based index, such as "3" for
				// i = 2.
				if (modeName.length() > 0)
				{
					modeText = modeName.substring(0, 1);
				}
				else
				{
					modeText = String.valueOf(i + 1);
				}
				
				ColorButton button = createDvsColorButton("PitchMode#" + i, modeText, buttonStyleDefault);
				button.addColorButtonListener(new PitchModeButtonHandler(i, mode));
				button.setToolTipText("Scratch-Mode: " + modeName);
				button.setToolTipEnabled(false);
				button.setDisarmed(true);
				button.setRequestFocusEnabled(false);
				
				arr[i] = button;
				
				midiMapper.registerMidiAction(button, getPitchModeMidiAction(modeName));
			}
			
			pitchModeButtons = arr;
		}
		
		buttonsPanel.setButtons(pitchModeButtons);
	}
	
	protected String getPitchModeMidiAction(String modeName)
	{
		// Codes 0, 2 and 3 have their own action names; every other code, 1 included, maps to the
		// custom action.
		switch(AbstractPitchModeControl.getScratchPlayerPitchMode(modeName))
		{
			case 0:
				return "PitchMode-Normal";
				
			case 2:
				return "PitchMode-BPM";
				
			case 3:
				return "PitchMode-Deck";
				
			default:
				return "PitchMode-Custom";
		}
	}

	@Override
	protected synchronized void refreshViewSettings()
	{
		WaxLabViewSettings viewSettings = getViewSettings();
		if (viewSettings == null) return;
		
		int i;
		
		Color col = viewSettings.getDvsPitchModeDefaultColor();

		// A null colour selects the inherited defaultButtonStyle instead of building a new style.
		buttonStyleDefault = col == null
			? defaultButtonStyle
			: createColorButtonStyle(col);
			
		Color[] pitchModeColors = viewSettings.getDvsPitchModeColors();
		// If the settings give no colour list, the earlier buttonStyles array stays in use.
		if (pitchModeColors != null)
		{
			int num = pitchModeColors.length;
			ColorButtonStyle[] arr = new ColorButtonStyle[num];
			for(i=0; i<num; i++)
			{
				col = pitchModeColors[i];
				ColorButtonStyle style = col == null
					? defaultButtonStyle
					: createColorButtonStyle(col);
						
				arr[i] = style;
			}
			buttonStyles = arr;
		}
		
		ColorButton[] buttons = pitchModeButtons;
		if (buttons != null)
		{
			for(i=0; i<buttons.length; i++)
			{
				refreshPitchModeButton(i);
			}
		}
	}

	protected void refreshPitchModeButton(int index)
	{
		ScratchDeck scratchDeck = this.scratchDeck;
		Object[] modes = null;
		Object mode = null;
		if (scratchDeck != null)
		{
			PitchModeControl control = scratchDeck.getPitchModeControl();
			if (control != null)
			{
				modes = control.getValues();
				mode = control.getValue();
			}
		}
		
		ColorButton[] buttons = this.pitchModeButtons;

		if (index >= 0 && index < buttons.length)
		{
			ColorButton button = buttons[index];
			if (button != null)
			{
				boolean selected = false;
				// Selected only when the control exists, has a non-null current value, and that
				// value equals the mode at this index by equals().
				if (mode != null && modes != null && index < modes.length)
				{
					selected = mode.equals(modes[index]);
				}
				
				if (selected != button.isSelected())
				{
					button.setSelected(selected);
				}
				
				// Unselected buttons always get the default style; a selected one takes its
				// per-index style, or the default when none exists at that index.
				ColorButtonStyle style = buttonStyleDefault;
				if (button.isSelected())
				{
					if (buttonStyles != null && index < buttonStyles.length)
					{
						style = buttonStyles[index];
					}
					
					if (style == null)
					{
						style = buttonStyleDefault;
					}
				}
				
				button.setColorButtonStyle(style);
			}
		}
	}
	
	protected void handlePitchModePressed(int index, Object modeValue)
	{
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("handlePitchModePressed: #" + index + " -> " + modeValue);
		}

		ScratchDeck deck = this.scratchDeck;
		if (deck == null) return;
		
		PitchModeControl control = deck.getPitchModeControl();
		if (control == null) return;

		// Presses with no deck, no control or a value the control rejects are dropped without
		// notice.
		if (control.isValueSupported(modeValue))
		{
			control.setValue(modeValue);
		}
	}
	
	protected void handlePitchModeReleased(int index, Object modeValue)
	{
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("handlePitchModeReleased: #" + index + " -> " + modeValue);
		}
	}

	public void pitchModeChanged(ScratchDeck deck, int mode)
	{
		ColorButton[] buttons = this.pitchModeButtons;
		if (buttons != null)
		{
			// Both arguments are ignored; every button is checked again against the control's
			// current value.
			for(int i=0; i<buttons.length; i++) refreshPitchModeButton(i);
		}
	}
}
