package com.peltadex.audio.device;

import com.peltadex.studio.Device;
import com.peltadex.studio.Studio;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Swing panel for choosing which studio AudioDevice backs the bound AudioPartDevice, and for
 * showing that part's status. Combo index 0 always holds the NONE_DEVICE placeholder, so a model
 * index equals the audioDeviceList index plus 1.
 */
public class AudioPartDevicePanel extends JPanel {

	private static final long serialVersionUID = 5393159672876403285L;
	private static final String NONE_DEVICE = "<Select Device>";

	/**
	 * Created once and reused by refreshLater and refreshStatusInfoLater, so queuing a refresh
	 * creates no new Runnable.
	 */
	private final Refresh refresh = new Refresh();
	private final RefreshStatusInfo refreshStatusInfo = new RefreshStatusInfo();

	private AudioPartDevice audioPartDevice;
	/**
	 * True while the panel itself changes the combo box. The item listener ignores events then, so
	 * rebuilding the model never writes a selection back to the part device.
	 */
	private boolean refreshing;

	private List audioDeviceList;
	private DefaultComboBoxModel audioDeviceModel;

	private JComboBox comboBoxAudioDevice;
	private JLabel labelStatusInfo;
	private JLabel labelDevice;

	protected class Refresh implements Runnable {
		/** {@inheritDoc} */
		@Override
		public void run() {
			refresh();
		}// end of run

	}// end of class Refresh

	protected class RefreshStatusInfo implements Runnable {

		/** {@inheritDoc} */
		@Override
		public void run() {
			refreshStatusInfo();
		}// end of run

	}// end of class RefreshStatusInfo

	protected class AudioDeviceListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -3468550508935989377L;

		/** {@inheritDoc} */
		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index,
				final boolean isSelected, final boolean cellHasFocus) {
			final Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			String text = null;
			Icon icon = null;
			String tip = null;

			// A device shows its title, or its name when the title is null or empty. The
			// placeholder string falls through to String.valueOf.
			if (value != null && value instanceof AudioDevice) {
				final AudioDevice audioDevice = (AudioDevice) value;
				if (text == null || text.length() < 1) {
					text = audioDevice.getTitle();
				}
				if (text == null || text.length() < 1) {
					text = audioDevice.getName();
				}
				if (icon == null) {
					icon = audioDevice.getIcon(1);
				}
			}// end if

			if (text == null) {
				text = String.valueOf(value);
			}// end if

			setText(text);
			setIcon(icon);
			setToolTipText(tip);
			// Only the selected row paints its background.
			setOpaque(isSelected);
			return comp;
		}// end of getListCellRendererComponent

	}// end of class AudioDeviceListCellRenderer

	/**
	 * Creates new form <code>AudioPartDevicePanel</code>.
	 */
	public AudioPartDevicePanel() {
		final GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		final JPanel panel = new JPanel();
		panel.setBorder(
				new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Audio Device", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		final GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(4, 4, 4, 4);
		gbc_panel.weighty = 1.0;
		gbc_panel.weightx = 1.0;
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(panel, gbc_panel);
		final GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] { 0, 0 };
		gbl_panel.rowHeights = new int[] { 0, 0 };
		gbl_panel.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gbl_panel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel.setLayout(gbl_panel);

		final JPanel panel_1 = new JPanel();
		final GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.insets = new Insets(4, 4, 4, 4);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 0;
		panel.add(panel_1, gbc_panel_1);
		final GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_1.rowHeights = new int[] { 0, 0, 0 };
		gbl_panel_1.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_1.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		panel_1.setLayout(gbl_panel_1);

		labelDevice = new JLabel("Device:");
		labelDevice.setToolTipText("Audio device");
		final GridBagConstraints gbc_labelDevice = new GridBagConstraints();
		gbc_labelDevice.insets = new Insets(0, 0, 5, 5);
		gbc_labelDevice.anchor = GridBagConstraints.WEST;
		gbc_labelDevice.gridx = 0;
		gbc_labelDevice.gridy = 0;
		panel_1.add(labelDevice, gbc_labelDevice);

		comboBoxAudioDevice = new JComboBox();
		comboBoxAudioDevice.addItemListener(new ItemListener() {

			/** {@inheritDoc} */
			@Override
			public void itemStateChanged(final ItemEvent e) {
				// Only SELECTED events count, so the DESELECTED event that comes with each change
				// does not trigger a second write.
				if (!refreshing && e.getStateChange() == ItemEvent.SELECTED) {
					handleAudioDeviceSelected();
				}
			}// end of itemStateChanged

		});

		comboBoxAudioDevice.setToolTipText("Audio device");
		final GridBagConstraints gbc_comboBoxAudioDevice = new GridBagConstraints();
		gbc_comboBoxAudioDevice.insets = new Insets(0, 0, 5, 0);
		gbc_comboBoxAudioDevice.weightx = 1.0;
		gbc_comboBoxAudioDevice.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxAudioDevice.gridx = 1;
		gbc_comboBoxAudioDevice.gridy = 0;
		panel_1.add(comboBoxAudioDevice, gbc_comboBoxAudioDevice);

		final JLabel lblNewLabel_1 = new JLabel("Status:");
		lblNewLabel_1.setToolTipText("Device status");
		final GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
		gbc_lblNewLabel_1.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel_1.insets = new Insets(0, 0, 0, 5);
		gbc_lblNewLabel_1.gridx = 0;
		gbc_lblNewLabel_1.gridy = 1;
		panel_1.add(lblNewLabel_1, gbc_lblNewLabel_1);

		// This is placeholder text; refreshStatusInfo replaces it during init.
		labelStatusInfo = new JLabel("New label");
		labelStatusInfo.setToolTipText("Device status");
		final GridBagConstraints gbc_labelStatusInfo = new GridBagConstraints();
		gbc_labelStatusInfo.anchor = GridBagConstraints.WEST;
		gbc_labelStatusInfo.weightx = 1.0;
		gbc_labelStatusInfo.gridx = 1;
		gbc_labelStatusInfo.gridy = 1;
		panel_1.add(labelStatusInfo, gbc_labelStatusInfo);

		// This must run after the combo box and both labels exist, because it installs the model
		// and sets the label text.
		initPartAudioDevicePanel();
	}// end of constructor

	/**
	 * Initialize the audio part device panel.
	 */
	protected void initPartAudioDevicePanel() {
		audioDeviceList = new ArrayList();
		audioDeviceModel = new DefaultComboBoxModel();
		getComboBoxAudioDevice().setModel(audioDeviceModel);
		getComboBoxAudioDevice().setRenderer(new AudioDeviceListCellRenderer());
		refreshStatusInfo();
	}// end of initPartAudioDevicePanel

	/**
	 * Get the bound audio part device.
	 * 
	 * @return Returns the bound audio part device.
	 */
	public AudioPartDevice getAudioPartDevice() {
		return audioPartDevice;
	}// end of getAudioPartDevice

	/**
	 * set the bound audio part device.
	 * 
	 * @param partAudioDevice
	 *            The audio part device to set.
	 */
	public void setPartAudioDevice(final AudioPartDevice partAudioDevice) {
		this.audioPartDevice = partAudioDevice;
		// Rebuilds the panel at once on the calling thread. From other threads use refreshLater,
		// since Swing components belong to the event dispatch thread.
		refresh();
	}

	/**
	 * Refresh panel later.
	 */
	public void refreshLater() {
		SwingUtilities.invokeLater(refresh);
	}// end of refreshLater

	/**
	 * Refresh the panel.
	 */
	protected void refresh() {
		try {
			refreshing = true;
			// This is read before the list is cleared, because getSelectedAudioDevice indexes into
			// audioDeviceList. A bound part's own selection then takes precedence over what the
			// combo box shows.
			AudioDevice selAudioDevice = getSelectedAudioDevice();
			if (audioPartDevice != null) {
				selAudioDevice = audioPartDevice.getSelectedAudioDevice();
			}

			// Clear existing audio device list.
			audioDeviceList.clear();

			// Refresh audio device list.
			final AudioPartDevice partAudioDevice = getAudioPartDevice();
			if (partAudioDevice != null) {
				final Studio studio = partAudioDevice.getStudio();
				if (studio != null) {
					final Device[] devices = studio.getDevices();
					int num = devices.length;
					for (int i = 0; i < num; i++) {
						Device device = devices[i];
						if (device != null && device instanceof AudioDevice) {
							AudioDevice audioDevice = (AudioDevice) device;
							audioDeviceList.add(audioDevice);
						}
					}// end for i
				}// end if
			}// end if

			// Refresh the combobox model.
			audioDeviceModel.removeAllElements();
			// The placeholder is added first so that it always sits at index 0.
			audioDeviceModel.addElement(NONE_DEVICE);

			int selDeviceIndex = -1;
			final Iterator iter = audioDeviceList.iterator();
			while (iter.hasNext()) {
				final AudioDevice audioDevice = (AudioDevice) iter.next();
				if (selAudioDevice == audioDevice) {
					// The size before adding is the index the device is about to get. For example,
					// with only the placeholder present, the first device lands at index 1.
					// Devices are matched by identity.
					selDeviceIndex = audioDeviceModel.getSize();
				}
				audioDeviceModel.addElement(audioDevice);
			}// end while

			// If the previous selection is no longer among the studio's devices, or there was
			// none, the placeholder is selected.
			if (selDeviceIndex < 0) {
				selDeviceIndex = 0;
			}// end if

			// This fires item events, which the refreshing flag suppresses.
			getComboBoxAudioDevice().setSelectedIndex(selDeviceIndex);

			// Update the status information.
			refreshStatusInfo();
		}// end try
		finally {
			refreshing = false;
		}// end finally
	}// end of refresh

	/**
	 * Get the combo box device selection.
	 * 
	 * @return Returns the combo box device selection.
	 */
	protected JComboBox getComboBoxAudioDevice() {
		return comboBoxAudioDevice;
	}// end of getComboBoxAudioDevice

	/**
	 * Get the selected audio device.
	 * 
	 * @return Returns the selected audio device.
	 */
	protected AudioDevice getSelectedAudioDevice() {
		int index = getComboBoxAudioDevice().getSelectedIndex();
		// An index of -1 (nothing selected) and 0 (the placeholder) both mean no device.
		if (index < 1) {
			return null;
		}// end if

		// Index 0 is the "none" entry.
		index--;
		// Returns null if the model and the list have fallen out of step.
		if (index >= audioDeviceList.size()) {
			return null;
		}// end if

		return (AudioDevice) audioDeviceList.get(index);
	}// end of getSelectedAudioDevice

	/**
	 * Handle audio device selection.
	 */
	protected void handleAudioDeviceSelected() {
		try {
			// Item events fired while the choice is pushed to the part device are ignored.
			refreshing = true;
			final AudioPartDevice audioPartDevice = getAudioPartDevice();
			if (audioPartDevice != null) {
				final AudioDevice selectedAudioDevice = getSelectedAudioDevice();
				audioPartDevice.setSelectedAudioDevice(selectedAudioDevice);
			}// end if
			refreshStatusInfo();
		}// end try
		finally {
			refreshing = false;
		}// end finally
	}// end of handleAudioDeviceSelected

	/**
	 * Get the label status information.
	 * 
	 * @return Returns the label status information.
	 */
	protected JLabel getLabelStatusInfo() {
		return labelStatusInfo;
	}// end of getLabelStatusInfo

	/**
	 * Refresh status information later.
	 */
	public void refreshStatusInfoLater() {
		SwingUtilities.invokeLater(refreshStatusInfo);
	}// end of refreshStatusInfoLater

	/**
	 * Refresh status information.
	 */
	protected void refreshStatusInfo() {
		final AudioPartDevice audioPartDevice = getAudioPartDevice();
		AudioPartDeviceInfo audioDeviceInfo = null;
		if (audioPartDevice != null) {
			audioDeviceInfo = audioPartDevice.getAudioDeviceInfo();
		}// end if
		final String deviceLabelText = getDeviceLabelText(audioDeviceInfo);
		getLabelDevice().setText(deviceLabelText);

		String statusText = null;
		String statusTip = null;
		Icon statusIcon = null;

		// An empty device list and a list with no choice made get different messages. For a chosen
		// device the order is: already in use, then active, then enabled, otherwise disabled.
		final AudioDevice selectedAudioDevice = getSelectedAudioDevice();
		if (selectedAudioDevice == null) {
			if (audioDeviceList.isEmpty()) {
				statusText = "No audio device(s) available in project!";
				statusTip = "Please add an audio device to the project.";
				statusIcon = null;
			} else {
				statusText = "No audio device selected.";
				statusTip = "Please select an audio device.";
				statusIcon = null;
			}// end else

		}// end if
		else if (audioPartDevice != null) {

			if (audioPartDevice.isSelectedAudioDeviceAlreadyInUse()) {
				statusText = "Selected audio device is already in use!";
				statusTip = "Please select another audio device.";
				statusIcon = null;
			} else if (audioPartDevice.isActive()) {
				statusText = "Active";
				statusIcon = null;
			} else if (audioPartDevice.isEnabled()) {
				statusText = "Idle";
				statusIcon = null;
			} else {
				statusText = "Disabled";
				statusIcon = null;
			}// end else
		}// end else if

		// A selected device with no bound part leaves the text null, so an empty string is shown
		// instead.
		if (statusText == null) {
			statusText = "";
		}// end if

		getLabelStatusInfo().setText(statusText);
		getLabelStatusInfo().setIcon(statusIcon);
		getLabelStatusInfo().setToolTipText(statusTip);
	}// end of refreshStatusInfo

	/**
	 * Get the label device.
	 * 
	 * @return Returns the label device.
	 */
	protected JLabel getLabelDevice() {
		return labelDevice;
	}// end of getLabelDevice

	/**
	 * Get the label device text based on the audio device information type.
	 * 
	 * @param info
	 *            The audio device informaiton.
	 * @return Returns the label device text.
	 */
	protected String getDeviceLabelText(final AudioPartDeviceInfo info) {
		if (info != null) {
			final int type = info.getType();
			// Type 1 shows "Source:" and type 2 shows "Target:". Any other type, or null info,
			// keeps the generic "Device:".
			switch (type) {
			case 1: {
				return "Source:";
			}// end case source
			case 2: {
				return "Target:";
			}// end case target
			default:
				break;
			}// end switch
		}// end if

		return "Device:";
	}// end of getDeviceLabelText

}// end of class AudioPartDevicePanel
