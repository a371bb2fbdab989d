package com.peltadex.waxlab.view;

import com.dravivik.util.Data;
import com.dravivik.util.Resource;
import com.dravivik.util.media.control.DoubleControl;
import com.dravivik.util.media.control.FloatControl;
import com.peltadex.fader.FaderConfig;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.impl.AbstractScratchModeControl;
import com.peltadex.waxlab.util.WaxLabXmlUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Settings panel for one timecode line. refresh() copies the line's TimecodeLineConfig into the
 * controls, and falls back to the defaults declared there when no config is set.
 */
public class TimecodeLineConfigPanel extends JPanel {
	private static final Logger logger = Logger.getLogger(TimecodeLineConfigPanel.class.getName());

	/**
	 * Drop down item for selecting a value in beat unit.
	 */
	protected class BeatsItem {
		/**
		 * Text shown in the drop down, because toString() returns it.
		 */
		private String title;
		/**
		 * Compared by exact equality when refresh() looks for the configured value.
		 */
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

	private TimecodeLine timecodeLine;
	private TimecodeFormat[] timecodeFormats;
	private TimecodeLineConfig timecodeLineConfig;
	
	private Resource audioResource;
	
	/**
	 * Pre fader volume control.
	 */
	private DoubleControl preFaderVolumeControl;

	/**
	 * Post fader volume control.
	 */
	private DoubleControl postFaderVolumeControl;

	private PitchModeControlImpl pitchModeControl;

	private PitchFactorControlImpl pitchFactorControl;

	private PitchBpmControlImpl pitchBpmControl;

	private PitchDeckControlImpl pitchDeckControl;

	/**
	 * Resample rate control.
	 */
	private FloatControl resampleControl;
	
	/**
	 * Indicates refreshing state.
	 */
	private boolean refreshing;
	
	private JPanel jPanelFill = null;

	private JPanel jPanelTimecodeAudioInput = null;

	private JCheckBox jCheckBoxRecordingEnabled = null;

	private JCheckBox jCheckBoxInvertedView = null;

	private JCheckBox jCheckBoxDisableFaderShading = null;

	private JComboBox jComboBoxPlaybackFile = null;

	private JCheckBox jCheckBoxDisableAutoScroll = null;


	private JComboBox comboBoxPlayChannels;

	private JRadioButton rdbtnLiveFeed;

	private JRadioButton rdbtnAudioFile;

	private JComboBox comboBoxScratchMode;

	private WaxLabPortChooser waxLabPortChooserRec;

	private WaxLabPortChooser waxLabPortChooserPostFader;

	private WaxLabPortChooser waxLabPortChooserLiveFeed;

	private JCheckBox checkboxRealtimeScratching;

	private JCheckBox checkboxPlaybackScratching;

	private JComboBox comboBoxBeatJump;

	private JComboBox comboBoxCuePoints;

	private JRadioButton rdbtnOutputSampleRate;

	private JRadioButton rdbtnSourceSampleRate;

	private JRadioButton rdbtnCustomSampleRate;

	private JCheckBox chckbxScratchPositionView;

	private JCheckBox chckbxBeatCompassView;

	private JCheckBox chckbxBeatRadarView;

	private WaxLabPortChooser waxLabPortChooserTimecodeMidiInput;

	private JComboBox comboBoxTimecodeFormat;

	private FaderConfigManagerPanel faderConfigManagerPanel;

	private JComboBox comboBoxMidiInputLine;

	private WaxLabPortChooser waxLabPortChooserPreFader;

	private JCheckBox chckbxAudioFader;

	private JCheckBox chckbxPreFaderEnabled;

	private JCheckBox chckbxPostFaderEnabled;

	private WaxLabMidiMappingPanel waxLabMidiMappingPanel;

	private WaxLabMidiTriggerPanel waxLabMidiTriggerPanel;

	private JComboBox comboBoxSliceBeats;

	/**
	 * Refreshes controllers.
	 */
	public void refresh() {
		
		try {
			// Stays true only while refresh() runs. The finally block clears it even if a control
			// throws part way through.
			refreshing = true;
			
			// refresh common line config
			getCommonLineConfigPanel().setLineConfig(timecodeLineConfig);

			String timecodeFormatName =null;
			boolean recEnabled = false;
			// The recording chooser always gets 2 channels. Unlike the other values, this one is
			// never read from the config.
			int recChannels = 2;
			boolean playerEnabled = false;
			boolean scratcherEnabled = false;
			// -1 matches no frame type, so with no config the playback combo keeps whatever
			// selection adding items gave it.
			int playFrameType = -1;
			String pitchMode = null;
			double pitchFactor = 1d;
			double pitchMin = 0;
			double pitchMax = 0;
			// The default BPM is 120*100/90, about 133.33. It is replaced whenever a config is
			// present.
			double pitchBPM = 120d*100/90;
			ScratchLine pitchLine = null;
			double jumpBeats = 1d;
			double sliceBeats = 1d;

			int cuePointCount = 8;
			float resampleRate = 0f;
			boolean audioFaderEnabled = false;
			FaderConfig[] audioFaderConfigs = null;
			String scratchMode = null;
			boolean invertedView = false;
			boolean timecodeAutoScrolling = true;
			boolean faderShading = false;
			boolean scratchPositionView = true;
			boolean beatCompassView = true;
			boolean beatRadarView = true;
			WaxLabPortInfo[] preFaderPorts = null;
			WaxLabPortInfo[] postFaderPorts = null;
			WaxLabPortInfo[] recPorts = null;
			WaxLabPortInfo[] feedPorts = null;
			boolean preFaderEnabled = false;
			double preFaderVolume = 1.0;
			boolean postFaderEnabled = false;
			double postFaderVolume = 1.0;
			MidiLine midiInputLine = null;
			WaxLabPortInfo midiInputPort = null;
			WaxLabPortInfo midiOutputPort = null;
			WaxLabPortInfo timecodeMidiInputPort = null;

			if (timecodeLineConfig != null) {
				timecodeFormatName = timecodeLineConfig.getTimecodeFormatName();

				recEnabled = timecodeLineConfig.isRecordingEnabled();
				playerEnabled = timecodeLineConfig.isPlaybackEnabled();
				scratcherEnabled = timecodeLineConfig.isScratchingEnabled();
				playFrameType = timecodeLineConfig.getPlaybackFrameType();
				pitchMode = timecodeLineConfig.getPitchMode();
				pitchFactor = timecodeLineConfig.getPitchFactor();
				pitchMin = timecodeLineConfig.getPitchMin();
				pitchMax = timecodeLineConfig.getPitchMax();
				pitchBPM = timecodeLineConfig.getPitchBPM();
				pitchLine = timecodeLineConfig.getPitchLine();
				jumpBeats = timecodeLineConfig.getJumpBeats();
				sliceBeats = timecodeLineConfig.getSliceBeats();
				cuePointCount = timecodeLineConfig.getCuePointCount();
				resampleRate = timecodeLineConfig.getResampleRate();
				audioFaderEnabled = timecodeLineConfig.isAudioFaderEnabled();
				audioFaderConfigs = timecodeLineConfig.getAudioFaderConfigs();
				scratchMode = timecodeLineConfig.getScratchMode();
				
				invertedView = timecodeLineConfig.isInvertedView();
				faderShading = timecodeLineConfig.isFaderShadingView();
				timecodeAutoScrolling = timecodeLineConfig.isTimecodeAutoScrolling();
				scratchPositionView = timecodeLineConfig.isScratchPositionViewEnabled();
				beatCompassView = timecodeLineConfig.isBeatCompassViewEnabled();
				beatRadarView = timecodeLineConfig.isBeatRadarViewEnabled();
				
				preFaderPorts = timecodeLineConfig.getPreFaderPorts();
				postFaderPorts = timecodeLineConfig.getPostFaderPorts();
				recPorts = timecodeLineConfig.getRecordingPorts();
				feedPorts = timecodeLineConfig.getLiveFeedPorts();

				preFaderEnabled = timecodeLineConfig.isPreFaderEnabled();
				preFaderVolume = timecodeLineConfig.getPreFaderVolume();
				postFaderEnabled = timecodeLineConfig.isPostFaderEnabled();
				postFaderVolume = timecodeLineConfig.getPostFaderVolume();

				midiInputLine = timecodeLineConfig.getFaderMidiLine();
				midiInputPort = timecodeLineConfig.getMidiInputPort();
				midiOutputPort = timecodeLineConfig.getMidiOutputPort();
				timecodeMidiInputPort = timecodeLineConfig.getTimecodeMidiInputPort();
			}
			
			jCheckBoxRecordingEnabled.setSelected(recEnabled);
			waxLabPortChooserRec.setAudioChannelCount(recChannels);
			waxLabPortChooserRec.setSelectedPorts(recPorts);

			checkboxRealtimeScratching.setSelected(scratcherEnabled);
			checkboxPlaybackScratching.setSelected(playerEnabled);
			chckbxAudioFader.setSelected(audioFaderEnabled);
			
			// scratch modes
			comboBoxScratchMode.removeAllItems();
			String[] scratchModes = AbstractScratchModeControl.getScratchModes();
			int numModes = scratchModes==null ? 0 : scratchModes.length;
			int selMode = -1;
			for (int i = 0; i < numModes; i++) {
				String mode = scratchModes[i];
				comboBoxScratchMode.addItem(mode);
				
				// Matching ignores case and has no break, so if two modes match, the later one is
				// selected.
				if (mode != null && mode.equalsIgnoreCase(scratchMode)) {
					selMode = i;
				}
			}
			if (selMode >= 0) {
				comboBoxScratchMode.setSelectedIndex(selMode);
			}
			
			// playback frame types 
			int[] frameTypes = WaxLabViewUtil.getFrameTypes();
			comboBoxPlayChannels.removeAllItems();
			int playFrameTypeIndex = -1;
			for (int i = 0; i < frameTypes.length; i++) {
				int frameType = frameTypes[i];
				String frameTypeString = WaxLabViewUtil.formatFrameType(frameType);
				if (frameTypeString != null) {
					if (playFrameType == frameType) {
						// The index is read before addItem, so it is the position the new item
						// will take. Frame types whose text is null are skipped, so combo
						// positions can differ from positions in frameTypes.
						playFrameTypeIndex = comboBoxPlayChannels.getItemCount();
					}
					comboBoxPlayChannels.addItem(frameTypeString);
				}
				
			}
			if (playFrameTypeIndex >= 0) {
				comboBoxPlayChannels.setSelectedIndex(playFrameTypeIndex);
			}
			
			// The channel count comes from the configured frame type, not from the combo. The
			// pre-fader, post-fader and live feed choosers all use this count.
			int playChannels = WaxLabXmlUtil.getFrameTypeChannelCount(playFrameType);
			waxLabPortChooserPreFader.setAudioChannelCount(playChannels);
			waxLabPortChooserPreFader.setSelectedPorts(preFaderPorts);
			
			waxLabPortChooserPostFader.setAudioChannelCount(playChannels);
			waxLabPortChooserPostFader.setSelectedPorts(postFaderPorts);
			
			// set time code midi input port.
			waxLabPortChooserTimecodeMidiInput.setSelectedPorts(new WaxLabPortInfo[] { timecodeMidiInputPort });
			
			// set midi input lines
			comboBoxMidiInputLine.removeAllItems();
			// The placeholder sits at index 0 and stays selected when no MIDI line matches. Lines
			// are matched by identity, not equals().
			comboBoxMidiInputLine.addItem("<select>");
			int selMidiLineIndex = 0;
			Line[] lines = getWaxLabLines();
			int numLines = lines==null ? 0 : lines.length;
			for (int i = 0; i < numLines; i++) {
				Line line = lines[i];
				if (line != null && line instanceof MidiLine) {
					if (line == midiInputLine) {
						selMidiLineIndex = comboBoxMidiInputLine.getItemCount();
					}
					comboBoxMidiInputLine.addItem(line);
				}
			}
			comboBoxMidiInputLine.setSelectedIndex(selMidiLineIndex);

			waxLabMidiMappingPanel.setMidiInputPort(midiInputPort);
			waxLabMidiTriggerPanel.setMidiOutputPort(midiOutputPort);

			// pre-fader gain or volume
			chckbxPreFaderEnabled.setSelected(preFaderEnabled);
			// The config stores volume as a fraction and the control shows percent, so 1.0 becomes
			// 100. The same holds for the post-fader volume.
			preFaderVolumeControl.setDouble(preFaderVolume*100);

			// post-fader gain or volume
			chckbxPostFaderEnabled.setSelected(postFaderEnabled);
			postFaderVolumeControl.setDouble(postFaderVolume*100);

			// refresh pitch controllers
			if (pitchModeControl != null) {
				// A null or unknown pitch mode is replaced with "Normal" before it reaches the
				// control.
				if (!pitchModeControl.isValueSupported(pitchMode)) {
					pitchMode = "Normal";
				}
				pitchModeControl.setValue(pitchMode);
			}
			if (pitchFactorControl != null) {
				// The pitch range and factor are scaled to percent as well. A range of 0.92..1.08
				// is shown as 92..108.
				pitchFactorControl.setPitchRange(pitchMin*100, pitchMax*100);
				pitchFactorControl.setDouble(pitchFactor*100);
			}
			if (pitchBpmControl != null) {
				pitchBpmControl.setDouble(pitchBPM);
			}

			// refresh pitch deck line controller
			if (pitchDeckControl != null) {
				LinkedList pitchDeckList = new LinkedList();
				pitchDeckList.add("<select>");
				
				for (int i = 0; i < numLines; i++) {
					Line line = lines[i];
					// The deck list offers every other scratch line, but never this panel's own
					// timecode line.
					if (line != null && line != timecodeLine && line instanceof ScratchLine) {

						pitchDeckList.add((ScratchLine) line);
					}
				}

				Object values[] = pitchDeckList.toArray();
				pitchDeckControl.setValues(values);
				Object pitchLineValue = pitchLine;
				// A null pitch line, or one no longer in the list, shows the "<select>"
				// placeholder instead.
				if (!pitchDeckControl.isValueSupported(pitchLineValue)) {
					pitchLineValue = "<select>";
				}
				pitchDeckControl.setValue(pitchLineValue);
			}
			
			// time code format selection
			comboBoxTimecodeFormat.removeAllItems();
			if (timecodeFormats != null) {
				for (int i = 0; i < timecodeFormats.length; i++) {
					TimecodeFormat tcFormat = timecodeFormats[i];
					comboBoxTimecodeFormat.addItem(tcFormat);
					// Formats are matched by exact, case-sensitive name. The loop adds every
					// format, so i is also the combo index, and a later match overrides an earlier
					// one.
					if (tcFormat.getName().equals(timecodeFormatName)) {
						comboBoxTimecodeFormat.setSelectedIndex(i);
					}
				}
			}
			
			// beat jump configuration
			int jumpBeatsIndex = -1;
			int jumpBeatsCount = comboBoxBeatJump.getItemCount();
			for (int i = 0; i < jumpBeatsCount; i++) {
				BeatsItem item = (BeatsItem) comboBoxBeatJump.getItemAt(i);
				// Beat values are compared with exact double equality.
				if (jumpBeats == item.getBeats()) {
					jumpBeatsIndex = i;
					break;
				}
			}
			// A value not in the preset list is appended with its plain number as title, for
			// example 0.75 shown as "0.75". A later refresh then finds this item instead of adding
			// another.
			if (jumpBeatsIndex < 0) {
				jumpBeatsIndex = jumpBeatsCount;
				comboBoxBeatJump.addItem(new BeatsItem(String.valueOf(jumpBeats), jumpBeats));
			}
			comboBoxBeatJump.setSelectedIndex(jumpBeatsIndex);
			
			// beat slice configuration
			int sliceBeatsIndex = -1;
			int sliceBeatsCount = comboBoxSliceBeats.getItemCount();
			for (int i = 0; i < sliceBeatsCount; i++) {
				BeatsItem item = (BeatsItem) comboBoxSliceBeats.getItemAt(i);
				if (sliceBeats == item.getBeats()) {
					sliceBeatsIndex = i;
					break;
				}
			}
			if (sliceBeatsIndex < 0) {
				sliceBeatsIndex = sliceBeatsCount;
				comboBoxSliceBeats.addItem(new BeatsItem(String.valueOf(sliceBeats), sliceBeats));
			}
			comboBoxSliceBeats.setSelectedIndex(sliceBeatsIndex);
			
			// cue point configuration
			int selCuePointsIndex = -1;
			int cuePointsItems = comboBoxCuePoints.getItemCount();
			for (int i = 0; i < cuePointsItems; i++) {
				// Every item in this combo is assumed to be an Integer. Any other type fails on
				// this cast.
				Integer item = (Integer) comboBoxCuePoints.getItemAt(i);
				if (cuePointCount == item.intValue()) {
					selCuePointsIndex = i;
					break;
				}
			}
			if (selCuePointsIndex < 0) {
				selCuePointsIndex = cuePointsItems;
				comboBoxCuePoints.addItem(Data.toInteger(cuePointCount));
			}
			comboBoxCuePoints.setSelectedIndex(selCuePointsIndex);
			
			// resample rate setting
			if (Float.isNaN(resampleRate)) {
				rdbtnSourceSampleRate.setSelected(true);
			} else if (resampleRate > 0) {
				rdbtnCustomSampleRate.setSelected(true);
				resampleControl.setFloat(resampleRate);
			} else {
				rdbtnOutputSampleRate.setSelected(true);
			}
			
			// audio fader config panel
			faderConfigManagerPanel.setFaderConfigs(audioFaderConfigs);

			// view options
			jCheckBoxInvertedView.setSelected(invertedView);
			// These two checkboxes are worded as "disable" options, so they show the negation of
			// the stored flags.
			jCheckBoxDisableFaderShading.setSelected(!faderShading);
			jCheckBoxDisableAutoScroll.setSelected(!timecodeAutoScrolling);
			chckbxScratchPositionView.setSelected(scratchPositionView);
			chckbxBeatCompassView.setSelected(beatCompassView);
			chckbxBeatRadarView.setSelected(beatRadarView);
			
			// audio playback file
			jComboBoxPlaybackFile.removeAllItems();
			
			// live feed or audio file source
			if (isLiveFeed()) {
				rdbtnLiveFeed.setSelected(true);
			} else {
				rdbtnAudioFile.setSelected(true);
				Resource audioResource = getAudioResource();
				if (audioResource != null) {
					String path = audioResource.toString();
					int fileIndex = jComboBoxPlaybackFile.getItemCount();
					jComboBoxPlaybackFile.addItem(path);
					jComboBoxPlaybackFile.setSelectedIndex(fileIndex);
				}
			}

			waxLabPortChooserLiveFeed.setAudioChannelCount(playChannels);
			waxLabPortChooserLiveFeed.setSelectedPorts(feedPorts);
			
			// update buttons depending on available channels
			checkPorts();
			
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Logs at SEVERE level, using the exception's own message as the log text.
	 */
	protected void handleException(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	/**
	 * Created on first call and reused after that. It is non-opaque so the background behind it
	 * shows through.
	 */
	private JPanel getJPanelFill() {
		if (jPanelFill == null) {
			jPanelFill = new JPanel();
			jPanelFill.setLayout(new GridBagLayout());
			jPanelFill.setOpaque(false);
		}
		return jPanelFill;
	}

	/**
	 * Built on first call. Both components sit in grid row 2. The port chooser in column 1 has
	 * weightx 1.0, so it takes all extra width and the panel in column 0 keeps its preferred
	 * width.
	 */
	private JPanel getJPanelTimecodeAudioInput() {
		if (jPanelTimecodeAudioInput == null) {
			jPanelTimecodeAudioInput = new JPanel();
			GridBagLayout gbl_jPanelTimecodeAudioInput = new GridBagLayout();
			gbl_jPanelTimecodeAudioInput.rowHeights = new int[]{0, 0, 0};
			gbl_jPanelTimecodeAudioInput.rowWeights = new double[]{1.0, 1.0, 0.0};
			gbl_jPanelTimecodeAudioInput.columnWidths = new int[]{0, 0};
			gbl_jPanelTimecodeAudioInput.columnWeights = new double[]{0.0, 0.0};
			jPanelTimecodeAudioInput.setLayout(gbl_jPanelTimecodeAudioInput);
			jPanelTimecodeAudioInput.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Timecode Audio Input", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
			GridBagConstraints gbc_panel_10 = new GridBagConstraints();
			gbc_panel_10.fill = GridBagConstraints.BOTH;
			gbc_panel_10.insets = new Insets(4, 4, 5, 5);
			gbc_panel_10.gridx = 0;
			gbc_panel_10.gridy = 2;
			jPanelTimecodeAudioInput.add(getPanel_10(), gbc_panel_10);
			GridBagConstraints gbc_waxLabPortChooserRec = new GridBagConstraints();
			gbc_waxLabPortChooserRec.fill = GridBagConstraints.BOTH;
			gbc_waxLabPortChooserRec.weightx = 1.0;
			gbc_waxLabPortChooserRec.anchor = GridBagConstraints.WEST;
			gbc_waxLabPortChooserRec.insets = new Insets(4, 4, 5, 5);
			gbc_waxLabPortChooserRec.gridx = 1;
			gbc_waxLabPortChooserRec.gridy = 2;
			jPanelTimecodeAudioInput.add(getWaxLabPortChooserRec(), gbc_waxLabPortChooserRec);
		}
		return jPanelTimecodeAudioInput;
	}
}
