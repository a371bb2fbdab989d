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

import javax.swing.SwingUtilities;

/**
 * {@link DeckCuePointsPanel} is a {@link AbstractControlElementPanel}
 * implementation, which shows the currently available cue-points and handles
 * their state.
 * 
 * The {@link DeckCuePointsPanel} is part of the DVS-part of the WaxLab.
 */
public class DeckCuePointsPanel extends AbstractControlElementPanel {

	private static final long serialVersionUID = 1278422017481646967L;

	private static final Logger logger = Logger.getLogger(DeckCuePointsPanel.class.getName());

	/** The color-button styles matching the cue-point-indexes */
	private ColorButtonStyle[] buttonStyles;

	/**
	 * The {@link ColorButtonStyle} used when a cue-point is available but no
	 * matching {@link #buttonStyles} entry exists
	 */
	private ColorButtonStyle buttonStyleDefault;

	/** The {@link ColorButtonStyle} used when no cue-point is available */
	private ColorButtonStyle buttonStyleEmpty;

	/** The color buttons */
	private ColorButton[] cuePointButtons;

	/** The {@link DvsButtonsPanel} used as the main-panel */
	private DvsButtonsPanel buttonsPanel;

	/**
	 * Creates the {@link DeckCuePointsPanel}
	 */
	public DeckCuePointsPanel() {
		super();

		// Starting with an empty array lets getVariableWeight and refreshScratchDeck read the
		// length before any deck has been set.
		this.cuePointButtons = new ColorButton[0];
		 
		setLayout(new GridLayout(1, 1));
		setTitle("Cue Points");
		
		this.buttonsPanel = new DvsButtonsPanel();
		add(this.buttonsPanel);
	}

	@Override
	public void getVariableWeight(ScalableWeight dst) {
		// The width weight equals the button count, so the panel widens with the number of cue
		// points, and zero buttons give zero width weight.
		dst.width = this.cuePointButtons.length;
		dst.height = 1.0;
	}

	@Override
	public void setVariableFactor(double variableFactor) {
		super.setVariableFactor(variableFactor);

		resizeComponents(this.cuePointButtons, variableFactor);
		
		this.buttonsPanel.invalidate();
	}

	@Override
	protected synchronized void refreshScratchDeck() {
		// Without a deck the count is zero, so every button is dropped.
		int newCount = 0;
		ScratchDeck scratchDeck = this.scratchDeck;
		if (scratchDeck != null) {
			newCount = scratchDeck.getCuePointCount();
		}
		int oldCount = this.cuePointButtons.length;
		// Buttons are rebuilt only when the count changes, so existing buttons keep their
		// listeners and selection state.
		if (newCount != oldCount) {
			ColorButton[] arr = new ColorButton[newCount];

			// The first min(old, new) buttons are kept. Going from 8 to 4 keeps buttons 0-3; going
			// from 4 to 8 keeps 0-3 and creates 4-7.
			int num = Math.min(oldCount, newCount);
			System.arraycopy(this.cuePointButtons, 0, arr, 0, num);

			for (int i = num; i < newCount; i++) {
				// The button text is one-based, so index 0 shows "1".
				ColorButton button = createDvsColorButton("CuePoint#" + i, String.valueOf(i + 1), this.buttonStyleDefault);
				// The handler holds a fixed index. This stays correct because buttons are only
				// appended or cut off at the end, never shifted.
				button.addColorButtonListener(new CuePointButtonHandler(i));
				button.setToolTipText("Cue-Point " + button.getText());
				button.setToolTipEnabled(false);
				button.setDisarmed(true);
				button.setRequestFocusEnabled(false);
				arr[i] = button;
			}

			this.cuePointButtons = arr;

			// Every button is refreshed, not just the new ones, so styles and MIDI actions match
			// the new array.
			for (int i = 0; i < newCount; i++) {
				refreshCuePointButton(i);
			}
		}

		// This runs even when the count is unchanged, so the buttons panel is handed the current
		// array on every refresh.
		this.buttonsPanel.setButtons(this.cuePointButtons);
	}

	@Override
	protected synchronized void refreshViewSettings() {
		WaxLabViewSettings viewSettings = getViewSettings();
		if (viewSettings == null) {
			return;
		}

		Color col = viewSettings.getDvsCuePointDefaultColor();
		// A null color falls back to defaultButtonStyle. The same applies to the empty style and
		// to each per-index entry below.
		this.buttonStyleDefault = col == null ? this.defaultButtonStyle : createColorButtonStyle(col);

		col = viewSettings.getDvsCuePointEmptyColor();
		this.buttonStyleEmpty = col == null ? this.defaultButtonStyle : createColorButtonStyle(col);

		Color[] cuePointColors = viewSettings.getDvsCuePointColors();
		// A null color array keeps the previous buttonStyles.
		if (cuePointColors != null) {
			ColorButtonStyle[] arr;
			{
				int num = cuePointColors.length;
				arr = new ColorButtonStyle[num];
				for (int i = 0; i < num; i++) {
					col = cuePointColors[i];
					ColorButtonStyle style = col == null ? this.defaultButtonStyle : createColorButtonStyle(col);
					arr[i] = style;
				}
			}
			this.buttonStyles = arr;
		}

		// Existing buttons are restyled so new colors show without rebuilding them.
		ColorButton[] buttons = this.cuePointButtons;
		if (buttons != null) {
			for (int i = 0; i < buttons.length; i++) {
				refreshCuePointButton(i);
			}
		}
	}

	/**
	 * Refreshes the cue-point-button with the specified index
	 * 
	 * @param index
	 *            the index of the cue-point
	 */
	protected void refreshCuePointButton(int index) {
		ColorButton[] buttons = this.cuePointButtons;
		if (index < 0 || index >= buttons.length) {
			return;
		}

		ColorButton button = buttons[index];
		if (button == null) {
			return;
		}

		// An unselected button, meaning no cue point is set, always uses the empty style. A
		// selected button uses its per-index style, and falls back to the default when the index
		// lies past the array or the entry is null.
		ColorButtonStyle style = this.buttonStyleEmpty;

		if (button.isSelected()) {
			if ((this.buttonStyles != null) && (index < this.buttonStyles.length)) {
				style = this.buttonStyles[index];
			}
			if (style == null) {
				style = this.buttonStyleDefault;
			}
		}

		button.setColorButtonStyle(style);
		// The MIDI action name is one-based like the label, so index 2 registers
		// "JumpOrSetOrRemoveCuePoint-3".
		this.midiMapper.registerMidiAction(button, "JumpOrSetOrRemoveCuePoint-" + String.valueOf(index + 1));
	}

	/**
	 * A handler method, which is called when a cue-point button is pressed
	 * 
	 * @param index
	 *            the pressed cue-point-index
	 * @param deletePressed
	 *            a flag, whether the cue-point shall be deleted (due to
	 *            mouse-right-button)
	 */
	protected void handleCuePointPressed(int index, boolean deletePressed) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("handleCuePointPressed: #" + index + ", delete=" + deletePressed);
		}
		
		ScratchDeck scratchDeck = this.scratchDeck;
		if (scratchDeck != null) {
			if (deletePressed) {
				// A right-click press removes the cue point; any other press jumps to it or sets
				// it.
				scratchDeck.removeCuePoint(index);
			} else {
				scratchDeck.jumpOrSetCuePoint(index);
			}
		}
	}

	/**
	 * A handler method, which is called when a cue-point button is released
	 * 
	 * @param index
	 *            the released cue-point-index
	 * @param deletePressed
	 *            a flag, whether the cue-point shall be deleted (due to
	 *            mouse-right-button)
	 */
	protected void handleCuePointReleased(int index, boolean deletePressed) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("handleCuePointReleased: #" + index + ", delete=" + deletePressed);
		}
		
		ScratchDeck scratchDeck = this.scratchDeck;
		if (scratchDeck != null) {
			// The release is forwarded whatever the delete flag is.
			scratchDeck.cuePointReleased(index);
		}
	}

	public void cuePointAdded(ScratchDeck scratchDeck, int cueIndex) {
		cuePointChanged(scratchDeck, cueIndex);
	}

	public void cuePointRemoved(ScratchDeck scratchDeck, int cueIndex) {
		cuePointChanged(scratchDeck, cueIndex);
	}

	public void cuePointChanged(ScratchDeck scratchDeck, int cueIndex) {
		ColorButton[] buttons = this.cuePointButtons;
		// Indexes outside the current button range are ignored.
		if ((cueIndex < 0) || (cueIndex >= buttons.length)) {
			return;
		}

		double pos = this.scratchDeck.getCuePointPosition(cueIndex);
		// A NaN position means the cue point is unset, so the button is deselected and gets the
		// empty style.
		boolean sel = !Double.isNaN(pos);

		ColorButton button = buttons[cueIndex];
		button.setSelected(sel);

		refreshCuePointButton(cueIndex);
	}

	/**
	 * {@link CuePointButtonHandler} is the {@link ColorButtonListener} for the
	 * cue-point buttons
	 */
	protected class CuePointButtonHandler extends ColorButtonAdapter {

		/** The index of the cue-point */
		private int cuePointIndex;

		/**
		 * Creates the {@link CuePointButtonHandler}
		 * 
		 * @param cuePointIndex
		 *            the index of the cue-point
		 */
		public CuePointButtonHandler(int cuePointIndex) {
			super();

			this.cuePointIndex = cuePointIndex;
		}

		@Override
		public void buttonPressed(ActionEvent event) {
			super.buttonPressed(event);
			// Action events carry no mouse button, so they never delete.
			final boolean delete = false;
			handleCuePointPressed(this.cuePointIndex, delete);
		}

		@Override
		public void buttonPressed(MouseEvent event) {
			super.buttonPressed(event);
			final boolean delete = SwingUtilities.isRightMouseButton(event);
			handleCuePointPressed(this.cuePointIndex, delete);
		}

		@Override
		public void buttonReleased(ActionEvent event) {
			super.buttonReleased(event);
			final boolean delete = false;
			handleCuePointReleased(this.cuePointIndex, delete);
		}

		@Override
		public void buttonReleased(MouseEvent event) {
			super.buttonReleased(event);
			final boolean delete = SwingUtilities.isRightMouseButton(event);
			handleCuePointReleased(this.cuePointIndex, delete);
		}
	}
}
