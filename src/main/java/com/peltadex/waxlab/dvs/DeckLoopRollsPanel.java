package com.peltadex.waxlab.dvs;

import com.peltadex.swing.ColorButton;
import com.peltadex.swing.ColorButtonAdapter;
import com.peltadex.swing.ColorButtonStyle;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * {@link DeckLoopRollsPanel} is a {@link AbstractControlElementPanel}
 * implementation, which shows the available loop-rolls and their
 * state-controls.
 * 
 * The {@link DeckLoopRollsPanel} is part of the DVS-part of the WaxLab.
 */
public class DeckLoopRollsPanel extends AbstractControlElementPanel {

	private static final long serialVersionUID = -4540095638184053211L;

	private static final Logger logger = Logger.getLogger(DeckLoopRollsPanel.class.getName());

	/** The general {@link ColorButtonStyle} for loop-rolls */
	private ColorButtonStyle styleLoopRoll;

	/** The loop-roll buttons */
	private ColorButton[] loopRollButtons;

	/** The {@link DvsButtonsPanel} providing the main UI-panel */
	private DvsButtonsPanel buttonsPanel;

	/**
	 * Creates the {@link DeckLoopRollsPanel}
	 */
	public DeckLoopRollsPanel() {
		super();

		// Starting with an empty array lets getVariableWeight and refreshScratchDeck read the
		// length before any deck has been set.
		this.loopRollButtons = new ColorButton[0];
		
		setLayout(new GridLayout(1, 1));
		setTitle("Loop Roll");

		this.buttonsPanel = new DvsButtonsPanel();
		add(this.buttonsPanel);
	}

	@Override
	public void getVariableWeight(ScalableWeight dst) {
		// The width weight equals the loop-roll count, and zero buttons give zero width weight.
		dst.width = this.loopRollButtons.length;
		dst.height = 1.0;
	}

	@Override
	public void setVariableFactor(double variableFactor) {
		super.setVariableFactor(variableFactor);

		resizeComponents(this.loopRollButtons, variableFactor);
		
		this.buttonsPanel.invalidate();
	}

	@Override
	protected synchronized void refreshScratchDeck() {
		int newCount = 0;
		ScratchDeck scratchDeck = this.scratchDeck;
		if (scratchDeck != null) {
			newCount = scratchDeck.getLoopRollCount();
		}
		int oldCount = this.loopRollButtons.length;
		// Buttons are rebuilt only when the count changes. The first min(old, new) buttons are
		// kept and new ones are appended, so each handler's fixed index still matches its slot.
		if (newCount != oldCount) {
			ColorButton[] arr = new ColorButton[newCount];

			int num = Math.min(oldCount, newCount);
			System.arraycopy(this.loopRollButtons, 0, arr, 0, num);

			for (int i = num; i < newCount; i++) {
				// Loop-roll buttons carry no text and take the style current at creation.
				ColorButton button = createDvsColorButton("LoopRoll#" + i, "", this.styleLoopRoll);
				button.addColorButtonListener(new LoopRollButtonHandler(i));
				button.setToolTipText("Loop-Roll " + button.getText());
				button.setToolTipEnabled(false);
				button.setDisarmed(true);
				button.setRequestFocusEnabled(false);
				arr[i] = button;
			}

			// No per-button refresh runs here. Styles and MIDI actions are applied by
			// refreshLoopRollButton, which refreshViewSettings calls.
			this.loopRollButtons = arr;
		}

		this.buttonsPanel.setButtons(this.loopRollButtons);
	}

	@Override
	protected synchronized void refreshViewSettings() {
		WaxLabViewSettings viewSettings = getViewSettings();
		if (viewSettings == null) {
			return;
		}

		Color col = viewSettings.getDvsLoopRollColor();
		// A null color falls back to defaultButtonStyle.
		this.styleLoopRoll = (col == null ? this.defaultButtonStyle : createColorButtonStyle(col));

		ColorButton[] buttons = this.loopRollButtons;
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				refreshLoopRollButton(i);
			}
		}
	}

	/**
	 * Refreshes the loop-roll-button with the specified index
	 * 
	 * @param index
	 *            the index of the loop-roll
	 */
	protected void refreshLoopRollButton(int index) {
		ColorButton[] buttons = this.loopRollButtons;
		if (index < 0 || index >= buttons.length) {
			return;
		}

		ColorButton button = buttons[index];
		if (button == null) {
			return;
		}

		// All loop-roll buttons share one style. defaultButtonStyle is used while no view settings
		// have set styleLoopRoll.
		ColorButtonStyle style = this.styleLoopRoll;
		if (style == null) {
			style = this.defaultButtonStyle;
		}

		button.setColorButtonStyle(style);
		// The MIDI action name is one-based, so index 0 registers "LoopRoll-1".
		this.midiMapper.registerMidiAction(button, "LoopRoll-" + String.valueOf(index + 1));
	}
	
	/**
	 * A handler-method, which is called when a loop-roll button is pressed
	 * 
	 * @param index
	 *            the index of the loop-roll
	 */
	protected void handleLoopRollPressed(int index) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("handleLoopRollPressed: #" + index);
		}
		
		ScratchDeck scratchDeck = this.scratchDeck;
		if (scratchDeck != null) {
			// A press starts the roll and the matching release stops it, so the roll lasts only
			// while the button is held.
			scratchDeck.startLoopRoll(index);
		}
	}

	/**
	 * A handler-method, which is called when a loop-roll button is released
	 * 
	 * @param index
	 *            the index of the loop-roll
	 */
	protected void handleLoopRollReleased(int index) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("handleLoopRollReleased: #" + index);
		}
		
		ScratchDeck scratchDeck = this.scratchDeck;
		if (scratchDeck != null) {
			scratchDeck.stopLoopRoll(index);
		}
	}

	public void loopRollStarted(ScratchDeck scratchDeck, int loopRollIndex) {
		ColorButton[] buttons = this.loopRollButtons;
		// Indexes outside the current button range are ignored. Selection follows deck events, not
		// clicks.
		if ((loopRollIndex >= 0) && (loopRollIndex < buttons.length)) {
			ColorButton button = buttons[loopRollIndex];
			button.setSelected(true);
		}
	}

	public void loopRollStopped(ScratchDeck scratchDeck, int loopRollIndex) {
		ColorButton[] buttons = this.loopRollButtons;
		if ((loopRollIndex >= 0) && (loopRollIndex < buttons.length)) {
			ColorButton button = buttons[loopRollIndex];
			button.setSelected(false);
		}
	}

	/**
	 * {@link LoopRollButtonHandler} is a
	 * {@link com.peltadex.swing.ColorButtonListener ColorButtonListener}
	 * used for loop-roll-buttons
	 */
	protected class LoopRollButtonHandler extends ColorButtonAdapter {

		/** The loop-roll-index */
		private int loopRollIndex;

		/**
		 * Creates the {@link LoopRollButtonHandler}
		 * 
		 * @param loopRollIndex
		 *            the index of the loop-roll
		 */
		public LoopRollButtonHandler(int loopRollIndex) {
			super();

			this.loopRollIndex = loopRollIndex;
		}

		@Override
		public void buttonPressed(ActionEvent event) {
			super.buttonPressed(event);
			handleLoopRollPressed(this.loopRollIndex);
		}

		@Override
		public void buttonPressed(MouseEvent event) {
			super.buttonPressed(event);
			// Any mouse button starts the roll; unlike cue points, there is no right-click
			// variant.
			handleLoopRollPressed(this.loopRollIndex);
		}

		@Override
		public void buttonReleased(ActionEvent event) {
			super.buttonReleased(event);
			handleLoopRollReleased(this.loopRollIndex);
		}

		@Override
		public void buttonReleased(MouseEvent event) {
			super.buttonReleased(event);
			handleLoopRollReleased(this.loopRollIndex);
		}
	}
}
