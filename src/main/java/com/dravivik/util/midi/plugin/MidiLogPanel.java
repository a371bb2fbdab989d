/*
 * Shows a two-column panel with a MIDI device chooser on the left and a bordered "MIDI Events"
 * area on the right that holds a MidiEventListPanel. Any item change in the chooser calls refresh.
 * refresh opens every device whose Info the chooser has selected and closes every other device the
 * MidiManager reports. setMidiManager must be called before refresh does anything, and setModel
 * passes the event list model on to the list panel. The constructor asks the chooser to include
 * input devices and exclude output devices.
 */
package com.dravivik.util.midi.plugin;

import com.dravivik.util.midi.MidiManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MidiLogPanel extends JPanel {

	private static final long serialVersionUID = -3894471087985334738L;
	
	private static final Logger logger = Logger.getLogger(MidiLogPanel.class.getName());

	/**
	 * Null until setMidiManager is called, and while it is null refresh returns without touching
	 * any device.
	 */
	private MidiManager midiManager;
	
	/**
	 * Created lazily by getMidiDeviceChooser; initialize calls that getter, so the field is set
	 * once construction finishes.
	 */
	private MidiDeviceChooser midiDeviceChooser = null;
	private JPanel panelMidiEvents;
	
	/**
	 * Assigned only inside getPanelMidiEvents, which initialize calls, so getMidiEventListPanel
	 * and setModel see a non-null panel after construction.
	 */
	private MidiEventListPanel midiEventListPanel;

	/**
	 * This is the default constructor
	 */
	public MidiLogPanel() {
		super();
		initialize();
		
		// Runs after initialize so that the chooser it configures already exists.
		initMidiLogPanel();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridy = 0;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.rowWeights = new double[] {0.0};
		// Both column weights are 0 here, but the events cell sets weightx and weighty to 1.0, so
		// the right column takes all extra space and the chooser keeps its preferred width.
		gridBagLayout.columnWeights = new double[] {0.0, 0.0};
		this.setLayout(gridBagLayout);
		this.setSize(new Dimension(586, 335));
		GridBagConstraints gbc_panelMidiEvents = new GridBagConstraints();
		// A 4-pixel left inset separates the events area from the chooser column.
		gbc_panelMidiEvents.insets = new Insets(0, 4, 0, 0);
		gbc_panelMidiEvents.weighty = 1.0;
		gbc_panelMidiEvents.weightx = 1.0;
		gbc_panelMidiEvents.fill = GridBagConstraints.BOTH;
		gbc_panelMidiEvents.gridx = 1;
		gbc_panelMidiEvents.gridy = 0;
		add(getPanelMidiEvents(), gbc_panelMidiEvents);
		// The chooser is added after the events panel, but gridx (0 versus 1) decides the
		// position, not the order of the add calls.
		this.add(getMidiDeviceChooser(), gridBagConstraints1);
	}
	
	protected void initMidiLogPanel() {
		getMidiDeviceChooser().setIncludeMidiInDevices(true);
		getMidiDeviceChooser().setIncludeMidiOutDevices(false);
	}

	/**
	 * This method initializes midiDeviceChooser	
	 * 	
	 * @return com.dravivik.util.midi.plugin.MidiDeviceChooser	
	 */
	private MidiDeviceChooser getMidiDeviceChooser() {
		if (midiDeviceChooser == null) {
			midiDeviceChooser = new MidiDeviceChooser();
			midiDeviceChooser.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Devices", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			midiDeviceChooser.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Selecting and deselecting both fire this, so every change re-syncs all
					// devices rather than just the one that changed.
					refresh();
				}
			});
		}
		return midiDeviceChooser;
	}
	
	public MidiManager getMidiManager() {
		return midiManager;
	}
	
	public void setMidiManager(MidiManager midiManager) {
		this.midiManager = midiManager;
		getMidiDeviceChooser().setMidiManager(midiManager);
	}

	/**
	 * @param model
	 */
	public void setModel(MidiEventListModel model) {
		getMidiEventListPanel().setModel(model);
	}

	/**
	 * Opens every selected device and closes every other device,
	 * using a set of the selected entries for the lookup.
	 */ 
	@SuppressWarnings("unchecked")
	public void refresh() {
		// Read into a local once, so the null check and the later calls use the same manager.
		MidiManager manager = this.midiManager;
		if (manager == null) {
			return;
		}
		final Object[] sel = midiDeviceChooser.getSelectedObjects();
		// A set gives a constant-time lookup per device instead of a nested scan over the
		// selection, and duplicate selections collapse into one entry.
		final HashSet set = new HashSet(sel.length);
		for (int i = 0; i < sel.length; i++) {
			set.add(sel[i]);
		}
		// Loops over every device the manager reports, not only the selected ones, so deselected
		// devices get closed. For example, with devices A, B and C and only B selected, B is
		// opened and A and C are closed.
		final MidiDevice.Info[] infos = manager.getMidiDeviceInfo();
		for (int i = 0; i < infos.length; i++) {
			final MidiDevice.Info info = infos[i];
			try {
				final MidiDevice dev = manager.getMidiDevice(info);
				// Matching depends on MidiDevice.Info equality with the chooser's selected
				// objects.
				if (set.contains(info)) {
					manager.openMidiDevice(dev);
				} else {
					manager.closeMidiDevice(dev);
				}
			} catch (MidiUnavailableException e) {
				// A failure on one device is logged and the loop moves on to the next device.
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	/**
	 * Selects all of the devices in the midiDeviceChooser
	 *
	 */
	public void selectAllMidiDevices(){
		getMidiDeviceChooser().selectAll();
	}

	/**
	 * This method initializes panelMidiEvents	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelMidiEvents() {
		if (panelMidiEvents == null) {
			panelMidiEvents = new JPanel();
			panelMidiEvents.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Events", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			final GridBagLayout gbl_panelMidiEvents = new GridBagLayout();
			gbl_panelMidiEvents.columnWidths = new int[]{0, 0};
			gbl_panelMidiEvents.rowHeights = new int[]{0, 0};
			gbl_panelMidiEvents.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelMidiEvents.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelMidiEvents.setLayout(gbl_panelMidiEvents);
			midiEventListPanel = new MidiEventListPanel();
			final GridBagConstraints gbc_midiEventListPanel = new GridBagConstraints();
			// The single inner cell has weight 1.0 and fills BOTH, so the list panel stretches to
			// fill the bordered area.
			gbc_midiEventListPanel.weighty = 1.0;
			gbc_midiEventListPanel.weightx = 1.0;
			gbc_midiEventListPanel.fill = GridBagConstraints.BOTH;
			gbc_midiEventListPanel.gridx = 0;
			gbc_midiEventListPanel.gridy = 0;
			panelMidiEvents.add(midiEventListPanel, gbc_midiEventListPanel);
		}
		return panelMidiEvents;
	}

	protected MidiEventListPanel getMidiEventListPanel(){
		return midiEventListPanel;
	}
}
