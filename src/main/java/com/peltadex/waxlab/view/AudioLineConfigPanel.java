/*
 * Swing editor panel that shows one AudioLineConfig and writes user edits straight back into it.
 * setAudioLineConfig stores the config and calls refresh, which copies each value into the
 * checkboxes, combo boxes, port choosers and render control while the refreshing flag is set.
 * Every listener checks that flag, so only user edits reach apply, which reads all widgets back
 * into the config. Combo boxes hold display strings, so frame and sample types go out through
 * WaxLabViewUtil's format methods and come back through its parse methods. setWaxLabPorts splits
 * the available ports into input and output lists for the two choosers, and checkPorts keeps each
 * chooser's channel count in step with the frame type selected in its combo.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.media.control.AbstractEnumControl;
import com.dravivik.util.media.control.ComboBoxControlPanel;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.studio.PortType;
import com.peltadex.waxlab.AudioLineConfig;
import com.peltadex.waxlab.AudioRenderControl;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.util.WaxLabXmlUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Components are built lazily by the private getters, and initialize calls them all. After
 * construction every component field is therefore non-null, which refresh, apply, checkEnable and
 * checkPorts rely on, since they read the fields directly instead of going through the getters.
 */
public class AudioLineConfigPanel extends JPanel {
	private static final long serialVersionUID = -6789634637965471545L;

	// Logger
	private static final Logger logger = Logger.getLogger(AudioLineConfigPanel.class.getName());

	// Render mode entry standing for "no explicit render mode" (stored as null in the config)
	private static final String AUDIO_RENDER_DEFAULT = "<Default>";
	/**
	 * Choices offered by the render control. refresh maps a null mode to the first entry and apply
	 * maps that entry back to null, so the config never stores the literal default text. Any other
	 * entry is stored as the exact string shown.
	 */
	private static final String[] AUDIO_RENDER_MODES = new String[] {  
		AUDIO_RENDER_DEFAULT, 
		"Mono", 
		"Stereo", 
		"Peaks", 
		"Colorized"
	};

	// Instances
	private WaxLabPortInfo[] waxLabPorts;
	/**
	 * Config being edited; may be null, in which case refresh shows defaults (boxes cleared, types
	 * -1, no ports, default render mode) and apply returns without writing anything.
	 */
	private AudioLineConfig audioLineConfig;
	/**
	 * Created in initAudioLineConfigPanel before the first refresh; refresh and apply read and
	 * write the render mode only through this control, never through the combo box directly.
	 */
	private AudioRenderControl audioRenderControl;
	
	// State
	private boolean refreshing;
	
	// Inner classes
	protected class AudioRenderControlImpl extends AbstractEnumControl implements AudioRenderControl {
		/**
		 * The fixed render mode names become the set of values this control can take.
		 */
		public AudioRenderControlImpl(Object[] renderModes) {
			super();
			setValues(renderModes);
		}

		/**
		 * The passed value is not used here: apply reads the current value back through getValue.
		 * While refresh is loading the form the call is ignored, so setting the control from the
		 * config does not write back into it.
		 */
		@Override
		protected void applyValue(Object value) {
			if (!refreshing)
				apply();
		}
	}
	

	private JPanel jPanelRecording = null;
	private JPanel jPanelPlayback = null;
	private JCheckBox jCheckBoxRecording = null;
	private JCheckBox jCheckBoxPlayback = null;
	private JPanel jPanelViewOptions = null;
	private JCheckBox jCheckBoxBackgroundShading = null;
	private JPanel panelRecProps;
	private JLabel labelRecChannels;
	private JComboBox comboBoxRecChannels;
	private JLabel labelRecBits;
	private JComboBox comboBoxRecSampleType;
	private JPanel panel;
	private JLabel labelPlayChannels;
	private JComboBox comboBoxPlayChannels;
	private JLabel lblPortsRec;
	private WaxLabPortChooser waxLabPortChooserRec;
	private JLabel lblPortsPlay;
	private WaxLabPortChooser waxLabPortChooserPlay;
	private JPanel panel_1;
	private JLabel lblAudioRendering_1;
	/**
	 * Shows and edits audioRenderControl; its entries come from that control, not from items added
	 * to it here.
	 */
	private ComboBoxControlPanel comboBoxControlPanelAudioRenderMode;
	private JTabbedPane tabbedPane;
	private JPanel panelAudioPortsTab;
	private JPanel panelViewOptionsTab;
	private CommonLineConfigPanel commonLineConfigPanel;
	/**
	 * Empty panel in the last layout row that absorbs all spare height.
	 */
	private JPanel panelFill;
	
	/**
	 * This is the default constructor
	 */
	public AudioLineConfigPanel() {
		super();
		// initialize must run before initAudioLineConfigPanel, because the refresh it triggers
		// dereferences component fields that only the lazy getters called from initialize assign.
		initialize();
		initAudioLineConfigPanel();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		GridBagConstraints gbc_checkBoxEnabled = new GridBagConstraints();
		gbc_checkBoxEnabled.gridx = 1;
		gbc_checkBoxEnabled.fill = GridBagConstraints.HORIZONTAL;
		gbc_checkBoxEnabled.insets = new Insets(4, 4, 4, 4);
		gbc_checkBoxEnabled.gridy = 1;
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
		gridBagLayout.columnWeights = new double[]{0.0};
		this.setLayout(gridBagLayout);
		// Initial size only; a parent container's layout manager can give the panel other bounds.
		this.setSize(new Dimension(559, 462));
		GridBagConstraints gbc_commonLineConfigPanel = new GridBagConstraints();
		gbc_commonLineConfigPanel.insets = new Insets(0, 0, 5, 0);
		gbc_commonLineConfigPanel.weightx = 1.0;
		gbc_commonLineConfigPanel.fill = GridBagConstraints.BOTH;
		gbc_commonLineConfigPanel.gridx = 0;
		gbc_commonLineConfigPanel.gridy = 0;
		add(getCommonLineConfigPanel(), gbc_commonLineConfigPanel);
		GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
		gbc_tabbedPane.weightx = 1.0;
		gbc_tabbedPane.insets = new Insets(0, 0, 5, 0);
		gbc_tabbedPane.fill = GridBagConstraints.BOTH;
		gbc_tabbedPane.gridx = 0;
		gbc_tabbedPane.gridy = 1;
		add(getTabbedPane(), gbc_tabbedPane);
		// Three rows: common settings, tabs, filler. Only the filler gets weighty 1.0, so spare
		// vertical space goes to the empty panel and the first two rows keep their preferred
		// height at the top.
		GridBagConstraints gbc_panelFill = new GridBagConstraints();
		gbc_panelFill.weighty = 1.0;
		gbc_panelFill.weightx = 1.0;
		gbc_panelFill.fill = GridBagConstraints.BOTH;
		gbc_panelFill.gridx = 0;
		gbc_panelFill.gridy = 2;
		add(getPanelFill(), gbc_panelFill);
	}

	/**
	 * This method initializes the audio render control and refreshes the UI
	 */
	protected void initAudioLineConfigPanel() {
		
		// Init the audio render control
		audioRenderControl = new AudioRenderControlImpl(AUDIO_RENDER_MODES);
		// Attaching the control before refresh lets the first refresh push the default render mode
		// into the combo box.
		getComboBoxControlPanelAudioRenderMode().setControl(audioRenderControl);
		
		// Refresh 
		refresh();
	}

	/**
	 * Copies audioLineConfig into every widget. The refreshing flag is raised first because
	 * removeAllItems, addItem, setSelectedIndex and setSelected fire item events; without it, the
	 * first addItem into an empty combo, which the default combo model selects, would trigger
	 * apply and write that first entry over the config's value before the rest of the form was
	 * loaded.
	 */
	public void refresh() {
		
		try {
			// NB: Disallow apply during refresh
			refreshing = true;

			// The common panel receives the config even when it is null.
			getCommonLineConfigPanel().setLineConfig(audioLineConfig);

			// Fallbacks when no config is set: both directions off, shading off, types -1 so no
			// combo entry matches, no ports and a null render mode that becomes the default entry.
			boolean recEnabled = false;
			int recFrameType = -1;
			int recSampleType = -1;
			boolean playEnabled = false;
			int playFrameType = -1;
			boolean backgroundShading = false;
			String audioRenderMode = null;
			WaxLabPortInfo[] recPorts = null;
			WaxLabPortInfo[] playPorts = null;
	
			if (audioLineConfig != null) {
				recEnabled = audioLineConfig.isRecordingEnabled();
				recFrameType = audioLineConfig.getRecordingFrameType();
				recSampleType = audioLineConfig.getRecordingSampleType();
				playEnabled = audioLineConfig.isPlaybackEnabled();
				playFrameType = audioLineConfig.getPlaybackFrameType();
				backgroundShading = audioLineConfig.isBackgroundShading();
				audioRenderMode = audioLineConfig.getAudioRenderMode();
				recPorts = audioLineConfig.getRecordingPorts();
				playPorts = audioLineConfig.getPlaybackPorts();
			}
	
			jCheckBoxRecording.setSelected(recEnabled);
			
			int[] sampleTypes = WaxLabViewUtil.getSampleTypes();
			comboBoxRecSampleType.removeAllItems();
			// The index is read from getItemCount just before addItem, so it is the position the
			// matching entry is about to take. Types whose format returns null are skipped, so
			// combo positions can differ from array positions: with types {a, b, c} where b
			// formats to null, c lands at index 1.
			int recSampleTypeIndex = -1;
			for (int i = 0; i < sampleTypes.length; i++) {
				int sampleType = sampleTypes[i];
				String sampleTypeString = WaxLabViewUtil.formatSampleType(sampleType);
				if (sampleTypeString != null) {
					if (recSampleType == sampleType)
						recSampleTypeIndex = comboBoxRecSampleType.getItemCount();
					comboBoxRecSampleType.addItem(sampleTypeString);
				}
			}
			// When the config's type is not listed (for example -1 with no config), no index is
			// set and the combo keeps whatever selection filling it produced.
			if (recSampleTypeIndex >= 0)
				comboBoxRecSampleType.setSelectedIndex(recSampleTypeIndex);
			
			// The same frame type list fills both the recording and the playback channel combos.
			int[] frameTypes = WaxLabViewUtil.getFrameTypes();
			comboBoxRecChannels.removeAllItems();
			int recFrameTypeIndex = -1;
			for (int i = 0; i < frameTypes.length; i++) {
				int frameType = frameTypes[i];
				String frameTypeString = WaxLabViewUtil.formatFrameType(frameType);
				if (frameTypeString != null) {
					if (recFrameType == frameType)
						recFrameTypeIndex = comboBoxRecChannels.getItemCount();
					comboBoxRecChannels.addItem(frameTypeString);
				}
			}
			if (recFrameTypeIndex >= 0)
				comboBoxRecChannels.setSelectedIndex(recFrameTypeIndex);
			
			// Here the chooser's channel count comes straight from the config's frame type;
			// checkPorts at the end re-derives it from the combo's current selection and raises
			// negative counts to zero.
			int recChannels = WaxLabXmlUtil.getFrameTypeChannelCount(recFrameType);
			waxLabPortChooserRec.setAudioChannelCount(recChannels);
			waxLabPortChooserRec.setSelectedPorts(recPorts);
	
			jCheckBoxPlayback.setSelected(playEnabled);
			
			comboBoxPlayChannels.removeAllItems();
			int playFrameTypeIndex = -1;
			for (int i = 0; i < frameTypes.length; i++) {
				int frameType = frameTypes[i];
				String frameTypeString = WaxLabViewUtil.formatFrameType(frameType);
				if (frameTypeString != null) {
					if (playFrameType == frameType)
						playFrameTypeIndex = comboBoxPlayChannels.getItemCount();
					comboBoxPlayChannels.addItem(frameTypeString);
				}
			}
			if (playFrameTypeIndex >= 0)
				comboBoxPlayChannels.setSelectedIndex(playFrameTypeIndex);
			
			int playChannels = WaxLabXmlUtil.getFrameTypeChannelCount(playFrameType);
			waxLabPortChooserPlay.setAudioChannelCount(playChannels);
			waxLabPortChooserPlay.setSelectedPorts(playPorts);
	
			jCheckBoxBackgroundShading.setSelected(backgroundShading);
			
			// A failure while setting the render mode is logged and swallowed, so the enable
			// states and channel counts below are still brought up to date.
			try {
				if (audioRenderMode == null)
					audioRenderMode = AUDIO_RENDER_DEFAULT;
				audioRenderControl.setValue(audioRenderMode);
			}
			catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			
			// Called explicitly because setSelected fires no item event when the checkbox state
			// does not change, so the checkbox listeners may not have run during this refresh.
			checkEnable();
			checkPorts();
		}
		finally {
			// Cleared in finally so an exception during refresh cannot leave every listener
			// permanently blocked from calling apply.
			refreshing = false; 
		}
	}

	
	
	/**
	 * Logs the throwable at SEVERE, using its message as the log text.
	 */
	protected void handleException(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}
	
	/**
	 * This method initializes jPanelRecording	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelRecording() {
		// Recording box: the Enabled checkbox on row 0 anchored left, and the property grid
		// (channels, sample type, input ports) on row 1 stretched across the width.
		if (jPanelRecording == null) {
			GridBagConstraints gbcRecordingCheckBox = new GridBagConstraints();
			gbcRecordingCheckBox.insets = new Insets(0, 0, 5, 0);
			gbcRecordingCheckBox.gridx = 0;
			gbcRecordingCheckBox.anchor = GridBagConstraints.WEST;
			gbcRecordingCheckBox.gridy = 0;
			jPanelRecording = new JPanel();
			GridBagLayout gbl_jPanelRecording = new GridBagLayout();
			gbl_jPanelRecording.rowHeights = new int[] {0, 0};
			gbl_jPanelRecording.rowWeights = new double[]{0.0, 0.0};
			gbl_jPanelRecording.columnWidths = new int[] {0};
			gbl_jPanelRecording.columnWeights = new double[]{0.0};
			jPanelRecording.setLayout(gbl_jPanelRecording);
			jPanelRecording.setBorder(new TitledBorder(new EtchedBorder(javax.swing.border.EtchedBorder.LOWERED, null, null), "Audio Recording", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, new Color(51, 51, 51)));
			jPanelRecording.add(getJCheckBoxRecording(), gbcRecordingCheckBox);
			GridBagConstraints gbc_panelRecProps = new GridBagConstraints();
			gbc_panelRecProps.insets = new Insets(0, 4, 4, 4);
			gbc_panelRecProps.weightx = 1.0;
			gbc_panelRecProps.fill = GridBagConstraints.BOTH;
			gbc_panelRecProps.gridx = 0;
			gbc_panelRecProps.gridy = 1;
			jPanelRecording.add(getPanelRecProps(), gbc_panelRecProps);
		}
		return jPanelRecording;
	}

	/**
	 * This method initializes jPanelPlayback	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelPlayback() {
		// Playback box, same layout as the recording box but with the playback checkbox and the
		// playback property grid.
		if (jPanelPlayback == null) {
			GridBagConstraints gbcPlaybackCheckBox = new GridBagConstraints();
			gbcPlaybackCheckBox.insets = new Insets(0, 0, 5, 0);
			gbcPlaybackCheckBox.weightx = 1.0;
			gbcPlaybackCheckBox.gridx = 0;
			gbcPlaybackCheckBox.anchor = GridBagConstraints.WEST;
			gbcPlaybackCheckBox.gridy = 0;
			jPanelPlayback = new JPanel();
			GridBagLayout gbl_jPanelPlayback = new GridBagLayout();
			gbl_jPanelPlayback.rowHeights = new int[] {0, 0};
			gbl_jPanelPlayback.rowWeights = new double[]{0.0, 0.0};
			gbl_jPanelPlayback.columnWidths = new int[] {0};
			gbl_jPanelPlayback.columnWeights = new double[]{0.0};
			jPanelPlayback.setLayout(gbl_jPanelPlayback);
			jPanelPlayback.setBorder(new TitledBorder(new EtchedBorder(javax.swing.border.EtchedBorder.LOWERED, null, null), "Audio Playback", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, new Color(51, 51, 51)));
			jPanelPlayback.add(getJCheckBoxPlayback(), gbcPlaybackCheckBox);
			GridBagConstraints gbc_panel = new GridBagConstraints();
			gbc_panel.insets = new Insets(0, 4, 4, 4);
			gbc_panel.fill = GridBagConstraints.BOTH;
			gbc_panel.gridx = 0;
			gbc_panel.gridy = 1;
			jPanelPlayback.add(getPanel(), gbc_panel);
		}
		return jPanelPlayback;
	}

	public AudioLineConfig getAudioLineConfig() {
		return audioLineConfig;
	}

	/**
	 * Every call rebuilds the whole form from the given config; null shows the defaults and makes
	 * later edits do nothing.
	 */
	public void setAudioLineConfig(AudioLineConfig audioLineConfig) {
		this.audioLineConfig = audioLineConfig;
		refresh();
	}

	/**
	 * Greys out each direction's settings when its Enabled box is clear. It reads only the
	 * checkboxes, not the config, so it gives the right result both during refresh and after a
	 * user click.
	 */
	protected void checkEnable() { 
		boolean recEnabled = jCheckBoxRecording.isSelected();
		labelRecChannels.setEnabled(recEnabled);
		comboBoxRecChannels.setEnabled(recEnabled);
		labelRecBits.setEnabled(recEnabled);
		comboBoxRecSampleType.setEnabled(recEnabled);
		lblPortsRec.setEnabled(recEnabled);
		waxLabPortChooserRec.setEnabled(recEnabled);
		
		boolean playEnabled = jCheckBoxPlayback.isSelected();
		labelPlayChannels.setEnabled(playEnabled);
		comboBoxPlayChannels.setEnabled(playEnabled);
		lblPortsPlay.setEnabled(playEnabled);
		waxLabPortChooserPlay.setEnabled(playEnabled);
	}
	
	/**
	 * Writes the whole form back into the config on every edit rather than only the changed field.
	 * Each combo string is parsed back into its numeric type, and a combo with no selection writes
	 * -1. Returns at once when no config is set.
	 */
	protected void apply() {
		AudioLineConfig config = getAudioLineConfig();
		if (config == null)
			return;
		
		config.setRecordingEnabled(jCheckBoxRecording.isSelected());
		config.setPlaybackEnabled(jCheckBoxPlayback.isSelected());
		config.setBackgroundShading(jCheckBoxBackgroundShading.isSelected());
		String audioRenderMode = null;
		// The default entry and a null control value are both stored as null, matching the
		// null-to-default mapping in refresh.
		Object audioRenderModeItem = audioRenderControl.getValue();
		if (audioRenderModeItem != null) {
			audioRenderMode = String.valueOf(audioRenderModeItem);
			if (AUDIO_RENDER_DEFAULT.equals(audioRenderMode))
				audioRenderMode = null;
		}
		config.setAudioRenderMode(audioRenderMode);

		int recSampleType = -1;
		Object recSampleTypeItem = comboBoxRecSampleType.getSelectedItem();
		if (recSampleTypeItem != null) {
			recSampleType = WaxLabViewUtil.parseSampleType(String.valueOf(recSampleTypeItem));
		}
		config.setRecordingSampleType(recSampleType);

		int recFrameType = -1;
		Object recFrameTypeItem = comboBoxRecChannels.getSelectedItem();
		if (recFrameTypeItem != null) {
			recFrameType = WaxLabViewUtil.parseFrameType(String.valueOf(recFrameTypeItem));
		}
		config.setRecordingFrameType(recFrameType);

		int playFrameType = -1;
		Object playFrameTypeItem = comboBoxPlayChannels.getSelectedItem();
		if (playFrameTypeItem != null) {
			playFrameType = WaxLabViewUtil.parseFrameType(String.valueOf(playFrameTypeItem));
		}
		config.setPlaybackFrameType(playFrameType);

		// Ports are written as the choosers report them, whatever the Enabled boxes say, so a
		// disabled direction keeps its port selection in the config.
		WaxLabPortInfo[] recPorts = waxLabPortChooserRec.getSelectedPorts();
		config.setRecordingPorts(recPorts);

		WaxLabPortInfo[] playPorts = waxLabPortChooserPlay.getSelectedPorts();
		config.setPlaybackPorts(playPorts);
	}

	/**
	 * This method initializes jCheckBoxRecording	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxRecording() {
		if (jCheckBoxRecording == null) {
			jCheckBoxRecording = new JCheckBox();
			jCheckBoxRecording.setText("Enabled");
			jCheckBoxRecording.setToolTipText("Recording enabled ?");
			// checkEnable runs even during refresh so the enabled states always follow the
			// checkbox; apply runs only for changes made outside refresh.
			jCheckBoxRecording.addItemListener(
				new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						checkEnable();
						if (!refreshing)
							apply();
					}
				}
			);
		}
		return jCheckBoxRecording;
	}

	/**
	 * This method initializes jCheckBoxPlayback	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxPlayback() {
		if (jCheckBoxPlayback == null) {
			jCheckBoxPlayback = new JCheckBox();
			jCheckBoxPlayback.setText("Enabled");
			jCheckBoxPlayback.setOpaque(false);
			jCheckBoxPlayback.setToolTipText("Playback enabled ?");
			// Same rule as the recording checkbox: enable states always follow, apply only outside
			// refresh.
			jCheckBoxPlayback.addItemListener(
				new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						checkEnable();
						if (!refreshing)
							apply();
					}
				}
			);
		}
		return jCheckBoxPlayback;
	}

	/**
	 * This method initializes jPanelViewOptions	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelViewOptions() {
		if (jPanelViewOptions == null) {
			GridBagConstraints gbcBackgroundShading = new GridBagConstraints();
			gbcBackgroundShading.anchor = GridBagConstraints.WEST;
			gbcBackgroundShading.gridy = 1;
			gbcBackgroundShading.weightx = 1.0;
			gbcBackgroundShading.gridx = 0;
			jPanelViewOptions = new JPanel();
			GridBagLayout gbl_jPanelViewOptions = new GridBagLayout();
			gbl_jPanelViewOptions.rowWeights = new double[]{1.0, 0.0};
			gbl_jPanelViewOptions.columnWeights = new double[]{0.0};
			jPanelViewOptions.setLayout(gbl_jPanelViewOptions);
			jPanelViewOptions.setBorder(new TitledBorder(new EtchedBorder(javax.swing.border.EtchedBorder.LOWERED, null, null), "View Options", javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP, null, new Color(51, 51, 51)));
			GridBagConstraints gbc_panel_1 = new GridBagConstraints();
			gbc_panel_1.insets = new Insets(4, 4, 4, 4);
			gbc_panel_1.fill = GridBagConstraints.BOTH;
			gbc_panel_1.gridx = 0;
			gbc_panel_1.gridy = 0;
			jPanelViewOptions.add(getPanel_1(), gbc_panel_1);
			jPanelViewOptions.add(getJCheckBoxBackgroundShading(), gbcBackgroundShading);
		}
		return jPanelViewOptions;
	}

	/**
	 * This method initializes jCheckBoxBackgroundShading	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getJCheckBoxBackgroundShading() {
		if (jCheckBoxBackgroundShading == null) {
			jCheckBoxBackgroundShading = new JCheckBox();
			jCheckBoxBackgroundShading.setToolTipText("Background shading ?");
			jCheckBoxBackgroundShading.setOpaque(false);
			jCheckBoxBackgroundShading.setText("Fade Background");
			// Only writes back; shading has no dependent widgets whose enabled state would need
			// updating.
			jCheckBoxBackgroundShading.addItemListener(
				new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (!refreshing)
							apply();
					}
				}
			);
		}
		return jCheckBoxBackgroundShading;
	}
	
	/**
	 * Enable recording in the UI
	 *
	 */
	public void enableRecording() {
		// setSelected fires the item listener only if the box was clear, and then, outside
		// refresh, apply stores recording as enabled in the config; if it was already selected
		// nothing happens.
		getJCheckBoxRecording().setSelected(true);
	}
	
	/**
	 * Enable playback in the UI
	 *
	 */
	public void enablePlayback() {
		// Works like enableRecording, but for the playback checkbox.
		getJCheckBoxPlayback().setSelected(true);
	}

	/**
	 * This method initializes panelRecProps	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelRecProps() {
		// Row 0 holds the channels and sample type pairs side by side; row 1 holds the input port
		// chooser spanning columns 1 to 3 so it lines up under both combos and takes the spare
		// width.
		if (panelRecProps == null) {
			panelRecProps = new JPanel();
			GridBagLayout gbl_panelRecProps = new GridBagLayout();
			gbl_panelRecProps.columnWidths = new int[] {0, 0, 0, 0, 0};
			gbl_panelRecProps.rowHeights = new int[] {0, 0, 0};
			gbl_panelRecProps.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_panelRecProps.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panelRecProps.setLayout(gbl_panelRecProps);
			GridBagConstraints gbc_labelRecChannels = new GridBagConstraints();
			gbc_labelRecChannels.anchor = GridBagConstraints.WEST;
			gbc_labelRecChannels.insets = new Insets(0, 0, 5, 5);
			gbc_labelRecChannels.gridx = 0;
			gbc_labelRecChannels.gridy = 0;
			panelRecProps.add(getLabelRecChannels(), gbc_labelRecChannels);
			GridBagConstraints gbc_comboBoxRecChannels = new GridBagConstraints();
			gbc_comboBoxRecChannels.insets = new Insets(0, 0, 5, 5);
			gbc_comboBoxRecChannels.gridx = 1;
			gbc_comboBoxRecChannels.gridy = 0;
			panelRecProps.add(getComboBoxRecChannels(), gbc_comboBoxRecChannels);
			GridBagConstraints gbc_labelRecBits = new GridBagConstraints();
			gbc_labelRecBits.insets = new Insets(0, 4, 5, 5);
			gbc_labelRecBits.gridx = 2;
			gbc_labelRecBits.gridy = 0;
			panelRecProps.add(getLabelRecBits(), gbc_labelRecBits);
			GridBagConstraints gbc_comboBoxRecSampleType = new GridBagConstraints();
			gbc_comboBoxRecSampleType.anchor = GridBagConstraints.WEST;
			gbc_comboBoxRecSampleType.insets = new Insets(0, 4, 5, 0);
			gbc_comboBoxRecSampleType.gridx = 3;
			gbc_comboBoxRecSampleType.gridy = 0;
			panelRecProps.add(getComboBoxRecSampleType(), gbc_comboBoxRecSampleType);
			GridBagConstraints gbc_lblPortsRec = new GridBagConstraints();
			gbc_lblPortsRec.anchor = GridBagConstraints.NORTHWEST;
			gbc_lblPortsRec.insets = new Insets(4, 0, 4, 5);
			gbc_lblPortsRec.gridx = 0;
			gbc_lblPortsRec.gridy = 1;
			panelRecProps.add(getLblPortsRec(), gbc_lblPortsRec);
			GridBagConstraints gbc_waxLabPortChooserRec = new GridBagConstraints();
			gbc_waxLabPortChooserRec.weightx = 1.0;
			gbc_waxLabPortChooserRec.fill = GridBagConstraints.BOTH;
			gbc_waxLabPortChooserRec.anchor = GridBagConstraints.WEST;
			gbc_waxLabPortChooserRec.gridwidth = 3;
			gbc_waxLabPortChooserRec.gridx = 1;
			gbc_waxLabPortChooserRec.gridy = 1;
			panelRecProps.add(getWaxLabPortChooserRec(), gbc_waxLabPortChooserRec);
		}
		return panelRecProps;
	}

	/**
	 * This method initializes labelRecChannels	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLabelRecChannels() {
		if (labelRecChannels == null) {
			labelRecChannels = new JLabel("Channels:");
			labelRecChannels.setToolTipText("Number of audio channels");
		}
		return labelRecChannels;
	}

	/**
	 * This method initializes comboBoxRecChannels	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getComboBoxRecChannels() {
		if (comboBoxRecChannels == null) {
			comboBoxRecChannels = new JComboBox<>();
			// Reacts only to SELECTED, so a change, which also fires DESELECTED for the old item,
			// calls apply once. checkPorts runs before apply so the chooser's channel count
			// matches the new frame type before its ports are read back.
			comboBoxRecChannels.addItemListener(
				new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							if (!refreshing) {
								checkPorts();
								apply();
							}
						}
					}
				}
			);
			comboBoxRecChannels.setOpaque(false);
		}
		return comboBoxRecChannels;
	}

	/**
	 * This method initializes labelRecBits	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLabelRecBits() {
		if (labelRecBits == null) {
			labelRecBits = new JLabel("Sample Type:");
			labelRecBits.setToolTipText("Audio sample type");
		}
		return labelRecBits;
	}

	/**
	 * This method initializes comboBoxRecSampleType	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getComboBoxRecSampleType() {
		if (comboBoxRecSampleType == null) {
			comboBoxRecSampleType = new JComboBox<>();
			comboBoxRecSampleType.setToolTipText("Audio sample type");
			// This listener does not filter on the state change, so one user selection calls apply
			// for both the deselected and the selected event.
			comboBoxRecSampleType.addItemListener(
				new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (!refreshing)
							apply();
					}
				}
			);
			comboBoxRecSampleType.setOpaque(false);
		}
		return comboBoxRecSampleType;
	}

	/**
	 * This method initializes panel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanel() {
		// Same shape as the recording grid without the sample type column; row 0 has a 25-pixel
		// minimum height.
		if (panel == null) {
			panel = new JPanel();
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[] {0, 0, 0};
			gbl_panel.rowHeights = new int[] {25, 0, 0};
			gbl_panel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panel.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panel.setLayout(gbl_panel);
			GridBagConstraints gbc_labelPlayChannels = new GridBagConstraints();
			gbc_labelPlayChannels.anchor = GridBagConstraints.WEST;
			gbc_labelPlayChannels.insets = new Insets(0, 0, 5, 5);
			gbc_labelPlayChannels.gridx = 0;
			gbc_labelPlayChannels.gridy = 0;
			panel.add(getLabelPlayChannels(), gbc_labelPlayChannels);
			GridBagConstraints gbc_comboBoxPlayChannels = new GridBagConstraints();
			gbc_comboBoxPlayChannels.anchor = GridBagConstraints.WEST;
			gbc_comboBoxPlayChannels.insets = new Insets(0, 0, 5, 0);
			gbc_comboBoxPlayChannels.gridx = 1;
			gbc_comboBoxPlayChannels.gridy = 0;
			panel.add(getComboBoxPlayChannels(), gbc_comboBoxPlayChannels);
			GridBagConstraints gbc_lblPortsPlay = new GridBagConstraints();
			gbc_lblPortsPlay.anchor = GridBagConstraints.NORTHWEST;
			gbc_lblPortsPlay.insets = new Insets(4, 0, 4, 5);
			gbc_lblPortsPlay.gridx = 0;
			gbc_lblPortsPlay.gridy = 1;
			panel.add(getLblPortsPlay(), gbc_lblPortsPlay);
			GridBagConstraints gbc_waxLabPortChooserPlay = new GridBagConstraints();
			gbc_waxLabPortChooserPlay.weightx = 1.0;
			gbc_waxLabPortChooserPlay.fill = GridBagConstraints.BOTH;
			gbc_waxLabPortChooserPlay.anchor = GridBagConstraints.WEST;
			gbc_waxLabPortChooserPlay.gridx = 1;
			gbc_waxLabPortChooserPlay.gridy = 1;
			panel.add(getWaxLabPortChooserPlay(), gbc_waxLabPortChooserPlay);
		}
		return panel;
	}

	/**
	 * This method initializes labelPlayChannels	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLabelPlayChannels() {
		if (labelPlayChannels == null) {
			labelPlayChannels = new JLabel("Channels:");
			labelPlayChannels.setToolTipText("Number of audio channels");
		}
		return labelPlayChannels;
	}

	/**
	 * This method initializes comboBoxPlayChannels	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getComboBoxPlayChannels() {
		if (comboBoxPlayChannels == null) {
			comboBoxPlayChannels = new JComboBox<>();
			// Same SELECTED-only rule and the same checkPorts-before-apply order as the recording
			// channels combo.
			comboBoxPlayChannels.addItemListener(
				new ItemListener() {
					public void itemStateChanged(ItemEvent e) {
						if (e.getStateChange() == ItemEvent.SELECTED) {
							if (!refreshing) {
								checkPorts();
								apply();
							}
						}
					}
				}
			);
			comboBoxPlayChannels.setOpaque(false);
		}
		return comboBoxPlayChannels;
	}

	/**
	 * This method initializes lblPortsRec	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblPortsRec() {
		if (lblPortsRec == null) {
			lblPortsRec = new JLabel("Input Ports:");
			lblPortsRec.setToolTipText("Recording input port(s)");
		}
		return lblPortsRec;
	}

	/**
	 * This method initializes waxLabPortChooserRec	
	 * 	
	 * @return com.peltadex.waxlab.view.WaxLabPortChooser	
	 */
	private WaxLabPortChooser getWaxLabPortChooserRec() {
		if (waxLabPortChooserRec == null) {
			waxLabPortChooserRec = new WaxLabPortChooser();
			// Every property change event from the chooser calls apply, whatever the property's
			// name, except during refresh.
			waxLabPortChooserRec.addPropertyChangeListener(
				new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (!refreshing)
							apply();
					}
				}
			);
		}
		return waxLabPortChooserRec;
	}

	/**
	 * This method initializes lblPortsPlay	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblPortsPlay() {
		if (lblPortsPlay == null) {
			lblPortsPlay = new JLabel("Output Ports:");
			lblPortsPlay.setToolTipText("Playback output port(s)");
		}
		return lblPortsPlay;
	}

	/**
	 * This method initializes waxLabPortChooserPlay	
	 * 	
	 * @return com.peltadex.waxlab.view.WaxLabPortChooser	
	 */
	private WaxLabPortChooser getWaxLabPortChooserPlay() {
		if (waxLabPortChooserPlay == null) {
			waxLabPortChooserPlay = new WaxLabPortChooser();
			// Same handling as the recording port chooser: any property change outside refresh
			// calls apply.
			waxLabPortChooserPlay.addPropertyChangeListener(
				new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						if (!refreshing)
							apply();
					}
				}
			);
		}
		return waxLabPortChooserPlay;
	}

	public WaxLabPortInfo[] getWaxLabPorts() {
		return waxLabPorts;
	}

	/**
	 * Keeps the full array and splits it by port type: AudioInputPortType entries feed the
	 * recording chooser and AudioOutputPortType entries the playback chooser. Null entries and
	 * entries without a type are skipped; the two checks are independent, so a type matching both
	 * lands in both lists. A null array gives each chooser an empty array. Neither the config nor
	 * the form is refreshed here.
	 */
	public void setWaxLabPorts(WaxLabPortInfo[] waxLabPorts) {
		this.waxLabPorts = waxLabPorts;
		
		// List the input and output ports
		LinkedList listInput = new LinkedList();
		LinkedList listOutput = new LinkedList();
		if (waxLabPorts != null) {
			for (int i = 0; i < waxLabPorts.length; i++) {
				WaxLabPortInfo info = waxLabPorts[i];
				if (info == null)
					continue;
				PortType portType = info.getType();
				if (portType == null)
					continue;
				if (portType instanceof AudioInputPortType)
					listInput.add(info);
				if (portType instanceof AudioOutputPortType)
					listOutput.add(info);
			}
		}
		
		// Input ports
		WaxLabPortInfo[] inputPorts = (WaxLabPortInfo[])listInput.toArray(new WaxLabPortInfo[listInput.size()]);
		waxLabPortChooserRec.setAvailablePorts(inputPorts);

		// Output ports
		WaxLabPortInfo[] outputPorts = (WaxLabPortInfo[])listOutput.toArray(new WaxLabPortInfo[listOutput.size()]);
		waxLabPortChooserPlay.setAvailablePorts(outputPorts);
	}

	/**
	 * Derives each direction's channel count from the frame type currently shown in its combo, not
	 * from the config, so it reflects a user choice before apply stores it. No selection or a
	 * negative type gives a count of 0; for example, a recording frame type with two channels and
	 * an empty playback combo give the choosers 2 and 0.
	 */
	protected void checkPorts() {

		// Recording channel count
		int recFrameType = -1;
		Object recFrameTypeItem = comboBoxRecChannels.getSelectedItem();
		if (recFrameTypeItem != null) {
			recFrameType = WaxLabViewUtil.parseFrameType(String.valueOf(recFrameTypeItem));
		}
		int recChannels = -1;
		if (recFrameType >= 0) {
			recChannels = WaxLabXmlUtil.getFrameTypeChannelCount(recFrameType);
		}
		
		// Playback channel count
		int playFrameType = -1;
		Object playFrameTypeItem = comboBoxPlayChannels.getSelectedItem();
		if (playFrameTypeItem != null) {
			playFrameType = WaxLabViewUtil.parseFrameType(String.valueOf(playFrameTypeItem));
		}
		int playChannels = -1;
		if (playFrameType >= 0) {
			playChannels = WaxLabXmlUtil.getFrameTypeChannelCount(playFrameType);
		}
		
		if (recChannels < 0)
			recChannels = 0;
		if (playChannels < 0)
			playChannels = 0;
		// The choosers are updated and the panel re-laid out only when a count differs; both
		// counts are set together even if only one changed, and validate plus repaint let the
		// choosers resize.
		if ((recChannels != waxLabPortChooserRec.getAudioChannelCount()) || (playChannels != waxLabPortChooserPlay.getAudioChannelCount())) {
			waxLabPortChooserRec.setAudioChannelCount(recChannels);
			waxLabPortChooserPlay.setAudioChannelCount(playChannels);
			this.validate();
			this.repaint();
		}
	}

	/**
	 * This method initializes panel_1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanel_1() {
		// Label and render mode combo share one row; the trailing Double.MIN_VALUE weights belong
		// to the extra column and row slots past the used cells.
		if (panel_1 == null) {
			panel_1 = new JPanel();
			GridBagLayout gbl_panel_1 = new GridBagLayout();
			gbl_panel_1.columnWidths = new int[] {0, 0, 0};
			gbl_panel_1.rowHeights = new int[] {0, 0};
			gbl_panel_1.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panel_1.rowWeights = new double[]{1.0, Double.MIN_VALUE};
			panel_1.setLayout(gbl_panel_1);
			GridBagConstraints gbc_lblAudioRendering_1 = new GridBagConstraints();
			gbc_lblAudioRendering_1.insets = new Insets(0, 0, 0, 5);
			gbc_lblAudioRendering_1.gridx = 0;
			gbc_lblAudioRendering_1.gridy = 0;
			panel_1.add(getLblAudioRendering_1(), gbc_lblAudioRendering_1);
			GridBagConstraints gbc_comboBoxControlPanelAudioRenderMode = new GridBagConstraints();
			gbc_comboBoxControlPanelAudioRenderMode.fill = GridBagConstraints.BOTH;
			gbc_comboBoxControlPanelAudioRenderMode.gridx = 1;
			gbc_comboBoxControlPanelAudioRenderMode.gridy = 0;
			panel_1.add(getComboBoxControlPanelAudioRenderMode(), gbc_comboBoxControlPanelAudioRenderMode);
		}
		return panel_1;
	}

	/**
	 * This method initializes lblAudioRendering_1	
	 * 	
	 * @return javax.swing.JLabel	
	 */
	private JLabel getLblAudioRendering_1() {
		if (lblAudioRendering_1 == null) {
			lblAudioRendering_1 = new JLabel("Audio Rendering:");
		}
		return lblAudioRendering_1;
	}

	/**
	 * This method initializes comboBoxControlPanelAudioRenderMode	
	 * 	
	 * @return com.dravivik.util.media.control.ComboBoxControlPanel	
	 */
	private ComboBoxControlPanel getComboBoxControlPanelAudioRenderMode() {
		if (comboBoxControlPanelAudioRenderMode == null) {
			comboBoxControlPanelAudioRenderMode = new ComboBoxControlPanel();
		}
		return comboBoxControlPanelAudioRenderMode;
	}

	/**
	 * This method initializes tabbedPane	
	 * 	
	 * @return javax.swing.JTabbedPane	
	 */
	private JTabbedPane getTabbedPane() {
		// Scroll tab layout keeps both tabs on one row. The icons load by absolute classpath path,
		// so the class used for getResource only supplies the lookup; if an icon is missing,
		// getResource returns null and the ImageIcon constructor throws.
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane(JTabbedPane.TOP);
			tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			tabbedPane.addTab("Audio  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/audioline_icon.gif")), getPanelAudioPortsTab(), "Audio ports");
			tabbedPane.addTab("View  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/color_icon.gif")), getPanelViewOptionsTab(), "View options");
		}
		return tabbedPane;
	}

	/**
	 * This method initializes panelAudioPortsTab	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelAudioPortsTab() {
		// Recording box above playback box, each row at least 117 pixels high and the column at
		// least 246 pixels wide, both boxes stretched to fill their cells.
		if (panelAudioPortsTab == null) {
			panelAudioPortsTab = new JPanel();
			GridBagLayout gbl_panelAudioPortsTab = new GridBagLayout();
			gbl_panelAudioPortsTab.columnWidths = new int[] {246, 0};
			gbl_panelAudioPortsTab.rowHeights = new int[] {117, 117, 0};
			gbl_panelAudioPortsTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelAudioPortsTab.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panelAudioPortsTab.setLayout(gbl_panelAudioPortsTab);
			GridBagConstraints gbc_jPanelRecording = new GridBagConstraints();
			gbc_jPanelRecording.weightx = 1.0;
			gbc_jPanelRecording.fill = GridBagConstraints.BOTH;
			gbc_jPanelRecording.insets = new Insets(4, 4, 5, 5);
			gbc_jPanelRecording.gridx = 0;
			gbc_jPanelRecording.gridy = 0;
			panelAudioPortsTab.add(getJPanelRecording(), gbc_jPanelRecording);
			GridBagConstraints gbc_jPanelPlayback = new GridBagConstraints();
			gbc_jPanelPlayback.insets = new Insets(4, 4, 5, 5);
			gbc_jPanelPlayback.weightx = 1.0;
			gbc_jPanelPlayback.fill = GridBagConstraints.BOTH;
			gbc_jPanelPlayback.gridx = 0;
			gbc_jPanelPlayback.gridy = 1;
			panelAudioPortsTab.add(getJPanelPlayback(), gbc_jPanelPlayback);
		}
		return panelAudioPortsTab;
	}

	/**
	 * This method initializes panelViewOptionsTab	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelViewOptionsTab() {
		// Single cell holding the View Options box, at least 152 pixels wide and 81 pixels high.
		if (panelViewOptionsTab == null) {
			panelViewOptionsTab = new JPanel();
			GridBagLayout gbl_panelViewOptionsTab = new GridBagLayout();
			gbl_panelViewOptionsTab.columnWidths = new int[] {152, 0};
			gbl_panelViewOptionsTab.rowHeights = new int[] {81, 0};
			gbl_panelViewOptionsTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelViewOptionsTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelViewOptionsTab.setLayout(gbl_panelViewOptionsTab);
			GridBagConstraints gbc_jPanelViewOptions = new GridBagConstraints();
			gbc_jPanelViewOptions.insets = new Insets(4, 4, 5, 5);
			gbc_jPanelViewOptions.weightx = 1.0;
			gbc_jPanelViewOptions.fill = GridBagConstraints.BOTH;
			gbc_jPanelViewOptions.gridx = 0;
			gbc_jPanelViewOptions.gridy = 0;
			panelViewOptionsTab.add(getJPanelViewOptions(), gbc_jPanelViewOptions);
		}
		return panelViewOptionsTab;
	}

	/**
	 * This method initializes commonLineConfigPanel	
	 * 	
	 * @return com.peltadex.waxlab.view.CommonLineConfigPanel	
	 */
	private CommonLineConfigPanel getCommonLineConfigPanel() {
		if (commonLineConfigPanel == null) {
			commonLineConfigPanel = new CommonLineConfigPanel();
		}
		return commonLineConfigPanel;
	}

	/**
	 * This method initializes panelFill	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelFill() {
		if (panelFill == null) {
			panelFill = new JPanel();
		}
		return panelFill;
	}
}
