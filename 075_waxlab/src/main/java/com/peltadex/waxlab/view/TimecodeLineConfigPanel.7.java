package com.peltadex.waxlab.view;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Editor panel for a timecode line, split into MIDI port, scratch input and fader control tabs.
 * Every getXxx() builds its component on the first call and returns the same instance after that,
 * so each widget is created and added to one parent only once. Changes to the combo boxes are
 * written back through apply() unless refreshing is set.
 */
public class TimecodeLineConfigPanel extends JPanel {

	// Suppresses apply() while the controls are being filled from the configuration
	private boolean refreshing;
	private JPanel panelMidiPortsTab;
	private JPanel panelMidiInput;
	private JPanel panelMidiOutput;
	private JPanel panelScratchInputTab;
	private JPanel panelScratchMode;
	private JPanel panelTimecodeMidiInput;
	private JPanel panel_5;
	private JLabel lblMidiInputPort_1;
	private WaxLabPortChooser waxLabPortChooserTimecodeMidiInput;
	private CommonLineConfigPanel commonLineConfigPanel;
	private JPanel panelTimecodeFormat;
	private JComboBox comboBoxTimecodeFormat;
	private JPanel panelFaderControlTab;
	private FaderConfigManagerPanel faderConfigManagerPanel;
	private JPanel panelMidiInputLine;
	private JComboBox comboBoxMidiInputLine;
	private JLabel lblMidiInputLineInfo;
	private JPanel getPanelMidiPortsTab() {
		if (panelMidiPortsTab == null) {
			panelMidiPortsTab = new JPanel();
			GridBagLayout gbl_panelMidiPortsTab = new GridBagLayout();
			// Each grid has one more entry than it has used columns and rows. The empty trailing
			// column and row have weight Double.MIN_VALUE, so leftover space that no real cell
			// claims goes there. That keeps the content at the top left instead of centring it.
			gbl_panelMidiPortsTab.columnWidths = new int[]{0, 0};
			gbl_panelMidiPortsTab.rowHeights = new int[]{0, 0, 0};
			gbl_panelMidiPortsTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			// Both used rows have weight 0, so extra height goes to the empty third row and the
			// two port panels stay at the top.
			gbl_panelMidiPortsTab.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panelMidiPortsTab.setLayout(gbl_panelMidiPortsTab);
			GridBagConstraints gbc_panelMidiInput = new GridBagConstraints();
			gbc_panelMidiInput.insets = new Insets(4, 4, 5, 4);
			gbc_panelMidiInput.weightx = 1.0;
			gbc_panelMidiInput.fill = GridBagConstraints.HORIZONTAL;
			gbc_panelMidiInput.gridx = 0;
			gbc_panelMidiInput.gridy = 0;
			panelMidiPortsTab.add(getPanelMidiInput(), gbc_panelMidiInput);
			GridBagConstraints gbc_panelMidiOutput = new GridBagConstraints();
			gbc_panelMidiOutput.weightx = 1.0;
			gbc_panelMidiOutput.insets = new Insets(4, 4, 0, 4);
			gbc_panelMidiOutput.fill = GridBagConstraints.BOTH;
			gbc_panelMidiOutput.gridx = 0;
			gbc_panelMidiOutput.gridy = 1;
			panelMidiPortsTab.add(getPanelMidiOutput(), gbc_panelMidiOutput);
		}
		return panelMidiPortsTab;
	}
	private JPanel getPanelMidiInput() {
		if (panelMidiInput == null) {
			panelMidiInput = new JPanel();
			panelMidiInput.setBorder(new TitledBorder(
					new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Input",
					TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
			GridBagLayout gbl_panelMidiInput = new GridBagLayout();
			gbl_panelMidiInput.columnWidths = new int[]{0, 0};
			gbl_panelMidiInput.rowHeights = new int[]{0, 0};
			gbl_panelMidiInput.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelMidiInput.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelMidiInput.setLayout(gbl_panelMidiInput);
			GridBagConstraints gbc_waxLabMidiMappingPanel = new GridBagConstraints();
			gbc_waxLabMidiMappingPanel.weightx = 1.0;
			gbc_waxLabMidiMappingPanel.fill = GridBagConstraints.BOTH;
			gbc_waxLabMidiMappingPanel.gridx = 0;
			gbc_waxLabMidiMappingPanel.gridy = 0;
			panelMidiInput.add(getWaxLabMidiMappingPanel(), gbc_waxLabMidiMappingPanel);
		}
		return panelMidiInput;
	}
	private JPanel getPanelMidiOutput() {
		if (panelMidiOutput == null) {
			panelMidiOutput = new JPanel();
			panelMidiOutput.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "MIDI Output", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelMidiOutput = new GridBagLayout();
			gbl_panelMidiOutput.columnWidths = new int[]{0, 0};
			gbl_panelMidiOutput.rowHeights = new int[]{0, 0};
			gbl_panelMidiOutput.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelMidiOutput.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelMidiOutput.setLayout(gbl_panelMidiOutput);
			GridBagConstraints gbc_waxLabMidiTriggerPanel = new GridBagConstraints();
			gbc_waxLabMidiTriggerPanel.weightx = 1.0;
			gbc_waxLabMidiTriggerPanel.fill = GridBagConstraints.BOTH;
			gbc_waxLabMidiTriggerPanel.gridx = 0;
			gbc_waxLabMidiTriggerPanel.gridy = 0;
			panelMidiOutput.add(getWaxLabMidiTriggerPanel(), gbc_waxLabMidiTriggerPanel);
		}
		return panelMidiOutput;
	}
	private JPanel getPanelScratchInputTab() {
		if (panelScratchInputTab == null) {
			panelScratchInputTab = new JPanel();
			GridBagLayout gbl_panelScratchInputTab = new GridBagLayout();
			gbl_panelScratchInputTab.columnWidths = new int[]{0, 0};
			gbl_panelScratchInputTab.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panelScratchInputTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			// The three rows have weight 0, so the input panels keep their preferred heights and
			// sit at the top of the tab.
			gbl_panelScratchInputTab.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			panelScratchInputTab.setLayout(gbl_panelScratchInputTab);
			GridBagConstraints gbc_panelTimecodeInput = new GridBagConstraints();
			gbc_panelTimecodeInput.insets = new Insets(4, 4, 5, 4);
			// This cell has no weightx of its own, but the column takes the largest weightx of its
			// cells (1.0 from the rows below). With fill BOTH the timecode input panel still
			// stretches to the full width.
			gbc_panelTimecodeInput.fill = GridBagConstraints.BOTH;
			gbc_panelTimecodeInput.gridx = 0;
			gbc_panelTimecodeInput.gridy = 0;
			panelScratchInputTab.add(getPanelTimecodeInput(), gbc_panelTimecodeInput);
			GridBagConstraints gbc_jPanelTimecodeAudioInput = new GridBagConstraints();
			gbc_jPanelTimecodeAudioInput.fill = GridBagConstraints.HORIZONTAL;
			gbc_jPanelTimecodeAudioInput.weightx = 1.0;
			gbc_jPanelTimecodeAudioInput.insets = new Insets(4, 4, 5, 4);
			gbc_jPanelTimecodeAudioInput.gridx = 0;
			gbc_jPanelTimecodeAudioInput.gridy = 1;
			panelScratchInputTab.add(getJPanelTimecodeAudioInput(), gbc_jPanelTimecodeAudioInput);
			GridBagConstraints gbc_panelTimecodeMidiInput = new GridBagConstraints();
			gbc_panelTimecodeMidiInput.weightx = 1.0;
			gbc_panelTimecodeMidiInput.insets = new Insets(4, 4, 0, 4);
			gbc_panelTimecodeMidiInput.fill = GridBagConstraints.BOTH;
			gbc_panelTimecodeMidiInput.gridx = 0;
			gbc_panelTimecodeMidiInput.gridy = 2;
			panelScratchInputTab.add(getPanelTimecodeMidiInput(), gbc_panelTimecodeMidiInput);
		}
		return panelScratchInputTab;
	}
	private JPanel getPanelScratchMode() {
		if (panelScratchMode == null) {
			panelScratchMode = new JPanel();
			// Not opaque, so the background of the enclosing panel shows through this row.
			panelScratchMode.setOpaque(false);
			GridBagLayout gbl_panelScratchMode = new GridBagLayout();
			gbl_panelScratchMode.columnWidths = new int[]{0, 0, 0};
			gbl_panelScratchMode.rowHeights = new int[]{0, 0};
			gbl_panelScratchMode.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panelScratchMode.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelScratchMode.setLayout(gbl_panelScratchMode);
			GridBagConstraints gbc_comboBoxScratchMode = new GridBagConstraints();
			gbc_comboBoxScratchMode.insets = new Insets(0, 0, 0, 5);
			gbc_comboBoxScratchMode.gridx = 0;
			gbc_comboBoxScratchMode.gridy = 0;
			panelScratchMode.add(getComboBoxScratchMode(), gbc_comboBoxScratchMode);
			GridBagConstraints gbc_lblScratchModeInfo = new GridBagConstraints();
			// The info label takes all extra width (weightx 1.0). The combo box stays at its
			// preferred size, 8 pixels to the left of the label.
			gbc_lblScratchModeInfo.insets = new Insets(0, 8, 0, 0);
			gbc_lblScratchModeInfo.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblScratchModeInfo.weightx = 1.0;
			gbc_lblScratchModeInfo.gridx = 1;
			gbc_lblScratchModeInfo.gridy = 0;
			panelScratchMode.add(getLabel_1_1(), gbc_lblScratchModeInfo);
		}
		return panelScratchMode;
	}
	private JPanel getPanelTimecodeMidiInput() {
		if (panelTimecodeMidiInput == null) {
			panelTimecodeMidiInput = new JPanel();
			panelTimecodeMidiInput.setBorder(new TitledBorder(new EtchedBorder(
					EtchedBorder.LOWERED, null, null), "Timecode MIDI Input",
					TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelTimecodeMidiInput = new GridBagLayout();
			gbl_panelTimecodeMidiInput.columnWidths = new int[]{0, 0};
			gbl_panelTimecodeMidiInput.rowHeights = new int[]{0, 0};
			gbl_panelTimecodeMidiInput.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelTimecodeMidiInput.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelTimecodeMidiInput.setLayout(gbl_panelTimecodeMidiInput);
			GridBagConstraints gbc_panel_5 = new GridBagConstraints();
			gbc_panel_5.insets = new Insets(4, 4, 4, 4);
			// weighty 1.0 gives this row all extra height of the titled panel, instead of leaving
			// it to the empty trailing row.
			gbc_panel_5.weighty = 1.0;
			gbc_panel_5.weightx = 1.0;
			gbc_panel_5.fill = GridBagConstraints.BOTH;
			gbc_panel_5.gridx = 0;
			gbc_panel_5.gridy = 0;
			panelTimecodeMidiInput.add(getPanel_5(), gbc_panel_5);
		}
		return panelTimecodeMidiInput;
	}
	private JPanel getPanel_5() {
		if (panel_5 == null) {
			panel_5 = new JPanel();
			GridBagLayout gbl_panel_5 = new GridBagLayout();
			gbl_panel_5.columnWidths = new int[]{0, 0, 0};
			gbl_panel_5.rowHeights = new int[]{0, 0};
			gbl_panel_5.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panel_5.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panel_5.setLayout(gbl_panel_5);
			GridBagConstraints gbc_lblMidiInputPort_1 = new GridBagConstraints();
			gbc_lblMidiInputPort_1.anchor = GridBagConstraints.WEST;
			gbc_lblMidiInputPort_1.insets = new Insets(4, 0, 5, 5);
			gbc_lblMidiInputPort_1.gridx = 0;
			gbc_lblMidiInputPort_1.gridy = 0;
			panel_5.add(getLblMidiInputPort_1(), gbc_lblMidiInputPort_1);
			GridBagConstraints gbc_waxLabPortChooserTimecodeMidiInput = new GridBagConstraints();
			gbc_waxLabPortChooserTimecodeMidiInput.weightx = 1.0;
			gbc_waxLabPortChooserTimecodeMidiInput.insets = new Insets(4, 4, 5, 5);
			gbc_waxLabPortChooserTimecodeMidiInput.fill = GridBagConstraints.BOTH;
			gbc_waxLabPortChooserTimecodeMidiInput.gridx = 1;
			gbc_waxLabPortChooserTimecodeMidiInput.gridy = 0;
			panel_5.add(getWaxLabPortChooserTimecodeMidiInput(), gbc_waxLabPortChooserTimecodeMidiInput);
		}
		return panel_5;
	}
	private JLabel getLblMidiInputPort_1() {
		if (lblMidiInputPort_1 == null) {
			lblMidiInputPort_1 = new JLabel("MIDI Input Port:");
			lblMidiInputPort_1.setToolTipText("Timecode MIDI input port");
		}
		return lblMidiInputPort_1;
	}
	private WaxLabPortChooser getWaxLabPortChooserTimecodeMidiInput() {
		if (waxLabPortChooserTimecodeMidiInput == null) {
			waxLabPortChooserTimecodeMidiInput = new WaxLabPortChooser();
			waxLabPortChooserTimecodeMidiInput.setAudioChannelCount(1);
		}
		return waxLabPortChooserTimecodeMidiInput;
	}
	private CommonLineConfigPanel getCommonLineConfigPanel() {
		if (commonLineConfigPanel == null) {
			commonLineConfigPanel = new CommonLineConfigPanel();
		}
		return commonLineConfigPanel;
	}
	private JPanel getPanelTimecodeFormat() {
		if (panelTimecodeFormat == null) {
			panelTimecodeFormat = new JPanel();
			panelTimecodeFormat.setOpaque(false);
			GridBagLayout gbl_panelTimecodeFormat = new GridBagLayout();
			gbl_panelTimecodeFormat.columnWidths = new int[]{0, 0};
			gbl_panelTimecodeFormat.rowHeights = new int[]{0, 0};
			gbl_panelTimecodeFormat.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			// Row 0 also has weight Double.MIN_VALUE, so it shares leftover height equally with
			// the empty row below. The combo box is therefore not pinned to the top edge.
			gbl_panelTimecodeFormat.rowWeights = new double[]{Double.MIN_VALUE, Double.MIN_VALUE};
			panelTimecodeFormat.setLayout(gbl_panelTimecodeFormat);
			GridBagConstraints gbc_comboBoxTimecodeFormat = new GridBagConstraints();
			gbc_comboBoxTimecodeFormat.fill = GridBagConstraints.HORIZONTAL;
			// Cell width comes from the column's weight of 0, so HORIZONTAL fill only reaches the
			// combo box's preferred width. WEST only matters if the cell is wider than that.
			gbc_comboBoxTimecodeFormat.anchor = GridBagConstraints.WEST;
			gbc_comboBoxTimecodeFormat.gridx = 0;
			gbc_comboBoxTimecodeFormat.gridy = 0;
			panelTimecodeFormat.add(getComboBoxTimecodeFormat(), gbc_comboBoxTimecodeFormat);
		}
		return panelTimecodeFormat;
	}
	private JComboBox getComboBoxTimecodeFormat() {
		if (comboBoxTimecodeFormat == null) {
			comboBoxTimecodeFormat = new JComboBox();
			comboBoxTimecodeFormat.setToolTipText("Timecode Format");
			comboBoxTimecodeFormat.addItemListener(new ItemListener() {
				// Swing sends one event for the deselected item and one for the selected item, so
				// a single change runs this body twice. checkEnable() runs even while refreshing,
				// so control states follow a format set from the configuration. It also runs
				// before apply().
				public void itemStateChanged(ItemEvent e) {
					checkEnable();
					// While refreshing, the combo box is being filled from the configuration.
					// Writing back here would store a half-loaded state.
					if (!refreshing) {
						apply();
					}
				}
			});
			comboBoxTimecodeFormat.setOpaque(false);
		}
		return comboBoxTimecodeFormat;
	}
	private JPanel getPanelFaderControlTab() {
		if (panelFaderControlTab == null) {
			panelFaderControlTab = new JPanel();
			GridBagLayout gbl_panelFaderControlTab = new GridBagLayout();
			gbl_panelFaderControlTab.columnWidths = new int[]{0, 0};
			gbl_panelFaderControlTab.rowHeights = new int[]{0, 0, 0};
			gbl_panelFaderControlTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelFaderControlTab.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panelFaderControlTab.setLayout(gbl_panelFaderControlTab);
			// gridy, not the order of the add() calls, sets the row. This panel goes below the
			// MIDI line row even though it is added first.
			GridBagConstraints gbc_faderConfigManagerPanel = new GridBagConstraints();
			gbc_faderConfigManagerPanel.insets = new Insets(4, 4, 5, 4);
			// The fader manager is the only cell with weighty, so it takes all extra height of the
			// tab.
			gbc_faderConfigManagerPanel.weighty = 1.0;
			gbc_faderConfigManagerPanel.weightx = 1.0;
			gbc_faderConfigManagerPanel.fill = GridBagConstraints.BOTH;
			gbc_faderConfigManagerPanel.gridx = 0;
			gbc_faderConfigManagerPanel.gridy = 1;
			panelFaderControlTab.add(getFaderConfigManagerPanel(), gbc_faderConfigManagerPanel);
			GridBagConstraints gbc_panelFaderMidiLine = new GridBagConstraints();
			gbc_panelFaderMidiLine.insets = new Insets(4, 4, 4, 4);
			gbc_panelFaderMidiLine.fill = GridBagConstraints.BOTH;
			gbc_panelFaderMidiLine.gridx = 0;
			gbc_panelFaderMidiLine.gridy = 0;
			panelFaderControlTab.add(getPanelFaderMidiLine(), gbc_panelFaderMidiLine);
		}
		return panelFaderControlTab;
	}
	private FaderConfigManagerPanel getFaderConfigManagerPanel() {
		if (faderConfigManagerPanel == null) {
			faderConfigManagerPanel = new FaderConfigManagerPanel();
		}
		return faderConfigManagerPanel;
	}
	private JPanel getPanelMidiInputLine() {
		if (panelMidiInputLine == null) {
			panelMidiInputLine = new JPanel();
			panelMidiInputLine.setOpaque(false);
			GridBagLayout gbl_panelMidiInputLine = new GridBagLayout();
			gbl_panelMidiInputLine.columnWidths = new int[]{0, 0, 0};
			gbl_panelMidiInputLine.rowHeights = new int[]{0, 0};
			gbl_panelMidiInputLine.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panelMidiInputLine.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelMidiInputLine.setLayout(gbl_panelMidiInputLine);
			GridBagConstraints gbc_comboBoxMidiInputLine = new GridBagConstraints();
			gbc_comboBoxMidiInputLine.insets = new Insets(0, 0, 0, 5);
			// The column weight is 0, so this fill adds no width beyond the combo box's preferred
			// size. The label to the right takes the spare width.
			gbc_comboBoxMidiInputLine.fill = GridBagConstraints.HORIZONTAL;
			gbc_comboBoxMidiInputLine.gridx = 0;
			gbc_comboBoxMidiInputLine.gridy = 0;
			panelMidiInputLine.add(getComboBoxMidiInputLine(), gbc_comboBoxMidiInputLine);
			GridBagConstraints gbc_lblMidiInputLineInfo = new GridBagConstraints();
			gbc_lblMidiInputLineInfo.anchor = GridBagConstraints.WEST;
			gbc_lblMidiInputLineInfo.weightx = 1.0;
			gbc_lblMidiInputLineInfo.insets = new Insets(0, 8, 0, 4);
			gbc_lblMidiInputLineInfo.gridx = 1;
			gbc_lblMidiInputLineInfo.gridy = 0;
			panelMidiInputLine.add(getLblMidiInputLineInfo(), gbc_lblMidiInputLineInfo);
		}
		return panelMidiInputLine;
	}
	private JComboBox getComboBoxMidiInputLine() {
		if (comboBoxMidiInputLine == null) {
			comboBoxMidiInputLine = new JComboBox();
			comboBoxMidiInputLine.setToolTipText("MIDI input line");
			comboBoxMidiInputLine.addItemListener(new ItemListener() {
				// Unlike the format combo box, apply() runs here before checkEnable(). Enabling
				// then reflects the state after the write-back. As with the format box, both run
				// once for the deselect event and once for the select event.
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) {
						apply();
					}
					checkEnable();
				}
			});
		}
		return comboBoxMidiInputLine;
	}
	private JLabel getLblMidiInputLineInfo() {
		if (lblMidiInputLineInfo == null) {
			lblMidiInputLineInfo = new JLabel("(INFO PLACEHOLDER)");
		}
		return lblMidiInputLineInfo;
	}
}
