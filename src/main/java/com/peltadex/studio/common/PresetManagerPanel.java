/*
 * Panel for naming and saving a preset built by a PresetProducer into the Studio's preset list,
 * above a PresetChooserPanel for picking existing presets. The studio and device name are stored
 * here and also passed to the chooser. The save button is re-evaluated at construction and on
 * every edit of the name field. Saving looks for a preset with the same name and device, replaces
 * it at its position after confirmation or else appends, then refreshes the chooser. showDialog
 * hosts this panel in a modal dialog and reports that dialog's load-action flag.
 */
package com.peltadex.studio.common;

import com.dravivik.util.Tools;
import com.peltadex.studio.Preset;
import com.peltadex.studio.Studio;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class PresetManagerPanel extends JPanel {

	private static final long serialVersionUID = 8983442320419385523L;
	
	private static final Logger logger = Logger.getLogger(PresetManagerPanel.class.getName());
	
	private Studio studio;
	private String deviceName;
	private String presetName;

	private PresetProducer presetProducer;

	private PresetChooserPanel presetChooserPanel;
	private JTextField textFieldName;
	private JButton btnSave;

	/**
	 * Create the panel.
	 */
	public PresetManagerPanel() {
		
		// Outer grid: row 0 holds the label, name field and save button strip, and row 1 holds the
		// chooser, which gets the extra space through its own weights of 1.0.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0, 0};
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] {0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panelPreset = new JPanel();
		GridBagConstraints gbc_panelPreset = new GridBagConstraints();
		gbc_panelPreset.insets = new Insets(0, 0, 5, 0);
		gbc_panelPreset.fill = GridBagConstraints.BOTH;
		gbc_panelPreset.gridx = 0;
		gbc_panelPreset.gridy = 0;
		add(panelPreset, gbc_panelPreset);
		GridBagLayout gbl_panelPreset = new GridBagLayout();
		gbl_panelPreset.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelPreset.rowHeights = new int[]{0, 0};
		// The 1.0 weight on column 1 makes the name field take all extra width, while the label
		// and the button keep their preferred size.
		gbl_panelPreset.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_panelPreset.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelPreset.setLayout(gbl_panelPreset);
		
		JLabel lblPreset = new JLabel("Preset:");
		GridBagConstraints gbc_lblPreset = new GridBagConstraints();
		gbc_lblPreset.insets = new Insets(0, 0, 0, 5);
		gbc_lblPreset.anchor = GridBagConstraints.EAST;
		gbc_lblPreset.gridx = 0;
		gbc_lblPreset.gridy = 0;
		panelPreset.add(lblPreset, gbc_lblPreset);
		
		textFieldName = new JTextField();
		textFieldName.setToolTipText("Preset Name");
		GridBagConstraints gbc_textFieldName = new GridBagConstraints();
		gbc_textFieldName.insets = new Insets(0, 0, 0, 5);
		gbc_textFieldName.fill = GridBagConstraints.BOTH;
		gbc_textFieldName.gridx = 1;
		gbc_textFieldName.gridy = 0;
		panelPreset.add(textFieldName, gbc_textFieldName);
		textFieldName.setColumns(10);
		
		// Empty text, so the button shows only the icon loaded from the classpath below.
		btnSave = new JButton("");
		btnSave.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				
				actionSavePreset();
			}
			
		});
		btnSave.setMargin(new Insets(2, 4, 2, 4));
		btnSave.setIcon(new ImageIcon(PresetManagerPanel.class.getResource("/com/peltadex/studio/common/icons/insert.gif")));
		btnSave.setToolTipText("Create Preset");
		GridBagConstraints gbc_btnSave = new GridBagConstraints();
		gbc_btnSave.gridx = 2;
		gbc_btnSave.gridy = 0;
		panelPreset.add(btnSave, gbc_btnSave);
		
		presetChooserPanel = new PresetChooserPanel();
		GridBagConstraints gbc_presetChooserPanel = new GridBagConstraints();
		gbc_presetChooserPanel.weighty = 1.0;
		gbc_presetChooserPanel.weightx = 1.0;
		gbc_presetChooserPanel.fill = GridBagConstraints.BOTH;
		gbc_presetChooserPanel.gridx = 0;
		gbc_presetChooserPanel.gridy = 1;
		add(presetChooserPanel, gbc_presetChooserPanel);
		
		// Runs after every component exists, because checkEnable reads both textFieldName and
		// btnSave.
		initMidiPresetManagerPanel();
	}

	protected void initMidiPresetManagerPanel() {
		
		// Insert, remove and attribute changes all re-evaluate the save button, so it follows each
		// keystroke.
		textFieldName.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void removeUpdate(DocumentEvent e) {
				checkEnable();
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				checkEnable();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				checkEnable();
			}
			
		});

		// Sets the starting state: no producer is set at construction time, so the button starts
		// disabled.
		checkEnable();
	}

	protected void checkEnable() {
		
		String name = textFieldName.getText();
		// Needs a producer and a name with non-blank text: "  " trims to length 0 and disables,
		// while "Lead" enables once a producer is set.
		btnSave.setEnabled((presetProducer != null) && name.trim().length() > 0);
	}

	protected PresetChooserPanel getPresetChooserPanel() {
		return presetChooserPanel;
	}

	public Studio getStudio() {
		return studio;
	}

	public void setStudio(Studio studio) {
		
		this.studio = studio;
		presetChooserPanel.setStudio(studio);
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		
		this.deviceName = deviceName;
		presetChooserPanel.setDeviceName(deviceName);
	}

	public void addActionListener(ActionListener listener) {
		presetChooserPanel.addActionListener(listener);
	}

	public void removeActionListener(ActionListener listener) {
		presetChooserPanel.removeActionListener(listener);
	}

	public void refresh() {
		presetChooserPanel.refresh();
	}

	/**
	 * setVisible blocks on the modal dialog until it closes, so the flag is read after the user
	 * has finished with it.
	 */
	public boolean showDialog(Component parent, String title) {
		
		PresetManagerDialog dialog = new PresetManagerDialog();
		dialog.setModal(true);
		dialog.setPresetManagerPanel(this);
		dialog.pack();
		Tools.centerWindow(parent, dialog);
		dialog.setVisible(true);
		return dialog.isLoadPresetAction();
	}

	public Preset getSelectedPreset() {
		return presetChooserPanel.getSelectedPreset();
	}

	protected JTextField getTextFieldName() {
		return textFieldName;
	}

	protected JButton getBtnSave() {
		return btnSave;
	}

	public String getPresetName() {
		return presetName;
	}

	/**
	 * The field keeps null, but the text field gets "" in its place, and setText fires the
	 * document listener, which re-evaluates the save button.
	 */
	public void setPresetName(String presetName) {
		
		this.presetName = presetName;
		if(presetName == null)
			presetName = "";
		textFieldName.setText(presetName);
	}

	public PresetProducer getPresetProducer() {
		return presetProducer;
	}

	public void setPresetProducer(PresetProducer presetProducer) {
		this.presetProducer = presetProducer;
	}

	/**
	 * Each missing precondition (producer, studio, device name, non-blank name) makes the method
	 * return without any change or message.
	 */
	protected void actionSavePreset() {
		
		PresetProducer producer = getPresetProducer();
		if(producer == null)
			return;
		Studio studio = getStudio();
		if(studio == null)
			return;
		String devName = getDeviceName();
		if(devName == null)
			return;
		try {
			String presetName = textFieldName.getText();
			if(presetName == null)
				return;
			// Trimming means " Lead " is saved and matched as "Lead".
			presetName = presetName.trim();
			if(presetName.length() < 1)
				return;
			Preset old = null;
			Preset[] presets = studio.getPresets();
			if(presets != null) {
				int i;
				int num = presets.length;
				// A match needs both the same preset name and the same device name, and the first
				// match found ends the search.
				for(i=0;i<num;i++) {
					Preset preset = presets[i];
					if(preset != null) {
						if(presetName.equals(preset.getPresetName())) {
							if(devName != null) {
								if(devName.equals(preset.getDeviceName())) {
									old = preset;
									break;
								}
							}
						}
					}
				}
				if(old != null) {
					String title = "Overwrite Preset ?";
					String message = "Are you sure to overwrite the existing preset ?";
					int optionType = JOptionPane.OK_CANCEL_OPTION;
					int messageType = JOptionPane.QUESTION_MESSAGE;
					// JOptionPane's OK_OPTION has the same value as YES_OPTION, so OK goes ahead;
					// Cancel or closing the dialog returns.
					int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
					if(rc != JOptionPane.YES_OPTION)
						return;
				}
			}
			// The producer is called only after any overwrite is confirmed; a null preset stops
			// the save before the studio is touched.
			Preset preset = producer.createPreset();
			if(preset == null)
				return;
			preset.setPresetName(presetName);
			preset.setDeviceName(deviceName);
			int index = -1;
			// A found preset is replaced at its own index so the list order stays the same; a
			// negative index falls through to appending.
			if(old != null)
				index = studio.getPresetIndex(old);
			if(index >= 0) {
				studio.removePresetAt(index);
				studio.insertPresetAt(preset, index);
			} else {
				studio.addPreset(preset);
			}
			refresh();
		} catch(Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
}
