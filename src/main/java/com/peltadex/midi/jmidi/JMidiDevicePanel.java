/*
 * Provides a Swing panel for choosing which system MIDI device a JMidiDevice uses. refresh
 * rebuilds the combo box from the system devices that suit the device's role, making duplicate
 * names unique and keeping the saved name even when no such device is present. Selection changes
 * call apply, which writes the chosen name back to the device. A refreshing flag mutes those
 * changes while the list is rebuilt. The renderer marks saved names that are missing from the last
 * scan.
 */
package com.peltadex.midi.jmidi;

import com.dravivik.util.midi.MidiFactory;
import com.dravivik.util.midi.MidiManager;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiDevice;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class JMidiDevicePanel extends JPanel {
	private static final long serialVersionUID = -67562298905175323L;
	/**
	 * Always the first combo entry; choosing it clears the device's MIDI device name.
	 */
	private static final String NONE_DEVICE = "<Select Device>";
	private static final Logger logger = Logger.getLogger(JMidiDevicePanel.class.getName());
	
	private JMidiDevice device;

	/**
	 * True only while refresh runs, so item events fired by rebuilding the list do not overwrite
	 * the device's saved name.
	 */
	private boolean refreshing;
	private JComboBox comboBoxMidiDev;
	private JButton btnRefresh;
	
	/**
	 * Names found in the last scan, after duplicates were made unique. The renderer uses it to
	 * spot missing devices.
	 */
	private Set midiDeviceNames = new HashSet();
	
	private MidiDeviceRenderer renderer;
	
	/**
	 * Shows a warning icon and tooltip for any entry other than the placeholder whose name did not
	 * appear in the last scan.
	 */
	protected class MidiDeviceRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = -7198324160230828849L;
		
		private Icon missingDeviceIcon; 
		
		public MidiDeviceRenderer(Icon missingDeviceIcon) {
			this.missingDeviceIcon = missingDeviceIcon;
		}
		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			Component comp = super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);
			Icon icon = null;
			String tip = null;
			String midiDevName = String.valueOf(value);
			if (!NONE_DEVICE.equals(midiDevName) && !midiDeviceNames.contains(midiDevName)) {
				icon = missingDeviceIcon;
				tip = "Device not found: " + midiDevName;
			}
			this.setIcon(icon);
			this.setToolTipText(tip);
			// Paints the cell background only for the selected entry, so the rest of the list
			// shows the combo's own background.
			this.setOpaque(isSelected);
			return comp;
		}
	}
	
	public JMidiDevicePanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panelMidiDev = new JPanel();
		panelMidiDev.setOpaque(false);
		panelMidiDev.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Device", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelMidiDev = new GridBagConstraints();
		gbc_panelMidiDev.insets = new Insets(4, 4, 4, 4);
		gbc_panelMidiDev.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelMidiDev.gridx = 0;
		gbc_panelMidiDev.gridy = 0;
		add(panelMidiDev, gbc_panelMidiDev);
		GridBagLayout gbl_panelMidiDev = new GridBagLayout();
		gbl_panelMidiDev.columnWidths = new int[]{0, 0, 0};
		gbl_panelMidiDev.rowHeights = new int[]{0, 0};
		gbl_panelMidiDev.columnWeights = new double[]{1.0, 0.0, Double.MIN_VALUE};
		gbl_panelMidiDev.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelMidiDev.setLayout(gbl_panelMidiDev);
		

		comboBoxMidiDev = new JComboBox();
		comboBoxMidiDev.setOpaque(false);
		// Any selection change made by the user is saved to the device at once.
		comboBoxMidiDev.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) 
					apply();
			}
		});
		GridBagConstraints gbc_comboBoxMidiDev = new GridBagConstraints();
		gbc_comboBoxMidiDev.insets = new Insets(4, 4, 4, 4);
		gbc_comboBoxMidiDev.fill = GridBagConstraints.BOTH;
		gbc_comboBoxMidiDev.gridx = 0;
		gbc_comboBoxMidiDev.gridy = 0;
		panelMidiDev.add(comboBoxMidiDev, gbc_comboBoxMidiDev);

		btnRefresh = new JButton("");
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Asks the factory to rescan system devices before the list is rebuilt; setDevice
				// skips that rescan.
				refresh(true);
			}
		});
		btnRefresh.setMargin(new Insets(2, 2, 2, 2));
		btnRefresh.setToolTipText("Refresh devices");
		btnRefresh.setIcon(
				new ImageIcon(JMidiDevicePanel.class.getResource(
						"/com/peltadex/midi/jmidi/icons/refresh_devices.gif")));
		GridBagConstraints gbc_btnRefresh = new GridBagConstraints();
		gbc_btnRefresh.insets = new Insets(4, 0, 4, 4);
		gbc_btnRefresh.gridx = 1;
		gbc_btnRefresh.gridy = 0;
		panelMidiDev.add(btnRefresh, gbc_btnRefresh);
		
		Icon missingDeviceIcon = new ImageIcon(JMidiDevicePanel.class.getResource(
				"/com/peltadex/midi/jmidi/icons/missing_midi_device_icon16.png"));
		
		renderer = new MidiDeviceRenderer(missingDeviceIcon);
	}

	public JMidiDevice getDevice() {
		return device;
	}

	public void setDevice(JMidiDevice device) {
		this.device = device;
		refresh(false);
	}
	
	/**
	 * The whole rebuild runs inside try/finally so that refreshing is reset even if the scan
	 * throws. If that flag stayed set, later user selections would never be saved.
	 */
	public void refresh(boolean refreshMidiDevices) {
		try {
			refreshing = true;
			
			getComboBoxMidiDev().removeAllItems();
			getComboBoxMidiDev().setRenderer(renderer);
			getComboBoxMidiDev().addItem(NONE_DEVICE);
			
			String midiDevName = null;
			// Stays -1 until the saved name matches an entry. Index 0 is the placeholder, so a
			// match is always 1 or higher.
			int selectedIndex = -1;

			midiDeviceNames.clear();
			JMidiDevice dev = this.device;
			if (dev != null) {
				midiDevName = dev.getMidiDeviceName();
				int type = dev.getJMidiDeviceInfo().getType();
				MidiFactory factory = dev.getMidiFactory();
				if (factory != null) {
					if (refreshMidiDevices) {
						try {
							// A failed rescan is only logged, and the list is still built from
							// whatever device info the factory already holds.
							factory.refreshMidiDeviceInfo();
						}
						catch (Exception e) {
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
					MidiManager manager = factory.createMidiManager();
					try {
						MidiDevice.Info[] infos = manager.getMidiDeviceInfo();
						for (int i=0; i<infos.length; i++) {
							MidiDevice.Info info = infos[i];
							if (info == null)
								continue;
							String infoName = info.getName();
							if (infoName == null)
								continue;
							try {
								MidiDevice midiDev = manager.getMidiDevice(info);
								if (midiDev == null)
									continue;
								try {
									// Skips devices that cannot serve this role: a source needs at
									// least one transmitter and a destination needs a receiver.
									// Other non-zero counts, such as unlimited ones, are accepted.
									if (type == JMidiDeviceInfo.TYPE_SOURCE) {
										int maxTransmitters = midiDev.getMaxTransmitters();
										if (maxTransmitters == 0) 
											continue;
									}
									else {
										// type == JMidiDeviceInfo.TYPE_DEST
										int maxReceivers = midiDev.getMaxReceivers();
										if (maxReceivers == 0)
											continue;
									}
								}
								finally {
									// Each device opened for this check is closed again, including
									// when continue skips it.
									manager.closeMidiDevice(midiDev);
								}
								// A second device with the same name becomes, for example, "Synth
								// 2", so each entry is distinct. When 20 suffixes are already
								// taken, the device is left out of the list.
								if (midiDeviceNames.add(infoName) == false) {
									// infoName already exists in midiDeviceNames Set
									infoName = JMidiDevice.generateUniqueMidiDeviceName(infoName, midiDeviceNames);
									if (infoName == null)
										continue;
									midiDeviceNames.add(infoName);
								}
								if (infoName.equals(midiDevName))
									selectedIndex = getComboBoxMidiDev().getItemCount();
								getComboBoxMidiDev().addItem(infoName);
							}
							catch (Exception e) {
								logger.log(Level.SEVERE, e.getMessage(), e);
							}
						}
					} finally {
						manager.close();
					}
				}
			}
			
			// A saved name with no matching device is still appended and selected, so the setting
			// is kept and the renderer flags it as missing.
			if (selectedIndex < 0 
					&& midiDevName != null && midiDevName.length() > 0) {
				selectedIndex = getComboBoxMidiDev().getItemCount();
				getComboBoxMidiDev().addItem(midiDevName);
			}
			if (selectedIndex >= 0)
				getComboBoxMidiDev().setSelectedIndex(selectedIndex);
		}
		finally {
			refreshing = false;
		}
	}
	

	protected void apply() {
		JMidiDevice dev = this.device;
		if (dev == null)
			return;
		String midiDevName = null;
		Object item = getComboBoxMidiDev().getSelectedItem();
		// Both an empty selection and the placeholder store null as the device name.
		if (item != null && !NONE_DEVICE.equals(item)) {
			midiDevName = String.valueOf(item);
		}
		dev.setMidiDeviceName(midiDevName);
	}
	
	protected JComboBox getComboBoxMidiDev() {
		return comboBoxMidiDev;
	}
	protected JButton getBtnRefresh() {
		return btnRefresh;
	}
}
