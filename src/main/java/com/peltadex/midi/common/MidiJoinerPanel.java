/*
 * Swing panel that lets the user pick how many input ports a MidiJoinerDevice has, from 1 to
 * MAX_INPUT_PORTS. The constructor builds the label and combo box, then fills the combo with the
 * strings "1" to "16". setDevice stores the device and calls refresh, which selects the device's
 * current count. Any selection change fires the item listener, which parses the chosen string and
 * writes it back through setInputPortCount.
 */
package com.peltadex.midi.common;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The MIDI Joiner panel is used to configure {@link MidiJoinerDevice}.
 * 
 */
public class MidiJoinerPanel extends JPanel {

	private static final long serialVersionUID = -2445756503682596998L;

	/**
	 * Maximum number of input ports.
	 */
	public static final int MAX_INPUT_PORTS = 16;

	private static final Logger logger = Logger
			.getLogger(MidiJoinerPanel.class.getName());

	/**
	 * Device being edited; while it is null, selection changes are parsed but not applied.
	 */
	private MidiJoinerDevice device;

	private JComboBox jComboBoxInputPorts = null;

	private JLabel jLabel = null;

	public MidiJoinerPanel() {
		initialize();
		initMidiJoinerPanel();
	}
	private void initialize() {
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridx = 0;
		labelConstraints.insets = new Insets(4, 4, 4, 0);
		labelConstraints.gridy = 0;
		jLabel = new JLabel();
		jLabel.setText("Input Ports:");
		GridBagConstraints comboConstraints = new GridBagConstraints();
		comboConstraints.fill = GridBagConstraints.HORIZONTAL;
		comboConstraints.gridy = 0;
		comboConstraints.weightx = 1.0;
		comboConstraints.insets = new Insets(4, 4, 4, 4);
		comboConstraints.gridx = 1;
		this.setLayout(new GridBagLayout());
		// Preferred size for the GridBagLayout; the combo's weightx of 1.0 gives it all extra
		// width.
		this.setSize(new Dimension(263, 159));
		this.add(getJComboBoxInputPorts(), comboConstraints);
		this.add(jLabel, labelConstraints);
	}
	
	public MidiJoinerDevice getDevice() {
		return device;
	}

	public void setDevice(MidiJoinerDevice device) {
		this.device = device;
		refresh();
	}

	/**
	 * Lazily creates the combo box so initialize and initMidiJoinerPanel share one instance
	 * however they are called.
	 */
	private JComboBox getJComboBoxInputPorts() {
		if (jComboBoxInputPorts == null) {
			jComboBoxInputPorts = new JComboBox();
			jComboBoxInputPorts.setOpaque(false);
			jComboBoxInputPorts.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					applyInputPorts();
				}
			});
		}
		return jComboBoxInputPorts;
	}

	/**
	 * The first addItem into the empty combo selects "1" and fires the item listener, which
	 * returns early because no device is set yet.
	 */
	protected void initMidiJoinerPanel() {
		getJComboBoxInputPorts().removeAllItems();
		for (int i = 1; i <= MAX_INPUT_PORTS; i++) {
			getJComboBoxInputPorts().addItem(Integer.toString(i));
		}
	}

	/**
	 * A count outside 1 to 16 has no matching item, so the uneditable combo keeps its previous
	 * selection. A matching count fires the listener, which writes the same value back to the
	 * device.
	 */
	protected void refresh() {
		int inputPortCount = 1;
		MidiJoinerDevice dev = getDevice();
		if (dev != null) {
			inputPortCount = dev.getInputPortCount();
		}
		getJComboBoxInputPorts().setSelectedItem(
				Integer.toString(inputPortCount));
	}

	protected void applyInputPorts() {
		try {
			Object item = getJComboBoxInputPorts().getSelectedItem();
			// A null selection becomes "null", so parseInt throws and the catch logs it.
			int newInputPortCount = Integer.parseInt(String.valueOf(item));
			MidiJoinerDevice dev = getDevice();
			if (dev == null) {
				return;
			}
			dev.setInputPortCount(newInputPortCount);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

}
