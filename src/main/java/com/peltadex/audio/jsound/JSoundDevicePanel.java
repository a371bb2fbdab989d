/*
 * A Swing panel that shows and edits one JSoundDevice: its line type (input or output), the audio
 * line it uses, the audio format and the buffer size. setDevice stores the device and calls
 * refresh, which fills the line combo box from the AudioSystemManager mixer properties and then
 * calls refreshDetails to fill the format control and the buffer size chooser. User edits reach
 * the device through the listeners and the apply methods. While the panel fills its own controls,
 * the shared refreshing flag makes those listeners do nothing. The buffer size is shown in bytes
 * in the chooser but stored on the device in frames.
 */
package com.peltadex.audio.jsound;

import com.dravivik.util.media.control.AbstractAudioFormatControl;
import com.dravivik.util.media.control.AudioFormatControlPanel;
import com.peltadex.studio.Connection;

import java.awt.Color;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class JSoundDevicePanel extends JPanel {

	private static final long serialVersionUID = -716207785463866040L;

	/**
	 * First item of the line combo box. The renderer never marks it as missing, and
	 * applySelectedLine turns it into a null line name.
	 */
	private static final String NONE_LINE = "<Select Line>";

	private JSoundDevice device;
	/**
	 * Set while refresh or refreshDetails fill the controls, so that the item listeners and
	 * AudioFormatControlImpl ignore those changes. Both methods clear it in a finally block, so an
	 * exception cannot leave the panel ignoring user input.
	 */
	private boolean refreshing;
	/**
	 * Adapter given to the shared format panel. It returns format checks and user format choices
	 * to this panel's methods.
	 */
	private AudioFormatControlImpl audioFormatControl;
	/**
	 * Names of the lines listed by the last refresh. The renderer compares each combo item's
	 * string form against this set.
	 */
	private Set deviceNames;

	// GUI components
	private JLabel jLabel = null;
	private JComboBox comboBoxLine;
	private AudioFormatControlPanel audioFormatControlPanel;
	private BufferSizeChooser bufferSizeChooser;



	private JPanel panel_1;
	private JButton btnRefresh;
	private JLabel lblNewLabel;
	private JPanel panel_2;
	private JRadioButton rdbtnInputLine;
	private JRadioButton rdbtnOutputLine;


	/**
	 * Renders combo items and shows a warning icon and tooltip for any entry whose name is not in
	 * deviceNames, such as a saved line that the mixers no longer report.
	 */
	protected class JSoundDeviceRenderer extends DefaultListCellRenderer {
		
		private static final long serialVersionUID = -2011477912850014231L;
		private Icon missingDeviceIcon;

		public JSoundDeviceRenderer(Icon missingDeviceIcon) {
			this.missingDeviceIcon = missingDeviceIcon;
		}

		public Component getListCellRendererComponent(JList list, Object value, 
				int index,boolean isSelected, boolean cellHasFocus) {

			// The superclass sets the text and colours. The icon, tooltip and opacity are then set
			// again for every cell, because the renderer is reused from one row to the next.
			Component comp = super.getListCellRendererComponent(list, value, index,
					isSelected, cellHasFocus);

			Icon icon = null;
			String tip = null;

			// Check if line is missing
			String devName = String.valueOf(value);
			if(!NONE_LINE.equals(devName)) {
				if(!deviceNames.contains(devName)) {
					icon = missingDeviceIcon;
					tip = "Device not found: "+devName;
				}
			}

			// Update renderer attributes
			setIcon(icon);
			setToolTipText(tip);
			// Only the selected row paints its own background. Other rows show the list background
			// behind them.
			setOpaque(isSelected);

			return(comp);
		}
	}

	protected class AudioFormatControlImpl extends AbstractAudioFormatControl {

		/**
		 * Declared again in this package so that refreshDetails can call it on the instance. The
		 * inherited protected method belongs to a class in another package.
		 */
		protected void setAudioFormats(AudioFormat[] audioFormats) {
			super.setAudioFormats(audioFormats);
		}

		public boolean isAudioFormatSupported(AudioFormat format) {
			return(JSoundDevicePanel.this.isAudioFormatSupported(format));
		}

		/**
		 * Ignored while refreshing, so that refreshDetails setting the format is not treated as a
		 * choice made by the user.
		 */
		protected void applyAudioFormat(AudioFormat audioFormat) {
			if(!refreshing)
				JSoundDevicePanel.this.applyAudioFormat(audioFormat);
		}
	}


	/**
	 * The control and the name set must exist before initialize and the renderer use them.
	 * initJSoundDevicePanel runs last because it needs the radio buttons and the combo box that
	 * initialize creates.
	 */
	public JSoundDevicePanel() {
		super();
		audioFormatControl = new AudioFormatControlImpl();
		deviceNames = new HashSet();
		initialize();
		initJSoundDevicePanel();
	}

	/**
	 * Builds one titled "Device Settings" panel with four rows: line type radio buttons, line
	 * combo box with refresh button, format panel, and buffer size chooser. It also attaches the
	 * listeners that call the apply methods.
	 */
	private void initialize() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.rowHeights = new int[] {0};
		gridBagLayout.columnWidths = new int[] {168};
		gridBagLayout.rowWeights = new double[]{0.0};
		gridBagLayout.columnWeights = new double[]{1.0};
		this.setLayout(gridBagLayout);
		this.setSize(new Dimension(536, 206));

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Device Settings", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.weightx = 1.0;
		gbc_panel.anchor = GridBagConstraints.NORTH;
		gbc_panel.insets = new Insets(2, 4, 2, 4);
		gbc_panel.fill = GridBagConstraints.HORIZONTAL;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{1.0, 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);

		lblNewLabel = new JLabel("Line Type:");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel.insets = new Insets(5, 5, 5, 5);
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 0;
		panel.add(lblNewLabel, gbc_lblNewLabel);

		panel_2 = new JPanel();
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.insets = new Insets(0, 4, 5, 0);
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.gridx = 1;
		gbc_panel_2.gridy = 0;
		panel.add(panel_2, gbc_panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[]{0, 0, 0};
		gbl_panel_2.rowHeights = new int[]{0, 0};
		gbl_panel_2.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_2.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_2.setLayout(gbl_panel_2);

		rdbtnInputLine = new JRadioButton("Input Line");
		// The listener fires for both selection and deselection. applyLineType does nothing when
		// the computed type already equals the device's type.
		rdbtnInputLine.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Update line type
				if(!refreshing)
					applyLineType();
			}
		});
		GridBagConstraints gbc_rdbtnInputLine = new GridBagConstraints();
		gbc_rdbtnInputLine.insets = new Insets(0, 0, 0, 5);
		gbc_rdbtnInputLine.gridx = 0;
		gbc_rdbtnInputLine.gridy = 0;
		panel_2.add(rdbtnInputLine, gbc_rdbtnInputLine);

		rdbtnOutputLine = new JRadioButton("Output Line");
		rdbtnOutputLine.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Update line type
				if(!refreshing)
					applyLineType();
			}
		});
		GridBagConstraints gbc_rdbtnOutputLine = new GridBagConstraints();
		gbc_rdbtnOutputLine.gridx = 1;
		gbc_rdbtnOutputLine.gridy = 0;
		panel_2.add(rdbtnOutputLine, gbc_rdbtnOutputLine);

		JLabel lblLine = new JLabel("Audio Line:");
		GridBagConstraints gbc_lblLine = new GridBagConstraints();
		gbc_lblLine.anchor = GridBagConstraints.WEST;
		gbc_lblLine.insets = new Insets(0, 5, 5, 5);
		gbc_lblLine.gridx = 0;
		gbc_lblLine.gridy = 1;
		panel.add(lblLine, gbc_lblLine);

		panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(0, 4, 5, 0);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 1;
		gbc_panel_1.gridy = 1;
		panel.add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[]{0, 0, 0};
		gbl_panel_1.rowHeights = new int[]{0, 0};
		gbl_panel_1.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_1.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);

		// Line name option box
		comboBoxLine = new JComboBox();
		GridBagConstraints gbc_comboBoxLine = new GridBagConstraints();
		gbc_comboBoxLine.weightx = 1.0;
		gbc_comboBoxLine.fill = GridBagConstraints.BOTH;
		gbc_comboBoxLine.gridx = 0;
		gbc_comboBoxLine.gridy = 0;
		panel_1.add(comboBoxLine, gbc_comboBoxLine);
		comboBoxLine.setOpaque(false);
		comboBoxLine.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(!refreshing)
					applySelectedLine();
			}
		});

		btnRefresh = new JButton("");
		// Unlike the other listeners, this one is not guarded by refreshing. It asks the manager
		// to reload the mixer properties before the list is rebuilt.
		btnRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh(true);
			}
		});
		btnRefresh.setMargin(new Insets(2, 2, 2, 2));
		btnRefresh.setToolTipText("Refresh audio lines");
		btnRefresh.setIcon(new ImageIcon(JSoundDevicePanel.class.getResource("/com/peltadex/audio/jsound/icons/refresh_devices.gif")));
		GridBagConstraints gbc_btnRefresh = new GridBagConstraints();
		gbc_btnRefresh.gridx = 1;
		gbc_btnRefresh.gridy = 0;
		panel_1.add(btnRefresh, gbc_btnRefresh);

		JLabel lblFormat = new JLabel("Audio Format:");
		GridBagConstraints gbc_lblFormat = new GridBagConstraints();
		gbc_lblFormat.anchor = GridBagConstraints.WEST;
		gbc_lblFormat.insets = new Insets(0, 5, 5, 5);
		gbc_lblFormat.gridx = 0;
		gbc_lblFormat.gridy = 2;
		panel.add(lblFormat, gbc_lblFormat);

		// Audio format panel
		audioFormatControlPanel = new AudioFormatControlPanel();
		audioFormatControlPanel.setToolTipText("Audio format");
		audioFormatControlPanel.setOpaque(false);
		GridBagConstraints gbc_audioFormatControlPanel = new GridBagConstraints();
		gbc_audioFormatControlPanel.weightx = 1.0;
		gbc_audioFormatControlPanel.insets = new Insets(0, 4, 5, 0);
		gbc_audioFormatControlPanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_audioFormatControlPanel.gridx = 1;
		gbc_audioFormatControlPanel.gridy = 2;
		panel.add(audioFormatControlPanel, gbc_audioFormatControlPanel);

		// Buffer size label
		jLabel = new JLabel();
		GridBagConstraints gbc_jLabel = new GridBagConstraints();
		gbc_jLabel.anchor = GridBagConstraints.WEST;
		gbc_jLabel.insets = new Insets(0, 5, 5, 5);
		gbc_jLabel.gridx = 0;
		gbc_jLabel.gridy = 3;
		panel.add(jLabel, gbc_jLabel);

		jLabel.setText("Buffer Size:");

		// Buffer size chooser
		bufferSizeChooser = new BufferSizeChooser();
		bufferSizeChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(!refreshing)
					applyBufferSize();
			}
		});
		bufferSizeChooser.setToolTipText("Line buffer size");
		bufferSizeChooser.setOpaque(false);
		GridBagConstraints gbc_bufferSizeChooser = new GridBagConstraints();
		gbc_bufferSizeChooser.insets = new Insets(0, 0, 5, 0);
		gbc_bufferSizeChooser.fill = GridBagConstraints.HORIZONTAL;
		gbc_bufferSizeChooser.gridx = 1;
		gbc_bufferSizeChooser.gridy = 3;
		panel.add(bufferSizeChooser, gbc_bufferSizeChooser);
	}

	public JSoundDevice getDevice() {
		return(device);
	}

	/**
	 * Uses the cached mixer properties. Only the refresh button triggers a reload.
	 */
	public synchronized void setDevice(JSoundDevice device) {
		this.device = device;
		refresh(false);
	}

	protected void initJSoundDevicePanel() {
		// Line types group
		ButtonGroup buttonGroupLineType = new ButtonGroup();
		buttonGroupLineType.add(getRdbtnInputLine());
		buttonGroupLineType.add(getRdbtnOutputLine());

		// Line combo box renderer
		Icon missingDeviceIcon = new ImageIcon(
				JSoundDevicePanel.class.getResource("/com/peltadex/audio/jsound/icons/missing_jsound_device_icon16.png"));
		JSoundDeviceRenderer renderer = new JSoundDeviceRenderer(missingDeviceIcon);
		getComboBoxLine().setRenderer(renderer);
	}

	/**
	 * Rebuilds the combo box from NONE_LINE plus every line of the device's type ("source" gives
	 * input lines, "target" gives output lines) across all non-null mixers. Any other type, or a
	 * null device, leaves only NONE_LINE. The radio button is synced only inside the mixer loop.
	 * refreshDetails is called after the finally block, and it sets its own guard.
	 */
	protected void refresh(boolean refreshMixers) {
		try {
			// Start refreshing
			refreshing = true;

			// Refresh line names
			deviceNames.clear();
			getComboBoxLine().removeAllItems();
			getComboBoxLine().addItem(NONE_LINE);
			if(device != null) {
				String lineType = device.getLineType();
				String selLineName = device.getLineName();
				int selLineIndex = -1;

				// Load line information
				AudioSystemManager manager = AudioSystemManager.getInstance();
				if(refreshMixers) {
					manager.refreshJSoundMixerProperties();
				}
				JSoundMixerProperties mixerPropArray[] = manager.getJSoundMixerProperties();
				for(int k = 0; k < mixerPropArray.length; k++) {
					JSoundMixerProperties mixerProps = mixerPropArray[k];
					if(mixerProps != null) {
						if("source".equals(lineType)) {
							// Set source line 
							if(!rdbtnInputLine.isSelected())
								rdbtnInputLine.setSelected(true);

							// Get input lines
							JSoundLineProperties inputLines[] = mixerProps.getInputLines();
							for(int i = 0; i < inputLines.length; i++) {
								JSoundLineProperties line = inputLines[i];

								// Check if selected line
								if((selLineName != null) && (selLineName.equals(line.getLineName()))) {
									// The item count before addItem is the index the new item
									// gets. With NONE_LINE at 0 and lines A and B, a saved name
									// "B" gives index 2. If the name appears in several mixers,
									// the last match wins.
									selLineIndex = comboBoxLine.getItemCount();
								}

								// Add device item
								comboBoxLine.addItem(line);

								// Add device name
								deviceNames.add(line.getLineName());
							}
						} else if("target".equals(lineType)) {
							// Set target line
							if(!rdbtnOutputLine.isSelected())
								rdbtnOutputLine.setSelected(true);

							// Get output lines
							JSoundLineProperties outputLines[] = mixerProps.getOutputLines();
							for(int i = 0; i < outputLines.length; i++) {
								JSoundLineProperties line = outputLines[i];

								// Check if selected line
								if((selLineName != null) && (selLineName.equals(line.getLineName()))) {
									selLineIndex = comboBoxLine.getItemCount();
								}

								// Add device item
								comboBoxLine.addItem(line);

								// Add device name
								deviceNames.add(line.getLineName());
							}
						}
					}
				}

				// Check if selected line not found
				if((selLineIndex < 0) && (selLineName != null) && (selLineName.length() > 0)) {
					selLineIndex = comboBoxLine.getItemCount();
					comboBoxLine.addItem(selLineName);
				}

				// Check if selection possible
				if(selLineIndex >= 0) {
					comboBoxLine.setSelectedIndex(selLineIndex);
				}
			}
		} finally {
			// Stop refreshing
			refreshing = false;
		}

		// Load the line details
		refreshDetails();
	}

	/**
	 * Gives the format control at most two formats: the device's current format and the line's
	 * configured format, unless the two match. It then sets the device's format as the selection
	 * and converts the device's buffer from frames to bytes for the chooser.
	 */
	protected void refreshDetails() {
		try {
			// Start details refreshing
			refreshing = true;

			// Refresh audio format
			List formatList = new LinkedList();
			AudioFormat audioFormat = null;
			int bufferFrames = 0;
			if(device != null) {
				// Try to retrieve audio format from device
				audioFormat = device.getAudioFormat();
				bufferFrames = device.getBufferSize();

				// Check if audio format
				if(audioFormat != null)
					formatList.add(audioFormat);

				// Check if another audio format is configured
				JSoundLineProperties lineProps = device.getLineProperties();
				if(lineProps != null) {
					AudioFormat af = lineProps.getAudioFormat();
					// AudioFormat.matches prevents listing a second entry that is equivalent to
					// the current format.
					if((af != null) && ((audioFormat == null) || (!audioFormat.matches(af))))
						formatList.add(af);
				}
			}

			// Refresh audio format panel
			AudioFormat audioFormats[] = (AudioFormat[])formatList.toArray(new AudioFormat[formatList.size()]);
			audioFormatControl.setAudioFormats(audioFormats);
			audioFormatControl.setAudioFormat(audioFormat);
			getAudioFormatControlPanel().setAudioFormatControl(audioFormatControl);

			// Refresh buffer size
			int bufferSize = 0;
			if(audioFormat != null) {
				// Example: 1024 frames with 16-bit stereo (4-byte frames) gives 4096 bytes. With
				// no format, the chooser gets 0.
				bufferSize = bufferFrames * audioFormat.getFrameSize();
			}
			getBufferSizeChooser().setAudioFormat(audioFormat);
			getBufferSizeChooser().setBufferSize(bufferSize);
		} finally {
			// Stop refreshing
			refreshing = false;
		}
	}

	/**
	 * Returns the audio line combo box.
	 * 	
	 * @return javax.swing.JComboBox 	
	 */
	protected JComboBox getComboBoxLine() {
		return(comboBoxLine);
	}

	protected AudioFormatControlPanel getAudioFormatControlPanel() {
		return(audioFormatControlPanel);
	}

	/**
	 * Only signed PCM is accepted. Null and every other encoding return false.
	 */
	public boolean isAudioFormatSupported(AudioFormat format) {
		if(format == null)
			return(false);
		AudioFormat.Encoding encoding = format.getEncoding();
		if(AudioFormat.Encoding.PCM_SIGNED.equals(encoding))
			return(true);
		return(false);
	}

	/**
	 * Reads the type from the input button: "source" if it is selected, otherwise "target". A line
	 * of the old type cannot serve the new one, so the line name and properties are cleared before
	 * the combo box is rebuilt with cached mixer data.
	 */
	protected void applyLineType() {
		// First, check if device has been created
		if(device == null)
			return;

		// Update line type
		String lineType = getRdbtnInputLine().isSelected() ? 
				"source" : "target";

				// Check if changed
				if(lineType.equals(device.getLineType()))
					return;

				// Update device
				device.setLineName(null);
				device.setLineProperties(null);
				device.setLineType(lineType);

				// Refresh panel
				boolean refreshMixers = false;
				refresh(refreshMixers);
	}

	/**
	 * Writes the combo choice to the device. A JSoundLineProperties item sets the name and
	 * properties. A plain String (a missing saved line) sets only the name, so the format becomes
	 * null. NONE_LINE or no selection clears both.
	 */
	protected void applySelectedLine() {
		// First, check if device has been created
		if(device == null)
			return;

		// Check the selected line
		String lineName = null;
		JSoundLineProperties selLine = null;
		Object item = getComboBoxLine().getSelectedItem();
		if((item != null) && (!NONE_LINE.equals(item))) {
			if(item instanceof JSoundLineProperties) {
				// Get selected line as properties
				selLine = (JSoundLineProperties)item;
				lineName = selLine.getLineName();
			} else {
				// Get selected line as string
				lineName = String.valueOf(item);
			}
		}

		// Update device
		device.setLineName(lineName);
		device.setLineProperties(selLine);

		// Update device audio format
		AudioFormat audioFormat = null;
		if(selLine != null)
			audioFormat = selLine.getAudioFormat();
		device.setAudioFormat(audioFormat);

		// Update buffer size
		if(audioFormat != null) {
			// Try to retrieve buffer size
			int bufferSize = selLine.getBufferSize();
			int frameSize = audioFormat.getFrameSize();
			if((bufferSize > 0) && (frameSize > 0)) {
				int bufferFrames = bufferSize / frameSize;
				device.setBufferSize(bufferFrames);
			}
		}

		// Refresh details
		refreshDetails();
	}

	/**
	 * Applies a format chosen in the format panel. If the channel count changes and the device has
	 * any valid or invalid connections, the user must confirm first. Cancelling calls
	 * refreshDetails, which puts the panel back to the device's current format.
	 */
	protected void applyAudioFormat(AudioFormat audioFormat) {
		// Check if not defined
		if(audioFormat == null)
			return;

		// Check format audio settings
		if(device == null)
			return;
		AudioFormat oldFormat = device.getAudioFormat();
		// A device without a format counts as 0 channels, so giving it its first format also asks
		// for confirmation when connections exist.
		int oldChannels = (oldFormat == null) ? 0 : oldFormat.getChannels();
		int newChannels = audioFormat.getChannels();

		// Check if channels number changed
		if(newChannels != oldChannels) {
			// Check if some connections need to be disconnected
			int connCount = 0;
			Connection conns[] = device.getConnections();
			if(conns != null) {
				connCount += conns.length;
			}
			conns = device.getInvalidConnections();
			if(conns != null) {
				connCount += conns.length;
			}
			if(connCount > 0) {
				// Ask if sure to disconnect
				String message = "About to change the number of audio channels.\n" +
				"The audio port will be disconnected. Are you sure ?";
				String title = "Disconnect ?";
				int optionType = JOptionPane.OK_CANCEL_OPTION;
				int messageType = JOptionPane.QUESTION_MESSAGE;
				int rc = JOptionPane.showConfirmDialog(this, message, title, optionType, messageType);
				if(rc != JOptionPane.OK_OPTION) {
					// Refresh details and exit
					refreshDetails();
					return;
				}
			}
		}

		// Update device with new parameters
		device.setAudioFormat(audioFormat);

		// Set buffer size in case it has changed
		int bufferSize = bufferSizeChooser.getBufferSize();
		// The chooser gets the new format so that its byte values match the new frame size.
		bufferSizeChooser.setAudioFormat(audioFormat);
		int newBufferSize = bufferSize;
		if(newBufferSize != bufferSize)
			bufferSizeChooser.setBufferSize(newBufferSize);
	}

	/**
	 * Converts the chosen byte size to frames with integer division. For example, 1001 bytes with
	 * 4-byte frames stores 250 frames. Byte sizes below 1, a missing format or a frame size below
	 * 1 are ignored, so the device keeps its current value.
	 */
	protected void applyBufferSize() {
		// Check buffer size
		if(device == null)
			return;
		int bufferSize = bufferSizeChooser.getBufferSize();
		if(bufferSize < 1)
			return;

		// Get audio format to assess frame size
		AudioFormat format = bufferSizeChooser.getAudioFormat();
		if((format == null) || (format.getFrameSize() < 1))
			return;

		// Compute buffer size in frames
		int bufferFrames = bufferSize/format.getFrameSize();

		// Set buffer size
		device.setBufferSize(bufferFrames);
	}


	protected BufferSizeChooser getBufferSizeChooser() {
		return(bufferSizeChooser);
	}
	protected JRadioButton getRdbtnInputLine() {
		return rdbtnInputLine;
	}
	protected JRadioButton getRdbtnOutputLine() {
		return rdbtnOutputLine;
	}
}
