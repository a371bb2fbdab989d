package com.peltadex.waxlab.view;
import com.dravivik.util.media.control.TextFieldControlPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Settings panel for scratching mode, beat jump, cue point count, audio resampling and scratch
 * view options. Each sub-component is built lazily on its first getter call and then cached in its
 * field. Every user change calls apply() unless refreshing is set.
 */
public class TimecodeLineConfigPanel extends JPanel {

	/**
	 * While true, every listener skips apply(), so filling the controls from stored values does
	 * not write them straight back. The radio buttons and view checkboxes still call checkEnable()
	 * first, so enabled states follow programmatic changes too.
	 */
	private boolean refreshing;
	
	private JCheckBox checkboxRealtimeScratching;
	private JPanel panel_4;
	private JCheckBox checkboxPlaybackScratching;
	private JLabel lblBeatJump;
	private JPanel panelBeatJump;
	private JComboBox comboBoxBeatJump;
	private JLabel lblJumpBeats;
	private JLabel lblCuePoints;
	private JPanel panelCuePoints;
	private JComboBox comboBoxCuePoints;
	private JPanel panelResampling;
	private JRadioButton rdbtnOutputSampleRate;
	private JRadioButton rdbtnSourceSampleRate;
	private JRadioButton rdbtnCustomSampleRate;
	private TextFieldControlPanel textFieldControlPanelResampleCustom;
	private JLabel lblHz;
	private JPanel panel_6;
	private JCheckBox chckbxScratchPositionView;
	private JCheckBox chckbxBeatCompassView;
	private JCheckBox chckbxBeatRadarView;
	private JPanel panel_7;
	
	private JCheckBox getCheckboxRealtimeScratching() {
		if (checkboxRealtimeScratching == null) {
			checkboxRealtimeScratching = new JCheckBox("Realtime");
			// The listener reads checkboxPlaybackScratching from the field rather than through its
			// getter. It relies on getPanel_4 having built both boxes before any click can reach
			// it.
			checkboxRealtimeScratching.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) {
						// Realtime and playback scratching exclude each other
						if (e.getStateChange() == ItemEvent.SELECTED && checkboxPlaybackScratching.isSelected()) checkboxPlaybackScratching.setSelected(false);
						apply();
					}
				}
			});
			checkboxRealtimeScratching.setToolTipText("Realtime scratching using timecode input ?");
		}
		return checkboxRealtimeScratching;
	}
	
	private JPanel getPanel_4() {
		if (panel_4 == null) {
			panel_4 = new JPanel();
			GridBagLayout gbl_panel_4 = new GridBagLayout();
			gbl_panel_4.columnWidths = new int[]{0, 0, 0};
			gbl_panel_4.rowHeights = new int[]{0, 0};
			gbl_panel_4.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panel_4.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panel_4.setLayout(gbl_panel_4);
			GridBagConstraints gbc_checkboxRealtimeScratching = new GridBagConstraints();
			gbc_checkboxRealtimeScratching.insets = new Insets(0, 0, 0, 5);
			gbc_checkboxRealtimeScratching.anchor = GridBagConstraints.WEST;
			gbc_checkboxRealtimeScratching.gridx = 0;
			gbc_checkboxRealtimeScratching.gridy = 0;
			panel_4.add(getCheckboxRealtimeScratching(), gbc_checkboxRealtimeScratching);
			GridBagConstraints gbc_checkboxPlaybackScratching = new GridBagConstraints();
			gbc_checkboxPlaybackScratching.anchor = GridBagConstraints.WEST;
			gbc_checkboxPlaybackScratching.gridx = 1;
			gbc_checkboxPlaybackScratching.gridy = 0;
			panel_4.add(getCheckboxPlaybackScratching(), gbc_checkboxPlaybackScratching);
		}
		return panel_4;
	}
	
	private JCheckBox getCheckboxPlaybackScratching() {
		if (checkboxPlaybackScratching == null) {
			checkboxPlaybackScratching = new JCheckBox("Playback");
			checkboxPlaybackScratching.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) {
						// Mirror of the realtime rule. Deselecting the other box fires that box's
						// own listener, which also calls apply(), so one click that switches modes
						// applies twice.
						if (e.getStateChange() == ItemEvent.SELECTED && checkboxRealtimeScratching.isSelected()) checkboxRealtimeScratching.setSelected(false);
						apply();
					}
				}
			});
			checkboxPlaybackScratching.setToolTipText("Playback timecode model ?");
		}
		return checkboxPlaybackScratching;
	}
	
	private JLabel getLblBeatJump() {
		if (lblBeatJump == null) {
			lblBeatJump = new JLabel("Beat Jump:");
			lblBeatJump.setToolTipText("Beat jump");
		}
		return lblBeatJump;
	}
	
	private JPanel getPanelBeatJump() {
		if (panelBeatJump == null) {
			panelBeatJump = new JPanel();
			// Transparent so the enclosing panel's background shows behind the combo box and its
			// label.
			panelBeatJump.setOpaque(false);
			GridBagLayout gbl_panelBeatJump = new GridBagLayout();
			gbl_panelBeatJump.columnWidths = new int[]{0, 0, 0};
			gbl_panelBeatJump.rowHeights = new int[]{0, 0};
			gbl_panelBeatJump.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panelBeatJump.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelBeatJump.setLayout(gbl_panelBeatJump);
			GridBagConstraints gbc_comboBoxBeatJump = new GridBagConstraints();
			gbc_comboBoxBeatJump.insets = new Insets(0, 0, 0, 5);
			gbc_comboBoxBeatJump.fill = GridBagConstraints.HORIZONTAL;
			gbc_comboBoxBeatJump.gridx = 0;
			gbc_comboBoxBeatJump.gridy = 0;
			panelBeatJump.add(getComboBoxBeatJump(), gbc_comboBoxBeatJump);
			GridBagConstraints gbc_lblJumpBeats = new GridBagConstraints();
			gbc_lblJumpBeats.gridx = 1;
			gbc_lblJumpBeats.gridy = 0;
			panelBeatJump.add(getLblJumpBeats(), gbc_lblJumpBeats);
		}
		return panelBeatJump;
	}
	
	private JComboBox getComboBoxBeatJump() {
		if (comboBoxBeatJump == null) {
			comboBoxBeatJump = new JComboBox();
			comboBoxBeatJump.setToolTipText("Number of beat(s) to jump");
			// JComboBox sends a DESELECTED event for the old item and a SELECTED event for the new
			// one. So apply() runs twice per new choice, the first time before the new value is
			// reported.
			comboBoxBeatJump.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) apply();
				}
			});
		}
		return comboBoxBeatJump;
	}
	
	private JLabel getLblJumpBeats() {
		if (lblJumpBeats == null) {
			lblJumpBeats = new JLabel("beat(s)");
		}
		return lblJumpBeats;
	}
	
	private JLabel getLblCuePoints() {
		if (lblCuePoints == null) {
			lblCuePoints = new JLabel("Cue Points:");
			lblCuePoints.setToolTipText("Cue points");
		}
		return lblCuePoints;
	}
	
	private JPanel getPanelCuePoints() {
		if (panelCuePoints == null) {
			panelCuePoints = new JPanel();
			// Transparent for the same reason as the beat jump panel.
			panelCuePoints.setOpaque(false);
			GridBagLayout gbl_panelCuePoints = new GridBagLayout();
			gbl_panelCuePoints.columnWidths = new int[]{0, 0};
			gbl_panelCuePoints.rowHeights = new int[]{0, 0};
			gbl_panelCuePoints.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelCuePoints.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelCuePoints.setLayout(gbl_panelCuePoints);
			GridBagConstraints gbc_comboBoxCuePoints = new GridBagConstraints();
			gbc_comboBoxCuePoints.fill = GridBagConstraints.HORIZONTAL;
			gbc_comboBoxCuePoints.gridx = 0;
			gbc_comboBoxCuePoints.gridy = 0;
			panelCuePoints.add(getComboBoxCuePoints(), gbc_comboBoxCuePoints);
		}
		return panelCuePoints;
	}
	
	private JComboBox getComboBoxCuePoints() {
		if (comboBoxCuePoints == null) {
			comboBoxCuePoints = new JComboBox();
			comboBoxCuePoints.setToolTipText("Number of cue points");
			// Same two-event pattern as the beat jump combo: apply() runs on both the deselect and
			// the select.
			comboBoxCuePoints.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) apply();
				}
			});
		}
		return comboBoxCuePoints;
	}
	
	private JPanel getPanelResampling() {
		if (panelResampling == null) {
			panelResampling = new JPanel();
			panelResampling.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Audio Resampling", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
			GridBagLayout gbl_panelResampling = new GridBagLayout();
			gbl_panelResampling.columnWidths = new int[]{0, 0, 0, 0};
			gbl_panelResampling.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panelResampling.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			// Row 2, which holds the custom-rate button, text field and unit label, is the only
			// row with weight 1.0, so it takes all spare vertical height.
			gbl_panelResampling.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
			panelResampling.setLayout(gbl_panelResampling);
			GridBagConstraints gbc_rdbtnOutputSampleRate = new GridBagConstraints();
			gbc_rdbtnOutputSampleRate.anchor = GridBagConstraints.WEST;
			gbc_rdbtnOutputSampleRate.insets = new Insets(4, 4, 0, 5);
			gbc_rdbtnOutputSampleRate.gridx = 0;
			gbc_rdbtnOutputSampleRate.gridy = 0;
			panelResampling.add(getRdbtnOutputSampleRate(), gbc_rdbtnOutputSampleRate);
			GridBagConstraints gbc_rdbtnSourceSampleRate = new GridBagConstraints();
			gbc_rdbtnSourceSampleRate.anchor = GridBagConstraints.WEST;
			gbc_rdbtnSourceSampleRate.insets = new Insets(4, 4, 0, 5);
			gbc_rdbtnSourceSampleRate.gridx = 0;
			gbc_rdbtnSourceSampleRate.gridy = 1;
			panelResampling.add(getRdbtnSourceSampleRate(), gbc_rdbtnSourceSampleRate);
			GridBagConstraints gbc_rdbtnCustomSampleRate = new GridBagConstraints();
			gbc_rdbtnCustomSampleRate.anchor = GridBagConstraints.WEST;
			gbc_rdbtnCustomSampleRate.insets = new Insets(4, 4, 5, 5);
			gbc_rdbtnCustomSampleRate.gridx = 0;
			gbc_rdbtnCustomSampleRate.gridy = 2;
			panelResampling.add(getRdbtnCustomSampleRate(), gbc_rdbtnCustomSampleRate);
			GridBagConstraints gbc_textFieldControlPanelResampleCustom = new GridBagConstraints();
			gbc_textFieldControlPanelResampleCustom.insets = new Insets(0, 0, 0, 5);
			gbc_textFieldControlPanelResampleCustom.fill = GridBagConstraints.HORIZONTAL;
			gbc_textFieldControlPanelResampleCustom.gridx = 1;
			gbc_textFieldControlPanelResampleCustom.gridy = 2;
			panelResampling.add(getTextFieldControlPanelResampleCustom(), gbc_textFieldControlPanelResampleCustom);
			GridBagConstraints gbc_lblHz = new GridBagConstraints();
			gbc_lblHz.gridx = 2;
			gbc_lblHz.gridy = 2;
			panelResampling.add(getLblHz(), gbc_lblHz);
		}
		return panelResampling;
	}
	
	private JRadioButton getRdbtnOutputSampleRate() {
		if (rdbtnOutputSampleRate == null) {
			rdbtnOutputSampleRate = new JRadioButton("Output sample rate");
			// A ChangeListener fires on every change of the button model, such as arm, press and
			// rollover, not only on selection. So checkEnable() and apply() can run several times
			// for one click, or on mere hovering.
			rdbtnOutputSampleRate.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					checkEnable();
					if (!refreshing) apply();
				}
			});
			rdbtnOutputSampleRate.setToolTipText("Resampling to output sample rate (default)");
		}
		return rdbtnOutputSampleRate;
	}
	
	private JRadioButton getRdbtnSourceSampleRate() {
		if (rdbtnSourceSampleRate == null) {
			rdbtnSourceSampleRate = new JRadioButton("Source sample rate");
			// Same ChangeListener behaviour as the output-rate button: it fires on rollover and
			// press as well as on selection.
			rdbtnSourceSampleRate.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					checkEnable();
					if (!refreshing) apply();
				}
			});
			rdbtnSourceSampleRate.setToolTipText("Keep source sample rate (no resampling)");
		}
		return rdbtnSourceSampleRate;
	}
	
	private JRadioButton getRdbtnCustomSampleRate() {
		if (rdbtnCustomSampleRate == null) {
			rdbtnCustomSampleRate = new JRadioButton("Custom sample rate:");
			// Same ChangeListener behaviour as the output-rate button: it fires on rollover and
			// press as well as on selection.
			rdbtnCustomSampleRate.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					checkEnable();
					if (!refreshing) apply();
				}
			});
			rdbtnCustomSampleRate.setToolTipText("Custom sample rate (e.g. over-sampling)");
		}
		return rdbtnCustomSampleRate;
	}
	
	private TextFieldControlPanel getTextFieldControlPanelResampleCustom() {
		if (textFieldControlPanelResampleCustom == null) {
			textFieldControlPanelResampleCustom = new TextFieldControlPanel();
			textFieldControlPanelResampleCustom.setColumns(10);
		}
		return textFieldControlPanelResampleCustom;
	}
	
	private JLabel getLblHz() {
		if (lblHz == null) {
			lblHz = new JLabel("Hz.");
		}
		return lblHz;
	}
	
	private JPanel getPanel_6() {
		if (panel_6 == null) {
			panel_6 = new JPanel();
			panel_6.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Scratch Position View Options", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panel_6 = new GridBagLayout();
			gbl_panel_6.columnWidths = new int[]{0, 0};
			gbl_panel_6.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panel_6.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panel_6.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			panel_6.setLayout(gbl_panel_6);
			GridBagConstraints gbc_chckbxScratchPositionView = new GridBagConstraints();
			gbc_chckbxScratchPositionView.anchor = GridBagConstraints.WEST;
			gbc_chckbxScratchPositionView.insets = new Insets(4, 4, 5, 5);
			gbc_chckbxScratchPositionView.gridx = 0;
			gbc_chckbxScratchPositionView.gridy = 0;
			panel_6.add(getChckbxScratchPositionView(), gbc_chckbxScratchPositionView);
			GridBagConstraints gbc_chckbxBeatCompassView = new GridBagConstraints();
			gbc_chckbxBeatCompassView.anchor = GridBagConstraints.WEST;
			gbc_chckbxBeatCompassView.insets = new Insets(4, 4, 5, 5);
			gbc_chckbxBeatCompassView.gridx = 0;
			// The compass box is placed in row 2 and the radar box, though added after it, in row
			// 1. Grid position, not add order, decides the layout, so the radar box shows above
			// the compass box.
			gbc_chckbxBeatCompassView.gridy = 2;
			panel_6.add(getChckbxBeatCompassView(), gbc_chckbxBeatCompassView);
			GridBagConstraints gbc_chckbxBeatRadarView = new GridBagConstraints();
			gbc_chckbxBeatRadarView.insets = new Insets(4, 4, 5, 5);
			gbc_chckbxBeatRadarView.anchor = GridBagConstraints.WEST;
			gbc_chckbxBeatRadarView.gridx = 0;
			gbc_chckbxBeatRadarView.gridy = 1;
			panel_6.add(getChckbxBeatRadarView(), gbc_chckbxBeatRadarView);
		}
		return panel_6;
	}
	
	private JCheckBox getChckbxScratchPositionView() {
		if (chckbxScratchPositionView == null) {
			chckbxScratchPositionView = new JCheckBox("Scratch Position View");
			chckbxScratchPositionView.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// checkEnable() runs before the refreshing test, so it runs even for changes
					// made while refreshing.
					checkEnable();
					if (!refreshing) apply();
				}
			});
		}
		return chckbxScratchPositionView;
	}
	
	private JCheckBox getChckbxBeatCompassView() {
		if (chckbxBeatCompassView == null) {
			chckbxBeatCompassView = new JCheckBox("Beat Compass View");
			chckbxBeatCompassView.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					checkEnable();
					if (!refreshing) apply();
				}
			});
		}
		return chckbxBeatCompassView;
	}
	
	private JCheckBox getChckbxBeatRadarView() {
		if (chckbxBeatRadarView == null) {
			chckbxBeatRadarView = new JCheckBox("Beat Radar View");
			chckbxBeatRadarView.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					checkEnable();
					if (!refreshing) apply();
				}
			});
		}
		return chckbxBeatRadarView;
	}
	
	private JPanel getPanel_7() {
		if (panel_7 == null) {
			panel_7 = new JPanel();
			panel_7.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Scratch Control", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panel_7 = new GridBagLayout();
			gbl_panel_7.columnWidths = new int[]{0, 0};
			gbl_panel_7.rowHeights = new int[]{0, 0};
			gbl_panel_7.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panel_7.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panel_7.setLayout(gbl_panel_7);
			GridBagConstraints gbc_panelScratchControl = new GridBagConstraints();
			// With both weights at 1.0, a NORTH anchor and horizontal fill, the child stretches to
			// the full width and stays at the top, leaving any spare height below it.
			gbc_panelScratchControl.weightx = 1.0;
			gbc_panelScratchControl.weighty = 1.0;
			gbc_panelScratchControl.insets = new Insets(0, 0, 4, 4);
			gbc_panelScratchControl.anchor = GridBagConstraints.NORTH;
			gbc_panelScratchControl.fill = GridBagConstraints.HORIZONTAL;
			gbc_panelScratchControl.gridx = 0;
			gbc_panelScratchControl.gridy = 0;
			panel_7.add(getPanelScratchControl(), gbc_panelScratchControl);
		}
		return panel_7;
	}
}
