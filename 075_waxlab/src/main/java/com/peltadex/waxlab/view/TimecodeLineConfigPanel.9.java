package com.peltadex.waxlab.view;
import com.dravivik.util.midi.MidiFormatter;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.studio.Studio;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Configuration panel for one timecode line. Each component is created lazily by its getter on
 * first call and the same instance is returned afterwards. A component therefore enters the layout
 * only when its parent's getter adds it.
 */
@SuppressWarnings("serial")
public class TimecodeLineConfigPanel extends JPanel {

	/**
	 * While true, the listeners on the audio bridge button and the slice combo skip apply(). This
	 * lets the controls be filled from code without applying the values back. checkEnable still
	 * runs.
	 */
	private boolean refreshing;
	private JPanel panel_13;
	private JPanel panel_14;
	private JLabel lblAudioFaderInfo;
	private JPanel panelTimecodeInput;
	private JLabel labelTimecodeFormat;
	private JLabel lblScratchModeInfo;
	private JPanel panelFaderMidiLine;
	private JPanel panelMidiLine;
	private JLabel lblFaderMidiLine;
	private JRadioButton rdbtnAudioBridge;
	private JPanel panelAudioBridge;
	private JLabel lblNewLabel;
	private JLabel lblNewLabel_3;
	private WaxLabMidiMappingPanel waxLabMidiMappingPanel;
	private WaxLabMidiTriggerPanel waxLabMidiTriggerPanel;
	private JLabel lblBeatSlicer;
	private JPanel panelBeatSlicer;
	private JComboBox comboBoxSliceBeats;
	private JLabel lblSliceBeats;
	
	private JPanel getPanel_13() {
		if (panel_13 == null) {
			panel_13 = new JPanel();
			GridBagLayout gbl_panel_13 = new GridBagLayout();
			gbl_panel_13.columnWidths = new int[] { 0, 0 };
			gbl_panel_13.rowHeights = new int[] { 0, 0 };
			// The trailing Double.MIN_VALUE entry gives the extra slack column a tiny weight.
			// Leftover space collects there, and the combo box stays at the top left instead of
			// being centred.
			gbl_panel_13.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
			gbl_panel_13.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panel_13.setLayout(gbl_panel_13);
			GridBagConstraints gbc_comboBoxPlayChannels = new GridBagConstraints();
			gbc_comboBoxPlayChannels.gridx = 0;
			gbc_comboBoxPlayChannels.gridy = 0;
			panel_13.add(getComboBoxPlayChannels(), gbc_comboBoxPlayChannels);
		}
		return panel_13;
	}
	
	private JPanel getPanel_14() {
		if (panel_14 == null) {
			panel_14 = new JPanel();
			GridBagLayout gbl_panel_14 = new GridBagLayout();
			gbl_panel_14.columnWidths = new int[] { 0, 0, 0 };
			gbl_panel_14.rowHeights = new int[] { 0, 0 };
			gbl_panel_14.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			gbl_panel_14.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panel_14.setLayout(gbl_panel_14);
			GridBagConstraints gbc_chckbxAudioFader = new GridBagConstraints();
			gbc_chckbxAudioFader.insets = new Insets(0, 0, 0, 5);
			gbc_chckbxAudioFader.gridx = 0;
			gbc_chckbxAudioFader.gridy = 0;
			panel_14.add(getChckbxAudioFader(), gbc_chckbxAudioFader);
			GridBagConstraints gbc_lblAudioFaderInfo = new GridBagConstraints();
			gbc_lblAudioFaderInfo.insets = new Insets(0, 8, 0, 0);
			gbc_lblAudioFaderInfo.anchor = GridBagConstraints.WEST;
			// Weight 1.0 with WEST anchor lets the info text take the leftover width while staying
			// next to the checkbox.
			gbc_lblAudioFaderInfo.weightx = 1.0;
			gbc_lblAudioFaderInfo.gridx = 1;
			gbc_lblAudioFaderInfo.gridy = 0;
			panel_14.add(getLblAudioFaderInfo(), gbc_lblAudioFaderInfo);
		}
		return panel_14;
	}
	
	private JLabel getLblAudioFaderInfo() {
		if (lblAudioFaderInfo == null) {
			lblAudioFaderInfo = new JLabel("(INFO PLACEHOLDER)");
		}
		return lblAudioFaderInfo;
	}
	
	private JPanel getPanelTimecodeInput() {
		if (panelTimecodeInput == null) {
			panelTimecodeInput = new JPanel();
			panelTimecodeInput.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
					"Timecode Input", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelTimecodeInput = new GridBagLayout();
			gbl_panelTimecodeInput.columnWidths = new int[] { 0, 0 };
			gbl_panelTimecodeInput.rowHeights = new int[] { 0, 0 };
			// No Double.MIN_VALUE slack column here, so the extra width goes to the format panel
			// in column 1 through its weightx of 1.0.
			gbl_panelTimecodeInput.columnWeights = new double[] { 0.0, 0.0 };
			gbl_panelTimecodeInput.rowWeights = new double[] { 0.0, 0.0 };
			panelTimecodeInput.setLayout(gbl_panelTimecodeInput);
			GridBagConstraints gbc_jCheckBoxRecordingEnabled = new GridBagConstraints();
			// Spans both columns so the checkbox sits alone on row 0, above the label and format
			// pair.
			gbc_jCheckBoxRecordingEnabled.gridwidth = 2;
			gbc_jCheckBoxRecordingEnabled.anchor = GridBagConstraints.WEST;
			gbc_jCheckBoxRecordingEnabled.insets = new Insets(4, 4, 5, 5);
			gbc_jCheckBoxRecordingEnabled.gridx = 0;
			gbc_jCheckBoxRecordingEnabled.gridy = 0;
			panelTimecodeInput.add(getJCheckBoxRecordingEnabled(), gbc_jCheckBoxRecordingEnabled);
			GridBagConstraints gbc_labelTimecodeFormat = new GridBagConstraints();
			gbc_labelTimecodeFormat.anchor = GridBagConstraints.WEST;
			gbc_labelTimecodeFormat.insets = new Insets(4, 4, 5, 5);
			gbc_labelTimecodeFormat.gridx = 0;
			gbc_labelTimecodeFormat.gridy = 1;
			panelTimecodeInput.add(getLabel_1(), gbc_labelTimecodeFormat);
			GridBagConstraints gbc_panelTimecodeFormat = new GridBagConstraints();
			gbc_panelTimecodeFormat.weightx = 1.0;
			gbc_panelTimecodeFormat.insets = new Insets(4, 4, 5, 5);
			gbc_panelTimecodeFormat.fill = GridBagConstraints.BOTH;
			gbc_panelTimecodeFormat.gridx = 1;
			gbc_panelTimecodeFormat.gridy = 1;
			panelTimecodeInput.add(getPanelTimecodeFormat(), gbc_panelTimecodeFormat);
		}
		return panelTimecodeInput;
	}
	
	private JLabel getLabel_1() {
		if (labelTimecodeFormat == null) {
			labelTimecodeFormat = new JLabel("Timecode Format:");
			labelTimecodeFormat.setToolTipText("Timecode format");
		}
		return labelTimecodeFormat;
	}
	
	private JLabel getLabel_1_1() {
		if (lblScratchModeInfo == null) {
			lblScratchModeInfo = new JLabel("(INFO PLACEHOLDER)");
		}
		return lblScratchModeInfo;
	}
	
	/**
	 * Exposes the scratch mode info label to subclasses and the package, creating it on first use
	 * like the private getter does.
	 */
	protected JLabel getLblScratchModeInfo() {
		return getLabel_1_1();
	}
	
	private JPanel getPanelFaderMidiLine() {
		if (panelFaderMidiLine == null) {
			panelFaderMidiLine = new JPanel();
			panelFaderMidiLine.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Fader Input", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
			GridBagLayout gbl_panelFaderMidiLine = new GridBagLayout();
			gbl_panelFaderMidiLine.columnWidths = new int[] { 0, 0 };
			gbl_panelFaderMidiLine.rowHeights = new int[] { 0, 0 };
			gbl_panelFaderMidiLine.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
			gbl_panelFaderMidiLine.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panelFaderMidiLine.setLayout(gbl_panelFaderMidiLine);
			GridBagConstraints gbc_panelMidiLine = new GridBagConstraints();
			// Lets the inner line panel stretch across the titled border's full width.
			gbc_panelMidiLine.weightx = 1.0;
			gbc_panelMidiLine.insets = new Insets(4, 4, 4, 4);
			gbc_panelMidiLine.fill = GridBagConstraints.BOTH;
			gbc_panelMidiLine.gridx = 0;
			gbc_panelMidiLine.gridy = 0;
			panelFaderMidiLine.add(getPanelMidiLine(), gbc_panelMidiLine);
		}
		return panelFaderMidiLine;
	}

	private JPanel getPanelMidiLine() {
		if (panelMidiLine == null) {
			panelMidiLine = new JPanel();
			GridBagLayout gbl_panelMidiLine = new GridBagLayout();
			gbl_panelMidiLine.columnWidths = new int[] { 0, 0 };
			gbl_panelMidiLine.rowHeights = new int[] { 0, 0 };
			gbl_panelMidiLine.columnWeights = new double[] { 0.0, 0.0 };
			gbl_panelMidiLine.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panelMidiLine.setLayout(gbl_panelMidiLine);
			GridBagConstraints gbc_lblFaderMidiLine = new GridBagConstraints();
			gbc_lblFaderMidiLine.insets = new Insets(4, 4, 4, 4);
			gbc_lblFaderMidiLine.gridx = 0;
			gbc_lblFaderMidiLine.gridy = 0;
			panelMidiLine.add(getLblFaderMidiLine(), gbc_lblFaderMidiLine);
			GridBagConstraints gbc_panelMidiInputLine = new GridBagConstraints();
			// Column 1 takes all spare width, so the "Input Line:" label keeps its preferred size
			// on the left.
			gbc_panelMidiInputLine.weightx = 1.0;
			gbc_panelMidiInputLine.insets = new Insets(4, 4, 5, 5);
			gbc_panelMidiInputLine.fill = GridBagConstraints.BOTH;
			gbc_panelMidiInputLine.gridx = 1;
			gbc_panelMidiInputLine.gridy = 0;
			panelMidiLine.add(getPanelMidiInputLine(), gbc_panelMidiInputLine);
		}
		return panelMidiLine;
	}
	
	private JLabel getLblFaderMidiLine() {
		if (lblFaderMidiLine == null) {
			lblFaderMidiLine = new JLabel("Input Line:");
			lblFaderMidiLine.setToolTipText("Fader MIDI input line");
		}
		return lblFaderMidiLine;
	}
	
	private JRadioButton getRdbtnAudioBridge() {
		if (rdbtnAudioBridge == null) {
			rdbtnAudioBridge = new JRadioButton("Audio Bridge:");
			rdbtnAudioBridge.setToolTipText("Bridge from audio line ?");
			// ChangeListener fires on every button-model change, including rollover, arm and
			// press, not only on selection. checkEnable therefore runs on each of them, and apply
			// runs on each of them too unless refreshing is set.
			rdbtnAudioBridge.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					checkEnable();
					if (!refreshing)
						apply();
				}
			});
		}
		return rdbtnAudioBridge;
	}
	
	private JPanel getPanelAudioBridge() {
		if (panelAudioBridge == null) {
			panelAudioBridge = new JPanel();
			GridBagLayout gbl_panelAudioBridge = new GridBagLayout();
			gbl_panelAudioBridge.columnWidths = new int[] { 0, 0, 0 };
			gbl_panelAudioBridge.rowHeights = new int[] { 0, 0 };
			gbl_panelAudioBridge.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			gbl_panelAudioBridge.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panelAudioBridge.setLayout(gbl_panelAudioBridge);
			GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
			gbc_lblNewLabel.insets = new Insets(4, 0, 5, 5);
			gbc_lblNewLabel.gridx = 0;
			gbc_lblNewLabel.gridy = 0;
			panelAudioBridge.add(getLblNewLabel(), gbc_lblNewLabel);
			GridBagConstraints gbc_lblNewLabel_3 = new GridBagConstraints();
			gbc_lblNewLabel_3.insets = new Insets(4, 4, 5, 0);
			gbc_lblNewLabel_3.gridx = 1;
			gbc_lblNewLabel_3.gridy = 0;
			panelAudioBridge.add(getLblNewLabel_3(), gbc_lblNewLabel_3);
		}
		return panelAudioBridge;
	}
	
	private JLabel getLblNewLabel() {
		if (lblNewLabel == null) {
			lblNewLabel = new JLabel("Audio Line:");
			lblNewLabel.setToolTipText("Bridge audio line");
		}
		return lblNewLabel;
	}
	
	private JLabel getLblNewLabel_3() {
		if (lblNewLabel_3 == null) {
			lblNewLabel_3 = new JLabel("TODO ..");
		}
		return lblNewLabel_3;
	}
	
	private WaxLabMidiMappingPanel getWaxLabMidiMappingPanel() {
		if (waxLabMidiMappingPanel == null) {
			waxLabMidiMappingPanel = new WaxLabMidiMappingPanel();
		}
		return waxLabMidiMappingPanel;
	}
	
	private WaxLabMidiTriggerPanel getWaxLabMidiTriggerPanel() {
		if (waxLabMidiTriggerPanel == null) {
			waxLabMidiTriggerPanel = new WaxLabMidiTriggerPanel();
		}
		return waxLabMidiTriggerPanel;
	}

	/**
	 * Reads the fields directly rather than through the getters. Both sub-panels must already have
	 * been built by getWaxLabMidiMappingPanel and getWaxLabMidiTriggerPanel, or this throws
	 * NullPointerException. The same holds for every delegating method below.
	 */
	public void setStudio(Studio studio) {
		waxLabMidiMappingPanel.setStudio(studio);
		waxLabMidiTriggerPanel.setStudio(studio);
	}

	public void setMidiFormatter(MidiFormatter midiFormatter) {
		waxLabMidiMappingPanel.setMidiFormatter(midiFormatter);
		waxLabMidiTriggerPanel.setMidiFormatter(midiFormatter);
	}

	/**
	 * Only the mapping panel takes the actions. The trigger panel gets its choices from
	 * setMidiEvents instead.
	 */
	public void setMidiActions(MidiAction[] midiActions) {
		waxLabMidiMappingPanel.setMidiActions(midiActions);
	}

	public MidiMapping[] getMidiMappings() {
		return waxLabMidiMappingPanel.getMidiMappings();
	}

	public void setMidiMappings(MidiMapping[] midiMappings) {
		waxLabMidiMappingPanel.setMidiMappings(midiMappings);
	}

	public void setMidiEvents(String[] midiEvents) {
		waxLabMidiTriggerPanel.setMidiEvents(midiEvents);
	}

	public MidiTrigger[] getMidiTriggers() {
		return waxLabMidiTriggerPanel.getMidiTriggers();
	}

	public void setMidiTriggers(MidiTrigger[] midiTriggers) {
		waxLabMidiTriggerPanel.setMidiTriggers(midiTriggers);
	}
	
	private JLabel getLblBeatSlicer() {
		if (lblBeatSlicer == null) {
			lblBeatSlicer = new JLabel("Beat Slicer:");
			lblBeatSlicer.setToolTipText("Beat slicer");
		}
		return lblBeatSlicer;
	}
	
	private JPanel getPanelBeatSlicer() {
		if (panelBeatSlicer == null) {
			panelBeatSlicer = new JPanel();
			// Not opaque, so the surrounding panel's background shows behind the combo and label.
			panelBeatSlicer.setOpaque(false);
			GridBagLayout gbl_panelBeatSlicer = new GridBagLayout();
			gbl_panelBeatSlicer.columnWidths = new int[]{0, 0, 0};
			gbl_panelBeatSlicer.rowHeights = new int[]{0, 0};
			gbl_panelBeatSlicer.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panelBeatSlicer.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelBeatSlicer.setLayout(gbl_panelBeatSlicer);
			GridBagConstraints gbc_comboBoxSliceBeats = new GridBagConstraints();
			// Fills its cell horizontally; the "beat(s)" label follows in column 1.
			gbc_comboBoxSliceBeats.fill = GridBagConstraints.HORIZONTAL;
			gbc_comboBoxSliceBeats.insets = new Insets(0, 0, 0, 5);
			gbc_comboBoxSliceBeats.gridx = 0;
			gbc_comboBoxSliceBeats.gridy = 0;
			panelBeatSlicer.add(getComboBoxSliceBeats(), gbc_comboBoxSliceBeats);
			GridBagConstraints gbc_lblSliceBeats = new GridBagConstraints();
			gbc_lblSliceBeats.gridx = 1;
			gbc_lblSliceBeats.gridy = 0;
			panelBeatSlicer.add(getLblSliceBeats(), gbc_lblSliceBeats);
		}
		return panelBeatSlicer;
	}
	
	private JComboBox getComboBoxSliceBeats() {
		if (comboBoxSliceBeats == null) {
			comboBoxSliceBeats = new JComboBox<String>();
			// ItemListener is called once for the deselected item and once for the newly selected
			// one. A single user change can therefore call apply() twice while refreshing is
			// false.
			comboBoxSliceBeats.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing)
						apply();
				}
			});
			comboBoxSliceBeats.setToolTipText("Number of beat(s) to jump");
			// Starts with no selection. The model is still empty here, so this call raises no item
			// event even though the listener is already attached.
			comboBoxSliceBeats.setSelectedIndex(-1);
		}
		return comboBoxSliceBeats;
	}
	
	private JLabel getLblSliceBeats() {
		if (lblSliceBeats == null) {
			lblSliceBeats = new JLabel("beat(s)");
		}
		return lblSliceBeats;
	}
}
