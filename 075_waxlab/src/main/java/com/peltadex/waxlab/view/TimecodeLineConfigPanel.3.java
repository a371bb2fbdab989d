package com.peltadex.waxlab.view;

import com.dravivik.util.media.control.DoubleControl;
import com.dravivik.util.media.control.FloatControl;
import com.dravivik.util.media.control.TextFieldControlPanel;
import com.peltadex.fader.FaderConfig;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.impl.AbstractScratchModeControl;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class TimecodeLineConfigPanel extends JPanel {
	
	private Line[] waxLabLines;
	private TimecodeFormat[] timecodeFormats;
	
	private TimecodeLineConfig timecodeLineConfig;
	
	private boolean liveFeed;
	private DoubleControl preFaderVolumeControl;
	private DoubleControl postFaderVolumeControl;
	private PitchModeControlImpl pitchModeControl;
	private PitchFactorControlImpl pitchFactorControl;
	private PitchBpmControlImpl pitchBpmControl;
	private PitchDeckControlImpl pitchDeckControl;
	private FloatControl resampleControl;
	
	private boolean refreshing;
	
	private Icon scratchModeWarningIcon;
	
	private JComboBox jComboBoxPlaybackFile = null;
	private JButton jButtonBrowsePlaybackFile = null;
	private JComboBox comboBoxPlayChannels;
	private JRadioButton rdbtnLiveFeed;
	private JRadioButton rdbtnAudioFile;
	private JComboBox comboBoxScratchMode;
	private WaxLabPortChooser waxLabPortChooserRec;
	private JLabel lblPostFaderPorts;
	private WaxLabPortChooser waxLabPortChooserPostFader;
	private WaxLabPortChooser waxLabPortChooserLiveFeed;
	private VolumeControlPanel volumeControlPanelPreFader;
	private JCheckBox checkboxRealtimeScratching;
	private JCheckBox checkboxPlaybackScratching;
	private JComboBox comboBoxBeatJump;
	private JComboBox comboBoxCuePoints;
	private JRadioButton rdbtnOutputSampleRate;
	private JRadioButton rdbtnSourceSampleRate;
	private JRadioButton rdbtnCustomSampleRate;
	private TextFieldControlPanel textFieldControlPanelResampleCustom;
	private JCheckBox chckbxScratchPositionView;
	private JCheckBox chckbxBeatCompassView;
	private JCheckBox chckbxBeatRadarView;
	private WaxLabPortChooser waxLabPortChooserTimecodeMidiInput;
	private JComboBox comboBoxTimecodeFormat;
	private FaderConfigManagerPanel faderConfigManagerPanel;
	private JComboBox comboBoxMidiInputLine;
	private WaxLabPortChooser waxLabPortChooserPreFader;
	private JLabel lblPreFaderPorts;
	private JLabel lblLiveFeedPorts;
	private JCheckBox chckbxAudioFader;
	private VolumeControlPanel volumeControlPanelPostFader;
	private JCheckBox chckbxPreFaderEnabled;
	private JCheckBox chckbxPostFaderEnabled;
	private JLabel lblPreFaderVolume;
	private JLabel lblPostFaderVolume;
	private JLabel lblScratchModeInfo;
	private WaxLabMidiMappingPanel waxLabMidiMappingPanel;
	private WaxLabMidiTriggerPanel waxLabMidiTriggerPanel;
	private JComboBox comboBoxSliceBeats;
	
	
	/**
	 * Copies the state of every control into the current config. Does nothing while no config is
	 * set, so the listeners can call it before a config arrives.
	 */
	protected void apply() {
		TimecodeLineConfig config = getTimecodeLineConfig();
		if (config == null)
			return;
		
		TimecodeFormat tcFormat = (TimecodeFormat) comboBoxTimecodeFormat.getSelectedItem();
		// An empty selection stores a null format name rather than keeping the previous one.
		String tcFormatName = tcFormat == null ? null : tcFormat.getName();
		config.setTimecodeFormatName(tcFormatName);
		
		config.setRecordingEnabled(jCheckBoxRecordingEnabled.isSelected());
		config.setPlaybackEnabled(checkboxPlaybackScratching.isSelected());
		config.setScratchingEnabled(checkboxRealtimeScratching.isSelected());
		config.setAudioFaderEnabled(chckbxAudioFader.isSelected());
		config.setScratchMode(String.valueOf(comboBoxScratchMode.getSelectedItem()));
		config.setInvertedView(jCheckBoxInvertedView.isSelected());
		// The checkbox disables shading, so its value is stored inverted.
		config.setFaderShadingView(!jCheckBoxDisableFaderShading.isSelected());
		// Inverted for the same reason: the checkbox disables auto scrolling.
		config.setTimecodeAutoScrolling(!getJCheckBoxDisableAutoScroll().isSelected());
		config.setScratchPositionViewEnabled(chckbxScratchPositionView.isSelected());
		config.setBeatCompassViewEnabled(chckbxBeatCompassView.isSelected());
		config.setBeatRadarViewEnabled(chckbxBeatRadarView.isSelected());
		
		config.setPreFaderEnabled(chckbxPreFaderEnabled.isSelected());
		config.setPostFaderEnabled(chckbxPostFaderEnabled.isSelected());
		
		// The volume controls work in percent and the config in fractions, e.g. 75 becomes 0.75.
		config.setPreFaderVolume(preFaderVolumeControl.getDouble() / 100d);
		config.setPostFaderVolume(postFaderVolumeControl.getDouble() / 100d);

		// The pitch controls may be absent. When one is null, its settings are not written and the
		// config keeps its earlier values.
		if (pitchModeControl != null) {
			Object pitchMode = pitchModeControl.getValue();
			config.setPitchMode(pitchMode == null ? null : String.valueOf(pitchMode));
		}
		if (pitchFactorControl != null) {
			// The cast makes the division floating point, so a minimum of 50 gives 0.5 rather than
			// a truncated integer.
			config.setPitchMin((double) pitchFactorControl.getMinimum() / 100);
			config.setPitchMax((double) pitchFactorControl.getMaximum() / 100);
			config.setPitchFactor(pitchFactorControl.getDouble() / 100d);
		}
		if (pitchBpmControl != null)
			config.setPitchBPM(pitchBpmControl.getDouble());
		if (pitchDeckControl != null) {
			Object pitchDeck = pitchDeckControl.getValue();
			ScratchLine pitchLine = null;
			// Any selection that is not a ScratchLine clears the pitch line to null.
			if (pitchDeck != null && pitchDeck instanceof ScratchLine)
				pitchLine = (ScratchLine) pitchDeck;
			config.setPitchLine(pitchLine);
		}
		
		// Jump and slice beats are written only for a BeatsItem selection. Otherwise the config
		// keeps its previous value.
		Object jumpBeatsItem = comboBoxBeatJump.getSelectedItem();
		if (jumpBeatsItem != null && jumpBeatsItem instanceof BeatsItem) {
			BeatsItem bji = (BeatsItem) jumpBeatsItem;
			config.setJumpBeats(bji.getBeats());
		}
		
		Object sliceBeatsItem = comboBoxSliceBeats.getSelectedItem();
		if (sliceBeatsItem != null && sliceBeatsItem instanceof BeatsItem) {
			BeatsItem bji = (BeatsItem) sliceBeatsItem;
			config.setSliceBeats(bji.getBeats());
		}
		
		Integer cuePointsItem = (Integer) comboBoxCuePoints.getSelectedItem();
		// With no selection the cue point count is left unchanged.
		if (cuePointsItem != null) {
			config.setCuePointCount(cuePointsItem.intValue());
		}
		
		// 0 means output sample rate, NaN means source sample rate
		float resampleRate;
		if (rdbtnOutputSampleRate.isSelected())
			resampleRate = 0f;
		else if (rdbtnSourceSampleRate.isSelected())
			resampleRate = Float.NaN;
		else {
			resampleRate = resampleControl.getFloat();
			// A negative custom rate is clamped to 0, which the config reads as the output sample
			// rate.
			if (resampleRate < 0f)
				resampleRate = 0f;
		}
		config.setResampleRate(resampleRate);
		
		FaderConfig[] audioFaderConfigs = faderConfigManagerPanel.getFaderConfigs();
		config.setAudioFaderConfigs(audioFaderConfigs);
		
		// -1 is stored when no channel layout is selected.
		int playFrameType = -1;
		Object playFrameTypeItem = comboBoxPlayChannels.getSelectedItem();
		if (playFrameTypeItem != null) {
			playFrameType = WaxLabViewUtil.parseFrameType(String
					.valueOf(playFrameTypeItem));
		}
		config.setPlaybackFrameType(playFrameType);
		// The live feed choice is kept on this panel, not written to the config.
		liveFeed = rdbtnLiveFeed.isSelected();
		
		WaxLabPortInfo[] preFaderPorts = waxLabPortChooserPreFader
				.getSelectedPorts();
		config.setPreFaderPorts(preFaderPorts);
		
		WaxLabPortInfo[] postFaderPorts = waxLabPortChooserPostFader
				.getSelectedPorts();
		config.setPostFaderPorts(postFaderPorts);
		
		WaxLabPortInfo[] recPorts = waxLabPortChooserRec
				.getSelectedPorts();
		config.setRecordingPorts(recPorts);
		
		WaxLabPortInfo[] feedPorts = waxLabPortChooserLiveFeed
				.getSelectedPorts();
		config.setLiveFeedPorts(feedPorts);
		
		MidiLine midiInputLine = null;
		Object midiInputLineObj = comboBoxMidiInputLine.getSelectedItem();
		if (midiInputLineObj != null && midiInputLineObj instanceof MidiLine)
			midiInputLine = (MidiLine) midiInputLineObj;
		config.setFaderMidiLine(midiInputLine);
		
		WaxLabPortInfo midiInputPort = waxLabMidiMappingPanel.getMidiInputPort();
		config.setMidiInputPort(midiInputPort);
		
		WaxLabPortInfo midiOutputPort = waxLabMidiTriggerPanel.getMidiOutputPort();
		config.setMidiOutputPort(midiOutputPort);
		
		WaxLabPortInfo[] timecodeMidiInputPorts = waxLabPortChooserTimecodeMidiInput
				.getSelectedPorts();
		// Only the first selected port is used. An empty selection stores null.
		WaxLabPortInfo timecodeMidiInputPort = timecodeMidiInputPorts.length < 1 ? null
				: timecodeMidiInputPorts[0];
		config.setTimecodeMidiInputPort(timecodeMidiInputPort);
	}
	
	public TimecodeLineConfig getTimecodeLineConfig() {
		return timecodeLineConfig;
	}

	public void setTimecodeLineConfig(TimecodeLineConfig timecodeLineConfig) {
		this.timecodeLineConfig = timecodeLineConfig;
		// Reloads the controls from the new config.
		refresh();
	}

	public TimecodeFormat[] getTimecodeFormats() {
		return timecodeFormats;
	}

	public void setTimecodeFormats(TimecodeFormat[] timecodeFormats) {
		this.timecodeFormats = timecodeFormats;
	}

	private JCheckBox jCheckBoxRecordingEnabled = null;
	/**
	 * Created lazily on first access, and the same instance is returned afterwards.
	 */
	private JCheckBox getJCheckBoxRecordingEnabled() {
		if (jCheckBoxRecordingEnabled == null) {
			jCheckBoxRecordingEnabled = new JCheckBox();
			jCheckBoxRecordingEnabled.setText("Scratch Recording");
			jCheckBoxRecordingEnabled.setToolTipText("Scratch recording enabled ?");
			jCheckBoxRecordingEnabled.setOpaque(false);
			jCheckBoxRecordingEnabled.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					checkEnable();
					// While refreshing is set, the controls are being filled from the config, so
					// changes are not written back. Enable states are still updated.
					if (!refreshing) apply();
				}
			});
		}
		return jCheckBoxRecordingEnabled;
	}
	
	/**
	 * Enables each control only while the option it depends on is selected. It also updates the
	 * scratch mode warning and the audio fader info once the lines are known.
	 */
	protected void checkEnable() {
		boolean preFaderEnabled = chckbxPreFaderEnabled.isSelected();
		lblPreFaderPorts.setEnabled(preFaderEnabled);
		lblPreFaderVolume.setEnabled(preFaderEnabled);
		volumeControlPanelPreFader.setEnabled(preFaderEnabled);
		waxLabPortChooserPreFader.setEnabled(preFaderEnabled);
		
		boolean postFaderEnabled = chckbxPostFaderEnabled.isSelected();
		lblPostFaderPorts.setEnabled(postFaderEnabled);
		lblPostFaderVolume.setEnabled(postFaderEnabled);
		volumeControlPanelPostFader.setEnabled(postFaderEnabled);
		waxLabPortChooserPostFader.setEnabled(postFaderEnabled);
		
		jComboBoxPlaybackFile.setEnabled(rdbtnAudioFile.isSelected());
		// Must run after the playback file combo is updated, because the button copies that
		// combo's enabled state.
		jButtonBrowsePlaybackFile.setEnabled(jComboBoxPlaybackFile.isEnabled());
		
		lblLiveFeedPorts.setEnabled(rdbtnLiveFeed.isSelected());
		waxLabPortChooserLiveFeed.setEnabled(rdbtnLiveFeed.isSelected());
		
		textFieldControlPanelResampleCustom.setEnabled(rdbtnCustomSampleRate.isSelected());
		
		// Compass and radar views depend on the scratch position view and are disabled without it.
		chckbxBeatCompassView.setEnabled(chckbxScratchPositionView.isSelected());
		chckbxBeatRadarView.setEnabled(chckbxScratchPositionView.isSelected());
		
		if (waxLabLines != null) {
			// An empty text with no tip or icon clears any earlier warning.
			String scratchModeText = "";
			String scratchModeTip = null;
			Icon scratchModeIcon = null;
			TimecodeFormat tcFormat = (TimecodeFormat) comboBoxTimecodeFormat
					.getSelectedItem();
			if (tcFormat != null) {
				String selScratchMode = String.valueOf(comboBoxScratchMode
						.getSelectedItem());
				// The scratch mode name is mapped to a decoder mode so it can be checked against
				// the selected format.
				int scratchMode = AbstractScratchModeControl
						.getTimecodeDecoderMode(selScratchMode);
				// The mode stays selectable. The label only warns that this format cannot decode
				// it.
				if (!tcFormat.isScratchModeSupported(scratchMode)) {
					scratchModeText = "Mode not supported by selected timecode format!";
					scratchModeTip = selScratchMode
							+ " mode is not supported by selected timecode format: "
							+ tcFormat.getName();
					scratchModeIcon = scratchModeWarningIcon;
				}
			} else {
				// Without a format no mode can be checked, so the user is pointed to the format
				// selection instead.
				scratchModeText = "No timecode format selected.";
				scratchModeTip = "Please select the timecode format in the 'Input' tab.";
				scratchModeIcon = scratchModeWarningIcon;
			}
			lblScratchModeInfo.setText(scratchModeText);
			lblScratchModeInfo.setToolTipText(scratchModeTip);
			lblScratchModeInfo.setIcon(scratchModeIcon);
		}
		// Fader info is only updated once the lines have been set.
		if (waxLabLines != null)
			updateAudioFaderInfo();
	}


	private JPanel jPanelViewOptions = null;
	private JCheckBox jCheckBoxInvertedView = null;
	/**
	 * Combo box entry pairing a display title, returned by toString, with a beat count.
	 */
	protected class BeatsItem {
		private String title;
		private double beats;
		public BeatsItem(String title, double beats) {
			this.title = title;
			this.beats = beats;
		}
		public double getBeats() {
			return beats;
		}
		@Override
		public String toString() {
			return title;
		}
	}
	private JCheckBox jCheckBoxDisableFaderShading;

	/**
	 * Lazily builds the view options box with three checkboxes stacked in rows 0, 1 and 2 of a
	 * single column.
	 */
	private JPanel getJPanelViewOptions() {
		if (jPanelViewOptions == null) {
			GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints35.gridx = 0;
			gridBagConstraints35.anchor = GridBagConstraints.WEST;
			gridBagConstraints35.weightx = 1.0D;
			gridBagConstraints35.gridy = 2;
			GridBagConstraints gridBagConstraints61 = new GridBagConstraints();
			gridBagConstraints61.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints61.anchor = GridBagConstraints.WEST;
			gridBagConstraints61.gridy = 0;
			gridBagConstraints61.fill = GridBagConstraints.NONE;
			gridBagConstraints61.weightx = 1.0D;
			gridBagConstraints61.gridx = 0;
			jPanelViewOptions = new JPanel();
			jPanelViewOptions.setLayout(new GridBagLayout());
			jPanelViewOptions.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
					"Timecode View Options", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			// Row 0 is inverted direction, row 1 fader shading and row 2 auto scroll.
			jPanelViewOptions.add(getJCheckBoxInvertedView(), gridBagConstraints61);
			GridBagConstraints gbc_jCheckBoxDisableFaderShading = new GridBagConstraints();
			gbc_jCheckBoxDisableFaderShading.insets = new Insets(4, 4, 5, 5);
			gbc_jCheckBoxDisableFaderShading.gridx = 0;
			gbc_jCheckBoxDisableFaderShading.anchor = GridBagConstraints.WEST;
			gbc_jCheckBoxDisableFaderShading.weightx = 1.0D;
			gbc_jCheckBoxDisableFaderShading.gridy = 1;
			jPanelViewOptions.add(
					getJCheckBoxDisableFaderShading(),
					gbc_jCheckBoxDisableFaderShading);
			jPanelViewOptions.add(getJCheckBoxDisableAutoScroll(), gridBagConstraints35);
		}
		return jPanelViewOptions;
	}
	private JCheckBox getJCheckBoxInvertedView() {
		if (jCheckBoxInvertedView == null) {
			jCheckBoxInvertedView = new JCheckBox();
			jCheckBoxInvertedView.setText("Inverted Direction");
			jCheckBoxInvertedView.setOpaque(false);
			jCheckBoxInvertedView.setToolTipText("Inverted view direction ?");
			jCheckBoxInvertedView.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Applies each change at once unless the controls are being refreshed from the
					// config.
					if (!refreshing) apply();
				}
			});
		}
		return jCheckBoxInvertedView;
	}
	
	private JPanel jPanelScratchAudioOutput;
	/**
	 * Lazily builds a three-row grid with labels in column 0 and their controls in column 1.
	 */
	private JPanel getJPanelScratchAudioOutput() {
		if (jPanelScratchAudioOutput == null) {
			jPanelScratchAudioOutput = new JPanel();
			GridBagLayout gbl_jPanelScratchAudioOutput = new GridBagLayout();
			gbl_jPanelScratchAudioOutput.rowHeights = new int[] { 0, 0, 0 };
			gbl_jPanelScratchAudioOutput.columnWidths = new int[] { 0, 0 };
			gbl_jPanelScratchAudioOutput.rowWeights = new double[] { 0.0,
					0.0, 0.0 };
			gbl_jPanelScratchAudioOutput.columnWeights = new double[] { 0.0,
					0.0 };
			jPanelScratchAudioOutput.setLayout(gbl_jPanelScratchAudioOutput);
			jPanelScratchAudioOutput.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
					"Scratch Audio Output", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
			GridBagConstraints gbc_lblNewLabel_2 = new GridBagConstraints();
			gbc_lblNewLabel_2.anchor = GridBagConstraints.WEST;
			gbc_lblNewLabel_2.insets = new Insets(4, 4, 5, 5);
			gbc_lblNewLabel_2.gridx = 0;
			gbc_lblNewLabel_2.gridy = 0;
			jPanelScratchAudioOutput.add(getLblNewLabel_2(), gbc_lblNewLabel_2);
			GridBagConstraints gbc_panel_4 = new GridBagConstraints();
			gbc_panel_4.anchor = GridBagConstraints.WEST;
			gbc_panel_4.insets = new Insets(4, 4, 5, 0);
			gbc_panel_4.gridx = 1;
			gbc_panel_4.gridy = 0;
			jPanelScratchAudioOutput.add(getPanel_4(), gbc_panel_4);
			GridBagConstraints gbc_labelChannels = new GridBagConstraints();
			gbc_labelChannels.insets = new Insets(4, 4, 5, 5);
			gbc_labelChannels.anchor = GridBagConstraints.WEST;
			gbc_labelChannels.gridx = 0;
			gbc_labelChannels.gridy = 1;
			jPanelScratchAudioOutput.add(getLabelChannels(), gbc_labelChannels);
			GridBagConstraints gbc_panel_13 = new GridBagConstraints();
			gbc_panel_13.insets = new Insets(4, 4, 5, 5);
			gbc_panel_13.fill = GridBagConstraints.BOTH;
			gbc_panel_13.gridx = 1;
			gbc_panel_13.gridy = 1;
			jPanelScratchAudioOutput.add(getPanel_13(), gbc_panel_13);
			GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
			gbc_lblNewLabel_1.insets = new Insets(4, 4, 5, 5);
			gbc_lblNewLabel_1.anchor = GridBagConstraints.WEST;
			gbc_lblNewLabel_1.gridx = 0;
			gbc_lblNewLabel_1.gridy = 2;
			jPanelScratchAudioOutput.add(getLblNewLabel_1(), gbc_lblNewLabel_1);
			GridBagConstraints gbc_panel_14 = new GridBagConstraints();
			// Only the last row's panel has horizontal weight, so it takes up the extra width.
			gbc_panel_14.weightx = 1.0;
			gbc_panel_14.insets = new Insets(4, 4, 5, 5);
			gbc_panel_14.fill = GridBagConstraints.BOTH;
			gbc_panel_14.gridx = 1;
			gbc_panel_14.gridy = 2;
			jPanelScratchAudioOutput.add(getPanel_14(), gbc_panel_14);
		}
		return jPanelScratchAudioOutput;
	}
}
