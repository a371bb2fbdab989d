/*
 * Provides a Swing editor for one AudioDelayDevice: a channel selector, a port-count selector, a
 * delay fader paired with a millisecond text field, a dry/wet fader, and a button that opens a
 * MIDI mapping dialog. setDevice stores the device and calls refresh, which rebuilds both combo
 * boxes, re-registers the MIDI actions and binds the device's controls to the faders and text
 * field. A user change in a combo box goes through applyChannels or applyPortCount, which write
 * the value to the device and then call refresh so the display shows what the device now reports.
 * The refreshing flag keeps refresh's own combo box edits from being taken as user changes.
 */
package com.peltadex.audio.common;

import com.dravivik.util.media.control.Control;
import com.dravivik.util.media.control.FaderControlPanel;
import com.dravivik.util.media.control.TextFieldControlPanel;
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
import javax.swing.SwingConstants;

public class AudioDelayPanel extends JPanel implements MidiMappable {
	private static final long serialVersionUID = -6793083648550575193L;
	
	private static final Logger logger = Logger.getLogger(AudioDelayPanel.class.getName());
	
	private static final String CHANNELS_MONO = "Mono";
	private static final String CHANNELS_STEREO = "Stereo";
	
	/**
	 * Null until setDevice is called; refresh, applyChannels, applyPortCount and
	 * showMidiMappingDialog each test for null before reading it.
	 */
	private AudioDelayDevice device;
	private final MidiMapperImpl midiMapper = new MidiMapperImpl();
	/**
	 * True only inside refresh, and reset in a finally block so an exception cannot leave it set.
	 * Both combo listeners skip their apply call while it is true; otherwise removeAllItems,
	 * addItem and setSelectedItem in refresh would call the apply methods, which call refresh
	 * again.
	 */
	private boolean refreshing = false;
	
	private JComboBox comboBoxChannels;
	private JComboBox comboBoxInputCount;
	private FaderControlPanel delayFaderControlPanel;
	private FaderControlPanel dryWetFaderControlPanel;
	private TextFieldControlPanel delayTextFieldControlPanel;
	
	/**
	 * Keeps no mappings of its own: reads and writes go to the current device's mapping array, and
	 * the component argument is ignored, so every registered component shares that one array.
	 */
	protected class MidiMapperImpl extends AbstractMidiMapper {
		@Override
		public MidiMapping[] getMidiMappings(Object component) {
			return device.getMidiActionMappings();
		}
		@Override
		public void setMidiMappings(Object component, MidiMapping[] mappings) {
			device.setMidiActionMappings(mappings);
		}
	}
	
	
	/**
	 * Create the panel.
	 */
	public AudioDelayPanel() {
		// The outer grid has a single cell holding panel_1, whose four rows hold channels and
		// ports, the MIDI button, the delay controls, and the dry/wet fader.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		JPanel panel_1 = new JPanel();
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(4, 4, 4, 4);
		gbc_panel_1.weighty = 1.0;
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 0;
		add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[]{0, 0, 0};
		gbl_panel_1.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_panel_1.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gbl_panel_1.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);
		
		JLabel lblChannels = new JLabel("Channels:");
		GridBagConstraints gbc_lblChannels = new GridBagConstraints();
		gbc_lblChannels.anchor = GridBagConstraints.WEST;
		gbc_lblChannels.insets = new Insets(0, 0, 5, 5);
		gbc_lblChannels.gridx = 0;
		gbc_lblChannels.gridy = 0;
		panel_1.add(lblChannels, gbc_lblChannels);
		
		JPanel panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.insets = new Insets(0, 0, 5, 0);
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 0;
		panel_1.add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		comboBoxChannels = new JComboBox();
		GridBagConstraints gbc_comboBoxChannels = new GridBagConstraints();
		gbc_comboBoxChannels.insets = new Insets(0, 0, 0, 5);
		gbc_comboBoxChannels.gridx = 0;
		gbc_comboBoxChannels.gridy = 0;
		panel.add(comboBoxChannels, gbc_comboBoxChannels);
		comboBoxChannels.setOpaque(false);
		comboBoxChannels.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(!refreshing) {
					AudioDelayPanel.this.applyChannels();
				}
			}
		});
		
		JLabel lblInputPorts = new JLabel("Ports:");
		GridBagConstraints gbc_lblInputPorts = new GridBagConstraints();
		gbc_lblInputPorts.insets = new Insets(0, 4, 0, 5);
		gbc_lblInputPorts.gridx = 1;
		gbc_lblInputPorts.gridy = 0;
		panel.add(lblInputPorts, gbc_lblInputPorts);
		
		comboBoxInputCount = new JComboBox();
		GridBagConstraints gbc_comboBoxInputCount = new GridBagConstraints();
		gbc_comboBoxInputCount.gridx = 2;
		gbc_comboBoxInputCount.gridy = 0;
		panel.add(comboBoxInputCount, gbc_comboBoxInputCount);
		comboBoxInputCount.setOpaque(false);
		
		JLabel lblMidiMappings = new JLabel("MIDI:");
		GridBagConstraints gbc_lblMidiMappings = new GridBagConstraints();
		gbc_lblMidiMappings.anchor = GridBagConstraints.WEST;
		gbc_lblMidiMappings.insets = new Insets(0, 0, 5, 5);
		gbc_lblMidiMappings.gridx = 0;
		gbc_lblMidiMappings.gridy = 1;
		panel_1.add(lblMidiMappings, gbc_lblMidiMappings);
		
		JButton buttonMidiMappings = new JButton("Mappings");
		GridBagConstraints gbc_buttonMidiMappings = new GridBagConstraints();
		gbc_buttonMidiMappings.anchor = GridBagConstraints.WEST;
		gbc_buttonMidiMappings.insets = new Insets(0, 0, 5, 0);
		gbc_buttonMidiMappings.gridx = 1;
		gbc_buttonMidiMappings.gridy = 1;
		panel_1.add(buttonMidiMappings, gbc_buttonMidiMappings);
		buttonMidiMappings.setToolTipText("Edit MIDI mapping(s)...");
		buttonMidiMappings.setIcon(new ImageIcon(AudioDelayPanel.class.getResource("/com/peltadex/midi/common/icons/midi_mapping_icon16.png")));
		buttonMidiMappings.setMargin(new Insets(2, 4, 2, 4));
		buttonMidiMappings.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				AudioDelayPanel.this.showMidiMappingDialog();
			}
		});
		
		
		JLabel lblInputSwitch = new JLabel("Delay:");
		GridBagConstraints gbc_lblInputSwitch = new GridBagConstraints();
		gbc_lblInputSwitch.anchor = GridBagConstraints.WEST;
		gbc_lblInputSwitch.insets = new Insets(0, 0, 5, 5);
		gbc_lblInputSwitch.gridx = 0;
		gbc_lblInputSwitch.gridy = 2;
		panel_1.add(lblInputSwitch, gbc_lblInputSwitch);
		
		JPanel panelDelay = new JPanel();
		GridBagConstraints gbc_panelDelay = new GridBagConstraints();
		gbc_panelDelay.fill = GridBagConstraints.BOTH;
		gbc_panelDelay.insets = new Insets(0, 0, 5, 0);
		gbc_panelDelay.gridx = 1;
		gbc_panelDelay.gridy = 2;
		panel_1.add(panelDelay, gbc_panelDelay);
		GridBagLayout gbl_panelDelay = new GridBagLayout();
		gbl_panelDelay.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelDelay.rowHeights = new int[]{0, 0};
		gbl_panelDelay.columnWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelDelay.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		panelDelay.setLayout(gbl_panelDelay);
		
		delayFaderControlPanel = new FaderControlPanel();
		delayFaderControlPanel.setOpaque(false);
		delayFaderControlPanel.setOrientation(SwingConstants.HORIZONTAL);
		GridBagConstraints gbc_delayFaderControlPanel = new GridBagConstraints();
		gbc_delayFaderControlPanel.insets = new Insets(0, 0, 0, 5);
		gbc_delayFaderControlPanel.fill = GridBagConstraints.BOTH;
		gbc_delayFaderControlPanel.gridx = 0;
		gbc_delayFaderControlPanel.gridy = 0;
		panelDelay.add(delayFaderControlPanel, gbc_delayFaderControlPanel);
		
		delayTextFieldControlPanel = new TextFieldControlPanel();
		delayTextFieldControlPanel.setColumns(6);
		delayTextFieldControlPanel.setOpaque(false);
		GridBagConstraints gbc_delayTextFieldControlPanel = new GridBagConstraints();
		gbc_delayTextFieldControlPanel.insets = new Insets(0, 0, 0, 5);
		gbc_delayTextFieldControlPanel.fill = GridBagConstraints.BOTH;
		gbc_delayTextFieldControlPanel.gridx = 1;
		gbc_delayTextFieldControlPanel.gridy = 0;
		panelDelay.add(delayTextFieldControlPanel, gbc_delayTextFieldControlPanel);
		
		JLabel lblNewLabel = new JLabel("ms.");
		lblNewLabel.setToolTipText("Milliseconds");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.gridx = 2;
		gbc_lblNewLabel.gridy = 0;
		panelDelay.add(lblNewLabel, gbc_lblNewLabel);
		
		JLabel lblOutputSwitch = new JLabel("Mix Level:");
		GridBagConstraints gbc_lblOutputSwitch = new GridBagConstraints();
		gbc_lblOutputSwitch.anchor = GridBagConstraints.WEST;
		gbc_lblOutputSwitch.insets = new Insets(0, 0, 0, 5);
		gbc_lblOutputSwitch.gridx = 0;
		gbc_lblOutputSwitch.gridy = 3;
		panel_1.add(lblOutputSwitch, gbc_lblOutputSwitch);
		
		JPanel panelDryWet = new JPanel();
		GridBagConstraints gbc_panelDryWet = new GridBagConstraints();
		gbc_panelDryWet.fill = GridBagConstraints.BOTH;
		gbc_panelDryWet.gridx = 1;
		gbc_panelDryWet.gridy = 3;
		panel_1.add(panelDryWet, gbc_panelDryWet);
		GridBagLayout gbl_panelDryWet = new GridBagLayout();
		gbl_panelDryWet.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelDryWet.rowHeights = new int[]{0, 0};
		gbl_panelDryWet.columnWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		gbl_panelDryWet.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		panelDryWet.setLayout(gbl_panelDryWet);
		
		JLabel lblDry = new JLabel("Dry");
		GridBagConstraints gbc_lblDry = new GridBagConstraints();
		gbc_lblDry.insets = new Insets(0, 0, 0, 5);
		gbc_lblDry.gridx = 0;
		gbc_lblDry.gridy = 0;
		panelDryWet.add(lblDry, gbc_lblDry);
		
		dryWetFaderControlPanel = new FaderControlPanel();
		dryWetFaderControlPanel.setOrientation(SwingConstants.HORIZONTAL);
		dryWetFaderControlPanel.setOpaque(false);
		GridBagConstraints gbc_dryWetFaderControlPanel = new GridBagConstraints();
		gbc_dryWetFaderControlPanel.insets = new Insets(0, 0, 0, 5);
		gbc_dryWetFaderControlPanel.fill = GridBagConstraints.BOTH;
		gbc_dryWetFaderControlPanel.gridx = 1;
		gbc_dryWetFaderControlPanel.gridy = 0;
		panelDryWet.add(dryWetFaderControlPanel, gbc_dryWetFaderControlPanel);
		
		JLabel lblWet = new JLabel("Wet");
		GridBagConstraints gbc_lblWet = new GridBagConstraints();
		gbc_lblWet.gridx = 2;
		gbc_lblWet.gridy = 0;
		panelDryWet.add(lblWet, gbc_lblWet);
		// Same guard as the channel listener: only user selections, not refresh's repopulation,
		// reach applyPortCount.
		comboBoxInputCount.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if(!refreshing) {
					AudioDelayPanel.this.applyPortCount();
				}
			}
		});
		
		// Called last, so an override can use every component getter. No device is set yet and
		// refresh has not run, so both combo boxes are still empty.
		initAudioDelayPanel();
	}
	
	public AudioDelayDevice getDevice() {
		return device;
	}
	/**
	 * Null is accepted; refresh then shows the defaults (Stereo, no control bound) and registers
	 * no MIDI actions.
	 */
	public void setDevice(AudioDelayDevice device) {
		this.device = device;
		refresh();
	}
	
	protected void initAudioDelayPanel() {
		
	}
	
	/**
	 * Unregisters all MIDI actions first, so components bound to an earlier device are not still
	 * mapped to it. When device is null, the defaults are 2 channels and 0 ports, and null
	 * controls are passed to the panels.
	 */
	protected synchronized void refresh() {
		try {
			refreshing = true;
			midiMapper.unregisterAllMidiActions();
			comboBoxChannels.removeAllItems();
			comboBoxInputCount.removeAllItems();
			int channels = 2;
			int portCount = 0;
			Control delayControl = null;
			Control dryWetControl = null;
			if(device != null) {
				channels = device.getChannels();
				portCount = device.getPortCount();
				delayControl = device.getDelayControl();
				dryWetControl = device.getDryWetControl();
				// The fader and the text field are registered under the same delay action name, so
				// a mapping for that action covers both components.
				midiMapper.registerMidiAction(getDelayFaderControlPanel(), device.getDelayControlMidiAction().getName());
				midiMapper.registerMidiAction(getDelayTextFieldControlPanel(), device.getDelayControlMidiAction().getName());
				midiMapper.registerMidiAction(getDryWetFaderControlPanel(), device.getDryWetControlMidiAction().getName());
			}
			// These exact constant instances must be the items added, because applyChannels
			// identifies them with ==. An equal but separate string would reach Integer.parseInt
			// and throw.
			comboBoxChannels.addItem(CHANNELS_MONO);
			comboBoxChannels.addItem(CHANNELS_STEREO);
			switch(channels) {
			case 1:
				comboBoxChannels.setSelectedItem(CHANNELS_MONO);
				break;
			case 2:
				comboBoxChannels.setSelectedItem(CHANNELS_STEREO);
				break;
			// A count other than 1 or 2 gets its own item. For example, 4 channels adds "4" as a
			// third entry and selects it, and applyChannels later parses it back to 4.
			default:
				String item = String.valueOf(channels);
				comboBoxChannels.addItem(item);
				comboBoxChannels.setSelectedItem(item);
				break;
			}
			for(int i = 1; i <= AudioDelayDevice.MAX_PORT_COUNT; i++) {
				comboBoxInputCount.addItem(Integer.toString(i));
			}
			// Entries run from "1" to MAX_PORT_COUNT. A value outside that range, such as the
			// default 0, matches no entry, so the selection stays on "1", which addItem chose
			// automatically when the list was empty.
			comboBoxInputCount.setSelectedItem(Integer.toString(portCount));
			
			getDelayFaderControlPanel().setControl(delayControl);
			getDelayTextFieldControlPanel().setControl(delayControl);
			getDryWetFaderControlPanel().setControl(dryWetControl);
			
		}finally {
			refreshing = false;
		}
	}
	
	/**
	 * Maps the selection to a channel count ("Mono" to 1, "Stereo" to 2, any other entry parsed as
	 * a number) and writes it to the device. It then refreshes so the combo box shows the value
	 * the device kept. If setChannels or the parse throws, the error is logged and refresh is
	 * skipped, because refresh sits in the same try block.
	 */
	protected void applyChannels() {
		try {
			if(device != null) {
				Object item = getComboBoxChannels().getSelectedItem();
				int newChannels = 0;
				if(CHANNELS_MONO == item) {
					newChannels = 1;
				}else if(CHANNELS_STEREO == item) {
					newChannels = 2;
				}else {
					newChannels = Integer.parseInt(String.valueOf(item));
				}
				device.setChannels(newChannels);
			}
			refresh();
		}catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	/**
	 * Parses the selected port entry, for example "3" to 3, writes it to the device, then
	 * refreshes. Any exception from parsing or from setPortCount is logged and leaves the display
	 * unrefreshed.
	 */
	protected void applyPortCount() {
		try {
			if(device != null) {
				Object item = getComboBoxInputCount().getSelectedItem();
				int newInputCount = Integer.parseInt(String.valueOf(item));
				device.setPortCount(newInputCount);
			}
			refresh();
		}catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	
	protected JComboBox getComboBoxChannels() {
		return comboBoxChannels;
	}
	
	protected JComboBox getComboBoxInputCount() {
		return comboBoxInputCount;
	}
	
	/**
	 * Opens the mapping dialog for the device's studio, listing the device's available actions.
	 * The dialog gets a copy of the device's mapping array, so edits do not touch the device until
	 * the user confirms. The copy is shallow: the MidiMapping objects themselves are shared.
	 */
	protected void showMidiMappingDialog() {
		if(device == null) return;
		try {
			MidiMappingManagerPanel panel = new MidiMappingManagerPanel();
			panel.setStudio(device.getStudio());
			panel.setDeviceName(device.getName()+"-MidiMapping");
			panel.setMidiFactory(DefaultMidiFactory.getInstance());
			panel.setMidiFormatter(DefaultMidiFormatter.getSharedInstance());
			panel.setAvailableActions(device.getAvailableMidiActions());
			MidiMapping[] origMappings = device.getMidiActionMappings();
			// A null mapping array is treated as empty, giving a zero-length array rather than
			// null.
			int origCount = (origMappings == null ? 0 : origMappings.length);
			MidiMapping[] cloneMappings = new MidiMapping[origCount];
			if(origCount > 0) {
				System.arraycopy(origMappings, 0, cloneMappings, 0, origCount);
			}
			panel.setMappings(cloneMappings);
			String title = "MIDI Mappings";
			// A false result (the dialog was not confirmed) returns here, leaving the device's
			// mappings as they were.
			if(!panel.showDialog(this, title)) {
				return;
			}
			MidiMapping[] newMappings = panel.getMappings();
			device.setMidiActionMappings(newMappings);
		}catch(Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	
	
	protected FaderControlPanel getDelayFaderControlPanel() {
		return delayFaderControlPanel;
	}
	protected FaderControlPanel getDryWetFaderControlPanel() {
		return dryWetFaderControlPanel;
	}
	protected TextFieldControlPanel getDelayTextFieldControlPanel() {
		return delayTextFieldControlPanel;
	}
	
	
	/**
	 * Returns the one mapper instance; its action registrations are rebuilt on each refresh.
	 */
	@Override
	public MidiMapper getMidiMapper() {
		return midiMapper;
	}
	
	
}
