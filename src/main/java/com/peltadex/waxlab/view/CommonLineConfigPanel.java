/*
 * Swing panel with one labeled text field that edits the name of a LineConfig in both directions.
 * setLineConfig stores the config and calls refresh, which copies the name into the field; each
 * later edit to the field's document triggers apply, which writes the whole field text back as the
 * name. The refreshing flag, shared by refresh and the document listener, keeps refresh's own
 * setText from being written back into the config.
 */
package com.peltadex.waxlab.view;

import com.peltadex.waxlab.LineConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CommonLineConfigPanel extends JPanel {

	private static final long serialVersionUID = -6418332629501406389L;
	private JTextField textFieldName;
	
	private LineConfig lineConfig;
	
	/**
	 * True only while refresh is replacing the field text; the listener skips apply during that
	 * time.
	 */
	private boolean refreshing;

	public CommonLineConfigPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JLabel lblNewLabel = new JLabel("Name:");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.insets = new Insets(4, 4, 5, 5);
		gbc_lblNewLabel.anchor = GridBagConstraints.EAST;
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 0;
		add(lblNewLabel, gbc_lblNewLabel);
		
		textFieldName = new JTextField();
		GridBagConstraints gbc_textFieldName = new GridBagConstraints();
		gbc_textFieldName.insets = new Insets(4, 4, 5, 5);
		gbc_textFieldName.weightx = 1.0;
		gbc_textFieldName.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldName.gridx = 1;
		gbc_textFieldName.gridy = 0;
		add(textFieldName, gbc_textFieldName);
		textFieldName.setColumns(10);
		
        // Runs after textFieldName is assigned, because the listener setup and the first refresh
        // both read the field; with no config yet, that refresh leaves the field empty.
        initCommonLineConfigPanel();

	}

	protected void initCommonLineConfigPanel() {
		getTextFieldName().getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				// Every insert, removal or attribute change applies the full text, so typing "ab"
				// sets the name to "a" and then "ab".
				if (!refreshing) {
					apply();
				}
			}
			
			@Override
			public void changedUpdate(DocumentEvent e) {
				if (!refreshing) {
					apply();
				}
			}
			
			@Override
			public void removeUpdate(DocumentEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		
		refresh();		
	}


	public LineConfig getLineConfig() {
		return lineConfig;
	}
	
	public void setLineConfig(LineConfig lineConfig) {
		this.lineConfig = lineConfig;
		refresh();
	}
	
	/**
	 * Reloads the panel.
	 */
	public void refresh() {
		// setText fires removal and insertion events on the document; without the flag each would
		// call apply and write the name back into the config.
		try {
			refreshing = true;
			
			String name = null;
			if (lineConfig != null) {
				name = lineConfig.getName();
			}
			
			// A missing config and a null name both show as an empty field; since refreshing is
			// set, this empty text is not written back, so a null name stays null until the user
			// edits.
			if (name == null) {
				name = "";
			}

			textFieldName.setText(name);
		} finally {
			// Reset in finally so an exception from getName or setText cannot leave the listener
			// suppressed for good.
			refreshing = false;
		}
	}

	/**
	 * Applies the settings to the edited line config.
	 */
	protected void apply() {
		LineConfig config = getLineConfig();
		// Edits made while no config is set are dropped and stay only in the field.
		if (config == null) {
			return;
		}

		config.setName(textFieldName.getText());
	}

	protected JTextField getTextFieldName() {
		return textFieldName;
	}

}
