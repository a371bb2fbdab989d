package com.peltadex.midi.common;

import com.dravivik.util.midi.MidiFormatter;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;

import javax.swing.JPanel;

/**
 * Swing editor for a single MidiMapping, the counterpart of MidiTriggerPanel. Each combo edit
 * rebuilds the mapping and fires a "mapping" property change. Programmatic updates are hidden
 * from listeners by the refreshing flag.
 */
public class MidiMappingPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final String PROPERTY_MAPPING = "mapping";
	private static final String CHANNEL_ANY = "any";
	private javax.swing.JComboBox comboBoxAction;
	private javax.swing.JComboBox comboBoxChannel;
	private javax.swing.JComboBox comboBoxCommand;
	private javax.swing.JComboBox comboBoxIndex;
	private javax.swing.JLabel lblIndex;
	private MidiMapping mapping;
	private MidiAction[] availableActions;
	/**
	 * Action names in the order of the action combo, which shows the titles.
	 */
	private String[] actionNames = new String[0];
	private MidiFormatter midiFormatter;
	private boolean refreshing;

	public MidiMappingPanel() {
		java.awt.GridBagLayout gridBagLayout = new java.awt.GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		java.awt.event.ItemListener applier = new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		};

		comboBoxAction = new javax.swing.JComboBox();
		comboBoxAction.addItemListener(applier);
		addRow(0, "Action:", "Action to invoke", comboBoxAction);

		comboBoxChannel = new javax.swing.JComboBox();
		comboBoxChannel.addItemListener(applier);
		addRow(1, "Channel:", "MIDI channel", comboBoxChannel);

		comboBoxCommand = new javax.swing.JComboBox();
		comboBoxCommand.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (!refreshing) {
					// The mapping must hold the new command before the index list is rebuilt.
					apply();
					refreshIndex();
				}
			}
		});
		addRow(2, "Command:", "MIDI command", comboBoxCommand);

		comboBoxIndex = new javax.swing.JComboBox();
		comboBoxIndex.addItemListener(applier);
		lblIndex = addRow(3, "Index:", "MIDI note/control index", comboBoxIndex);

		initMidiMappingPanel();
	}

	private javax.swing.JLabel addRow(int row, String title, String tooltip, javax.swing.JComboBox comboBox) {
		javax.swing.JLabel label = new javax.swing.JLabel(title);
		label.setToolTipText(tooltip);
		java.awt.GridBagConstraints gbc_label = new java.awt.GridBagConstraints();
		gbc_label.anchor = java.awt.GridBagConstraints.EAST;
		gbc_label.insets = new java.awt.Insets(0, 0, 5, 5);
		gbc_label.gridx = 0;
		gbc_label.gridy = row;
		add(label, gbc_label);

		java.awt.GridBagConstraints gbc_comboBox = new java.awt.GridBagConstraints();
		gbc_comboBox.insets = new java.awt.Insets(0, 0, 5, 0);
		gbc_comboBox.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc_comboBox.gridx = 1;
		gbc_comboBox.gridy = row;
		add(comboBox, gbc_comboBox);
		return label;
	}

	/**
	 * The first channel item is "any" (channel -1); items 1..16 stand for channels 0..15.
	 */
	protected void initMidiMappingPanel() {
		comboBoxChannel.removeAllItems();
		comboBoxChannel.addItem(CHANNEL_ANY);
		for (int i = 0; i < 16; i++) {
			comboBoxChannel.addItem(String.valueOf(i + 1));
		}

		comboBoxCommand.removeAllItems();
		Object[] items = MidiMappingUtil.getCommandItems();
		for (int i = 0, n = items == null ? 0 : items.length; i < n; i++) {
			comboBoxCommand.addItem(items[i]);
		}
	}

	public void setAvailableActions(MidiAction[] availableActions) {
		this.availableActions = availableActions;
		refreshAction();
	}

	public void setMidiFormatter(MidiFormatter midiFormatter) {
		this.midiFormatter = midiFormatter;
	}

	public MidiMapping getMapping() {
		return mapping;
	}

	/**
	 * Loads the combos from the mapping without firing a property change. A null mapping clears
	 * every selection.
	 */
	public void setMapping(MidiMapping mapping) {
		this.mapping = mapping;
		refresh();
	}

	public void refresh() {
		try {
			refreshing = true;
			int channel = -1;
			int command = -1;
			if (mapping != null) {
				channel = mapping.getChannel();
				command = mapping.getCommand();
			}
			if (mapping == null || channel >= 16) {
				comboBoxChannel.setSelectedIndex(-1);
			} else {
				comboBoxChannel.setSelectedIndex(channel < 0 ? 0 : channel + 1);
			}
			// Note-off mappings share the note-on table, so both show as Note-On/Off.
			String commandStr = MidiMappingUtil.getCommandItem(command);
			if (commandStr != null) {
				comboBoxCommand.setSelectedItem(commandStr);
			} else {
				comboBoxCommand.setSelectedIndex(-1);
			}
		} finally {
			refreshing = false;
		}
		refreshIndex();
		refreshAction();
	}

	protected void refreshIndex() {
		try {
			refreshing = true;
			int command = -1;
			int index = -1;
			if (mapping != null) {
				command = mapping.getCommand();
				index = mapping.getIndex();
			}
			String indexTitle = MidiMappingUtil.getIndexTitle(command, midiFormatter);
			if (indexTitle == null) {
				indexTitle = "Index";
			}
			lblIndex.setText(indexTitle + ":");

			comboBoxIndex.removeAllItems();
			String[] names = MidiMappingUtil.getIndexNames(command, midiFormatter);
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					comboBoxIndex.addItem(names[i]);
				}
			}
			if (index < 0 || index >= comboBoxIndex.getItemCount()) {
				comboBoxIndex.setSelectedIndex(-1);
			} else {
				comboBoxIndex.setSelectedIndex(index);
			}
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Null actions are skipped; the combo shows each action's title and the mapping keeps its name.
	 * A mapping whose action is not offered leaves the combo without selection.
	 */
	protected void refreshAction() {
		try {
			refreshing = true;
			String currentAction = mapping != null ? mapping.getAction() : null;
			comboBoxAction.removeAllItems();
			java.util.List<String> names = new java.util.ArrayList<String>();
			int itemIndex = -1;
			if (availableActions != null) {
				for (int i = 0; i < availableActions.length; i++) {
					MidiAction action = availableActions[i];
					if (action != null) {
						if (action.getName() != null && action.getName().equals(currentAction)) {
							itemIndex = names.size();
						}
						names.add(action.getName());
						comboBoxAction.addItem(action.getTitle());
					}
				}
			}
			actionNames = names.toArray(new String[names.size()]);
			comboBoxAction.setSelectedIndex(itemIndex);
		} finally {
			refreshing = false;
		}
	}

	/**
	 * An empty selection yields -1 for channel, command and index and null for the action. A new
	 * MidiMapping replaces the old one.
	 */
	protected void apply() {
		int channel = comboBoxChannel.getSelectedIndex() - 1;
		if (channel < -1) {
			channel = -1;
		}
		int command = -1;
		Object item = comboBoxCommand.getSelectedItem();
		if (item != null) {
			command = MidiMappingUtil.getCommandStatus(item);
		}
		int index = comboBoxIndex.getSelectedIndex();
		int actionIndex = comboBoxAction.getSelectedIndex();
		String action = actionIndex >= 0 && actionIndex < actionNames.length ? actionNames[actionIndex] : null;

		mapping = new MidiMapping(channel, command, index, action);
		firePropertyChange(PROPERTY_MAPPING, null, mapping);
	}

	/**
	 * JPanel does not pass enabled state on to its children, so each combo is switched explicitly.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		comboBoxAction.setEnabled(enabled);
		comboBoxChannel.setEnabled(enabled);
		comboBoxCommand.setEnabled(enabled);
		comboBoxIndex.setEnabled(enabled);
	}
}
