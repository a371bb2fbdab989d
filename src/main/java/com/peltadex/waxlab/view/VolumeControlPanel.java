/*
 * Shows a percent text field, a "%" label and a horizontal fader in one row, and setVolumeControl
 * binds both the field and the fader to the same DoubleControl. The text format applies only to
 * the field, and setEnabled passes the state on to both controls.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.media.control.DoubleControl;
import com.dravivik.util.media.control.FaderControlPanel;
import com.dravivik.util.media.control.TextFieldControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.Format;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class VolumeControlPanel extends JPanel {
	private static final long serialVersionUID = 5772531545344743745L;
	private DoubleControl volumeControl;

	private TextFieldControlPanel textFieldControlPanel;
	private FaderControlPanel faderControlPanel;
	private Format textFormat;
	
	public VolumeControlPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// One row of three columns: text field, label, fader.
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0};
		gridBagLayout.rowWeights = new double[]{0.0};
		setLayout(gridBagLayout);
		
		faderControlPanel = new FaderControlPanel();
		faderControlPanel.setPreferredSize(new Dimension(120, 20));
		faderControlPanel.setOrientation(0);
		
		GridBagConstraints gbc_faderControlPanel = new GridBagConstraints();
		// The fader is the only item with horizontal weight, so it takes any extra width beyond
		// its preferred 120.
		gbc_faderControlPanel.weightx = 1.0;
		gbc_faderControlPanel.fill = GridBagConstraints.BOTH;
		gbc_faderControlPanel.gridx = 2;
		gbc_faderControlPanel.gridy = 0;
		add(faderControlPanel, gbc_faderControlPanel);

		textFieldControlPanel = new TextFieldControlPanel();
		textFieldControlPanel.setColumns(5);
		GridBagConstraints gbc_textFieldControlPanel = new GridBagConstraints();
		gbc_textFieldControlPanel.insets = new Insets(0, 0, 0, 5);
		gbc_textFieldControlPanel.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanel.gridx = 0;
		gbc_textFieldControlPanel.gridy = 0;
		add(textFieldControlPanel, gbc_textFieldControlPanel);

		JLabel lblNewLabel = new JLabel("%");
		lblNewLabel.setToolTipText("Percent");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.insets = new Insets(0, 0, 0, 5);
		gbc_lblNewLabel.gridx = 1;
		gbc_lblNewLabel.gridy = 0;
		add(lblNewLabel, gbc_lblNewLabel);
	}
	protected TextFieldControlPanel getTextFieldControlPanel() {
		return textFieldControlPanel;
	}

	protected FaderControlPanel getFaderControlPanel() {
		return faderControlPanel;
	}

	public DoubleControl getVolumeControl() {
		return volumeControl;
	}
	/**
	 * Must be called before the controls show a value; the same control instance is given to both
	 * children.
	 */
	public void setVolumeControl(DoubleControl volumeControl) {
		this.volumeControl = volumeControl;
		
		textFieldControlPanel.setControl(volumeControl);
		faderControlPanel.setControl(volumeControl);
	}
	public Format getTextFormat() {
		return textFormat;
	}
	
	public void setTextFormat(Format textFormat) {
		this.textFormat = textFormat;
		textFieldControlPanel.setFormat(textFormat);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// JPanel does not pass the enabled state on to its children, so both controls are set
		// explicitly.
		super.setEnabled(enabled);
		textFieldControlPanel.setEnabled(enabled);
		faderControlPanel.setEnabled(enabled);
	}
	
	
	
}
