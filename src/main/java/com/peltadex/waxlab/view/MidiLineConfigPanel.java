/*
 * A Swing panel that edits a MidiLineConfig: whether recording and playback are on, their ports,
 * the recording tick rate, and whether inactive controls are hidden and after how long.
 * setWaxLabPorts splits the known ports between an input chooser and an output chooser.
 * setMidiLineConfig stores the config and calls refresh, which copies its values into the widgets
 * while the refreshing flag is set. Outside refresh, every widget listener calls apply, which
 * reads all widgets and writes every field back to the same config object. The listeners, refresh
 * and apply coordinate only through the refreshing flag and the midiLineConfig field.
 */
package com.peltadex.waxlab.view;

import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.studio.PortType;
import com.peltadex.waxlab.MidiLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class MidiLineConfigPanel extends JPanel 
{
	private static final long serialVersionUID = 5574045480451481263L;
	/**
	 * apply compares against this constant by reference, not by equals. If a user types the same
	 * text by hand, that string fails Long.parseLong instead, so the stored result is still -1.
	 */
	private static final String HIDE_CONTROL_DEFAULT = "<default>";
	/**
	 * These millisecond values are offered as presets in the hide combo. apply parses them the
	 * same way as typed text.
	 */
	private static final String HIDE_CONTROL_1_SECOND = "1000";
	private static final String HIDE_CONTROL_10_SECONDS = "10000";
	/**
	 * Holds the unfiltered array last passed to setWaxLabPorts. The choosers get only the filtered
	 * input or output subsets.
	 */
	private WaxLabPortInfo[] waxLabPorts;
	/**
	 * Both apply and refresh allow this to be null. apply then returns without writing anything,
	 * and refresh shows the default values.
	 */
	private MidiLineConfig midiLineConfig;
	/**
	 * Set only for the duration of refresh. While it is true, the programmatic setSelected and
	 * setSelectedItem calls inside refresh still fire listeners, but those listeners skip apply.
	 * Otherwise apply would write back a mix of new and not-yet-updated widget values to the
	 * config.
	 */
	private boolean refreshing;
	private WaxLabPortChooser waxLabPortChooserRec;
	private WaxLabPortChooser waxLabPortChooserPlay;
	private JCheckBox chckbxRecording;
	private JCheckBox chckbxPlayback;
	private JLabel lblInputPort;
	private JLabel lblOutputPort;
	private CommonLineConfigPanel commonLineConfigPanel;
	private JPanel panelMidiViewOptions;
	private JPanel panelHideInactiveControls;
	private JCheckBox chckbxHideInactiveControls;
	private JLabel lblHideControlMillis;
	private JComboBox comboBoxHideInactiveControls;
	private JLabel lblTickRate;
	private JComboBox comboBoxTickRate;
	
	/**
	 * Create the panel.
	 */
	public MidiLineConfigPanel() 
	{
		// The root layout has two rows: the shared line settings on top and the tabbed pane below.
		// Only the tabbed pane has weighty 1, so it takes all the extra height.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		commonLineConfigPanel = new CommonLineConfigPanel();
		GridBagConstraints gbc_commonLineConfigPanel = new GridBagConstraints();
		gbc_commonLineConfigPanel.insets = new Insets(0, 0, 5, 0);
		gbc_commonLineConfigPanel.fill = GridBagConstraints.BOTH;
		gbc_commonLineConfigPanel.gridx = 0;
		gbc_commonLineConfigPanel.gridy = 0;
		add(commonLineConfigPanel, gbc_commonLineConfigPanel);
		
		JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
		GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
		gbc_tabbedPane.weighty = 1.0;
		gbc_tabbedPane.weightx = 1.0;
		gbc_tabbedPane.fill = GridBagConstraints.BOTH;
		gbc_tabbedPane.gridx = 0;
		gbc_tabbedPane.gridy = 1;
		add(tabbedPane, gbc_tabbedPane);
		
		JPanel panelMidiPortsTab = new JPanel();
		tabbedPane.addTab("MIDI  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/midi_mapping_icon16.png")), panelMidiPortsTab, "MIDI ports");
		GridBagLayout gbl_panelMidiPortsTab = new GridBagLayout();
		gbl_panelMidiPortsTab.columnWidths = new int[]{0, 0};
		gbl_panelMidiPortsTab.rowHeights = new int[]{0, 0, 0};
		gbl_panelMidiPortsTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelMidiPortsTab.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelMidiPortsTab.setLayout(gbl_panelMidiPortsTab);
		
		JPanel panelMidiInput = new JPanel();
		panelMidiInput.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Recording", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panelMidiInput = new GridBagConstraints();
		gbc_panelMidiInput.weightx = 1.0;
		gbc_panelMidiInput.insets = new Insets(4, 4, 5, 5);
		gbc_panelMidiInput.fill = GridBagConstraints.BOTH;
		gbc_panelMidiInput.gridx = 0;
		gbc_panelMidiInput.gridy = 0;
		panelMidiPortsTab.add(panelMidiInput, gbc_panelMidiInput);
		GridBagLayout gbl_panelMidiInput = new GridBagLayout();
		gbl_panelMidiInput.columnWidths = new int[]{0, 0, 0};
		gbl_panelMidiInput.rowHeights = new int[]{0, 0, 0, 0};
		gbl_panelMidiInput.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelMidiInput.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelMidiInput.setLayout(gbl_panelMidiInput);
		
		chckbxRecording = new JCheckBox("Enabled");
		// checkEnable runs even during refresh, so the enabled state of the port and tick-rate
		// widgets follows the checkbox. The config is written only on user changes.
		chckbxRecording.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkEnable();
				if (!refreshing)
				{
					apply();
				}
			}
		});
		GridBagConstraints gbc_chckbxRecording = new GridBagConstraints();
		gbc_chckbxRecording.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxRecording.gridx = 0;
		gbc_chckbxRecording.gridy = 0;
		panelMidiInput.add(chckbxRecording, gbc_chckbxRecording);
		
		lblInputPort = new JLabel("Input Port:");
		GridBagConstraints gbc_lblInputPort = new GridBagConstraints();
		gbc_lblInputPort.anchor = GridBagConstraints.WEST;
		gbc_lblInputPort.insets = new Insets(4, 4, 5, 5);
		gbc_lblInputPort.gridx = 0;
		gbc_lblInputPort.gridy = 1;
		panelMidiInput.add(lblInputPort, gbc_lblInputPort);
		
		waxLabPortChooserRec = new WaxLabPortChooser();
		// This listener reacts to every property change the chooser fires, without filtering by
		// property name. Outside refresh, any such event rewrites the whole config through apply.
		waxLabPortChooserRec.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (!refreshing)
				{
					apply();
				}
			}
		});
		waxLabPortChooserRec.setAudioChannelCount(0);
		GridBagConstraints gbc_waxLabPortChooserRec = new GridBagConstraints();
		gbc_waxLabPortChooserRec.fill = GridBagConstraints.BOTH;
		gbc_waxLabPortChooserRec.insets = new Insets(4, 4, 5, 0);
		gbc_waxLabPortChooserRec.anchor = GridBagConstraints.WEST;
		gbc_waxLabPortChooserRec.weightx = 1.0;
		gbc_waxLabPortChooserRec.gridx = 1;
		gbc_waxLabPortChooserRec.gridy = 1;
		panelMidiInput.add(waxLabPortChooserRec, gbc_waxLabPortChooserRec);
		
		lblTickRate = new JLabel("Tick Rate:");
		lblTickRate.setToolTipText("Ticks per second");
		GridBagConstraints gbc_lblTickRate = new GridBagConstraints();
		gbc_lblTickRate.anchor = GridBagConstraints.WEST;
		gbc_lblTickRate.insets = new Insets(4, 4, 5, 5);
		gbc_lblTickRate.gridx = 0;
		gbc_lblTickRate.gridy = 2;
		panelMidiInput.add(lblTickRate, gbc_lblTickRate);
		
		// The combo is editable, so any typed rate is accepted. After refresh its list holds only
		// the 9000 preset.
		comboBoxTickRate = new JComboBox();
		comboBoxTickRate.setToolTipText("Ticks per second");
		comboBoxTickRate.setEditable(true);
		// An item change can fire more than one ItemEvent. apply always reads the current widget
		// state, so repeated calls write the same values.
		comboBoxTickRate.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (!refreshing)
				{
					apply();
				}
			}
		});
		GridBagConstraints gbc_comboBoxTickRate = new GridBagConstraints();
		gbc_comboBoxTickRate.insets = new Insets(4, 4, 5, 5);
		gbc_comboBoxTickRate.anchor = GridBagConstraints.WEST;
		gbc_comboBoxTickRate.gridx = 1;
		gbc_comboBoxTickRate.gridy = 2;
		panelMidiInput.add(comboBoxTickRate, gbc_comboBoxTickRate);
		
		JPanel panelMidiOutput = new JPanel();
		panelMidiOutput.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Playback", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panelMidiOutput = new GridBagConstraints();
		gbc_panelMidiOutput.weightx = 1.0;
		gbc_panelMidiOutput.insets = new Insets(4, 4, 5, 5);
		gbc_panelMidiOutput.fill = GridBagConstraints.BOTH;
		gbc_panelMidiOutput.gridx = 0;
		gbc_panelMidiOutput.gridy = 1;
		panelMidiPortsTab.add(panelMidiOutput, gbc_panelMidiOutput);
		GridBagLayout gbl_panelMidiOutput = new GridBagLayout();
		gbl_panelMidiOutput.columnWidths = new int[]{0, 0, 0};
		gbl_panelMidiOutput.rowHeights = new int[]{0, 0, 0};
		gbl_panelMidiOutput.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelMidiOutput.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelMidiOutput.setLayout(gbl_panelMidiOutput);
		
		chckbxPlayback = new JCheckBox("Enabled");
		chckbxPlayback.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkEnable();
				if (!refreshing)
				{
					apply();
				}
			}
		});
		GridBagConstraints gbc_chckbxPlayback = new GridBagConstraints();
		gbc_chckbxPlayback.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxPlayback.gridx = 0;
		gbc_chckbxPlayback.gridy = 0;
		panelMidiOutput.add(chckbxPlayback, gbc_chckbxPlayback);
		
		lblOutputPort = new JLabel("Output Port:");
		GridBagConstraints gbc_lblOutputPort = new GridBagConstraints();
		gbc_lblOutputPort.anchor = GridBagConstraints.WEST;
		gbc_lblOutputPort.insets = new Insets(4, 4, 5, 5);
		gbc_lblOutputPort.gridx = 0;
		gbc_lblOutputPort.gridy = 1;
		panelMidiOutput.add(lblOutputPort, gbc_lblOutputPort);
		
		waxLabPortChooserPlay = new WaxLabPortChooser();
		waxLabPortChooserPlay.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (!refreshing)
				{
					apply();
				}
			}
		});
		waxLabPortChooserPlay.setAudioChannelCount(0);
		GridBagConstraints gbc_waxLabPortChooserPlay = new GridBagConstraints();
		gbc_waxLabPortChooserPlay.fill = GridBagConstraints.BOTH;
		gbc_waxLabPortChooserPlay.insets = new Insets(4, 4, 5, 5);
		gbc_waxLabPortChooserPlay.anchor = GridBagConstraints.WEST;
		gbc_waxLabPortChooserPlay.weightx = 1.0;
		gbc_waxLabPortChooserPlay.gridx = 1;
		gbc_waxLabPortChooserPlay.gridy = 1;
		panelMidiOutput.add(waxLabPortChooserPlay, gbc_waxLabPortChooserPlay);
		
		JPanel panelViewOptionsTab = new JPanel();
		tabbedPane.addTab("View  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/color_icon.gif")), panelViewOptionsTab, "View options");
		GridBagLayout gbl_panelViewOptionsTab = new GridBagLayout();
		gbl_panelViewOptionsTab.columnWidths = new int[]{0, 0};
		gbl_panelViewOptionsTab.rowHeights = new int[]{0, 0};
		gbl_panelViewOptionsTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelViewOptionsTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelViewOptionsTab.setLayout(gbl_panelViewOptionsTab);
		
		panelMidiViewOptions = new JPanel();
		panelMidiViewOptions.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "View Options", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_panelMidiViewOptions = new GridBagConstraints();
		gbc_panelMidiViewOptions.weightx = 1.0;
		gbc_panelMidiViewOptions.insets = new Insets(4, 4, 5, 5);
		gbc_panelMidiViewOptions.fill = GridBagConstraints.BOTH;
		gbc_panelMidiViewOptions.gridx = 0;
		gbc_panelMidiViewOptions.gridy = 0;
		panelViewOptionsTab.add(panelMidiViewOptions, gbc_panelMidiViewOptions);
		GridBagLayout gbl_panelMidiViewOptions = new GridBagLayout();
		gbl_panelMidiViewOptions.columnWidths = new int[]{0, 0};
		gbl_panelMidiViewOptions.rowHeights = new int[]{0, 0};
		gbl_panelMidiViewOptions.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelMidiViewOptions.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelMidiViewOptions.setLayout(gbl_panelMidiViewOptions);
		
		panelHideInactiveControls = new JPanel();
		GridBagConstraints gbc_panelHideInactiveControls = new GridBagConstraints();
		gbc_panelHideInactiveControls.insets = new Insets(4, 4, 4, 4);
		gbc_panelHideInactiveControls.weightx = 1.0;
		gbc_panelHideInactiveControls.fill = GridBagConstraints.BOTH;
		gbc_panelHideInactiveControls.gridx = 0;
		gbc_panelHideInactiveControls.gridy = 0;
		panelMidiViewOptions.add(panelHideInactiveControls, gbc_panelHideInactiveControls);
		GridBagLayout gbl_panelHideInactiveControls = new GridBagLayout();
		gbl_panelHideInactiveControls.columnWidths = new int[]{0, 0, 0, 0};
		gbl_panelHideInactiveControls.rowHeights = new int[]{0, 0};
		gbl_panelHideInactiveControls.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelHideInactiveControls.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelHideInactiveControls.setLayout(gbl_panelHideInactiveControls);
		
		// Toggling this checkbox enables or disables the milliseconds combo and its label through
		// checkEnable, then stores the flag through apply.
		chckbxHideInactiveControls = new JCheckBox("Hide inactive controls after:");
		chckbxHideInactiveControls.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				checkEnable();
				if (!refreshing)
				{
					apply();
				}
			}
		});
		GridBagConstraints gbc_chckbxHideInactiveControls = new GridBagConstraints();
		gbc_chckbxHideInactiveControls.insets = new Insets(0, 0, 0, 5);
		gbc_chckbxHideInactiveControls.gridx = 0;
		gbc_chckbxHideInactiveControls.gridy = 0;
		panelHideInactiveControls.add(chckbxHideInactiveControls, gbc_chckbxHideInactiveControls);
		
		// Like the tick-rate combo, this combo calls apply() from its own listener when its value
		// changes.
		comboBoxHideInactiveControls = new JComboBox();
		comboBoxHideInactiveControls.setEditable(true);
		comboBoxHideInactiveControls.setToolTipText("Milliseconds");
		comboBoxHideInactiveControls.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				if (!refreshing)
				{
					apply();
				}
			}
		});
		GridBagConstraints gbc_comboBoxHideInactiveControls = new GridBagConstraints();
		gbc_comboBoxHideInactiveControls.insets = new Insets(0, 0, 0, 5);
		gbc_comboBoxHideInactiveControls.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxHideInactiveControls.gridx = 1;
		gbc_comboBoxHideInactiveControls.gridy = 0;
		panelHideInactiveControls.add(comboBoxHideInactiveControls, gbc_comboBoxHideInactiveControls);
		
		lblHideControlMillis = new JLabel("ms.");
		lblHideControlMillis.setToolTipText("Milliseconds");
		GridBagConstraints gbc_lblHideControlMillis = new GridBagConstraints();
		gbc_lblHideControlMillis.gridx = 2;
		gbc_lblHideControlMillis.gridy = 0;
		panelHideInactiveControls.add(lblHideControlMillis, gbc_lblHideControlMillis);

	}
	
	public MidiLineConfig getMidiLineConfig() 
	{
		return midiLineConfig;
	}
	
	/**
	 * The new config is loaded into the widgets without calling apply, so the previous widget
	 * values never overwrite it.
	 */
	public void setMidiLineConfig(MidiLineConfig midiLineConfig) 
	{
		this.midiLineConfig = midiLineConfig;
		refresh();
	}
	
	/**
	 * Overwrites every field of the config from the widgets, never just the one that changed. If
	 * there is no config, nothing happens.
	 */
	protected void apply()
	{
		MidiLineConfig config = getMidiLineConfig();
		
		if (config == null)
		{
			return;
		}
		
		config.setRecordingEnabled(chckbxRecording.isSelected());
		config.setPlaybackEnabled(chckbxPlayback.isSelected());
		
		// -1 marks "no usable value". An empty, blank, unparsable or below-1 entry falls back to
		// 9000. For example, "44100" is stored as 44100.0, while "0.5" and "abc" are both stored
		// as 9000.
		float tickRate = -1;
		Object tickRateItem = comboBoxTickRate.getSelectedItem();
		
		if (tickRateItem != null)
		{
			String tickRateStr = tickRateItem.toString();
			tickRateStr = tickRateStr.trim();
			
			if (tickRateStr.length() > 0)
			{
				try
				{
					tickRate = Float.parseFloat(tickRateStr);
				}
				catch (NumberFormatException ex)
				{
				}
			}
		}
		
		if (tickRate < 1)
		{
			tickRate = 9000;
		}
		
		config.setRecordingTickRate(tickRate);
		
		// Only the first selected port is used. A null or empty selection stores a null port,
		// which clears it.
		WaxLabPortInfo recPort = null;
		WaxLabPortInfo[] recPorts = waxLabPortChooserRec.getSelectedPorts();
		
		if ((recPorts != null) && (recPorts.length > 0))
		{
			recPort = recPorts[0];
		}
		
		config.setRecordingPort(recPort);
		
		WaxLabPortInfo playPort = null;
		WaxLabPortInfo[] playPorts = waxLabPortChooserPlay.getSelectedPorts();
		
		if ((playPorts != null) && (playPorts.length > 0))
		{
			playPort = playPorts[0];
		}
		
		config.setPlaybackPort(playPort);
		
		config.setHideInactiveControls(chckbxHideInactiveControls.isSelected());
		
		// Defaults to -1 when the entry is the default constant, blank, unparsable or negative.
		// For example, "1500" gives 1500, "-5" gives -1, and "0" is kept as 0.
		Object item = comboBoxHideInactiveControls.getSelectedItem();
		long hideInactiveControlMillis = -1;
		
		if ((item != null) && (item != HIDE_CONTROL_DEFAULT))
		{
			String s = item.toString();
			s = s.trim();
			
			if (s.length() > 0)
			{
				try
				{
					hideInactiveControlMillis = Long.parseLong(s);
					
					if (hideInactiveControlMillis < 0)
					{
						hideInactiveControlMillis = -1;
					}
				}
				catch (NumberFormatException ex)
				{
				}
			}
		}
		
		config.setHideInactiveControlMillis(hideInactiveControlMillis);
	}
	
	/**
	 * The try/finally clears refreshing even if a setter throws. Otherwise every later user edit
	 * would be silently ignored by the listeners.
	 */
	public void refresh()
	{
		try
		{
			refreshing = true;
			getCommonLineConfigPanel().setLineConfig(midiLineConfig);
		
			// These defaults stand for a null config: both checkboxes cleared, no ports, the 9000
			// tick rate, and the default hide setting.
			boolean recordingEnabled = false;
			boolean playbackEnabled = false;
			WaxLabPortInfo recPort = null;
			WaxLabPortInfo playPort = null;
			float recordingTickRate = -1;
			boolean hideInactiveControls = false;
			long hideInactiveControlMillis = -1;
			
			if (midiLineConfig != null)
			{
				recordingEnabled = midiLineConfig.isRecordingEnabled();
				playbackEnabled = midiLineConfig.isPlaybackEnabled();
				recPort = midiLineConfig.getRecordingPort();
				playPort = midiLineConfig.getPlaybackPort();
				recordingTickRate = midiLineConfig.getRecordingTickRate();
				hideInactiveControls = midiLineConfig.isHideInactiveControls();
				hideInactiveControlMillis = midiLineConfig.getHideInactiveControlMillis();
			}
			
			// Each chooser receives a one-element array holding the stored port, even when that
			// port is null.
			waxLabPortChooserRec.setSelectedPorts(new WaxLabPortInfo[] { recPort });
			waxLabPortChooserPlay.setSelectedPorts(new WaxLabPortInfo[] { playPort });
			chckbxRecording.setSelected(recordingEnabled);
			chckbxPlayback.setSelected(playbackEnabled);
			
			// A stored rate of zero or less is shown as 9000, the same fallback apply uses.
			if (recordingTickRate <= 0)
			{
				recordingTickRate = 9000;
			}
			
			// The list is rebuilt with only the preset. Because the combo is editable,
			// setSelectedItem also accepts a rate that is not in the list, so a stored 44100 shows
			// as "44100".
			comboBoxTickRate.removeAllItems();
			comboBoxTickRate.addItem(formatTickRate(9000));
			comboBoxTickRate.setSelectedItem(formatTickRate(recordingTickRate));
			
			chckbxHideInactiveControls.setSelected(hideInactiveControls);
			comboBoxHideInactiveControls.removeAllItems();
			comboBoxHideInactiveControls.addItem(HIDE_CONTROL_DEFAULT);
			comboBoxHideInactiveControls.addItem(HIDE_CONTROL_1_SECOND);
			comboBoxHideInactiveControls.addItem(HIDE_CONTROL_10_SECONDS);
			
			// Only a positive value is shown as a number, for example 1000 becomes "1000". A value
			// of 0 or -1 shows the default entry, which apply then turns back into -1.
			if (hideInactiveControlMillis > 0)
			{
				comboBoxHideInactiveControls.setSelectedItem(String.valueOf(hideInactiveControlMillis));
			}
			else
			{
				comboBoxHideInactiveControls.setSelectedItem(HIDE_CONTROL_DEFAULT);
			}
			
			// This runs last so the enabled state of each widget matches the checkbox values just
			// loaded from the config.
			checkEnable();
		}
		finally
		{
			refreshing = false;
		}
	}

	/**
	 * Each checkbox gates only its own widgets. Recording controls the input port and tick rate,
	 * playback controls the output port, and hide controls the milliseconds combo and label. Only
	 * widget state is read, never the config.
	 */
	protected void checkEnable()
	{
		boolean recEnable = chckbxRecording.isSelected();
		lblInputPort.setEnabled(recEnable);
		waxLabPortChooserRec.setEnabled(recEnable);
		lblTickRate.setEnabled(recEnable);
		comboBoxTickRate.setEnabled(recEnable);
		
		boolean playEnable = chckbxPlayback.isSelected();
		lblOutputPort.setEnabled(playEnable);
		waxLabPortChooserPlay.setEnabled(playEnable);
		
		boolean hideInactiveControls = chckbxHideInactiveControls.isSelected();
		comboBoxHideInactiveControls.setEnabled(hideInactiveControls);
		lblHideControlMillis.setEnabled(hideInactiveControls);
	}
	
	/**
	 * Formats the rate with String.valueOf and then drops a trailing ".0". For example, 9000f
	 * gives "9000.0", which becomes "9000", while 44.1f stays "44.1". A large value such as 1.0E7
	 * does not end in ".0" and is left unchanged.
	 */
	public String formatTickRate(float tickRate)
	{
		String s = String.valueOf(tickRate);
		
		if (s.endsWith(".0"))
		{
			s = s.substring(0, s.length() - 2);
		}
		
		return s;
	}
	
	public WaxLabPortInfo[] getWaxLabPorts() 
	{
		return waxLabPorts;
	}

	/**
	 * Filters the ports by type. The input and output tests are independent, so a port whose type
	 * matches both goes into both choosers. Null entries and entries with a null type are skipped,
	 * and a null array gives both choosers an empty list.
	 */
	public void setWaxLabPorts(WaxLabPortInfo[] waxLabPorts) 
	{
		this.waxLabPorts = waxLabPorts;
		
		LinkedList listInput = new LinkedList();
		LinkedList listOutput = new LinkedList();
		
		if (waxLabPorts != null)
		{
			for (int i = 0; i < waxLabPorts.length; i++)
			{
				WaxLabPortInfo info = waxLabPorts[i];
				
				if (info != null)
				{
					PortType portType = info.getType();
					
					if ((portType != null) && (portType instanceof MidiInputPortType))
					{
						listInput.add(info);
					}
					
					if ((portType != null) && (portType instanceof MidiOutputPortType))
					{
						listOutput.add(info);
					}
				}
			}
		}
		
		// The typed array is sized to the list, so toArray fills it and returns it with the
		// element type the chooser expects.
		WaxLabPortInfo[] inputPorts = (WaxLabPortInfo[])listInput.toArray(new WaxLabPortInfo[listInput.size()]);
		waxLabPortChooserRec.setAvailablePorts(inputPorts);
		
		WaxLabPortInfo[] outputPorts = (WaxLabPortInfo[])listOutput.toArray(new WaxLabPortInfo[listOutput.size()]);
		waxLabPortChooserPlay.setAvailablePorts(outputPorts);
	}
	
	/**
	 * setSelected fires the checkbox listener only when the state actually changes. In that case
	 * the dependent widgets are enabled and, outside refresh, the config is updated. If the box is
	 * already checked, nothing happens.
	 */
	public void enableRecording()
	{
		getChckbxRecording().setSelected(true);
	}
	
	/**
	 * Works the same way as enableRecording, but for the playback checkbox and its output-port
	 * chooser.
	 */
	public void enablePlayback()
	{
		getChckbxPlayback().setSelected(true);
	}
	
	/**
	 * These protected getters give subclasses access to the widgets built in the constructor. The
	 * instances never change after construction.
	 */
	protected WaxLabPortChooser getWaxLabPortChooserRec()
	{
		return waxLabPortChooserRec;
	}
	
	protected WaxLabPortChooser getWaxLabPortChooserPlay()
	{
		return waxLabPortChooserPlay;
	}
	
	protected JCheckBox getChckbxRecording() 
	{
		return chckbxRecording;
	}
	
	protected JCheckBox getChckbxPlayback() 
	{
		return chckbxPlayback;
	}
	
	protected JLabel getLblInputPort() 
	{
		return lblInputPort;
	}
	
	protected JLabel getLblOutputPort() 
	{
		return lblOutputPort;
	}
	
	protected CommonLineConfigPanel getCommonLineConfigPanel()
	{
		return commonLineConfigPanel;
	}
	
	protected JCheckBox getChckbxHideInactiveControls() 
	{
		return chckbxHideInactiveControls;
	}
	
	protected JComboBox getComboBoxHideInactiveControls() 
	{
		return comboBoxHideInactiveControls;
	}
	
	protected JLabel getLblHideControlMillis() 
	{
		return lblHideControlMillis;
	}
	
	protected JComboBox getComboBoxTickRate() 
	{
		return comboBoxTickRate;
	}
	
	protected JLabel getLblTickRate() 
	{
		return lblTickRate;
	}
}
