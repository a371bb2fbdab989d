/*
 * Swing panel with a combo box of audio formats and a settings button, bound to an
 * AudioFormatControl. refresh fills the combo from the control's offered formats and selects its
 * current format. During the fill, a flag stops the combo's item listener from writing back. When
 * the user picks an item, the listener passes the selected format to the control. The settings
 * button edits the selected format in a dialog and selects the result, which then reaches the
 * control through the same listener.
 */
package com.dravivik.util.media.control;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.sound.sampled.AudioFormat;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AudioFormatControlPanel extends JPanel {

	private static final long serialVersionUID = -2542911717950910131L;

	private JComboBox jComboBoxAudioFormat = null;

	private JButton jButtonSettings = null;

	/**
	 * Builds the layout before the hook runs, so an override of initAudioFormatControlPanel can
	 * use the child components.
	 */
	public AudioFormatControlPanel() {
		initialize();
		initAudioFormatControlPanel();
	}

	/**
	 * The combo box in column 0 takes all spare width and height, while the button in column 1
	 * gets no extra weight but fills its cell.
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridy = 0;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.weighty = 1.0D;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.gridx = 0;
		this.setLayout(new GridBagLayout());
		this.add(getJComboBoxAudioFormat(), gridBagConstraints);
		this.add(getJButtonSettings(), gridBagConstraints1);
	}

	private JComboBox getJComboBoxAudioFormat() {
		if (jComboBoxAudioFormat == null) {
			jComboBoxAudioFormat = new JComboBox();
			jComboBoxAudioFormat.setOpaque(false);
			jComboBoxAudioFormat.addItemListener(new java.awt.event.ItemListener() {
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					// Skipped while refresh repopulates the list, so clearing and refilling it
					// does not set formats on the control.
					if (!refreshing) {
						applyAudioFormat();
					}
				}
			});
		}
		return jComboBoxAudioFormat;
	}

	private JButton getJButtonSettings() {
		if (jButtonSettings == null) {
			jButtonSettings = new JButton();
			jButtonSettings.setToolTipText("Settings");
			jButtonSettings.setIcon(new ImageIcon(AudioFormatControlPanel.class.getResource("/com/dravivik/util/media/control/icons/button-settings.gif")));
			jButtonSettings.setMargin(new java.awt.Insets(2, 2, 2, 2));
			jButtonSettings.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					showSettingsDialog();
				}
			});
		}
		return jButtonSettings;
	}

	protected void initAudioFormatControlPanel() {
	}

	private AudioFormatControl audioFormatControl;

	public AudioFormatControl getAudioFormatControl() {
		return this.audioFormatControl;
	}

	/**
	 * Rebinds and refreshes at once; a null control leaves the combo empty.
	 */
	public synchronized void setAudioFormatControl(final AudioFormatControl audioFormatControl) {
		this.audioFormatControl = audioFormatControl;
		refresh();
	}

	private boolean refreshing;

	protected void refresh() {
		try {
			this.refreshing = true;
			getJComboBoxAudioFormat().removeAllItems();
			if (this.audioFormatControl != null) {
				final AudioFormat format = this.audioFormatControl.getAudioFormat();
				final AudioFormat[] formats = this.audioFormatControl.getAudioFormats();
				for (int i = 0; i < formats.length; i++) {
					getJComboBoxAudioFormat().addItem(formats[i]);
				}
				// The current format may be missing from the offered list, in which case
				// setSelectedAudioFormat appends it.
				setSelectedAudioFormat(format);
			}
		} finally {
			this.refreshing = false;
		}
	}

	public AudioFormat getSelectedAudioFormat() {
		return (AudioFormat) getJComboBoxAudioFormat().getSelectedItem();
	}

	/**
	 * Null clears the selection. Otherwise the method finds the first item equal under
	 * isAudioFormatEqual. When none matches, the format is appended at index n, the end of the
	 * list, and selected.
	 */
	protected void setSelectedAudioFormat(final AudioFormat format) {
		if (format == null) {
			getJComboBoxAudioFormat().setSelectedIndex(-1);
			return;
		}

		final int n = getJComboBoxAudioFormat().getItemCount();
		int index = -1;
		for (int i = 0; i < n; i++) {
			final AudioFormat af = (AudioFormat) jComboBoxAudioFormat.getItemAt(i);
			if (AbstractAudioFormatControl.isAudioFormatEqual(format, af)) {
				index = i;
				break;
			}
		}
		if (index < 0) {
			index = n;
			jComboBoxAudioFormat.addItem(format);
		}
		jComboBoxAudioFormat.setSelectedIndex(index);
	}

	protected void applyAudioFormat() {
		if (this.audioFormatControl == null) {
			return;
		}

		final AudioFormat format = getSelectedAudioFormat();
		// A null selection, as after clearing, is ignored; the control itself skips formats equal
		// to its current one.
		if (format == null) {
			return;
		}

		this.audioFormatControl.setAudioFormat(format);
	}

	public void showSettingsDialog() {
		final AudioFormat format = getSelectedAudioFormat();

		final AudioFormatSettingsPanel settingsPanel = new AudioFormatSettingsPanel();
		settingsPanel.setAudioFormat(format);

		final Object message = settingsPanel;
		final String title = "Audio Format";
		final int optionType = JOptionPane.OK_CANCEL_OPTION;
		final int messageType = JOptionPane.PLAIN_MESSAGE;
		final Icon icon = null;
		final int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType, icon);
		// Cancel or closing the dialog leaves the selection unchanged.
		if (rc != JOptionPane.OK_OPTION) {
			return;
		}

		final AudioFormat newFormat = settingsPanel.getAudioFormat();
		if (newFormat == null) {
			return;
		}

		// Selecting the edited format, adding it to the list if new, fires the item listener,
		// which forwards it to the control.
		setSelectedAudioFormat(newFormat);
	}

}
