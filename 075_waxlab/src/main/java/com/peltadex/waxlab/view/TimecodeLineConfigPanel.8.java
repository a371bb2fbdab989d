package com.peltadex.waxlab.view;

import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.TimecodeLineConfig;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Panel that edits a TimecodeLineConfig: pre-fader and post-fader audio outputs, live-feed input
 * ports and the internal audio fader. Each component is built once by its lazy getter and only
 * joins the layout when the getter of its containing panel runs.
 */
public class TimecodeLineConfigPanel extends JPanel {

	private TimecodeLineConfig timecodeLineConfig; 
	/**
	 * While true, listeners skip apply(), so values pushed into the widgets from the config are
	 * not written straight back into it. checkEnable() still runs in that state.
	 */
	private boolean refreshing;
	private Icon audioFaderWarningIcon;
	
	private JLabel lblMidiInputLineInfo;
	/**
	 * Shows a hint only when the project holds no MIDI line. With one or more, the text, icon and
	 * tooltip are all cleared, leaving the label blank.
	 */
	protected void updateMidiInputLineInfo() {
		String text = "";
		String tip = null;
		Icon icon = null;
		int numMidiLines = 0;
		Line[] lines = getWaxLabLines();
		// A null array from getWaxLabLines() counts as zero lines, so the hint is shown.
		int numLines = lines == null? 0 : lines.length;
		for(int i = 0;i<numLines;i++) {
			Line line = lines[i];
			// Null slots and lines of any other type are skipped, so only MidiLine entries count
			// toward the total.
			if(line == null || !(line instanceof MidiLine))
				continue;
			numMidiLines++;
		}
		if(numMidiLines < 1) {
			icon = null;
			text = "No Midi-Line(s) available in project.";
			tip = "Need to add a 'MIDI-Line' into the Wax-Lab project.";
		}
		lblMidiInputLineInfo.setIcon(icon);
		lblMidiInputLineInfo.setText(text);
		lblMidiInputLineInfo.setToolTipText(tip);
	}
	private WaxLabPortChooser waxLabPortChooserPreFader;
	private JLabel lblPreFaderPorts;
	private JPanel panelPreFaderOutput;
	private JLabel lblLiveFeedPorts;
	private JPanel panelLiveFeedPorts;
	private JPanel panelPostFaderOutput;
	private JLabel lblPreFaderLine;
	private JLabel lblNewLabel_1;
	private JCheckBox chckbxAudioFader;
	private JLabel lblPostFaderLine;
	private VolumeControlPanel volumeControlPanelPostFader;
	private JLabel lblNewLabel_2;
	private JPanel panel_11;
	private JPanel panel_12;
	private JCheckBox chckbxPreFaderEnabled;
	private JCheckBox chckbxPostFaderEnabled;
	private JLabel lblPreFaderVolume;
	private JLabel lblPostFaderVolume;
	/**
	 * Warns when the internal fader box is ticked but the config names no fader MIDI line. With no
	 * config set, no warning is shown whatever the box state.
	 */
	protected void updateAudioFaderInfo() {
		String text = null;
		Icon icon = null;
		String tip = null;
		if(chckbxAudioFader.isSelected() 
				&& timecodeLineConfig != null 
				&& timecodeLineConfig.getFaderMidiLine() == null) {
			icon = audioFaderWarningIcon;
			text = "Fader MIDI Line not specified!";
			tip = "See the 'Fader' tab to specify the Fader MIDI Line.";
		}
		// The label never gets null text. When no warning applies, it shows an empty string with
		// no icon or tooltip.
		if(text == null)
			text = "";
		lblAudioFaderInfo.setText(text);
		lblAudioFaderInfo.setIcon(icon);
		lblAudioFaderInfo.setToolTipText(tip);
	}
	private JLabel lblAudioFaderInfo;

	private WaxLabPortChooser getWaxLabPortChooserPreFader() {
		if (waxLabPortChooserPreFader == null) {
			waxLabPortChooserPreFader = new WaxLabPortChooser();
			// Any property change fired by the chooser triggers apply() unless a refresh is
			// running, not only a change of the selected ports.
			waxLabPortChooserPreFader.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if(!refreshing)
						apply();
				}
			});
		}
		return waxLabPortChooserPreFader;
	}
	private JLabel getLblPreFaderPorts() {
		if (lblPreFaderPorts == null) {
			lblPreFaderPorts = new JLabel("Output Ports:");
			lblPreFaderPorts.setToolTipText("Pre-Fader output port(s)");
		}
		return lblPreFaderPorts;
	}
	private JPanel getPanelPreFaderOutput() {
		if (panelPreFaderOutput == null) {
			panelPreFaderOutput = new JPanel();
			panelPreFaderOutput.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Pre-Fader Audio Output", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
			GridBagLayout gbl_panelPreFaderOutput = new GridBagLayout();
			gbl_panelPreFaderOutput.columnWidths = new int[]{0, 0, 0};
			gbl_panelPreFaderOutput.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panelPreFaderOutput.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			// Row 2 takes all spare vertical space, which keeps the two content rows at the top.
			// The trailing Double.MIN_VALUE entries cover a column and row that hold no component.
			gbl_panelPreFaderOutput.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
			panelPreFaderOutput.setLayout(gbl_panelPreFaderOutput);
			GridBagConstraints gbc_lblPreFaderLine = new GridBagConstraints();
			gbc_lblPreFaderLine.anchor = GridBagConstraints.WEST;
			gbc_lblPreFaderLine.insets = new Insets(4, 4, 5, 5);
			gbc_lblPreFaderLine.gridx = 0;
			gbc_lblPreFaderLine.gridy = 0;
			panelPreFaderOutput.add(getLblPreFaderLine(), gbc_lblPreFaderLine);
			GridBagConstraints gbc_panel_11 = new GridBagConstraints();
			gbc_panel_11.weightx = 1.0;
			gbc_panel_11.insets = new Insets(4, 4, 5, 0);
			gbc_panel_11.fill = GridBagConstraints.BOTH;
			gbc_panel_11.gridx = 1;
			gbc_panel_11.gridy = 0;
			panelPreFaderOutput.add(getPanel_11(), gbc_panel_11);
			GridBagConstraints gbc_lblPreFaderPorts = new GridBagConstraints();
			// NORTHWEST keeps the label at the top when the chooser grows taller than one row. The
			// top inset of 8, against the chooser's 4, sets the label 4 pixels lower than the
			// chooser's top edge.
			gbc_lblPreFaderPorts.anchor = GridBagConstraints.NORTHWEST;
			gbc_lblPreFaderPorts.insets = new Insets(8, 4, 5, 5);
			gbc_lblPreFaderPorts.gridx = 0;
			gbc_lblPreFaderPorts.gridy = 1;
			panelPreFaderOutput.add(getLblPreFaderPorts(), gbc_lblPreFaderPorts);
			GridBagConstraints gbc_waxLabPortChooserPreFader = new GridBagConstraints();
			gbc_waxLabPortChooserPreFader.weightx = 1.0;
			gbc_waxLabPortChooserPreFader.fill = GridBagConstraints.BOTH;
			gbc_waxLabPortChooserPreFader.anchor = GridBagConstraints.WEST;
			gbc_waxLabPortChooserPreFader.insets = new Insets(4, 4, 5, 0);
			gbc_waxLabPortChooserPreFader.gridx = 1;
			gbc_waxLabPortChooserPreFader.gridy = 1;
			panelPreFaderOutput.add(getWaxLabPortChooserPreFader(), gbc_waxLabPortChooserPreFader);
		}
		return panelPreFaderOutput;
	}
	private JLabel getLblLiveFeedPorts() {
		if (lblLiveFeedPorts == null) {
			lblLiveFeedPorts = new JLabel("Input Ports:");
			lblLiveFeedPorts.setToolTipText("Live-Feed input port(s)");
		}
		return lblLiveFeedPorts;
	}
	private JPanel getPanelLiveFeedPorts() {
		if (panelLiveFeedPorts == null) {
			panelLiveFeedPorts = new JPanel();
			GridBagLayout gbl_panelLiveFeedPorts = new GridBagLayout();
			gbl_panelLiveFeedPorts.columnWidths = new int[]{0, 0, 0};
			gbl_panelLiveFeedPorts.rowHeights = new int[]{0};
			gbl_panelLiveFeedPorts.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panelLiveFeedPorts.rowWeights = new double[]{0.0};
			panelLiveFeedPorts.setLayout(gbl_panelLiveFeedPorts);
			GridBagConstraints gbc_lblLiveFeedPorts = new GridBagConstraints();
			// The label gets top and bottom insets of 4 while the chooser has none, so the label
			// sits 4 pixels below the chooser's top edge.
			gbc_lblLiveFeedPorts.insets = new Insets(4, 0, 4, 4);
			gbc_lblLiveFeedPorts.anchor = GridBagConstraints.NORTHWEST;
			gbc_lblLiveFeedPorts.gridx = 0;
			gbc_lblLiveFeedPorts.gridy = 0;
			panelLiveFeedPorts.add(getLblLiveFeedPorts(), gbc_lblLiveFeedPorts);
			GridBagConstraints gbc_waxLabPortChooserLiveFeed = new GridBagConstraints();
			gbc_waxLabPortChooserLiveFeed.weightx = 1.0;
			gbc_waxLabPortChooserLiveFeed.fill = GridBagConstraints.BOTH;
			gbc_waxLabPortChooserLiveFeed.insets = new Insets(0, 4, 0, 0);
			gbc_waxLabPortChooserLiveFeed.anchor = GridBagConstraints.WEST;
			gbc_waxLabPortChooserLiveFeed.gridx = 1;
			gbc_waxLabPortChooserLiveFeed.gridy = 0;
			panelLiveFeedPorts.add(getWaxLabPortChooserLiveFeed(), gbc_waxLabPortChooserLiveFeed);
		}
		return panelLiveFeedPorts;
	}
	private JPanel getPanelPostFaderOutput() {
		if (panelPostFaderOutput == null) {
			panelPostFaderOutput = new JPanel();
			panelPostFaderOutput.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Post-Fader Audio Output", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelPostFaderOutput = new GridBagLayout();
			gbl_panelPostFaderOutput.columnWidths = new int[]{0, 0, 0};
			gbl_panelPostFaderOutput.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panelPostFaderOutput.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panelPostFaderOutput.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
			panelPostFaderOutput.setLayout(gbl_panelPostFaderOutput);
			GridBagConstraints gbc_lblPostFaderLine = new GridBagConstraints();
			gbc_lblPostFaderLine.anchor = GridBagConstraints.WEST;
			gbc_lblPostFaderLine.insets = new Insets(4, 4, 5, 5);
			gbc_lblPostFaderLine.gridx = 0;
			gbc_lblPostFaderLine.gridy = 0;
			panelPostFaderOutput.add(getLblPostFaderLine(), gbc_lblPostFaderLine);
			GridBagConstraints gbc_panel_12 = new GridBagConstraints();
			gbc_panel_12.weightx = 1.0;
			gbc_panel_12.insets = new Insets(4, 4, 5, 0);
			gbc_panel_12.fill = GridBagConstraints.BOTH;
			gbc_panel_12.gridx = 1;
			gbc_panel_12.gridy = 0;
			panelPostFaderOutput.add(getPanel_12(), gbc_panel_12);
			GridBagConstraints gbc_lblPostFaderPorts = new GridBagConstraints();
			gbc_lblPostFaderPorts.anchor = GridBagConstraints.NORTHWEST;
			gbc_lblPostFaderPorts.insets = new Insets(8, 4, 5, 5);
			gbc_lblPostFaderPorts.gridx = 0;
			gbc_lblPostFaderPorts.gridy = 1;
			panelPostFaderOutput.add(getLblPostFaderPorts(), gbc_lblPostFaderPorts);
			GridBagConstraints gbc_waxLabPortChooserPostFader = new GridBagConstraints();
			gbc_waxLabPortChooserPostFader.weightx = 1.0;
			gbc_waxLabPortChooserPostFader.fill = GridBagConstraints.BOTH;
			gbc_waxLabPortChooserPostFader.anchor = GridBagConstraints.WEST;
			gbc_waxLabPortChooserPostFader.insets = new Insets(4, 4, 5, 0);
			gbc_waxLabPortChooserPostFader.gridx = 1;
			gbc_waxLabPortChooserPostFader.gridy = 1;
			panelPostFaderOutput.add(getWaxLabPortChooserPostFader(), gbc_waxLabPortChooserPostFader);
		}
		return panelPostFaderOutput;
	}
	private JLabel getLblPreFaderLine() {
		if (lblPreFaderLine == null) {
			lblPreFaderLine = new JLabel("Output Line:");
			lblPreFaderLine.setToolTipText("Pre-Fader output");
		}
		return lblPreFaderLine;
	}
	private JLabel getLblNewLabel_1() {
		if (lblNewLabel_1 == null) {
			lblNewLabel_1 = new JLabel("Audio Fader:");
		}
		return lblNewLabel_1;
	}
	private JCheckBox getChckbxAudioFader() {
		if (chckbxAudioFader == null) {
			chckbxAudioFader = new JCheckBox("Internal Mixer");
			chckbxAudioFader.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Here apply() runs before checkEnable(). checkEnable() runs even while
					// refreshing, so a box state set during a refresh still updates enablement.
					if(!refreshing)
						apply();
					checkEnable();
				}
			});
			chckbxAudioFader.setToolTipText("Internal audio fader enabled ?");
		}
		return chckbxAudioFader;
	}
	private JLabel getLblPostFaderLine() {
		if (lblPostFaderLine == null) {
			lblPostFaderLine = new JLabel("Output Line:");
			lblPostFaderLine.setToolTipText("Post-Fader output");
		}
		return lblPostFaderLine;
	}
	private VolumeControlPanel getVolumeControlPanel_1() {
		if (volumeControlPanelPostFader == null) {
			volumeControlPanelPostFader = new VolumeControlPanel();
		}
		return volumeControlPanelPostFader;
	}
	/**
	 * Returns the same instance that getPanel_12() places in the post-fader panel, so callers act
	 * on the visible control.
	 */
	protected VolumeControlPanel getVolumeControlPanelPostFader() {
		return getVolumeControlPanel_1();
	}
	private JLabel getLblNewLabel_2() {
		if (lblNewLabel_2 == null) {
			lblNewLabel_2 = new JLabel("Scratch Feature:");
			lblNewLabel_2.setToolTipText("Enabled features...");
		}
		return lblNewLabel_2;
	}
	private JPanel getPanel_11() {
		if (panel_11 == null) {
			panel_11 = new JPanel();
			GridBagLayout gbl_panel_11 = new GridBagLayout();
			gbl_panel_11.columnWidths = new int[]{0, 0, 0, 0};
			gbl_panel_11.rowHeights = new int[]{0, 0};
			gbl_panel_11.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_panel_11.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panel_11.setLayout(gbl_panel_11);
			GridBagConstraints gbc_chckbxPreFaderEnabled = new GridBagConstraints();
			gbc_chckbxPreFaderEnabled.anchor = GridBagConstraints.WEST;
			gbc_chckbxPreFaderEnabled.insets = new Insets(0, 0, 0, 5);
			gbc_chckbxPreFaderEnabled.gridx = 0;
			gbc_chckbxPreFaderEnabled.gridy = 0;
			panel_11.add(getChckbxPreFaderEnabled(), gbc_chckbxPreFaderEnabled);
			GridBagConstraints gbc_lblPreFaderVolume = new GridBagConstraints();
			// The left inset of 20 separates the volume label from the Enabled box in the same
			// row.
			gbc_lblPreFaderVolume.insets = new Insets(0, 20, 0, 5);
			gbc_lblPreFaderVolume.gridx = 1;
			gbc_lblPreFaderVolume.gridy = 0;
			panel_11.add(getLblPreFaderVolume(), gbc_lblPreFaderVolume);
			GridBagConstraints gbc_volumeControlPanelPreFader = new GridBagConstraints();
			gbc_volumeControlPanelPreFader.weightx = 1.0;
			gbc_volumeControlPanelPreFader.fill = GridBagConstraints.BOTH;
			gbc_volumeControlPanelPreFader.anchor = GridBagConstraints.NORTHWEST;
			gbc_volumeControlPanelPreFader.gridx = 2;
			gbc_volumeControlPanelPreFader.gridy = 0;
			panel_11.add(getVolumeControlPanelPreFader(), gbc_volumeControlPanelPreFader);
		}
		return panel_11;
	}
	private JPanel getPanel_12() {
		if (panel_12 == null) {
			panel_12 = new JPanel();
			GridBagLayout gbl_panel_12 = new GridBagLayout();
			gbl_panel_12.columnWidths = new int[]{0, 0, 0, 0};
			gbl_panel_12.rowHeights = new int[]{0, 0};
			gbl_panel_12.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_panel_12.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panel_12.setLayout(gbl_panel_12);
			GridBagConstraints gbc_chckbxPostFaderEnabled = new GridBagConstraints();
			gbc_chckbxPostFaderEnabled.anchor = GridBagConstraints.WEST;
			gbc_chckbxPostFaderEnabled.insets = new Insets(0, 0, 0, 5);
			gbc_chckbxPostFaderEnabled.gridx = 0;
			gbc_chckbxPostFaderEnabled.gridy = 0;
			panel_12.add(getChckbxPostFaderEnabled(), gbc_chckbxPostFaderEnabled);
			GridBagConstraints gbc_lblPostFaderVolume = new GridBagConstraints();
			gbc_lblPostFaderVolume.insets = new Insets(0, 20, 0, 5);
			gbc_lblPostFaderVolume.gridx = 1;
			gbc_lblPostFaderVolume.gridy = 0;
			panel_12.add(getLblPostFaderVolume(), gbc_lblPostFaderVolume);
			GridBagConstraints gbc_volumeControlPanelPostFader = new GridBagConstraints();
			gbc_volumeControlPanelPostFader.weightx = 1.0;
			gbc_volumeControlPanelPostFader.fill = GridBagConstraints.BOTH;
			gbc_volumeControlPanelPostFader.anchor = GridBagConstraints.NORTHWEST;
			gbc_volumeControlPanelPostFader.gridx = 2;
			gbc_volumeControlPanelPostFader.gridy = 0;
			panel_12.add(getVolumeControlPanel_1(), gbc_volumeControlPanelPostFader);
		}
		return panel_12;
	}
	private JCheckBox getChckbxPreFaderEnabled() {
		if (chckbxPreFaderEnabled == null) {
			chckbxPreFaderEnabled = new JCheckBox("Enabled");
			chckbxPreFaderEnabled.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// checkEnable() runs first and regardless of refreshing. apply() runs only for
					// changes made outside a refresh.
					checkEnable();
					if(!refreshing)
						apply();
				}
			});
			chckbxPreFaderEnabled.setToolTipText("Pre-Fader output enabled ?");
		}
		return chckbxPreFaderEnabled;
	}
	private JCheckBox getChckbxPostFaderEnabled() {
		if (chckbxPostFaderEnabled == null) {
			chckbxPostFaderEnabled = new JCheckBox("Enabled");
			chckbxPostFaderEnabled.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Same order as the pre-fader box: enablement is updated first, then the
					// config, the config only outside a refresh.
					checkEnable();
					if(!refreshing)
						apply();
				}
			});
			chckbxPostFaderEnabled.setToolTipText("Post-Fader output enabled ?");
		}
		return chckbxPostFaderEnabled;
	}
	private JLabel getLblPreFaderVolume() {
		if (lblPreFaderVolume == null) {
			lblPreFaderVolume = new JLabel("Volume:");
			lblPreFaderVolume.setToolTipText("Output volume");
		}
		return lblPreFaderVolume;
	}
	private JLabel getLblPostFaderVolume() {
		if (lblPostFaderVolume == null) {
			lblPostFaderVolume = new JLabel("Volume:");
			lblPostFaderVolume.setToolTipText("Output volume");
		}
		return lblPostFaderVolume;
	}
}
