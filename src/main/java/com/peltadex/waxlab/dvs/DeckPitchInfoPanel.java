/*
 * A Swing panel titled "Pitch" that shows a deck's current pitch mode as the text of a label. The
 * constructor nests two GridBag layouts: the outer one holds a single inner panel, and the inner
 * one places the label in column 0 and a pitch-control panel in column 1, which starts with no
 * children. refreshScratchDeck and pitchModeChanged both read the deck's PitchModeControl value
 * and write its string form into the label. refreshViewSettings only recolours that label. The two
 * pitch-value callbacks do nothing.
 */
package com.peltadex.waxlab.dvs;

import com.dravivik.util.media.control.FaderControlPanel;
import com.peltadex.waxlab.PitchModeControl;
import com.peltadex.waxlab.ScratchDeck;
import com.peltadex.waxlab.view.WaxLabViewSettings;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * {@link DeckPitchInfoPanel} is a {@link AbstractControlElementPanel}
 * implementation, which shows the pitch-mode of a {@link ScratchDeck}
 * 
 * The {@link DeckPitchInfoPanel} is part of the DVS-part of the WaxLab.
 */
public class DeckPitchInfoPanel extends AbstractControlElementPanel {

	private static final long serialVersionUID = 4746697826305616380L;

	private static final Logger logger = Logger.getLogger(DeckPitchInfoPanel.class.getName());

	/** The pitch-mode label */
	private JLabel lblPitchMode;

	/** The pitch-control panel */
	private JPanel panelPitchControl;

	/** The custom pitch-fader panel */
	private FaderControlPanel customPitchFaderPanel;

	/**
	 * Creates the {@link DeckPitchInfoPanel}
	 */
	public DeckPitchInfoPanel() {
		super();

		// The outer layout
		setTitle("Pitch");
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		// The inner panel
		JPanel panelPitch = new JPanel();
		panelPitch.setOpaque(false);
		GridBagConstraints gbc_panelPitch = new GridBagConstraints();
		gbc_panelPitch.insets = new Insets(4, 4, 4, 4);
		// Weights of 1.0 together with BOTH fill let the inner panel take all the space the outer
		// grid's single cell receives, inside a 4-pixel margin.
		gbc_panelPitch.weighty = 1.0;
		gbc_panelPitch.weightx = 1.0;
		gbc_panelPitch.fill = GridBagConstraints.BOTH;
		gbc_panelPitch.gridx = 0;
		gbc_panelPitch.gridy = 0;
		add(panelPitch, gbc_panelPitch);
		GridBagLayout gbl_panelPitch = new GridBagLayout();
		gbl_panelPitch.columnWidths = new int[] { 0, 0, 0 };
		gbl_panelPitch.rowHeights = new int[] { 0, 0 };
		gbl_panelPitch.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelPitch.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelPitch.setLayout(gbl_panelPitch);

		// The pitch-mode label
		this.lblPitchMode = new JLabel("Pitch Mode");
		GridBagConstraints gbc_lblPitchMode = new GridBagConstraints();
		// The 5-pixel right inset keeps the label apart from the control panel beside it.
		gbc_lblPitchMode.insets = new Insets(0, 0, 0, 5);
		gbc_lblPitchMode.gridx = 0;
		gbc_lblPitchMode.gridy = 0;
		panelPitch.add(this.lblPitchMode, gbc_lblPitchMode);

		// The pitch-control panel
		this.panelPitchControl = new JPanel();
		this.panelPitchControl.setOpaque(false);
		GridBagConstraints gbc_panelPitchControl = new GridBagConstraints();
		// Only this cell has horizontal weight, so all extra width goes to the control panel and
		// the label stays at its preferred width.
		gbc_panelPitchControl.weightx = 1.0;
		gbc_panelPitchControl.fill = GridBagConstraints.BOTH;
		gbc_panelPitchControl.gridx = 1;
		gbc_panelPitchControl.gridy = 0;
		panelPitch.add(this.panelPitchControl, gbc_panelPitchControl);
		// One row with zero columns means any controls added later line up side by side in equal
		// widths, however many there are.
		this.panelPitchControl.setLayout(new GridLayout(1, 0, 0, 0));
	}

	@Override
	public void getVariableWeight(ScalableWeight dst) {
		// The weight is fixed at 1 by 1 and does not depend on content, so this panel scales like
		// a single cell.
		dst.width = 1.0;
		dst.height = 1.0;
	}

	@Override
	public void setVariableFactor(double variableFactor) {
		super.setVariableFactor(variableFactor);
	}

	@Override
	protected synchronized void refreshScratchDeck() {
		ScratchDeck scratchDeck = this.scratchDeck;

		Object pitchModeValue = null;

		// If the deck or its pitch-mode control is null, the label keeps whatever text it showed
		// before.
		if (scratchDeck != null) {
			PitchModeControl pitchModeControl = scratchDeck.getPitchModeControl();
			if (pitchModeControl != null) {
				pitchModeValue = pitchModeControl.getValue();
				this.lblPitchMode.setText(String.valueOf(pitchModeValue));
			}
		}
	}

	@Override
	protected synchronized void refreshViewSettings() {
		WaxLabViewSettings viewSettings = getViewSettings();
		if (viewSettings == null) {
			return;
		}

		// The colour is fixed to white, and the view settings only decide whether it is applied:
		// with null settings nothing changes.
		Color col = Color.WHITE;
		this.lblPitchMode.setForeground(col);
	}

	/**
	 * Pitch values are ignored, because this panel displays only the mode.
	 */
	public void primaryPitchChanged(ScratchDeck scratchDeck, double pitch) {
	}

	public void secondaryPitchChanged(ScratchDeck scratchDeck, double pitch) {
	}

	public void pitchModeChanged(ScratchDeck scratchDeck, int pitchMode) {
		Object pitchModeValue = null;

		// This reads the panel's own deck field, not the argument. A missing deck or control makes
		// String.valueOf produce the text "null".
		if (this.scratchDeck != null) {
			PitchModeControl pitchModeControl = this.scratchDeck.getPitchModeControl();
			if (pitchModeControl != null) {
				pitchModeValue = pitchModeControl.getValue();
			}
		}

		String modeName = String.valueOf(pitchModeValue);

		this.lblPitchMode.setText(modeName);
	}

	/**
	 * @return the lblPitchMode
	 */
	protected JLabel getLblPitchMode() {
		return this.lblPitchMode;
	}

	/**
	 * @return the panelPitchControl
	 */
	protected JPanel getPanelPitchControl() {
		return this.panelPitchControl;
	}
}
