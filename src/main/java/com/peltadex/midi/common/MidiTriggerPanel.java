/*
 * A Swing form for editing a MidiTrigger through five combo boxes: event, channel, command, index
 * and value. setTrigger and setAvailableEvents copy the trigger's fields into the boxes through
 * refresh, refreshIndex and refreshEvent. Those methods set the shared refreshing flag, so the
 * item listeners ignore the selection changes they cause themselves. When the user changes a box,
 * apply reads every box's selection, builds a new MidiTrigger and fires a "trigger" property
 * change. A command change also rebuilds the index and value lists, because their contents depend
 * on the command.
 */
package com.peltadex.midi.common;

import com.dravivik.util.midi.MidiFormatter;
import com.peltadex.midi.MidiTrigger;

import javax.swing.JPanel;

public class MidiTriggerPanel extends JPanel {
	private static final long serialVersionUID = 5775982431566517790L;
	private static final String PROPERTY_TRIGGER = "trigger";
	private javax.swing.JComboBox comboBoxEvent;
	private javax.swing.JComboBox comboBoxChannel;
	private javax.swing.JComboBox comboBoxCommand;
	private javax.swing.JComboBox comboBoxIndex;
	private javax.swing.JComboBox comboBoxValue;
	private javax.swing.JLabel lblIndex;
	private MidiTrigger trigger;
	private String[] availableEvents;
	private MidiFormatter midiFormatter;
	/**
	 * True while a refresh method fills or selects boxes; every item listener checks it so that
	 * these changes do not call apply and replace trigger with one built from half-filled boxes.
	 */
	private boolean refreshing;

	public MidiTriggerPanel() {
		java.awt.GridBagLayout gridBagLayout = new java.awt.GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		javax.swing.JLabel lblEvent = new javax.swing.JLabel("Event:");
		lblEvent.setToolTipText("Source event");
		java.awt.GridBagConstraints gbc_lblEvent = new java.awt.GridBagConstraints();
		gbc_lblEvent.anchor = java.awt.GridBagConstraints.EAST;
		gbc_lblEvent.insets = new java.awt.Insets(0, 0, 5, 5);
		gbc_lblEvent.gridx = 0;
		gbc_lblEvent.gridy = 0;
		add(lblEvent, gbc_lblEvent);

		comboBoxEvent = new javax.swing.JComboBox();
		comboBoxEvent.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		java.awt.GridBagConstraints gbc_comboBoxEvent = new java.awt.GridBagConstraints();
		gbc_comboBoxEvent.insets = new java.awt.Insets(0, 0, 5, 0);
		gbc_comboBoxEvent.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc_comboBoxEvent.gridx = 1;
		gbc_comboBoxEvent.gridy = 0;
		add(comboBoxEvent, gbc_comboBoxEvent);

		javax.swing.JLabel lblChannel = new javax.swing.JLabel("Channel:");
		lblChannel.setToolTipText("MIDI channel");
		java.awt.GridBagConstraints gbc_lblChannel = new java.awt.GridBagConstraints();
		gbc_lblChannel.anchor = java.awt.GridBagConstraints.EAST;
		gbc_lblChannel.insets = new java.awt.Insets(0, 0, 5, 5);
		gbc_lblChannel.gridx = 0;
		gbc_lblChannel.gridy = 1;
		add(lblChannel, gbc_lblChannel);

		comboBoxChannel = new javax.swing.JComboBox();
		comboBoxChannel.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		java.awt.GridBagConstraints gbc_comboBoxChannel = new java.awt.GridBagConstraints();
		gbc_comboBoxChannel.insets = new java.awt.Insets(0, 0, 5, 0);
		gbc_comboBoxChannel.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc_comboBoxChannel.gridx = 1;
		gbc_comboBoxChannel.gridy = 1;
		add(comboBoxChannel, gbc_comboBoxChannel);

		javax.swing.JLabel lblCommand = new javax.swing.JLabel("Command:");
		lblCommand.setToolTipText("MIDI command");
		java.awt.GridBagConstraints gbc_lblCommand = new java.awt.GridBagConstraints();
		gbc_lblCommand.anchor = java.awt.GridBagConstraints.EAST;
		gbc_lblCommand.insets = new java.awt.Insets(0, 0, 5, 5);
		gbc_lblCommand.gridx = 0;
		gbc_lblCommand.gridy = 2;
		add(lblCommand, gbc_lblCommand);

		comboBoxCommand = new javax.swing.JComboBox();
		comboBoxCommand.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (!refreshing) {
					apply();
					// apply runs first so that trigger holds the new command; refreshIndex then
					// reads that command back from trigger to load the matching index and value
					// lists and reselect the stored positions.
					refreshIndex();
				}
			}
		});
		java.awt.GridBagConstraints gbc_comboBoxCommand = new java.awt.GridBagConstraints();
		gbc_comboBoxCommand.insets = new java.awt.Insets(0, 0, 5, 0);
		gbc_comboBoxCommand.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc_comboBoxCommand.gridx = 1;
		gbc_comboBoxCommand.gridy = 2;
		add(comboBoxCommand, gbc_comboBoxCommand);

		lblIndex = new javax.swing.JLabel("Index:");
		lblIndex.setToolTipText("MIDI note/control index");
		java.awt.GridBagConstraints gbc_lblIndex = new java.awt.GridBagConstraints();
		gbc_lblIndex.anchor = java.awt.GridBagConstraints.EAST;
		gbc_lblIndex.insets = new java.awt.Insets(0, 0, 5, 5);
		gbc_lblIndex.gridx = 0;
		gbc_lblIndex.gridy = 3;
		add(lblIndex, gbc_lblIndex);

		comboBoxIndex = new javax.swing.JComboBox();
		comboBoxIndex.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		java.awt.GridBagConstraints gbc_comboBoxIndex = new java.awt.GridBagConstraints();
		gbc_comboBoxIndex.insets = new java.awt.Insets(0, 0, 5, 0);
		gbc_comboBoxIndex.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc_comboBoxIndex.gridx = 1;
		gbc_comboBoxIndex.gridy = 3;
		add(comboBoxIndex, gbc_comboBoxIndex);

		javax.swing.JLabel lblValue = new javax.swing.JLabel("Value:");
		lblValue.setToolTipText("MIDI value (velocity)");
		java.awt.GridBagConstraints gbc_lblValue = new java.awt.GridBagConstraints();
		gbc_lblValue.anchor = java.awt.GridBagConstraints.EAST;
		gbc_lblValue.insets = new java.awt.Insets(0, 0, 0, 5);
		gbc_lblValue.gridx = 0;
		gbc_lblValue.gridy = 4;
		add(lblValue, gbc_lblValue);

		comboBoxValue = new javax.swing.JComboBox();
		comboBoxValue.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		java.awt.GridBagConstraints gbc_comboBoxValue = new java.awt.GridBagConstraints();
		gbc_comboBoxValue.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gbc_comboBoxValue.gridx = 1;
		gbc_comboBoxValue.gridy = 4;
		add(comboBoxValue, gbc_comboBoxValue);

		// Called last because adding items can fire the item listeners, whose apply call reads all
		// five boxes, so each box must already exist.
		initMidiTriggerPanel();
	}

	protected void initMidiTriggerPanel() {
		getComboBoxChannel().removeAllItems();
		// Items read 1 to 16 while box positions run 0 to 15, so the selected position equals the
		// channel number; for example, item "10" is position 9.
		for (int i = 0; i < 16; i++) {
			getComboBoxChannel().addItem(String.valueOf(i + 1));
		}

		getComboBoxCommand().removeAllItems();
		Object[] items = MidiMappingUtil.getCommandItems();
		// A null command list leaves the command box empty.
		for (int i = 0, n = items == null ? 0 : items.length; i < n; i++) {
			getComboBoxCommand().addItem(items[i]);
		}
	}

	public String[] getAvailableEvents() {
		return availableEvents;
	}

	public void setAvailableEvents(String[] availableEvents) {
		this.availableEvents = availableEvents;
		// Rebuilds the event box from the new list and reselects the trigger's event if it is
		// still present.
		refreshEvent();
	}

	public MidiFormatter getMidiFormatter() {
		return midiFormatter;
	}

	/**
	 * No refresh here; the formatter takes effect on the next refreshIndex, which passes it to
	 * MidiMappingUtil for the index title and names.
	 */
	public void setMidiFormatter(MidiFormatter midiFormatter) {
		this.midiFormatter = midiFormatter;
	}

	public MidiTrigger getTrigger() {
		return trigger;
	}

	/**
	 * Loads the trigger into the boxes without firing a property change, since apply is not
	 * called.
	 */
	public void setTrigger(MidiTrigger trigger) {
		this.trigger = trigger;
		refresh();
	}

	/**
	 * A null trigger maps every field to -1, which clears the selections. Channel, command and
	 * value are set under the flag, then refreshIndex rebuilds the index and value lists and
	 * refreshEvent rebuilds the event list, each setting the flag again itself.
	 */
	public void refresh() {
		try {
			refreshing = true;
			int channel = -1;
			int command = -1;
			int value = -1;
			if (trigger != null) {
				channel = trigger.getChannel();
				command = trigger.getCommand();
				value = trigger.getValue();
			}

			// A channel outside 0 to 15, such as -1 or 16, clears the selection instead of passing
			// an out-of-range position to setSelectedIndex, which would throw.
			if (channel < 0 || channel >= 16) {
				getComboBoxChannel().setSelectedIndex(-1);
			} else {
				getComboBoxChannel().setSelectedIndex(channel);
			}

			// Maps the command status to its display item; an unknown status gives null and clears
			// the box.
			String commandStr = MidiMappingUtil.getCommandItem(command);
			if (commandStr != null) {
				getComboBoxCommand().setSelectedItem(commandStr);
			} else {
				getComboBoxCommand().setSelectedIndex(-1);
			}

			// The value is checked against the item count of the list currently loaded, before
			// refreshIndex rebuilds it for the command.
			if (value < 0 || value >= getComboBoxValue().getItemCount()) {
				getComboBoxValue().setSelectedIndex(-1);
			} else {
				getComboBoxValue().setSelectedIndex(value);
			}
		} finally {
			refreshing = false;
		}

		refreshIndex();
		refreshEvent();
	}

	protected void refreshIndex() {
		try {
			refreshing = true;
			int command = -1;
			int index = -1;
			int value = -1;
			if (trigger != null) {
				command = trigger.getCommand();
				index = trigger.getIndex();
				value = trigger.getValue();
			}

			// The label comes from the command-specific title, or "Index" when there is none.
			String indexTitle = MidiMappingUtil.getIndexTitle(command, midiFormatter);
			if (indexTitle == null) {
				indexTitle = "Index";
			}
			getLblIndex().setText(indexTitle + ":");

			getComboBoxIndex().removeAllItems();
			String[] names = MidiMappingUtil.getIndexNames(command, midiFormatter);
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					getComboBoxIndex().addItem(names[i]);
				}
			}

			// The stored index selects by position if it is in range; for example, index 60 with
			// 128 names selects the 61st name, and with only 10 names the selection is cleared.
			if (index < 0 || index >= getComboBoxIndex().getItemCount()) {
				getComboBoxIndex().setSelectedIndex(-1);
			} else {
				getComboBoxIndex().setSelectedIndex(index);
			}

			getComboBoxValue().removeAllItems();
			// The value list also depends on the command, so it is rebuilt here and the stored
			// value is reselected by position in the same way.
			names = MidiMappingUtil.getValueNames(command, midiFormatter);
			if (names != null) {
				for (int i = 0; i < names.length; i++) {
					getComboBoxValue().addItem(names[i]);
				}
			}

			if (value < 0 || value >= getComboBoxValue().getItemCount()) {
				getComboBoxValue().setSelectedIndex(-1);
			} else {
				getComboBoxValue().setSelectedIndex(value);
			}

		} finally {
			refreshing = false;
		}
	}

	/**
	 * Null names are skipped, so itemIndex is taken from the box's current item count rather than
	 * from i, which keeps it aligned with box positions. For example, with events {"a", null, "b"}
	 * and current event "b", itemIndex is 1, not 2.
	 */
	protected void refreshEvent() {
		try {
			refreshing = true;
			String currentEvent = null;
			if (trigger != null) {
				currentEvent = trigger.getEvent();
			}
			getComboBoxEvent().removeAllItems();
			int itemIndex = -1;
			if (availableEvents != null) {
				String name;
				for (int i = 0; i < availableEvents.length; i++) {
					name = availableEvents[i];
					if (name != null) {
						if (name.equals(currentEvent)) {
							itemIndex = getComboBoxEvent().getItemCount();
						}
						getComboBoxEvent().addItem(name);
					}
				}
			}
			// Stays -1 when the trigger's event is absent or the trigger is null, which clears the
			// selection.
			getComboBoxEvent().setSelectedIndex(itemIndex);
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Builds a fresh trigger from the box positions: channel 0 to 15, command through
	 * getCommandStatus on the selected item, index and value as positions, and the event as the
	 * selected item's string. An empty box gives -1, or null for the event.
	 */
	protected void apply() {
		int channel = getComboBoxChannel().getSelectedIndex();
		int command = -1;
		Object item = getComboBoxCommand().getSelectedItem();
		if (item != null) {
			command = MidiMappingUtil.getCommandStatus(item);
		}
		int index = getComboBoxIndex().getSelectedIndex();
		int value = getComboBoxValue().getSelectedIndex();
		String event = null;
		item = getComboBoxEvent().getSelectedItem();
		if (item != null) {
			event = String.valueOf(item);
		}

		trigger = new MidiTrigger(event, channel, command, index, value);
		// Passing null as the old value makes the event fire even when the new trigger equals the
		// previous one.
		firePropertyChange(PROPERTY_TRIGGER, null, trigger);
	}

	protected javax.swing.JComboBox getComboBoxEvent() {
		return comboBoxEvent;
	}

	protected javax.swing.JComboBox getComboBoxChannel() {
		return comboBoxChannel;
	}

	protected javax.swing.JComboBox getComboBoxCommand() {
		return comboBoxCommand;
	}

	protected javax.swing.JComboBox getComboBoxIndex() {
		return comboBoxIndex;
	}

	protected javax.swing.JComboBox getComboBoxValue() {
		return comboBoxValue;
	}

	/**
	 * JPanel does not pass enabled state to its children, so each box is set here; the labels are
	 * left as they are.
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getComboBoxEvent().setEnabled(enabled);
		getComboBoxChannel().setEnabled(enabled);
		getComboBoxCommand().setEnabled(enabled);
		getComboBoxIndex().setEnabled(enabled);
		getComboBoxValue().setEnabled(enabled);
	}

	protected javax.swing.JLabel getLblIndex() {
		return lblIndex;
	}

}
