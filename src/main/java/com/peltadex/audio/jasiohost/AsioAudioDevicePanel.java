/*
 * A Swing panel that lets the user pick an ASIO driver, a sample rate and an async-processing flag
 * for an AsioAudioDevice, and open the chosen driver's control panel. setDevice stores the device
 * and calls refresh, which fills the driver combo from JAsioDriverManager and then calls
 * refreshDetails to fill the sample rates from the device's driver info. The shared refreshing
 * flag keeps the item listeners quiet while the panel repopulates its own controls, so only user
 * changes are written back into the device. Picking a driver stores its name on the device at
 * once, looks up the driver info on a background thread, and then applies it on the event thread,
 * where the controls are re-enabled and the details refilled. The control panel is opened on its
 * own thread, and its button stays disabled until that thread finishes.
 */
package com.peltadex.audio.jasiohost;

import com.synthbot.jasiohost.AsioDriver;

import java.awt.Component;
import java.awt.Dimension;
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

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Encapsulates GUI panel for Asio Device
 */
public class AsioAudioDevicePanel extends JPanel {

	private static final long serialVersionUID = -3455209410298763438L;
	/**
	 * First item of the driver combo. handleAsioDriverSelected turns it into a null driver name,
	 * and the renderer never marks it as missing.
	 */
	private static final String NONE_DRIVER = "<Select Driver>";
	/**
	 * First item of the sample rate combo. applyPreferredSampleRate turns it into 0.0, and
	 * refreshDetails selects it whenever the device's rate is 0 or below.
	 */
	private static final String DEFAULT_RATE = "<Default Rate>";
	private static final Logger logger = Logger.getLogger(AsioAudioDevicePanel.class.getName());

	private AsioAudioDevice device;
	/**
	 * True while the panel clears, fills or selects its own combos and checkbox. Every listener
	 * checks it, so these programmatic changes do not write back into the device or start a driver
	 * lookup.
	 */
	private boolean refreshing;

	private JButton jButtonControlPanel = null;
	private JLabel jLabel = null;
	private JComboBox jComboBoxSampleRate = null;
	private JComboBox comboBoxDriver;
	/**
	 * Holds the driver names the manager reported at the last refresh. The renderer uses it to
	 * mark a stored driver name that is not installed.
	 */
	private Set deviceNames = new HashSet();
	/**
	 * Created in initAsioDevicePanel after the widgets are built, and installed on the driver
	 * combo on every refresh.
	 */
	private AsioDeviceRenderer renderer;
	private JCheckBox chckbxAsyncProcessing;

	protected class AsioDeviceRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = -3468550508935989377L;

		private Icon missingDeviceIcon;

		public AsioDeviceRenderer(Icon missingDeviceIcon) {
			this.missingDeviceIcon = missingDeviceIcon;
		}

		/**
		 * Return a component that has been configured to display the specified
		 * value. That component's <code>paint</code> method is then called to
		 * "render" the cell. If it is necessary to compute the dimensions of a
		 * list because the list cells do not have a fixed size, this method is
		 * called to generate a component on which
		 * <code>getPreferredSize</code> can be invoked.
		 * 
		 * @param list
		 *            the <code>JList</code> we're painting
		 * @param value
		 *            the value returned by
		 *            <code>list.getModel().getElementAt(index)</code>
		 * @param index
		 *            the cells index
		 * @param isSelected
		 *            true if the specified cell was selected
		 * @param cellHasFocus
		 *            true if the specified cell has the focus
		 * @return A component whose <code>paint()</code> method will render the
		 *         specified value.
		 * 
		 * @see JList
		 * @see ListSelectionModel
		 * @see ListModel
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			Icon icon = null;
			String tip = null;
			String devName = String.valueOf(value);
			// Example: the device stores "X" but the manager lists only "A". refresh then appends
			// "X" as an extra item, and here it gets the missing icon and a tooltip.
			if (!NONE_DRIVER.equals(devName) && !deviceNames.contains(devName)) {
				icon = missingDeviceIcon;
				tip = "Device not found: " + devName;
			}
			setIcon(icon);
			setToolTipText(tip);
			// Only the selected cell paints its own background.
			setOpaque(isSelected);
			return comp;
		}
	}

	/**
	 * This is the default constructor
	 */
	public AsioAudioDevicePanel() {
		super();
		initialize();
		// initialize builds the widgets and the renderer comes afterwards. Neither fills the
		// driver list; that happens only through setDevice or the refresh button.
		initAsioDevicePanel();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 1;
		gridBagConstraints11.gridy = 1;
		GridBagLayout gridBagLayout = new GridBagLayout();
		// The outer layout has a single weighted cell, so the titled panel takes all the space.
		gridBagLayout.rowWeights = new double[] { 1.0 };
		gridBagLayout.columnWeights = new double[] { 1.0 };
		this.setLayout(gridBagLayout);
		this.setSize(new Dimension(289, 174));
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Device Settings",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(4, 4, 4, 4);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] { 0, 0 };
		gbl_panel.rowHeights = new int[] { 0, 0 };
		gbl_panel.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panel.rowWeights = new double[] { 1.0, Double.MIN_VALUE };
		panel.setLayout(gbl_panel);
		JPanel panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(4, 4, 4, 4);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 0;
		panel.add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_1.rowHeights = new int[] { 0, 0, 0, 0, 0 };
		gbl_panel_1.columnWeights = new double[] { 0.0, 1.0, Double.MIN_VALUE };
		gbl_panel_1.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		panel_1.setLayout(gbl_panel_1);
		JLabel lblAsioDriver = new JLabel("ASIO Driver:");
		GridBagConstraints gbc_lblAsioDriver = new GridBagConstraints();
		gbc_lblAsioDriver.anchor = GridBagConstraints.WEST;
		gbc_lblAsioDriver.insets = new Insets(0, 0, 5, 5);
		gbc_lblAsioDriver.gridx = 0;
		gbc_lblAsioDriver.gridy = 0;
		panel_1.add(lblAsioDriver, gbc_lblAsioDriver);
		JPanel panel_2 = new JPanel();
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.insets = new Insets(0, 0, 5, 0);
		gbc_panel_2.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel_2.gridx = 1;
		gbc_panel_2.gridy = 0;
		panel_1.add(panel_2, gbc_panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[] { 0, 0, 0 };
		gbl_panel_2.rowHeights = new int[] { 0, 0 };
		gbl_panel_2.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel_2.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panel_2.setLayout(gbl_panel_2);
		this.comboBoxDriver = new JComboBox();
		comboBoxDriver.setOpaque(false);
		comboBoxDriver.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					// A selection change also fires a DESELECTED event for the old item. Only the
					// SELECTED event starts a driver switch.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						handleAsioDriverSelected();
					}
				}
			}
		});
		GridBagConstraints gbc_comboBoxDriver = new GridBagConstraints();
		gbc_comboBoxDriver.weightx = 1.0;
		gbc_comboBoxDriver.insets = new Insets(0, 0, 0, 5);
		gbc_comboBoxDriver.fill = GridBagConstraints.BOTH;
		gbc_comboBoxDriver.gridx = 0;
		gbc_comboBoxDriver.gridy = 0;
		panel_2.add(comboBoxDriver, gbc_comboBoxDriver);
		JButton btnNewButton = new JButton("");
		btnNewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Passing true makes the manager rescan the installed drivers before listing them.
				refresh(true);
			}
		});
		btnNewButton.setToolTipText("Refresh ASIO drivers");
		btnNewButton.setMargin(new Insets(2, 2, 2, 2));
		btnNewButton
				.setIcon(new ImageIcon(AsioAudioDevicePanel.class.getResource("/com/peltadex/audio/jasiohost/icons/refresh_devices.gif")));
		GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
		gbc_btnNewButton.gridx = 1;
		gbc_btnNewButton.gridy = 0;
		panel_2.add(btnNewButton, gbc_btnNewButton);
		this.jLabel = new JLabel();
		GridBagConstraints gbc_jLabel = new GridBagConstraints();
		gbc_jLabel.anchor = GridBagConstraints.WEST;
		gbc_jLabel.insets = new Insets(0, 0, 5, 5);
		gbc_jLabel.gridx = 0;
		gbc_jLabel.gridy = 1;
		panel_1.add(jLabel, gbc_jLabel);
		this.jLabel.setText("Sample Rate:");
		GridBagConstraints gbc_jComboBoxSampleRate = new GridBagConstraints();
		gbc_jComboBoxSampleRate.fill = GridBagConstraints.HORIZONTAL;
		gbc_jComboBoxSampleRate.weightx = 1.0;
		gbc_jComboBoxSampleRate.insets = new Insets(0, 0, 5, 0);
		gbc_jComboBoxSampleRate.gridx = 1;
		gbc_jComboBoxSampleRate.gridy = 1;
		// The sample rate combo is created through its lazy getter, and that same instance is used
		// from then on.
		panel_1.add(getJComboBoxSampleRate(), gbc_jComboBoxSampleRate);
		chckbxAsyncProcessing = new JCheckBox("Async. Processing");
		chckbxAsyncProcessing.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					// The checkbox fires an event both when it is checked and when it is
					// unchecked, and each event pushes the box's current state to the device.
					applyAsyncProcessing();
				}
			}
		});
		chckbxAsyncProcessing.setToolTipText("Asynchronous processing ?");
		GridBagConstraints gbc_chckbxAsyncProcessing = new GridBagConstraints();
		gbc_chckbxAsyncProcessing.anchor = GridBagConstraints.WEST;
		gbc_chckbxAsyncProcessing.gridwidth = 2;
		gbc_chckbxAsyncProcessing.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxAsyncProcessing.gridx = 0;
		gbc_chckbxAsyncProcessing.gridy = 2;
		panel_1.add(chckbxAsyncProcessing, gbc_chckbxAsyncProcessing);
		GridBagConstraints gbc_jButtonControlPanel = new GridBagConstraints();
		gbc_jButtonControlPanel.anchor = GridBagConstraints.EAST;
		gbc_jButtonControlPanel.gridx = 1;
		gbc_jButtonControlPanel.gridy = 3;
		panel_1.add(getJButtonControlPanel(), gbc_jButtonControlPanel);
	}

	private void initAsioDevicePanel() {
		Icon missingDeviceIcon = new ImageIcon(AsioAudioDevicePanel.class
				.getResource("/com/peltadex/audio/jasiohost/icons/missing_asio_device_icon16.png"));
		renderer = new AsioDeviceRenderer(missingDeviceIcon);

	}

	/**
	 * This method initializes jButtonControlPanel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonControlPanel() {
		// Created once, while initialize runs. That is why handleAsioDriverSelected can use the
		// field directly.
		if (jButtonControlPanel == null) {
			jButtonControlPanel = new JButton();
			jButtonControlPanel.setText("Control Panel");
			jButtonControlPanel.setMargin(new Insets(2, 2, 2, 2));
			jButtonControlPanel.setToolTipText("Open ASIO control panel");
			jButtonControlPanel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ev) {
					try {
						showAsioDriverControlPanel();
					} catch (Exception e) {
						// Failures from showAsioDriverControlPanel are only logged.
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			});
		}
		return jButtonControlPanel;
	}

	/**
	 * This method initializes jComboBoxSampleRate
	 * 
	 * @return javax.swing.JComboBox
	 */
	private JComboBox getJComboBoxSampleRate() {
		if (jComboBoxSampleRate == null) {
			jComboBoxSampleRate = new JComboBox();

			jComboBoxSampleRate.setEditable(false);
			jComboBoxSampleRate.setOpaque(false);
			jComboBoxSampleRate.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) {
						// Deselect and select events both arrive here. applyPreferredSampleRate
						// reads the combo's current selection, not the item in the event.
						applyPreferredSampleRate();
					}
				}
			});
		}
		return jComboBoxSampleRate;
	}

	/**
	 * synchronized, like refreshDetails and setDevice, which calls it while holding the same lock.
	 */
	protected synchronized void refresh(boolean refreshAsioDrivers) {
		try {
			// Set before clearing, so removeAllItems and the setSelectedIndex below fire item
			// events that do not reach handleAsioDriverSelected.
			refreshing = true;

			getComboBoxDriver().removeAllItems();
			getComboBoxDriver().setRenderer(renderer);
			getComboBoxDriver().addItem(NONE_DRIVER);

			deviceNames.clear();

			AsioAudioDevice dev = device;
			String driverName = (dev == null ? null : dev.getAsioDriverName());
			int selIndex = -1;

			JAsioDriverManager manager = JAsioDriverManager.getInstance();
			if (refreshAsioDrivers) {
				try {
					// Rescan failures are logged, and listing goes on with whatever the manager
					// already holds.
					manager.refreshAsioDrivers();
				} catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			String[] driverNames = manager.getAsioDriverNames();
			for (int i = 0; i < driverNames.length; i++) {
				if (driverName != null && driverName.equals(driverNames[i])) {
					// The item count before the add is the index this name is about to get;
					// NONE_DRIVER holds index 0. Example: names ["A","B"] and stored "B" give a
					// count of 2 at i=1, which is B's index.
					selIndex = getComboBoxDriver().getItemCount();
				}
				getComboBoxDriver().addItem(driverNames[i]);
				deviceNames.add(driverNames[i]);
			}
			// The stored name was not listed. It is appended anyway so it stays visible, and
			// because it is not in deviceNames the renderer flags it. A null or empty name leaves
			// selIndex at -1, so nothing is selected explicitly.
			if (selIndex < 0) {
				if (driverName != null && driverName.length() > 0) {
					selIndex = getComboBoxDriver().getItemCount();
					getComboBoxDriver().addItem(driverName);
				}
			}
			if (selIndex >= 0) {
				getComboBoxDriver().setSelectedIndex(selIndex);
			}
		} finally {
			refreshing = false;
		}
		// Runs after the driver list is rebuilt, so the rates reflect the device's current driver
		// info.
		refreshDetails();
	}

	protected synchronized void refreshDetails() {
		try {
			refreshing = true;
			getJComboBoxSampleRate().removeAllItems();
			getJComboBoxSampleRate().addItem(DEFAULT_RATE);

			AsioAudioDevice dev = device;
			if (dev != null) {
				AsioAudioDriverInfo asioProps = dev.getAsioDriverInfo();
				if (asioProps != null) {
					double prefRate = dev.getSampleRate();
					int prefIndex = -1;
					// A rate of 0 or below means the default. Index 0 is chosen, and because
					// prefIndex is then non-negative the loop never matches a rate.
					if (prefRate <= 0) {
						prefIndex = 0;
					}
					double[] supportedRates = asioProps.getSupportedSampleRates();
					if (supportedRates != null) {
						for (int i = 0; i < supportedRates.length; i++) {
							// An exact double comparison. Example: prefRate 48000.0 and supported
							// rates [44100.0, 48000.0]; at i=1 the count is 2 (DEFAULT_RATE and
							// "44100"), so prefIndex becomes 2.
							if (prefIndex < 0 && supportedRates[i]==prefRate) {
								prefIndex = getJComboBoxSampleRate().getItemCount();
							}
							getJComboBoxSampleRate().addItem(getSampleRateString(supportedRates[i]));
						}
					}
					if (prefIndex >= 0) {
						getJComboBoxSampleRate().setSelectedIndex(prefIndex);
					} else {
						// The preferred rate is not among the supported ones. On this non-editable
						// combo, Swing leaves the current selection unchanged when the string is
						// not an item.
						getJComboBoxSampleRate().setSelectedItem(getSampleRateString(prefRate));
					}
					// The checkbox is synced only when driver info exists. Otherwise it keeps its
					// previous state.
					boolean async = dev.isAsyncProcessing();
					chckbxAsyncProcessing.setSelected(async);
				}
			}
		} finally {
			refreshing = false;
		}
	}

	protected void handleAsioDriverSelected() {
		final AsioAudioDevice dev = device;
		if (dev == null) {
			return;
		}
		String asioDriverName = null;
		// A null item leaves asioDriverName null, just like NONE_DRIVER.
		Object item = getComboBoxDriver().getSelectedItem();
		if (item != null) {
			if (NONE_DRIVER.equals(item)) {
				asioDriverName = null;
			} else {
				asioDriverName = String.valueOf(item);
			}
		}
		// The name is stored on the device right away. The driver info follows later from the
		// background thread.
		dev.setAsioDriverName(asioDriverName);
		final String newDriverName = asioDriverName;
		// The driver info is looked up off the event thread so the UI does not block. The result
		// is applied back on the event thread.
		Runnable target = new Runnable() {
			public void run() {
				AsioAudioDriverInfo asioDriverInfo = null;
				try {
					if (newDriverName == null) {
						asioDriverInfo = null;
					} else {
						JAsioDriverManager manager = JAsioDriverManager.getInstance();
						asioDriverInfo = manager.getAsioDriverInfo(newDriverName);
					}
				} catch (Throwable e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
					// After a failure the finally block still runs, so apply is posted with null
					// info: the device's info is cleared and the controls are re-enabled.
					return;
				} finally {
					final AsioAudioDriverInfo newDriverInfo = asioDriverInfo;
					Runnable apply = new Runnable() {
						public void run() {
							try {
								dev.setAsioDriverInfo(newDriverInfo);
							} finally {
								// Removes the "Getting ASIO driver info..." placeholder before
								// refreshDetails refills the list.
								jComboBoxSampleRate.removeAllItems();
								comboBoxDriver.setEnabled(true);
								jComboBoxSampleRate.setEnabled(true);
								jButtonControlPanel.setEnabled(true);
								refreshDetails();
							}
						}
					};
					SwingUtilities.invokeLater(apply);
				}

			}
		};
		// The thread name ends in "null" when no driver is selected.
		Thread thread = new Thread(target, "SetAsioDriver-" + asioDriverName);

		try {
			// Keeps the placeholder item from reaching applyPreferredSampleRate while it is added
			// and selected.
			refreshing = true;
			comboBoxDriver.setEnabled(false);
			jComboBoxSampleRate.setEnabled(false);
			jComboBoxSampleRate.removeAllItems();
			jComboBoxSampleRate.addItem("Getting ASIO driver info...");
			jComboBoxSampleRate.setSelectedIndex(0);
			jButtonControlPanel.setEnabled(false);
		} finally {
			refreshing = false;
		}

		// Started only after the controls are disabled, so the re-enable posted by apply always
		// comes after the disable.
		thread.start();
	}

	/**
	 * Example: 44100.0 becomes "44100", while 44100.5 stays as it is. applyPreferredSampleRate
	 * parses these strings back with Double.parseDouble.
	 */
	protected String getSampleRateString(double rate) {
		String s = String.valueOf(rate);
		if (s.endsWith(".0")) {
			s = s.substring(0, s.length() - 2);
		}
		return s;
	}

	protected void applyPreferredSampleRate() {
		double rate;
		Object item = getJComboBoxSampleRate().getSelectedItem();
		if (item == null) {
			return;
		}
		try {
			String s = item.toString();
			if (DEFAULT_RATE.equals(s)) {
				// 0.0 stands for the default rate and matches refreshDetails' check for 0 or
				// below.
				rate = (double) 0.0;
			} else {
				rate = Double.parseDouble(s);
			}
			AsioAudioDevice dev = device;
			if (dev != null) {
				dev.setSampleRate(rate);
			}
		} catch (Exception e) {
			// An item that is not a number is logged, and the device's rate is left unchanged.
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	protected void applyAsyncProcessing() {
        boolean async = chckbxAsyncProcessing.isSelected();
		AsioAudioDevice dev = device;
		if (dev == null) {
			return;
		}
		dev.setAsyncProcessing(async);
	}

	/**
	 * Returns false when there is no device or no driver info. Otherwise it returns true as soon
	 * as the thread starts, before the control panel has opened.
	 */
	public boolean showAsioDriverControlPanel() throws Exception {
		AsioAudioDevice dev = device;
		if (dev == null) {
			return false;
		}
		AsioAudioDriverInfo props = dev.getAsioDriverInfo();
		if (props == null) {
			return false;
		}
		Runnable target = new Runnable() {
			public void run() {
				try {
					String driverName = props.getDriverName();
					if (logger.isLoggable(Level.FINER)) {
						logger.finer("Opening ASIO driver to show control panel: driverName=" + driverName);
					}
					JAsioDriverManager driverManager = JAsioDriverManager.getInstance();
					// The driver is opened only to show its control panel, and the inner finally
					// closes it again.
					AsioDriver driver = driverManager.openAsioDriver(driverName);
					try {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Opening ASIO control panel: " + driverName);
						}
						driver.openControlPanel();
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("Opened ASIO control panel: " + driverName);
						}
					} finally {
						if (driver != null) {
							driverManager.closeAsioDriver(driver);
						}
					}
				} finally {
					// The button is always re-enabled on the event thread, even when opening the
					// driver throws. The exception then ends this thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							getJButtonControlPanel().setEnabled(true);
						}
					});
				}

			}
		};
		Thread thread = new Thread(target, "AsioControlPanel");
		// Disabled before the thread starts, so the re-enable can never come before it.
		getJButtonControlPanel().setEnabled(false);
		thread.start();
		return true;
	}

	public AsioAudioDevice getDevice() {
		return device;
	}

	public synchronized void setDevice(AsioAudioDevice device) {
		this.device = device;
		// Relists the drivers the manager already knows without a rescan, then selects the new
		// device's driver and rates.
		refresh(false);
	}

	protected JComboBox getComboBoxDriver() {
		return comboBoxDriver;
	}

	protected JCheckBox getChckbxAsyncProcessing() {
		return chckbxAsyncProcessing;
	}

}
