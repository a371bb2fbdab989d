/*
 * Builds the customizer form for an AudioDitherDevice: three combo boxes for port count, bit depth
 * and dither type, laid out in a two-row grid. setDevice stores the device and calls refresh,
 * which refills every combo box from the device's current values while the refreshing flag mutes
 * their listeners. Any later item change calls apply, which reads all three boxes and pushes each
 * value that is valid and differs from the device's own back through its setters. So a change in
 * one box never resets the other two settings.
 */
package com.peltadex.audio.common;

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

public class AudioDitherPanel extends JPanel {

	private static final long serialVersionUID = -1593809052531051797L;

	/**
	 * Used only when setting the port count fails with something other than a parse error.
	 */
	private static final Logger logger = Logger.getLogger(AudioDitherPanel.class
			.getName());

	/**
	 * The NullDither name.
	 */
	private static final String TYPE_NULL = "No Dither";

	/**
	 * The RectangleDither name.
	 */
	private static final String TYPE_RECT = "Rectangle Dither";

	/**
	 * My AudioDitherDevice.
	 */
	private AudioDitherDevice device;

	/**
	 * True if we are refreshing.
	 */
	private boolean refreshing = false;

	/**
	 * The bit depth combo box.
	 */
	private JComboBox comboBoxBitDepth;

	/**
	 * The dither type combo box.
	 */
	private JComboBox comboBoxDitherType;

	/**
	 * The port count combo box.
	 */
	private JComboBox comboBoxPortCount;

	/**
	 * Create the panel.
	 */
	public AudioDitherPanel() {

		// Four columns (label, box, label, box) in two rows; the trailing Double.MIN_VALUE weight
		// is on the extra column and row past the used cells.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0,
				Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		JLabel lblPorts = new JLabel("Ports:");
		GridBagConstraints gbc_lblPorts = new GridBagConstraints();
		gbc_lblPorts.anchor = GridBagConstraints.WEST;
		gbc_lblPorts.insets = new Insets(4, 4, 4, 4);
		gbc_lblPorts.gridx = 0;
		gbc_lblPorts.gridy = 0;
		add(lblPorts, gbc_lblPorts);

		comboBoxPortCount = new JComboBox();
		comboBoxPortCount.setToolTipText("Number of input/output ports");
		// Swing sends one event for the deselected item and one for the selected item, so apply
		// usually runs twice; the second run finds every value equal to the device's and changes
		// nothing.
		comboBoxPortCount.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		comboBoxPortCount.setOpaque(false);
		GridBagConstraints gbc_comboBoxPortCount = new GridBagConstraints();
		gbc_comboBoxPortCount.weightx = 1.0;
		gbc_comboBoxPortCount.insets = new Insets(4, 4, 4, 4);
		gbc_comboBoxPortCount.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxPortCount.gridx = 1;
		gbc_comboBoxPortCount.gridy = 0;
		add(comboBoxPortCount, gbc_comboBoxPortCount);

		JLabel lblBitDepth = new JLabel("Bit Depth:");
		GridBagConstraints gbc_lblBitDepth = new GridBagConstraints();
		gbc_lblBitDepth.anchor = GridBagConstraints.WEST;
		gbc_lblBitDepth.insets = new Insets(4, 4, 4, 4);
		gbc_lblBitDepth.gridx = 2;
		gbc_lblBitDepth.gridy = 0;
		add(lblBitDepth, gbc_lblBitDepth);

		comboBoxBitDepth = new JComboBox();
		// Editable, so a depth other than the listed 16 and 24 can be typed; apply accepts only 1
		// to 64.
		comboBoxBitDepth.setEditable(true);
		comboBoxBitDepth.setToolTipText("Dither bit depth");
		comboBoxBitDepth.setOpaque(false);
		comboBoxBitDepth.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		GridBagConstraints gbc_comboBoxBitDepth = new GridBagConstraints();
		gbc_comboBoxBitDepth.weightx = 1.0;
		gbc_comboBoxBitDepth.insets = new Insets(4, 4, 4, 4);
		gbc_comboBoxBitDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxBitDepth.gridx = 3;
		gbc_comboBoxBitDepth.gridy = 0;
		add(comboBoxBitDepth, gbc_comboBoxBitDepth);

		JLabel lblDitherType = new JLabel("Type:");
		GridBagConstraints gbc_lblDitherType = new GridBagConstraints();
		gbc_lblDitherType.anchor = GridBagConstraints.WEST;
		gbc_lblDitherType.insets = new Insets(4, 4, 4, 4);
		gbc_lblDitherType.gridx = 0;
		gbc_lblDitherType.gridy = 1;
		add(lblDitherType, gbc_lblDitherType);

		comboBoxDitherType = new JComboBox();
		comboBoxDitherType.setToolTipText("Dither type");
		comboBoxDitherType.setOpaque(false);
		comboBoxDitherType.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		GridBagConstraints gbc_comboBoxDitherType = new GridBagConstraints();
		// Spans columns 1 to 3, under both upper combo boxes.
		gbc_comboBoxDitherType.gridwidth = 3;
		gbc_comboBoxDitherType.insets = new Insets(4, 4, 4, 4);
		gbc_comboBoxDitherType.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxDitherType.gridx = 1;
		gbc_comboBoxDitherType.gridy = 1;
		add(comboBoxDitherType, gbc_comboBoxDitherType);

	}

	/**
	 * Return my AudioDitherDevice.
	 * 
	 * @return my AudioDitherDevice
	 */
	public AudioDitherDevice getDevice() {
		return device;
	}

	/**
	 * Set my AudioDitherDevice.
	 * 
	 * @param device
	 *            my AudioDitherDevice
	 */
	public void setDevice(AudioDitherDevice device) {

		this.device = device;

		// Until this is called the combo boxes are empty, since the constructor adds no items.
		refresh();
	}

	/**
	 * Refresh the form.
	 */
	protected synchronized void refresh() {

		try {
			// Set first because removeAllItems, addItem and the selection calls below all fire
			// item events; without the flag apply would copy half-filled boxes back to the device.
			// The finally block clears it even if a call throws.
			refreshing = true;

			comboBoxPortCount.removeAllItems();
			comboBoxBitDepth.removeAllItems();
			comboBoxDitherType.removeAllItems();

			// With no device the port count 0 is not among the items "1" to "16", so the
			// non-editable box keeps the first item, which it selected when that item was added.
			int portCount = 0;
			int bitDepth = AudioDitherDevice.DEFAULT_BIT_DEPTH;
			int ditherType = AudioDitherDevice.DITHER_NULL;
			if (device != null) {
				portCount = device.getPortCount();
				bitDepth = device.getBitDepth();
				ditherType = device.getDitherType();
			}

			// Port Count
			for (int i = 1; i <= AudioDitherDevice.MAX_PORT_COUNT; i++) {
				comboBoxPortCount.addItem(Integer.toString(i));
			}
			comboBoxPortCount.setSelectedItem(Integer.toString(portCount));

			// Bit Depth

			// Allow 16 / 24
			comboBoxBitDepth.addItem(Integer
					.toString(AudioDitherDevice.DEFAULT_BIT_DEPTH));
			comboBoxBitDepth.addItem("24");

			// The box is editable, so a depth not in the list, such as 20, is still shown as its
			// text.
			comboBoxBitDepth.setSelectedItem(Integer.toString(bitDepth));

			// Type

			// Allow no dither
			int ditherIndex = -1;
			if (ditherType == AudioDitherDevice.DITHER_NULL) {
				// The item count before addItem is the index the next item gets, so the index
				// always points at the matching entry.
				ditherIndex = comboBoxDitherType.getItemCount();
			}
			comboBoxDitherType.addItem(TYPE_NULL);

			// Allow rectangle dither
			if (ditherType == AudioDitherDevice.DITHER_RECTANGLE) {
				ditherIndex = comboBoxDitherType.getItemCount();
			}
			comboBoxDitherType.addItem(TYPE_RECT);

			// allow other types
			if (ditherIndex < 0) {
				// An unknown type is shown by number: type 5 matches neither case, gets index 2
				// and the item "5".
				ditherIndex = comboBoxDitherType.getItemCount();
				comboBoxDitherType.addItem(Integer.toString(ditherType));
			}
			comboBoxDitherType.setSelectedIndex(ditherIndex);

		} finally {
			refreshing = false;
		}
	}

	/**
	 * Return the JComboBox used to set the bit depth.
	 * 
	 * @return the JComboBox
	 */
	protected JComboBox getComboBoxBitDepth() {
		return comboBoxBitDepth;
	}

	/**
	 * Return the JComboBox used to select the dither type.
	 * 
	 * @return the JComboBox
	 */
	protected JComboBox getComboBoxDitherType() {
		return comboBoxDitherType;
	}

	/**
	 * Return the JComboBox used to select the port count.
	 * 
	 * @return the JComboBox
	 */
	protected JComboBox getComboBoxPortCount() {
		return comboBoxPortCount;
	}

	/**
	 * Apply form changes.
	 */
	protected void apply() {

		// Without a device there is nothing to apply the form to.
		if (device == null) {
			return;
		}

		// PORT COUNT
		try {
			Object item = comboBoxPortCount.getSelectedItem();

			// A null selection becomes the text "null" and fails to parse, which leaves the port
			// count unchanged.
			int portCount = Integer.parseInt(String.valueOf(item).trim());

			// The range check keeps setPortCount from throwing IllegalArgumentException; the
			// equality check avoids rebuilding the ports with the same count.
			if ((portCount > 0)
					&& (portCount <= AudioDitherDevice.MAX_PORT_COUNT)
					&& (portCount != device.getPortCount())) {
				device.setPortCount(portCount);
			}

		} catch (NumberFormatException e) {
			// invalid port count
		} catch (Exception e) {
			// setPortCount can throw StudioException while refreshing ports; it is logged so the
			// bit depth and type below are still applied.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		// BIT DEPTH
		try {
			Object item = comboBoxBitDepth.getSelectedItem();

			// An edited, non-numeric entry fails here and the device keeps its depth.
			int bitDepth = Integer.parseInt(String.valueOf(item).trim());
			if ((bitDepth > 0) && (bitDepth <= 64)) {

				if ((bitDepth > 0) && (bitDepth <= 64)
						&& (bitDepth != device.getBitDepth())) {
					device.setBitDepth(bitDepth);
				}
			}

		} catch (NumberFormatException e) {
			// invalid bit depth
		}

		// DITHER TYPE
		int ditherType = -1;
		Object item = comboBoxDitherType.getSelectedItem();
		if (TYPE_NULL.equals(item)) {
			ditherType = AudioDitherDevice.DITHER_NULL;
		} else if (TYPE_RECT.equals(item)) {
			ditherType = AudioDitherDevice.DITHER_RECTANGLE;
		} else {
			try {
				// Reached for a numeric item added by refresh; unparsable text leaves the type at
				// -1.
				ditherType = Integer.parseInt(String.valueOf(item).trim());
			} catch (NumberFormatException e) {
				// invalid dither type
			}
		}

		// A negative type means nothing valid was selected, so the device keeps its type.
		if ((ditherType >= 0) && (ditherType != device.getDitherType())) {
			device.setDitherType(ditherType);
		}
	}

}
