/*
 * A Swing settings panel for an AudioSwitchBoxDevice, with combo boxes for channel mode and input
 * and output port counts, two ComboBoxControlPanels bound to the device's input and output index
 * controls, and a button that edits the device's MIDI mappings in a dialog. setDevice stores the
 * device and calls refresh, which rebuilds every combo box from the device while the refreshing
 * flag mutes the item listeners. A user change reaches an apply method, which writes the value to
 * the device and then refreshes again so the widgets show what the device now holds. The nested
 * mapper reads and writes mappings straight on the device.
 */
package com.peltadex.audio.common;

import com.dravivik.util.media.control.ComboBoxControlPanel;
import com.dravivik.util.media.control.IntControl;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.dravivik.util.midi.impl.DefaultMidiFormatter;
import com.peltadex.midi.MidiMappable;
import com.peltadex.midi.MidiMapper;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.common.AbstractMidiMapper;
import com.peltadex.midi.common.MidiMappingManagerPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AudioSwitchBoxPanel extends JPanel implements MidiMappable
{
	private static final long serialVersionUID = 7992576010248587123L;
	
	private static final Logger logger = Logger.getLogger(AudioSwitchBoxPanel.class.getName());

	/**
	 * Item texts for one and two channels. applyChannels compares the selection to these exact
	 * String objects, which refresh adds to the combo box.
	 */
	private static final String CHANNELS_MONO = "Mono";
	private static final String CHANNELS_STEREO = "Stereo";

	/**
	 * May be null. refresh then shows defaults, and the apply methods skip the device call and
	 * only refresh.
	 */
	private AudioSwitchBoxDevice device;
	
	/**
	 * Its mapping methods read the device field when called, so they follow whatever device
	 * setDevice last assigned.
	 */
	private final MidiMapperImpl midiMapper = new MidiMapperImpl();
	
	protected class MidiMapperImpl extends AbstractMidiMapper
	{
		@Override
		public MidiMapping[] getMidiMappings(Object component)
		{
			// The component argument is ignored, and both registered switch panels share the
			// device's one mapping array.
			return device.getMidiActionMappings();
		}
	
		@Override
		public void setMidiMappings(Object component, MidiMapping[] mappings)
		{
			device.setMidiActionMappings(mappings);
		}
	}

	/**
	 * True while refresh repopulates the combo boxes. removeAllItems, addItem and setSelectedItem
	 * fire item events, and without this guard each would call an apply method, which would call
	 * refresh again.
	 */
	private boolean refreshing = false;
	
	// GUI
	private JComboBox comboBoxChannels;
	private JComboBox comboBoxInputCount;
	private JComboBox comboBoxOutputCount;
	private JLabel lblMidiMappings;
	private JButton btnEdit;
	private JPanel panel_1;
	private ComboBoxControlPanel inputComboBoxControlPanel;
	private ComboBoxControlPanel outputComboBoxControlPanel;

	public AudioSwitchBoxPanel()
	{
		// The outer grid has one cell holding panel_1, which fills it. The last column and row,
		// weighted with Double.MIN_VALUE, are GridBagLayout filler.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] {0, 0};
		gridBagLayout.rowHeights = new int[] {0, 0};
		gridBagLayout.columnWeights = new double[] {0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(4, 4, 4, 4);
		gbc_panel_1.weighty = 1.0;
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 0;
		add(panel_1, gbc_panel_1);
		// The inner grid puts labels in column 0 and editors in column 1, which takes all extra
		// width. Its six rows hold channels, input ports, output ports, MIDI button, input switch
		// and output switch.
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[] {0, 0, 0};
		gbl_panel_1.rowHeights = new int[] {0, 0, 0, 0, 0, 0, 0};
		gbl_panel_1.columnWeights = new double[] {0.0, 1.0, Double.MIN_VALUE};
		gbl_panel_1.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);
		
		JLabel lblChannels = new JLabel("Channels:");
		GridBagConstraints gbc_lblChannels = new GridBagConstraints();
		gbc_lblChannels.anchor = GridBagConstraints.WEST;
		gbc_lblChannels.insets = new Insets(0, 0, 5, 5);
		gbc_lblChannels.gridx = 0;
		gbc_lblChannels.gridy = 0;
		panel_1.add(lblChannels, gbc_lblChannels);
		comboBoxChannels = new JComboBox();
		GridBagConstraints gbc_comboBoxChannels = new GridBagConstraints();
		gbc_comboBoxChannels.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxChannels.insets = new Insets(0, 0, 5, 0);
		gbc_comboBoxChannels.gridx = 1;
		gbc_comboBoxChannels.gridy = 0;
		panel_1.add(comboBoxChannels, gbc_comboBoxChannels);
		comboBoxChannels.setOpaque(false);
		
		JLabel lblInputPorts = new JLabel("Input Ports:");
		GridBagConstraints gbc_lblInputPorts = new GridBagConstraints();
		gbc_lblInputPorts.anchor = GridBagConstraints.WEST;
		gbc_lblInputPorts.insets = new Insets(0, 0, 5, 5);
		gbc_lblInputPorts.gridx = 0;
		gbc_lblInputPorts.gridy = 1;
		panel_1.add(lblInputPorts, gbc_lblInputPorts);
		comboBoxInputCount = new JComboBox();
		GridBagConstraints gbc_comboBoxInputCount = new GridBagConstraints();
		gbc_comboBoxInputCount.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxInputCount.insets = new Insets(0, 0, 5, 0);
		gbc_comboBoxInputCount.gridx = 1;
		gbc_comboBoxInputCount.gridy = 1;
		panel_1.add(comboBoxInputCount, gbc_comboBoxInputCount);
		comboBoxInputCount.setOpaque(false);
		
		JLabel lblOutputPorts = new JLabel("Output Ports:");
		GridBagConstraints gbc_lblOutputPorts = new GridBagConstraints();
		gbc_lblOutputPorts.anchor = GridBagConstraints.WEST;
		gbc_lblOutputPorts.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutputPorts.gridx = 0;
		gbc_lblOutputPorts.gridy = 2;
		panel_1.add(lblOutputPorts, gbc_lblOutputPorts);
		comboBoxOutputCount = new JComboBox();
		GridBagConstraints gbc_comboBoxOutputCount = new GridBagConstraints();
		gbc_comboBoxOutputCount.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxOutputCount.insets = new Insets(0, 0, 5, 0);
		gbc_comboBoxOutputCount.gridx = 1;
		gbc_comboBoxOutputCount.gridy = 2;
		panel_1.add(comboBoxOutputCount, gbc_comboBoxOutputCount);
		comboBoxOutputCount.setOpaque(false);
		
		lblMidiMappings = new JLabel("MIDI Events:");
		GridBagConstraints gbc_lblMidiMappings = new GridBagConstraints();
		gbc_lblMidiMappings.anchor = GridBagConstraints.WEST;
		gbc_lblMidiMappings.insets = new Insets(0, 0, 5, 5);
		gbc_lblMidiMappings.gridx = 0;
		gbc_lblMidiMappings.gridy = 3;
		panel_1.add(lblMidiMappings, gbc_lblMidiMappings);
		
		btnEdit = new JButton("Mappings");
		btnEdit.setToolTipText("Edit MIDI mapping(s)...");
		btnEdit.setIcon(new ImageIcon(AudioSwitchBoxPanel.class.getResource("/com/peltadex/midi/common/icons/midi_mapping_icon16.png")));
		GridBagConstraints gbc_btnEdit = new GridBagConstraints();
		gbc_btnEdit.anchor = GridBagConstraints.WEST;
		gbc_btnEdit.insets = new Insets(0, 0, 5, 0);
		gbc_btnEdit.gridx = 1;
		gbc_btnEdit.gridy = 3;
		panel_1.add(btnEdit, gbc_btnEdit);
		btnEdit.addActionListener(new ActionListener() {
			// Opens the mapping editor, which returns at once while no device is set.
			public void actionPerformed(ActionEvent e)
			{
				showMidiMappingDialog();
			}
		});
		btnEdit.setMargin(new Insets(2, 4, 2, 4));
		
		JLabel lblInputSwitch = new JLabel("Input Switch:");
		GridBagConstraints gbc_lblInputSwitch = new GridBagConstraints();
		gbc_lblInputSwitch.anchor = GridBagConstraints.WEST;
		gbc_lblInputSwitch.insets = new Insets(0, 0, 5, 5);
		gbc_lblInputSwitch.gridx = 0;
		gbc_lblInputSwitch.gridy = 4;
		panel_1.add(lblInputSwitch, gbc_lblInputSwitch);
		
		inputComboBoxControlPanel = new ComboBoxControlPanel();
		GridBagConstraints gbc_inputComboBoxControlPanel = new GridBagConstraints();
		gbc_inputComboBoxControlPanel.insets = new Insets(0, 0, 5, 0);
		gbc_inputComboBoxControlPanel.fill = GridBagConstraints.BOTH;
		gbc_inputComboBoxControlPanel.gridx = 1;
		gbc_inputComboBoxControlPanel.gridy = 4;
		panel_1.add(inputComboBoxControlPanel, gbc_inputComboBoxControlPanel);
		
		JLabel lblOutputSwitch = new JLabel("Output Switch:");
		GridBagConstraints gbc_lblOutputSwitch = new GridBagConstraints();
		gbc_lblOutputSwitch.anchor = GridBagConstraints.WEST;
		gbc_lblOutputSwitch.insets = new Insets(0, 0, 0, 5);
		gbc_lblOutputSwitch.gridx = 0;
		gbc_lblOutputSwitch.gridy = 5;
		panel_1.add(lblOutputSwitch, gbc_lblOutputSwitch);
		
		outputComboBoxControlPanel = new ComboBoxControlPanel();
		GridBagConstraints gbc_outputComboBoxControlPanel = new GridBagConstraints();
		gbc_outputComboBoxControlPanel.fill = GridBagConstraints.BOTH;
		gbc_outputComboBoxControlPanel.gridx = 1;
		gbc_outputComboBoxControlPanel.gridy = 5;
		panel_1.add(outputComboBoxControlPanel, gbc_outputComboBoxControlPanel);
		
		// Item events come for deselection as well as selection, and each event outside refresh
		// calls the apply method. The method reads the combo box's current selection, not the
		// event's item.
		this.comboBoxOutputCount.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(!refreshing) {
					applyOutputCount();
				}
			}
		});
		this.comboBoxInputCount.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(!refreshing) {
					applyInputCount();
				}
			}
		});
		this.comboBoxChannels.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(!refreshing) {
					applyChannels();
				}
			}
		});
	}

	
	// Getters and setters

	public AudioSwitchBoxDevice getDevice()
	{
		return device;
	}

	/**
	 * Passing null resets the panel to defaults: stereo, switch panels with no control, and count
	 * lists that have no "0" entry to select.
	 */
	public void setDevice(AudioSwitchBoxDevice device)
	{
		this.device = device;
		refresh();
	}
	
	// Updates data from the devices
	protected synchronized void refresh()
	{
		try {
			this.refreshing = true;
			// Drops the previous device's action registrations before this device's are added
			// below, so a device swap leaves no stale entries.
			midiMapper.unregisterAllMidiActions();

			// Initial values
			this.comboBoxChannels.removeAllItems();
			this.comboBoxInputCount.removeAllItems();
			this.comboBoxOutputCount.removeAllItems();
			// Defaults shown when no device is set.
			int channels = 2;
			int inputCount = 0;
			int outputCount = 0;
			IntControl inputControl = null;
			IntControl outputControl = null;
			
			// Real data if device is assigned
			if(device!=null) {
				channels = device.getChannels();
				inputCount = device.getInputCount();
				outputCount = device.getOutputCount();
				inputControl = device.getInputIndexControl();
				outputControl = device.getOutputIndexControl();

				// Links each switch panel to its device's increment action by name, so the mapper
				// can tie that panel to the matching action.
				this.midiMapper.registerMidiAction(inputComboBoxControlPanel, device.getIncrementInputIndexMidiAction().getName());
				this.midiMapper.registerMidiAction(outputComboBoxControlPanel, device.getIncrementOutputIndexMidiAction().getName());
			}
			this.comboBoxChannels.addItem(CHANNELS_MONO);
			this.comboBoxChannels.addItem(CHANNELS_STEREO);
			// Counts other than 1 or 2 get an extra item holding the number as text. For 6, "6" is
			// added and selected, and applyChannels later parses it back.
			switch(channels) {
			case 1: this.comboBoxChannels.setSelectedItem(CHANNELS_MONO); break;
			case 2: this.comboBoxChannels.setSelectedItem(CHANNELS_STEREO); break;
			default:
				String item = String.valueOf(channels);
				this.comboBoxChannels.addItem(item);
				this.comboBoxChannels.setSelectedItem(item);
				break;
			}
			// Both count lists run from "1" to MAX_PORT_COUNT, so a device count outside that
			// range matches no item.
			for(int i=1; i<=AudioSwitchBoxDevice.MAX_PORT_COUNT; i++) {
				this.comboBoxInputCount.addItem(Integer.toString(i));
			}
			this.comboBoxInputCount.setSelectedItem(Integer.toString(inputCount));
			for(int i=1; i<=AudioSwitchBoxDevice.MAX_PORT_COUNT; i++) {
				this.comboBoxOutputCount.addItem(Integer.toString(i));
			}
			this.comboBoxOutputCount.setSelectedItem(Integer.toString(outputCount));

			// Gets a null control when no device is set.
			this.inputComboBoxControlPanel.setControl(inputControl);
			this.outputComboBoxControlPanel.setControl(outputControl);
		}
		finally {
			this.refreshing = false;
		}
	}

	/**
	 * Turns the selected item into a channel count and applies it. If parsing or the device call
	 * throws, the exception is logged and refresh is skipped, so the combo box keeps the selection
	 * the device did not take.
	 */
	protected void applyChannels() 
	{
		try {
			if(device!=null) {
				Object item = getComboBoxChannels().getSelectedItem();
				int newChannels;
				// Identity comparison works only because the items are these same constant
				// objects, added by refresh.
				if(CHANNELS_MONO == item) {
					newChannels = 1;
				}
				else if(CHANNELS_STEREO == item) {
					newChannels = 2;
				}
				else {
					// Any other item, such as "6" from the refresh default branch, is parsed as a
					// number. Non-numeric text throws NumberFormatException, which is logged
					// below.
					newChannels = Integer.parseInt(String.valueOf(item));
				}
				device.setChannels(newChannels);
			}
			/* reflect change to the UI */
			refresh();
		} catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Items are the strings "1" to MAX_PORT_COUNT added by refresh, so selecting "4" calls
	 * setInputCount(4). A failure is logged, and refresh is skipped as in applyChannels.
	 */
	protected void applyInputCount() 
	{
		try {
			if(device!=null) {
				Object item = getComboBoxInputCount().getSelectedItem();
				int newInputCount = Integer.parseInt(String.valueOf(item));
				device.setInputCount(newInputCount);
			}
			/* reflect change to the UI */
			refresh();
		} catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/**
	 * Works like applyInputCount but calls setOutputCount.
	 */
	protected void applyOutputCount() 
	{
		try {
			if(device!=null) {
				Object item = getComboBoxOutputCount().getSelectedItem();
				int newOutputCount = Integer.parseInt(String.valueOf(item));
				device.setOutputCount(newOutputCount);
			}
			/* reflect change to the UI */
			refresh();
		} catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}

	/*-----------------
	 * GUI properties
	 *-----------------*/

	protected JComboBox getComboBoxChannels() {
		return comboBoxChannels;
	}
	
	protected JComboBox getComboBoxInputCount() {
		return comboBoxInputCount;
	}

	protected JComboBox getComboBoxOutputCount() {
		return comboBoxOutputCount;
	}

	
	// GUI event handlers
	
	protected void showMidiMappingDialog()
	{
		// With no device there is no studio, action list or mapping set to edit.
		if(device==null) {
			return;
		}
		try
		{
			// The manager panel gets the studio, a per-device name, the shared MIDI factory and
			// formatter, and the device's available actions before the mappings are set.
			MidiMappingManagerPanel panel = new MidiMappingManagerPanel();
			panel.setStudio(device.getStudio());
			panel.setDeviceName(device.getName()+"-MidiMapping");
			panel.setMidiFactory(DefaultMidiFactory.getInstance());
			panel.setMidiFormatter(DefaultMidiFormatter.getSharedInstance());
			panel.setAvailableActions(device.getAvailableMidiActions());
			// Create tmp copy.
			MidiMapping origMappings[] = device.getMidiActionMappings();
			// A null mapping array from the device becomes an empty array here.
			int origCount = origMappings==null ? 0 : origMappings.length;
			MidiMapping cloneMappings[] = new MidiMapping[origCount];
			if(origCount>0) {
				System.arraycopy(origMappings, 0, cloneMappings, 0, origCount);
			}
			panel.setMappings(cloneMappings);

			// Edit copy in dialog.
			String title = "MIDI Mappings";
			// A false result counts as cancel, and nothing is written back.
			if( !panel.showDialog(this, title) ) {
				return;
			}
			
			// If dialog was OK apply modified mappings to the device.
			MidiMapping newMappings[] = panel.getMappings();
			// The mapper reads mappings from the device, so it sees this new array at once.
			device.setMidiActionMappings(newMappings);
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	protected ComboBoxControlPanel getInputComboBoxControlPanel() {
		return inputComboBoxControlPanel;
	}
	
	protected ComboBoxControlPanel getOutputComboBoxControlPanel() {
		return outputComboBoxControlPanel;
	}
	
	
	/*--------------
	 * MIDI Mapping
	 *--------------*/

	public MidiMapper getMidiMapper()
	{
		// Returns the same mapper for the panel's lifetime. Each refresh rebuilds its action
		// registrations.
		return midiMapper;
	}
}
