/*
 * A tabbed Swing settings panel that edits content directory, input and output ports, clock
 * source, MIDI mappings and triggers, and view options. Clock and view values live in plain
 * fields: setters store a value and call invalidate, and the next validate() runs refresh(), which
 * rebuilds the widgets from those fields. Widget listeners call apply(), which copies widget state
 * back into the fields. The refreshing flag keeps apply() from running while refresh() changes
 * widgets itself. Ports, MIDI data and the content directory go straight to child components. The
 * clock and MIDI tabs offer ports taken from the port tabs and filtered by type.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.Data;
import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.swing.FileField;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.studio.PortType;
import com.peltadex.studio.Studio;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The panel is both the editor and the holder of the clock and view settings, so a caller reads
 * results from its getters rather than from the widgets.
 */
public class WaxLabSettingsPanel extends JPanel
{
	private static final long serialVersionUID = -670742367209106574L;
	/**
	 * Combo entry for a refresh rate of -1: apply() turns it into -1, and refresh() selects it
	 * whenever refreshRate is negative.
	 */
	private static final String DEFAULT_REFRESH_RATE="<default>";
	/**
	 * Preset rates listed after the default entry, 15 values in all; refresh() appends a rate not
	 * found here as one extra entry so it can still be selected.
	 */
	private static final int[] COMMON_REFRESH_RATES=
	{
		0, 1, 2, 5, 10, 20, 24, 25, 50, 60, 75, 100, 125, 200, 250
	};
	/**
	 * The two orientation labels match lineOrientation values 0 and 2 in refresh() and apply().
	 */
	private static final String ORIENT_LEFT_RIGHT="Left-Right";
	private static final String ORIENT_TOP_DOWN="Top-Down";
	
	/**
	 * apply() writes "Auto", "AudioPort", "System", or null if no radio button is selected;
	 * refresh() shows null or any other string as Automatic.
	 */
	private String clockType;
	/**
	 * Port used as clock when clockType is "AudioPort"; apply() takes the first port selected in
	 * the clock chooser, or null if none is selected.
	 */
	private WaxLabPortInfo clockAudioPort;
	
	/**
	 * apply() only writes 0 (Left-Right) or 2 (Top-Down); refresh() shows any other value as
	 * Left-Right.
	 */
	private int lineOrientation;
	/**
	 * -1 means the default rate; it starts at -1 so a fresh panel shows "<default>".
	 */
	private int refreshRate=-1;
	/**
	 * apply() clamps negative input to 0 and turns blank input into 0; the public setter stores
	 * the value unchecked.
	 */
	private int stopDelayMillis;
	private boolean showOnAirWindow;
	
	//flag to avoid simultaneuous refresh and apply
	private boolean refreshing;
	private JComboBox comboBoxLineOrientation;
	private JLabel lblLineOrientation;
	private JComboBox comboBoxRefreshRate;
	private JTextField textFieldStopDelay;
	private JCheckBox chckbxShowOnAirWindow;
	private WaxLabPortConfigPanel portInfoPanelInput;
	private WaxLabPortConfigPanel portInfoPanelOutput;
	private WaxLabMidiMappingPanel waxLabMidiMappingPanel;
	private WaxLabMidiTriggerPanel waxLabMidiTriggerPanel;
	private JPanel panelInputTab;
	private JPanel panelOutputTab;
	private JPanel panelMidiTab;
	private JPanel panelViewTab;
	private JTabbedPane tabbedPane;
	private JPanel panelClockTab;
	private JPanel panel_2;
	private JPanel panel_3;
	private JRadioButton rdbtnClockAutomatic;
	private JRadioButton rdbtnClockAudioPort;
	private JRadioButton rdbtnClockSystem;
	private WaxLabPortChooser waxLabPortChooserClock;
	private JPanel panelMainTab;
	private JPanel panel_4;
	private JPanel panel_5;
	private JLabel lblNewLabel_1;
	private FileField fileFieldContentDirectory;

	/**
	 * Builds the tab tree, adds the listeners that call apply(), then calls
	 * initWaxLabSettingsPanel(), which needs the fields created here.
	 */
	public WaxLabSettingsPanel()
	{
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		// The Clock and MIDI tabs offer only ports configured on the port tabs. Rebuilding their
		// lists whenever either tab is selected picks up port edits made since the last refresh(),
		// which runs only on validate().
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e)
			{
				// update available ports
				Component component=tabbedPane.getSelectedComponent();
				if (component == panelMidiTab) refreshMidiPorts();
				if (component == panelClockTab) refreshAudioPorts();
			}
		});
		// Tab titles carry trailing spaces, and scroll layout keeps the six tabs on one row when
		// the panel is narrow.
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
		gbc_tabbedPane.weighty = 1.0;
		gbc_tabbedPane.weightx = 1.0;
		gbc_tabbedPane.fill = GridBagConstraints.BOTH;
		gbc_tabbedPane.gridx = 0;
		gbc_tabbedPane.gridy = 0;
		add(tabbedPane, gbc_tabbedPane);
		
		panelMainTab = new JPanel();
		tabbedPane.addTab("Main  ", new ImageIcon(WaxLabSettingsPanel.class.getResource("/com/peltadex/waxlab/impl/icons/wax_studio_icon16.png")), panelMainTab, "Main Settings");
		GridBagLayout gbl_panelMainTab = new GridBagLayout();
		gbl_panelMainTab.columnWidths = new int[]{0, 0};
		gbl_panelMainTab.rowHeights = new int[]{0, 0};
		gbl_panelMainTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelMainTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelMainTab.setLayout(gbl_panelMainTab);
		
		panel_4 = new JPanel();
		GridBagConstraints gbc_panel_4 = new GridBagConstraints();
		gbc_panel_4.weightx = 1.0;
		gbc_panel_4.insets = new Insets(4, 4, 4, 4);
		gbc_panel_4.fill = GridBagConstraints.BOTH;
		gbc_panel_4.gridx = 0;
		gbc_panel_4.gridy = 0;
		panelMainTab.add(panel_4, gbc_panel_4);
		GridBagLayout gbl_panel_4 = new GridBagLayout();
		gbl_panel_4.columnWidths = new int[]{0, 0};
		gbl_panel_4.rowHeights = new int[]{0, 0};
		gbl_panel_4.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_4.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_4.setLayout(gbl_panel_4);
		
		panel_5 = new JPanel();
		panel_5.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Directories", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panel_5 = new GridBagConstraints();
		gbc_panel_5.weightx = 1.0;
		gbc_panel_5.fill = GridBagConstraints.BOTH;
		gbc_panel_5.gridx = 0;
		gbc_panel_5.gridy = 0;
		panel_4.add(panel_5, gbc_panel_5);
		GridBagLayout gbl_panel_5 = new GridBagLayout();
		gbl_panel_5.columnWidths = new int[]{0, 0, 0};
		gbl_panel_5.rowHeights = new int[]{0, 0};
		gbl_panel_5.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_5.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_5.setLayout(gbl_panel_5);
		
		lblNewLabel_1 = new JLabel("Content Directory:");
		GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
		gbc_lblNewLabel_1.insets = new Insets(4, 4, 5, 5);
		gbc_lblNewLabel_1.gridx = 0;
		gbc_lblNewLabel_1.gridy = 0;
		panel_5.add(lblNewLabel_1, gbc_lblNewLabel_1);
		
		fileFieldContentDirectory = new FileField();
		GridBagConstraints gbc_fileFieldContentDirectory = new GridBagConstraints();
		gbc_fileFieldContentDirectory.insets = new Insets(4, 4, 5, 5);
		gbc_fileFieldContentDirectory.weightx = 1.0;
		gbc_fileFieldContentDirectory.fill = GridBagConstraints.HORIZONTAL;
		gbc_fileFieldContentDirectory.gridx = 1;
		gbc_fileFieldContentDirectory.gridy = 0;
		panel_5.add(fileFieldContentDirectory, gbc_fileFieldContentDirectory);
		
		panelOutputTab = new JPanel();
		tabbedPane.addTab("Output  ", new ImageIcon(WaxLabSettingsPanel.class.getResource("/com/peltadex/waxlab/view/icons/export_wiz.gif")), panelOutputTab, "Output Ports");
		GridBagLayout gbl_panelOutputTab = new GridBagLayout();
		gbl_panelOutputTab.columnWidths = new int[]{0, 0};
		gbl_panelOutputTab.rowHeights = new int[]{0, 0};
		gbl_panelOutputTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelOutputTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelOutputTab.setLayout(gbl_panelOutputTab);
		
		portInfoPanelOutput = new WaxLabPortConfigPanel();
		portInfoPanelOutput.setTitle("Output Ports");
		GridBagConstraints gbc_portInfoPanelOutput = new GridBagConstraints();
		gbc_portInfoPanelOutput.insets = new Insets(4, 4, 4, 4);
		gbc_portInfoPanelOutput.weighty = 1.0;
		gbc_portInfoPanelOutput.weightx = 1.0;
		gbc_portInfoPanelOutput.fill = GridBagConstraints.BOTH;
		gbc_portInfoPanelOutput.gridx = 0;
		gbc_portInfoPanelOutput.gridy = 0;
		panelOutputTab.add(portInfoPanelOutput, gbc_portInfoPanelOutput);
		
		panelInputTab = new JPanel();
		tabbedPane.addTab("Input  ", new ImageIcon(WaxLabSettingsPanel.class.getResource("/com/peltadex/waxlab/view/icons/import_wiz.gif")), panelInputTab, "Input Ports");
		GridBagLayout gbl_panelInputTab = new GridBagLayout();
		gbl_panelInputTab.columnWidths = new int[]{0, 0};
		gbl_panelInputTab.rowHeights = new int[]{0, 0};
		gbl_panelInputTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelInputTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelInputTab.setLayout(gbl_panelInputTab);
		
		portInfoPanelInput = new WaxLabPortConfigPanel();
		portInfoPanelInput.setTitle("Input Ports");
		GridBagConstraints gbc_portInfoPanelInput = new GridBagConstraints();
		gbc_portInfoPanelInput.insets = new Insets(4, 4, 4, 4);
		gbc_portInfoPanelInput.weighty = 1.0;
		gbc_portInfoPanelInput.weightx = 1.0;
		gbc_portInfoPanelInput.fill = GridBagConstraints.BOTH;
		gbc_portInfoPanelInput.gridx = 0;
		gbc_portInfoPanelInput.gridy = 0;
		panelInputTab.add(portInfoPanelInput, gbc_portInfoPanelInput);
		
		panelClockTab = new JPanel();
		tabbedPane.addTab("Clock  ", new ImageIcon(WaxLabSettingsPanel.class.getResource("/com/peltadex/waxlab/view/icons/clock_sync_icon.gif")), panelClockTab, "Synchronization");
		GridBagLayout gbl_panelClockTab = new GridBagLayout();
		gbl_panelClockTab.columnWidths = new int[]{0, 0};
		gbl_panelClockTab.rowHeights = new int[]{0, 0};
		gbl_panelClockTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelClockTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelClockTab.setLayout(gbl_panelClockTab);
		
		panel_2 = new JPanel();
		panel_2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Synchronization", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panel_2 = new GridBagConstraints();
		gbc_panel_2.weightx = 1.0;
		gbc_panel_2.insets = new Insets(4, 4, 4, 4);
		gbc_panel_2.fill = GridBagConstraints.BOTH;
		gbc_panel_2.gridx = 0;
		gbc_panel_2.gridy = 0;
		panelClockTab.add(panel_2, gbc_panel_2);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[]{0, 0};
		gbl_panel_2.rowHeights = new int[]{0, 0};
		gbl_panel_2.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_2.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_2.setLayout(gbl_panel_2);
		
		panel_3 = new JPanel();
		GridBagConstraints gbc_panel_3 = new GridBagConstraints();
		gbc_panel_3.weightx = 1.0;
		gbc_panel_3.insets = new Insets(4, 4, 4, 4);
		gbc_panel_3.fill = GridBagConstraints.BOTH;
		gbc_panel_3.gridx = 0;
		gbc_panel_3.gridy = 0;
		panel_2.add(panel_3, gbc_panel_3);
		GridBagLayout gbl_panel_3 = new GridBagLayout();
		gbl_panel_3.columnWidths = new int[]{0, 0, 0};
		gbl_panel_3.rowHeights = new int[]{0, 0, 0, 0};
		gbl_panel_3.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_3.rowWeights = new double[]{0.0, 1.0, 0.0, Double.MIN_VALUE};
		panel_3.setLayout(gbl_panel_3);
		
		rdbtnClockAutomatic = new JRadioButton("Automatic");
		// checkEnable() runs even during refresh() so the chooser's enabled state always follows
		// the selection. Inside a ButtonGroup both the deselected and the newly selected button
		// fire, so apply() runs twice per switch; it reads only current widget state, so the
		// result is the same.
		rdbtnClockAutomatic.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				checkEnable();
				if(!refreshing) apply();
			}
		});
		GridBagConstraints gbc_rdbtnClockAutomatic = new GridBagConstraints();
		gbc_rdbtnClockAutomatic.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnClockAutomatic.anchor = GridBagConstraints.WEST;
		gbc_rdbtnClockAutomatic.gridx = 0;
		gbc_rdbtnClockAutomatic.gridy = 0;
		panel_3.add(rdbtnClockAutomatic, gbc_rdbtnClockAutomatic);
		
		rdbtnClockAudioPort = new JRadioButton("Audio Port:");
		rdbtnClockAudioPort.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				checkEnable();
				if(!refreshing) apply();
			}
		});
		GridBagConstraints gbc_rdbtnClockAudioPort = new GridBagConstraints();
		gbc_rdbtnClockAudioPort.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnClockAudioPort.anchor = GridBagConstraints.WEST;
		gbc_rdbtnClockAudioPort.gridx = 0;
		gbc_rdbtnClockAudioPort.gridy = 1;
		panel_3.add(rdbtnClockAudioPort, gbc_rdbtnClockAudioPort);
		
		waxLabPortChooserClock = new WaxLabPortChooser();
		// The listener is registered for every bound property, so any property change the chooser
		// reports calls apply(), not only a change of selected ports; the refreshing check blocks
		// the events caused by setSelectedPorts() in refresh().
		waxLabPortChooserClock.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt)
			{
				if(!refreshing) apply();
			}
		});
		waxLabPortChooserClock.setAudioChannelCount(1);
		GridBagConstraints gbc_waxLabPortChooserClock = new GridBagConstraints();
		gbc_waxLabPortChooserClock.weightx = 1.0;
		gbc_waxLabPortChooserClock.insets = new Insets(0, 0, 5, 0);
		gbc_waxLabPortChooserClock.fill = GridBagConstraints.BOTH;
		gbc_waxLabPortChooserClock.gridx = 1;
		gbc_waxLabPortChooserClock.gridy = 1;
		panel_3.add(waxLabPortChooserClock, gbc_waxLabPortChooserClock);
		
		rdbtnClockSystem = new JRadioButton("System Clock");
		rdbtnClockSystem.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e)
			{
				checkEnable();
				if(!refreshing) apply();
			}
		});
		GridBagConstraints gbc_rdbtnClockSystem = new GridBagConstraints();
		gbc_rdbtnClockSystem.insets = new Insets(0, 0, 0, 5);
		gbc_rdbtnClockSystem.anchor = GridBagConstraints.WEST;
		gbc_rdbtnClockSystem.gridx = 0;
		gbc_rdbtnClockSystem.gridy = 2;
		panel_3.add(rdbtnClockSystem, gbc_rdbtnClockSystem);
		
		panelMidiTab = new JPanel();
		tabbedPane.addTab("MIDI  ", new ImageIcon(WaxLabSettingsPanel.class.getResource("/com/peltadex/waxlab/view/icons/midi_mapping_icon16.png")), panelMidiTab, "MIDI Mappings");
		GridBagLayout gbl_panelMidiTab = new GridBagLayout();
		gbl_panelMidiTab.columnWidths = new int[]{0, 0};
		gbl_panelMidiTab.rowHeights = new int[]{0, 0, 0};
		gbl_panelMidiTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelMidiTab.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelMidiTab.setLayout(gbl_panelMidiTab);
		
		// panel mapping input
		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Input", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.weightx = 1.0;
		gbc_panel.insets = new Insets(4, 4, 5, 4);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		panelMidiTab.add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0};
		gbl_panel.rowHeights = new int[]{0, 0};
		gbl_panel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		waxLabMidiMappingPanel = new WaxLabMidiMappingPanel();
		// Casting to GridBagLayout requires the mapping panel to use that layout; any other layout
		// throws ClassCastException here. The trigger panel below has the same requirement.
		GridBagLayout gbl_waxLabMidiMappingPanel = (GridBagLayout) waxLabMidiMappingPanel.getLayout();
		gbl_waxLabMidiMappingPanel.rowWeights = new double[] {0.0, 0.0};
		gbl_waxLabMidiMappingPanel.rowHeights = new int[] {0, 0};
		gbl_waxLabMidiMappingPanel.columnWeights = new double[] {0.0};
		gbl_waxLabMidiMappingPanel.columnWidths = new int[] {0};
		GridBagConstraints gbc_waxLabMidiMappingPanel = new GridBagConstraints();
		gbc_waxLabMidiMappingPanel.weightx = 1.0;
		gbc_waxLabMidiMappingPanel.fill = GridBagConstraints.BOTH;
		gbc_waxLabMidiMappingPanel.gridx = 0;
		gbc_waxLabMidiMappingPanel.gridy = 0;
		panel.add(waxLabMidiMappingPanel, gbc_waxLabMidiMappingPanel);
		
		// panel mapping output
		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Output", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		gbc_panel_1.insets = new Insets(4, 4, 0, 4);
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 1;
		panelMidiTab.add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[]{0, 0};
		gbl_panel_1.rowHeights = new int[]{0, 0};
		gbl_panel_1.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panel_1.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel_1.setLayout(gbl_panel_1);
		
		waxLabMidiTriggerPanel = new WaxLabMidiTriggerPanel();
		GridBagLayout gbl_waxLabMidiTriggerPanel = (GridBagLayout) waxLabMidiTriggerPanel.getLayout();
		gbl_waxLabMidiTriggerPanel.rowWeights = new double[] {0.0, 0.0};
		gbl_waxLabMidiTriggerPanel.rowHeights = new int[] {0, 0};
		gbl_waxLabMidiTriggerPanel.columnWeights = new double[] {0.0, 0.0};
		gbl_waxLabMidiTriggerPanel.columnWidths = new int[] {0, 0};
		GridBagConstraints gbc_waxLabMidiTriggerPanel = new GridBagConstraints();
		gbc_waxLabMidiTriggerPanel.weightx = 1.0;
		gbc_waxLabMidiTriggerPanel.fill = GridBagConstraints.BOTH;
		gbc_waxLabMidiTriggerPanel.gridx = 0;
		gbc_waxLabMidiTriggerPanel.gridy = 0;
		panel_1.add(waxLabMidiTriggerPanel, gbc_waxLabMidiTriggerPanel);
		
		panelViewTab = new JPanel();
		tabbedPane.addTab("View  ", new ImageIcon(WaxLabSettingsPanel.class.getResource("/com/peltadex/waxlab/view/icons/color_icon.gif")), panelViewTab, "View Settings");
		GridBagLayout gbl_panelViewTab = new GridBagLayout();
		gbl_panelViewTab.columnWidths = new int[]{0, 0};
		gbl_panelViewTab.rowHeights = new int[]{0, 0, 0, 0, 0};
		gbl_panelViewTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelViewTab.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
		panelViewTab.setLayout(gbl_panelViewTab);
		
		JPanel panelLayout = new JPanel();
		panelLayout.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Layout", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelLayout = new GridBagConstraints();
		gbc_panelLayout.weightx = 1.0;
		gbc_panelLayout.insets = new Insets(4, 4, 5, 4);
		gbc_panelLayout.fill = GridBagConstraints.BOTH;
		gbc_panelLayout.gridx = 0;
		gbc_panelLayout.gridy = 0;
		panelViewTab.add(panelLayout, gbc_panelLayout);
		GridBagLayout gbl_panelLayout = new GridBagLayout();
		gbl_panelLayout.columnWidths = new int[]{0, 0, 0};
		gbl_panelLayout.rowHeights = new int[]{0, 0};
		gbl_panelLayout.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelLayout.setLayout(gbl_panelLayout);
		
		lblLineOrientation = new JLabel("Line Orientation:");
		GridBagConstraints gbc_lblLineOrientation = new GridBagConstraints();
		gbc_lblLineOrientation.insets = new Insets(4, 4, 4, 4);
		gbc_lblLineOrientation.anchor = GridBagConstraints.EAST;
		gbc_lblLineOrientation.gridx = 0;
		gbc_lblLineOrientation.gridy = 0;
		panelLayout.add(lblLineOrientation, gbc_lblLineOrientation);
		
		// Empty at construction; refresh() fills it on every validate(), so items added here would
		// be discarded.
		comboBoxLineOrientation = new JComboBox();
		comboBoxLineOrientation.setToolTipText("Time direction");
		comboBoxLineOrientation.setOpaque(false);
		comboBoxLineOrientation.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Selecting an item fires deselect and select events, and apply() runs for each
				// outside refresh().
				if(!refreshing) apply();
			}
		});
		GridBagConstraints gbc_comboBoxLineOrientation = new GridBagConstraints();
		gbc_comboBoxLineOrientation.anchor = GridBagConstraints.WEST;
		gbc_comboBoxLineOrientation.insets = new Insets(4, 4, 4, 4);
		gbc_comboBoxLineOrientation.weightx = 1.0;
		gbc_comboBoxLineOrientation.gridx = 1;
		gbc_comboBoxLineOrientation.gridy = 0;
		panelLayout.add(comboBoxLineOrientation, gbc_comboBoxLineOrientation);
		
		JPanel panelRendering = new JPanel();
		panelRendering.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Rendering", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelRendering = new GridBagConstraints();
		gbc_panelRendering.insets = new Insets(4, 4, 5, 4);
		gbc_panelRendering.fill = GridBagConstraints.BOTH;
		gbc_panelRendering.gridx = 0;
		gbc_panelRendering.gridy = 1;
		panelViewTab.add(panelRendering, gbc_panelRendering);
		GridBagLayout gbl_panelRendering = new GridBagLayout();
		gbl_panelRendering.columnWidths = new int[]{0, 0, 0};
		gbl_panelRendering.rowHeights = new int[]{0, 0};
		gbl_panelRendering.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelRendering.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelRendering.setLayout(gbl_panelRendering);
		
		JLabel lblRefreshRate = new JLabel("Refresh Rate:");
		GridBagConstraints gbc_lblRefreshRate = new GridBagConstraints();
		gbc_lblRefreshRate.anchor = GridBagConstraints.EAST;
		gbc_lblRefreshRate.insets = new Insets(4, 4, 4, 5);
		gbc_lblRefreshRate.gridx = 0;
		gbc_lblRefreshRate.gridy = 0;
		panelRendering.add(lblRefreshRate, gbc_lblRefreshRate);
		
		// Items are rebuilt by refresh(); apply() reads the selected item back through its string
		// form.
		comboBoxRefreshRate = new JComboBox();
		comboBoxRefreshRate.setOpaque(false);
		comboBoxRefreshRate.setToolTipText("Updates per second");
		comboBoxRefreshRate.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if(!refreshing) apply();
			}
		});
		GridBagConstraints gbc_comboBoxRefreshRate = new GridBagConstraints();
		gbc_comboBoxRefreshRate.anchor = GridBagConstraints.WEST;
		gbc_comboBoxRefreshRate.insets = new Insets(4, 4, 4, 4);
		gbc_comboBoxRefreshRate.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxRefreshRate.gridx = 1;
		gbc_comboBoxRefreshRate.gridy = 0;
		panelRendering.add(comboBoxRefreshRate, gbc_comboBoxRefreshRate);
		
		JPanel panelShowOnAir = new JPanel();
		panelShowOnAir.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "On-Air Window", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panelShowOnAir = new GridBagConstraints();
		gbc_panelShowOnAir.insets = new Insets(4, 4, 5, 4);
		gbc_panelShowOnAir.fill = GridBagConstraints.BOTH;
		gbc_panelShowOnAir.gridx = 0;
		gbc_panelShowOnAir.gridy = 3;
		panelViewTab.add(panelShowOnAir, gbc_panelShowOnAir);
		GridBagLayout gbl_panelShowOnAir = new GridBagLayout();
		gbl_panelShowOnAir.columnWidths = new int[]{0, 0};
		gbl_panelShowOnAir.rowHeights = new int[]{0, 0};
		gbl_panelShowOnAir.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelShowOnAir.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelShowOnAir.setLayout(gbl_panelShowOnAir);
		
		chckbxShowOnAirWindow = new JCheckBox("Show On-Air window when active");
		chckbxShowOnAirWindow.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if(!refreshing) apply();
			}
		});
		GridBagConstraints gbc_chckbxShowOnAirWindow = new GridBagConstraints();
		gbc_chckbxShowOnAirWindow.insets = new Insets(4, 0, 4, 0);
		gbc_chckbxShowOnAirWindow.gridx = 0;
		gbc_chckbxShowOnAirWindow.gridy = 0;
		panelShowOnAir.add(chckbxShowOnAirWindow, gbc_chckbxShowOnAirWindow);
		
		JPanel panelStopDelay = new JPanel();
		panelStopDelay.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Stop/Pause Delay", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelStopDelay = new GridBagConstraints();
		gbc_panelStopDelay.insets = new Insets(4, 4, 5, 4);
		gbc_panelStopDelay.weightx = 1.0;
		gbc_panelStopDelay.fill = GridBagConstraints.BOTH;
		gbc_panelStopDelay.gridx = 0;
		gbc_panelStopDelay.gridy = 2;
		panelViewTab.add(panelStopDelay, gbc_panelStopDelay);
		GridBagLayout gbl_panelStopDelay = new GridBagLayout();
		gbl_panelStopDelay.columnWidths = new int[] {34, 114, 21, 0};
		gbl_panelStopDelay.rowHeights = new int[] {20, 0};
		gbl_panelStopDelay.columnWeights = new double[] {0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelStopDelay.rowWeights = new double[] {0.0, Double.MIN_VALUE};
		panelStopDelay.setLayout(gbl_panelStopDelay);
		
		JLabel lblNewLabel = new JLabel("Delay:");
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel.insets = new Insets(4, 4, 4, 5);
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 0;
		panelStopDelay.add(lblNewLabel, gbc_lblNewLabel);
		
		// Its document listener is attached in initWaxLabSettingsPanel(), so each keystroke
		// applies the delay.
		textFieldStopDelay = new JTextField();
		textFieldStopDelay.setHorizontalAlignment(SwingConstants.RIGHT);
		textFieldStopDelay.setToolTipText("Delay in milliseconds");
		textFieldStopDelay.setOpaque(false);
		GridBagConstraints gbc_textFieldStopDelay = new GridBagConstraints();
		gbc_textFieldStopDelay.anchor = GridBagConstraints.NORTHWEST;
		gbc_textFieldStopDelay.insets = new Insets(4, 4, 4, 5);
		gbc_textFieldStopDelay.gridx = 1;
		gbc_textFieldStopDelay.gridy = 0;
		panelStopDelay.add(textFieldStopDelay, gbc_textFieldStopDelay);
		textFieldStopDelay.setColumns(10);
		
		JLabel lblMs = new JLabel("ms.");
		GridBagConstraints gbc_lblMs = new GridBagConstraints();
		gbc_lblMs.weightx = 1.0;
		gbc_lblMs.insets = new Insets(4, 4, 4, 4);
		gbc_lblMs.anchor = GridBagConstraints.WEST;
		gbc_lblMs.gridx = 2;
		gbc_lblMs.gridy = 0;
		panelStopDelay.add(lblMs, gbc_lblMs);
		
		// Empty filler in the last row with weighty 1 that takes up extra height so the groups
		// above stay at the top of the tab.
		JPanel panelViewFill = new JPanel();
		GridBagConstraints gbc_panelViewFill = new GridBagConstraints();
		gbc_panelViewFill.weighty = 1.0;
		gbc_panelViewFill.fill = GridBagConstraints.BOTH;
		gbc_panelViewFill.gridx = 0;
		gbc_panelViewFill.gridy = 4;
		panelViewTab.add(panelViewFill, gbc_panelViewFill);
		
		// Runs last because it uses the widgets created above.
		initWaxLabSettingsPanel();
	}
	
	/**
	 * Protected so a subclass can extend setup; it runs inside the constructor, before any
	 * subclass fields are initialised.
	 */
	protected void initWaxLabSettingsPanel()
	{
		// All three document events call apply(), so partial input such as "-" or "1x" fails to
		// parse and keeps the last valid delay until the text parses again.
		textFieldStopDelay.getDocument().addDocumentListener(new DocumentListener()
		{
			public void removeUpdate(DocumentEvent e)
			{
				if(!refreshing) apply();
			}
			public void insertUpdate(DocumentEvent e)
			{
				if(!refreshing) apply();
			}
			public void changedUpdate(DocumentEvent e)
			{
				if(!refreshing) apply();
			}
		});
		
		// The group makes the three clock buttons exclusive; it needs no field of its own.
		ButtonGroup buttonGroupClock=new ButtonGroup();
		buttonGroupClock.add(getRdbtnClockAutomatic());
		buttonGroupClock.add(getRdbtnClockAudioPort());
		buttonGroupClock.add(getRdbtnClockSystem());
		
		// Restricts the content-directory chooser to directories.
		fileFieldContentDirectory.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// Prefixes passed to the two port panels; their use lies in those panels.
		portInfoPanelInput.setNamePrefix("In-");
		portInfoPanelOutput.setNamePrefix("Out-");
		
		// Both MIDI panels get the same device name.
		waxLabMidiMappingPanel.setDeviceName("WaxLabMidiControl");
		waxLabMidiTriggerPanel.setDeviceName("WaxLabMidiControl");
	}
	
	protected JComboBox getComboBoxOrientation()
	{
		return comboBoxLineOrientation;
	}
	protected JLabel getLblLineOrientation()
	{
		return lblLineOrientation;
	}
	protected JComboBox getComboBoxRefreshRate()
	{
		return comboBoxRefreshRate;
	}
	
	public int getLineOrientation()
	{
		return lineOrientation;
	}
	/**
	 * Stores the value and marks the panel invalid; the combo shows it only after the next
	 * validate() calls refresh().
	 */
	public void setLineOrientation(int lineOrientation)
	{
		this.lineOrientation = lineOrientation;
		invalidate();
	}
	
	public int getRefreshRate()
	{
		return refreshRate;
	}
	/**
	 * Stores the value and invalidates; -1 selects "<default>", a preset value selects its entry,
	 * and any other value is appended to the combo by refresh().
	 */
	public void setRefreshRate(int refreshRate)
	{
		this.refreshRate = refreshRate;
		invalidate();
	}
	
	/**
	 * Every validation first rebuilds the widgets from the fields, so values passed to the setters
	 * reach the screen during the next layout pass. Because the listeners keep the fields current,
	 * this rebuild keeps what the user has entered.
	 */
	@Override
	public void validate()
	{
		refresh();
		super.validate();
	}
	
	/**
	 * Sets refreshing so that the events fired by setSelected, removeAllItems, addItem and setText
	 * below do not call apply() and overwrite fields still being read; the finally block clears
	 * the flag even if a step throws.
	 */
	protected synchronized void refresh()
	{
		try
		{
			refreshing=true;
			
			// Port lists are refreshed before the clock selection is restored so the chooser
			// already holds the port that setSelectedPorts() selects.
			refreshAudioPorts();
			refreshMidiPorts();
			
			// sync clock
			String clockType=this.clockType;
			// For example "System" selects System Clock, while "Auto", null or an unknown string
			// selects Automatic.
			if("AudioPort".equals(clockType)) rdbtnClockAudioPort.setSelected(true);
			else if("System".equals(clockType)) rdbtnClockSystem.setSelected(true);
			else rdbtnClockAutomatic.setSelected(true);
			
			WaxLabPortInfo clockAudioPort=this.clockAudioPort;
			// Wraps the single clock port in a one-element array for the chooser, or passes null
			// when no port is set.
			WaxLabPortInfo[] clockAudioPorts=clockAudioPort == null ? null : new WaxLabPortInfo[] { clockAudioPort };
			waxLabPortChooserClock.setSelectedPorts(clockAudioPorts);
			
			// The two entries are re-added on every refresh, so the selection always comes from
			// lineOrientation and not from the old combo state.
			comboBoxLineOrientation.removeAllItems();
			comboBoxLineOrientation.addItem(ORIENT_LEFT_RIGHT);
			comboBoxLineOrientation.addItem(ORIENT_TOP_DOWN);
			// For example 2 selects Top-Down, while 0, 1 or any other value selects Left-Right.
			switch(lineOrientation)
			{
				case 0:
					comboBoxLineOrientation.setSelectedItem(ORIENT_LEFT_RIGHT);
				break;
				case 2:
					comboBoxLineOrientation.setSelectedItem(ORIENT_TOP_DOWN);
				break;
				default:
					comboBoxLineOrientation.setSelectedItem(ORIENT_LEFT_RIGHT);
			}
			
			comboBoxRefreshRate.removeAllItems();
			// The index is counted before each addItem, so it equals that entry's position. For -1
			// the default entry is at 0; for 25 (preset 7) the index is 8; for 30 nothing matches
			// and the extra entry goes at 16, after the default and the 15 presets.
			int refreshRateIndex=-1;
			if(refreshRate < 0) refreshRateIndex=comboBoxRefreshRate.getItemCount();
			comboBoxRefreshRate.addItem(DEFAULT_REFRESH_RATE);
			for(int i=0; i < COMMON_REFRESH_RATES.length; i++)
			{
				if(COMMON_REFRESH_RATES[i] == refreshRate) refreshRateIndex=comboBoxRefreshRate.getItemCount();
				// Entries are stored as the result of Data.toInteger; apply() reads them back by
				// parsing String.valueOf of the selected item.
				comboBoxRefreshRate.addItem(Data.toInteger(COMMON_REFRESH_RATES[i]));
			}
			if(refreshRateIndex < 0)
			{
				refreshRateIndex=comboBoxRefreshRate.getItemCount();
				comboBoxRefreshRate.addItem(Data.toInteger(refreshRate));
			}
			comboBoxRefreshRate.setSelectedIndex(refreshRateIndex);
			
			chckbxShowOnAirWindow.setSelected(showOnAirWindow);
			// setText fires document events; refreshing stops them calling apply().
			textFieldStopDelay.setText(String.valueOf(stopDelayMillis));
			
			// Called again here because the radio listeners may not fire when the selection is
			// unchanged.
			checkEnable();
		}
		finally
		{
			refreshing=false;
		}
	}
	
	/**
	 * Collects audio inputs from the input tab, then audio outputs from the output tab, in that
	 * order, as the clock chooser's choices. Null entries and other port types are skipped because
	 * instanceof is false for them.
	 */
	protected synchronized void refreshAudioPorts()
	{
		// inputs
		List audioPortList=new LinkedList();
		WaxLabPortInfo[] inputPorts=portInfoPanelInput.getPorts();
		if(inputPorts != null)
		{
			for(int i=0; i < inputPorts.length; i++)
			{
				WaxLabPortInfo info=inputPorts[i];
				PortType portType=info == null ? null : info.getType();
				if(portType instanceof AudioInputPortType) audioPortList.add(info);
			}
		}
		// outputs
		WaxLabPortInfo[] outputPorts=portInfoPanelOutput.getPorts();
		if(outputPorts != null)
		{
			for(int i=0; i < outputPorts.length; i++)
			{
				WaxLabPortInfo info=outputPorts[i];
				PortType portType=info == null ? null : info.getType();
				if(portType instanceof AudioOutputPortType) audioPortList.add(info);
			}
		}
		// set
		WaxLabPortInfo[] audioPorts=(WaxLabPortInfo[])audioPortList.toArray(new WaxLabPortInfo[audioPortList.size()]);
		waxLabPortChooserClock.setAvailablePorts(audioPorts);
	}
	
	/**
	 * MIDI inputs from the input tab go to the mapping panel and MIDI outputs from the output tab
	 * go to the trigger panel, each as an array that may be empty.
	 */
	protected synchronized void refreshMidiPorts()
	{
		// inputs
		WaxLabPortInfo[] inputPorts=portInfoPanelInput.getPorts();
		List midiInputList=new LinkedList();
		if(inputPorts != null)
		{
			for(int i=0; i < inputPorts.length; i++)
			{
				WaxLabPortInfo info=inputPorts[i];
				PortType portType=info == null ? null : info.getType();
				if(portType instanceof MidiInputPortType) midiInputList.add(info);
			}
		}
		WaxLabPortInfo[] midiInputPorts=(WaxLabPortInfo[])midiInputList.toArray(new WaxLabPortInfo[midiInputList.size()]);
		waxLabMidiMappingPanel.setAvailablePorts(midiInputPorts);
		// outputs
		WaxLabPortInfo[] outputPorts=portInfoPanelOutput.getPorts();
		List midiOutputList=new LinkedList();
		if(outputPorts != null)
		{
			for(int i=0; i < outputPorts.length; i++)
			{
				WaxLabPortInfo info=outputPorts[i];
				PortType portType=info == null ? null : info.getType();
				if(portType instanceof MidiOutputPortType) midiOutputList.add(info);
			}
		}
		WaxLabPortInfo[] midiOutputPorts=(WaxLabPortInfo[])midiOutputList.toArray(new WaxLabPortInfo[midiOutputList.size()]);
		waxLabMidiTriggerPanel.setAvailablePorts(midiOutputPorts);
	}
	
	/**
	 * The clock port chooser is editable only while Audio Port is the selected clock source.
	 */
	protected void checkEnable()
	{
		waxLabPortChooserClock.setEnabled(rdbtnClockAudioPort.isSelected());
	}
	
	/**
	 * Copies widget state into the fields; values that cannot be read leave their field unchanged.
	 */
	protected void apply()
	{
		// clock type
		String clockType=null;
		if(rdbtnClockAutomatic.isSelected()) clockType="Auto";
		if(rdbtnClockAudioPort.isSelected()) clockType="AudioPort";
		if(rdbtnClockSystem.isSelected()) clockType="System";
		this.clockType=clockType;
		
		// clock audio port
		WaxLabPortInfo clockAudioPort=null;
		WaxLabPortInfo[] clockAudioPorts=waxLabPortChooserClock.getSelectedPorts();
		if(clockAudioPorts != null && clockAudioPorts.length > 0) clockAudioPort=clockAudioPorts[0];
		this.clockAudioPort=clockAudioPort;
		
		// orientation
		Object orientItem=getComboBoxOrientation().getSelectedItem();
		// An unknown or null item (empty combo) leaves lineOrientation unchanged.
		if(ORIENT_LEFT_RIGHT.equals(orientItem)) lineOrientation=0;
		if(ORIENT_TOP_DOWN.equals(orientItem)) lineOrientation=2;
		// refresh rate
		Object refreshItem=getComboBoxRefreshRate().getSelectedItem();
		if(DEFAULT_REFRESH_RATE.equals(refreshItem)) refreshRate=-1;
		else
		{
			try
			{
				// A null selection becomes the text "null", which fails to parse and keeps the
				// previous rate.
				refreshRate=Integer.parseInt(String.valueOf(refreshItem));
			}
			catch(NumberFormatException ex)
			{
				// ignore
			}
		}
		// on-air window
		showOnAirWindow=chckbxShowOnAirWindow.isSelected();
		// stop delay
		String sDelay=textFieldStopDelay.getText().trim();
		// Blank text means no delay (0); "-50" is clamped to 0; "12a" fails to parse and keeps the
		// previous value.
		if(sDelay.length() > 0)
		{
			try
			{
				int stopDelay=Integer.parseInt(sDelay);
				if(stopDelay < 0) stopDelay=0;
				stopDelayMillis=stopDelay;
			}
			catch(NumberFormatException ex)
			{
				// ignore
			}
		}
		else
		{
			stopDelayMillis=0;
		}
	}
	
	/**
	 * The content directory never enters refresh() or apply(); the file field holds it directly.
	 */
	public File getContentDirectory()
	{
		return fileFieldContentDirectory.getFile();
	}
	
	public void setContentDirectory(File contentDirectory)
	{
		fileFieldContentDirectory.setFile(contentDirectory);
	}
	
	public String getClockType()
	{
		return clockType;
	}
	/**
	 * Takes "Auto", "AudioPort" or "System"; the radio buttons change on the next validate().
	 */
	public void setClockType(String clockType)
	{
		this.clockType = clockType;
		invalidate();
	}
	
	public WaxLabPortInfo getClockAudioPort()
	{
		return clockAudioPort;
	}
	/**
	 * Shown as the chooser selection on the next refresh(); null clears it.
	 */
	public void setClockAudioPort(WaxLabPortInfo clockAudioPort)
	{
		this.clockAudioPort = clockAudioPort;
		invalidate();
	}
	
	/**
	 * Returns the On-Air window checkbox.
	 */
	protected JCheckBox getChckbxRecStatusInfo()
	{
		return chckbxShowOnAirWindow;
	}
	
	protected JTextField getTextFieldStopDelay()
	{
		return textFieldStopDelay;
	}
	public int getStopDelayMillis()
	{
		return stopDelayMillis;
	}
	/**
	 * Not clamped here: a negative value is shown in the text field as is, and apply() clamps it
	 * only when the text is next edited.
	 */
	public void setStopDelayMillis(int recordingStopDelay)
	{
		this.stopDelayMillis = recordingStopDelay;
		invalidate();
	}
	public boolean isShowOnAirWindow()
	{
		return showOnAirWindow;
	}
	/**
	 * The checkbox is updated on the next refresh().
	 */
	public void setShowOnAirWindow(boolean recordingStatusInfo)
	{
		this.showOnAirWindow = recordingStatusInfo;
		invalidate();
	}
	/**
	 * Read straight from the input port panel; the clock and MIDI port lists are derived from this
	 * array.
	 */
	public WaxLabPortInfo[] getInputPorts()
	{
		return portInfoPanelInput.getPorts();
	}
	/**
	 * Does not invalidate; the clock and MIDI tabs show the new ports at the next refresh() or
	 * when one of those tabs is selected.
	 */
	public void setInputPorts(WaxLabPortInfo[] inputPorts)
	{
		portInfoPanelInput.setPorts(inputPorts);
	}
	public WaxLabPortInfo[] getOutputPorts()
	{
		return portInfoPanelOutput.getPorts();
	}
	/**
	 * Same timing as setInputPorts: derived port lists update later.
	 */
	public void setOutputPorts(WaxLabPortInfo[] outputPorts)
	{
		portInfoPanelOutput.setPorts(outputPorts);
	}
	
	public PortType[] getInputPortTypes()
	{
		return portInfoPanelInput.getPortTypes();
	}
	/**
	 * Passed on to the input port panel unchanged.
	 */
	public void setInputPortTypes(PortType[] inputPortTypes)
	{
		portInfoPanelInput.setPortTypes(inputPortTypes);
	}
	public PortType[] getOutputPortTypes()
	{
		return portInfoPanelOutput.getPortTypes();
	}
	public void setOutputPortTypes(PortType[] outputPortTypes)
	{
		portInfoPanelOutput.setPortTypes(outputPortTypes);
	}
	protected WaxLabPortConfigPanel getPortInfoPanelInput()
	{
		return portInfoPanelInput;
	}
	protected WaxLabPortConfigPanel getPortInfoPanelOutput()
	{
		return portInfoPanelOutput;
	}
	protected WaxLabMidiMappingPanel getWaxLabMidiMappingPanel()
	{
		return waxLabMidiMappingPanel;
	}
	protected WaxLabMidiTriggerPanel getWaxLabMidiTriggerPanel()
	{
		return waxLabMidiTriggerPanel;
	}
	/**
	 * Both MIDI panels share one studio.
	 */
	public void setStudio(Studio studio)
	{
		waxLabMidiMappingPanel.setStudio(studio);
		waxLabMidiTriggerPanel.setStudio(studio);
	}
	/**
	 * The mapping and trigger panels format MIDI with the same formatter.
	 */
	public void setMidiFormatter(MidiFormatter midiFormatter)
	{
		waxLabMidiMappingPanel.setMidiFormatter(midiFormatter);
		waxLabMidiTriggerPanel.setMidiFormatter(midiFormatter);
	}
	/**
	 * Actions go only to the mapping panel, the input side.
	 */
	public void setMidiActions(MidiAction[] midiActions)
	{
		waxLabMidiMappingPanel.setMidiActions(midiActions);
	}
	public MidiMapping[] getMidiMappings()
	{
		return waxLabMidiMappingPanel.getMidiMappings();
	}
	/**
	 * Mappings are stored by the mapping panel, not by this class.
	 */
	public void setMidiMappings(MidiMapping[] midiMappings)
	{
		waxLabMidiMappingPanel.setMidiMappings(midiMappings);
	}
	/**
	 * The selected MIDI input port belongs to the mapping panel; its choices come from
	 * refreshMidiPorts().
	 */
	public WaxLabPortInfo getMidiInputPort()
	{
		return waxLabMidiMappingPanel.getMidiInputPort();
	}
	public void setMidiInputPort(WaxLabPortInfo midiInputPort)
	{
		waxLabMidiMappingPanel.setMidiInputPort(midiInputPort);
	}
	/**
	 * Event names go only to the trigger panel, the output side.
	 */
	public void setMidiEvents(String[] midiEvents)
	{
		waxLabMidiTriggerPanel.setMidiEvents(midiEvents);
	}
	public MidiTrigger[] getMidiTriggers()
	{
		return waxLabMidiTriggerPanel.getMidiTriggers();
	}
	public void setMidiTriggers(MidiTrigger[] midiTriggers)
	{
		waxLabMidiTriggerPanel.setMidiTriggers(midiTriggers);
	}
	/**
	 * The selected MIDI output port belongs to the trigger panel; its choices come from
	 * refreshMidiPorts().
	 */
	public WaxLabPortInfo getMidiOutputPort()
	{
		return waxLabMidiTriggerPanel.getMidiOutputPort();
	}
	public void setMidiOutputPort(WaxLabPortInfo midiOutputPort)
	{
		waxLabMidiTriggerPanel.setMidiOutputPort(midiOutputPort);
	}
	protected JPanel getPanelInputTab()
	{
		return panelInputTab;
	}
	protected JPanel getPanelOutputTab()
	{
		return panelOutputTab;
	}
	public JPanel getPanelMidiTab()
	{
		return panelMidiTab;
	}
	protected JPanel getPanelViewTab()
	{
		return panelViewTab;
	}
	protected JTabbedPane getTabbedPane()
	{
		return tabbedPane;
	}
	protected JRadioButton getRdbtnClockAutomatic()
	{
		return rdbtnClockAutomatic;
	}
	protected JRadioButton getRdbtnClockAudioPort()
	{
		return rdbtnClockAudioPort;
	}
	protected JRadioButton getRdbtnClockSystem()
	{
		return rdbtnClockSystem;
	}
	protected WaxLabPortChooser getWaxLabPortChooserClock()
	{
		return waxLabPortChooserClock;
	}
	protected FileField getFileFieldContentDirectory()
	{
		return fileFieldContentDirectory;
	}
}
