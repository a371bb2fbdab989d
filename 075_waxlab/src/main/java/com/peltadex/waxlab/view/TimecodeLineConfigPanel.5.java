package com.peltadex.waxlab.view;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Holds the tab contents for configuring a timecode line. Each child is built the first time its
 * getter runs and cached in a field, so every later call returns the same instance. Build and use
 * these components on the Swing event dispatch thread, since the null checks have no locking.
 */
public class TimecodeLineConfigPanel extends JPanel {

    // Tabbed pane panels
    private JPanel panelAudioOutputTab;

    private JPanel panelScratchControlTab;
    private JPanel panelScratchControl;
    private VolumeControlPanel volumeControlPanelPreFader;
    private PitchControlPanel pitchControlPanel;
    private JPanel panelTrackSourceTab;
    private JPanel panelTrackSource;
    private JPanel panelAudioFile;
    private JPanel panelViewOptionsTab;
    private JPanel panel_10;
    private JLabel lblLeftInputPort;
    private JLabel lblRightInputPort;

    /**
     * A Swing component has only one parent. This getter returns the cached panel after its first
     * run, so it must be added to a single container, or it moves out of the first one.
     */
    private JPanel getPanelAudioOutputTab() {
        if (panelAudioOutputTab == null) {
            panelAudioOutputTab = new JPanel();
            GridBagLayout gbl_panelAudioOutputTab = new GridBagLayout();
            gbl_panelAudioOutputTab.columnWidths = new int[]{0, 0};
            // Each sizing array holds one entry per used row or column plus the trailing filler.
            // Rows 0 to 2 give 4 entries here. Placing a component at a new gridy means
            // lengthening both row arrays, or the filler slot is taken by real content.
            gbl_panelAudioOutputTab.rowHeights = new int[]{0, 0, 0, 0};
            // The trailing Double.MIN_VALUE weight gives the extra, empty column and row a tiny
            // non-zero share, so leftover space goes there and the content stays packed top-left
            // instead of centred. The same pattern recurs in every layout below.
            gbl_panelAudioOutputTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
            gbl_panelAudioOutputTab.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
            panelAudioOutputTab.setLayout(gbl_panelAudioOutputTab);
            GridBagConstraints gbc_jPanelScratchAudioOutput = new GridBagConstraints();
            gbc_jPanelScratchAudioOutput.insets = new Insets(4, 4, 5, 5);
            gbc_jPanelScratchAudioOutput.weightx = 1.0;
            gbc_jPanelScratchAudioOutput.fill = GridBagConstraints.HORIZONTAL;
            gbc_jPanelScratchAudioOutput.gridx = 0;
            gbc_jPanelScratchAudioOutput.gridy = 0;
            panelAudioOutputTab.add(getJPanelScratchAudioOutput(), gbc_jPanelScratchAudioOutput);
            GridBagConstraints gbc_panelPostFaderOutput = new GridBagConstraints();
            gbc_panelPostFaderOutput.insets = new Insets(4, 4, 5, 5);
            gbc_panelPostFaderOutput.fill = GridBagConstraints.BOTH;
            gbc_panelPostFaderOutput.gridx = 0;
            gbc_panelPostFaderOutput.gridy = 2;
            panelAudioOutputTab.add(getPanelPostFaderOutput(), gbc_panelPostFaderOutput);
            // Rows are placed by gridy, not by add order. The pre-fader panel shows in row 1,
            // above the post-fader panel in row 2, even though it is added last.
            GridBagConstraints gbc_panelPreFaderOutput = new GridBagConstraints();
            gbc_panelPreFaderOutput.insets = new Insets(4, 4, 5, 5);
            gbc_panelPreFaderOutput.fill = GridBagConstraints.BOTH;
            gbc_panelPreFaderOutput.gridx = 0;
            gbc_panelPreFaderOutput.gridy = 1;
            panelAudioOutputTab.add(getPanelPreFaderOutput(), gbc_panelPreFaderOutput);
        }
        return panelAudioOutputTab;
    }

    private JPanel getPanelScratchControlTab() {
        if (panelScratchControlTab == null) {
            panelScratchControlTab = new JPanel();
            GridBagLayout gbl_panelScratchControlTab = new GridBagLayout();
            gbl_panelScratchControlTab.columnWidths = new int[]{0, 0};
            gbl_panelScratchControlTab.rowHeights = new int[]{0, 0};
            gbl_panelScratchControlTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
            gbl_panelScratchControlTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
            panelScratchControlTab.setLayout(gbl_panelScratchControlTab);
            GridBagConstraints gbc_panel_7 = new GridBagConstraints();
            gbc_panel_7.weightx = 1.0;
            gbc_panel_7.insets = new Insets(4, 4, 4, 4);
            gbc_panel_7.fill = GridBagConstraints.BOTH;
            gbc_panel_7.gridx = 0;
            gbc_panel_7.gridy = 0;
            panelScratchControlTab.add(getPanel_7(), gbc_panel_7);
        }
        return panelScratchControlTab;
    }

    private JPanel getPanelScratchControl() {
        if (panelScratchControl == null) {
            panelScratchControl = new JPanel();
            GridBagLayout gbl_panelScratchControl = new GridBagLayout();
            gbl_panelScratchControl.columnWidths = new int[]{0, 0, 0};
            // Columns 0 and 1 and rows 0 to 4 are used, so the arrays have 3 and 6 entries
            // including the filler.
            gbl_panelScratchControl.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
            gbl_panelScratchControl.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
            gbl_panelScratchControl.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
            panelScratchControl.setLayout(gbl_panelScratchControl);
            GridBagConstraints gbc_lblScratchMode = new GridBagConstraints();
            gbc_lblScratchMode.anchor = GridBagConstraints.WEST;
            // Labels in column 0 keep a 5-pixel right gap. Content in column 1 uses a right inset
            // of 0 so it runs to the panel edge.
            gbc_lblScratchMode.insets = new Insets(4, 4, 5, 5);
            gbc_lblScratchMode.gridx = 0;
            gbc_lblScratchMode.gridy = 0;
            panelScratchControl.add(getLblScratchMode(), gbc_lblScratchMode);
            GridBagConstraints gbc_panelScratchMode = new GridBagConstraints();
            gbc_panelScratchMode.insets = new Insets(4, 4, 5, 0);
            gbc_panelScratchMode.fill = GridBagConstraints.BOTH;
            gbc_panelScratchMode.gridx = 1;
            gbc_panelScratchMode.gridy = 0;
            panelScratchControl.add(getPanelScratchMode(), gbc_panelScratchMode);
            GridBagConstraints gbc_lblPitch = new GridBagConstraints();
            // NORTHWEST plus an 8-pixel top inset keeps this label at the top of its row, 4 pixels
            // lower than the other labels. The pitch panel fills the cell and may be taller, and a
            // centred label would drift away from it.
            gbc_lblPitch.anchor = GridBagConstraints.NORTHWEST;
            gbc_lblPitch.insets = new Insets(8, 4, 5, 5);
            gbc_lblPitch.gridx = 0;
            gbc_lblPitch.gridy = 1;
            panelScratchControl.add(getLblPitch(), gbc_lblPitch);
            GridBagConstraints gbc_pitchControlPanel = new GridBagConstraints();
            // A column's weight is the largest weightx among its components. This single 1.0
            // therefore makes the whole of column 1 take all extra width, and every control in
            // that column widens with it.
            gbc_pitchControlPanel.weightx = 1.0;
            gbc_pitchControlPanel.insets = new Insets(4, 4, 5, 0);
            gbc_pitchControlPanel.fill = GridBagConstraints.BOTH;
            gbc_pitchControlPanel.gridx = 1;
            gbc_pitchControlPanel.gridy = 1;
            panelScratchControl.add(getPitchControlPanel(), gbc_pitchControlPanel);
            GridBagConstraints gbc_lblCuePoints = new GridBagConstraints();
            gbc_lblCuePoints.anchor = GridBagConstraints.WEST;
            gbc_lblCuePoints.insets = new Insets(4, 4, 5, 5);
            gbc_lblCuePoints.gridx = 0;
            gbc_lblCuePoints.gridy = 2;
            panelScratchControl.add(getLblCuePoints(), gbc_lblCuePoints);
            GridBagConstraints gbc_panelCuePoints = new GridBagConstraints();
            gbc_panelCuePoints.insets = new Insets(4, 4, 5, 0);
            gbc_panelCuePoints.fill = GridBagConstraints.BOTH;
            gbc_panelCuePoints.gridx = 1;
            gbc_panelCuePoints.gridy = 2;
            panelScratchControl.add(getPanelCuePoints(), gbc_panelCuePoints);
            GridBagConstraints gbc_lblBeatJump = new GridBagConstraints();
            gbc_lblBeatJump.anchor = GridBagConstraints.WEST;
            gbc_lblBeatJump.insets = new Insets(4, 4, 5, 5);
            gbc_lblBeatJump.gridx = 0;
            gbc_lblBeatJump.gridy = 3;
            panelScratchControl.add(getLblBeatJump(), gbc_lblBeatJump);
            GridBagConstraints gbc_panelBeatJump = new GridBagConstraints();
            gbc_panelBeatJump.insets = new Insets(4, 4, 5, 0);
            gbc_panelBeatJump.fill = GridBagConstraints.BOTH;
            gbc_panelBeatJump.gridx = 1;
            gbc_panelBeatJump.gridy = 3;
            panelScratchControl.add(getPanelBeatJump(), gbc_panelBeatJump);
            GridBagConstraints gbc_lblBeatSlicer = new GridBagConstraints();
            gbc_lblBeatSlicer.anchor = GridBagConstraints.WEST;
            gbc_lblBeatSlicer.insets = new Insets(4, 4, 5, 5);
            gbc_lblBeatSlicer.gridx = 0;
            gbc_lblBeatSlicer.gridy = 4;
            panelScratchControl.add(getLblBeatSlicer(), gbc_lblBeatSlicer);
            GridBagConstraints gbc_panelBeatSlicer = new GridBagConstraints();
            gbc_panelBeatSlicer.insets = new Insets(4, 4, 5, 0);
            gbc_panelBeatSlicer.fill = GridBagConstraints.BOTH;
            gbc_panelBeatSlicer.gridx = 1;
            gbc_panelBeatSlicer.gridy = 4;
            panelScratchControl.add(getPanelBeatSlicer(), gbc_panelBeatSlicer);
        }
        return panelScratchControl;
    }

    private VolumeControlPanel getVolumeControlPanelPreFader() {
        if (volumeControlPanelPreFader == null) {
            volumeControlPanelPreFader = new VolumeControlPanel();
            // Non-opaque, so the parent's background shows through instead of the panel painting
            // its own.
            volumeControlPanelPreFader.setOpaque(false);
        }
        return volumeControlPanelPreFader;
    }

    private PitchControlPanel getPitchControlPanel() {
        if (pitchControlPanel == null) {
            pitchControlPanel = new PitchControlPanel();
            pitchControlPanel.setOpaque(false);
            // A null highlight and shadow let the etched border take its colours from the panel's
            // background.
            pitchControlPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        }
        return pitchControlPanel;
    }

    private JPanel getPanelTrackSourceTab() {
        if (panelTrackSourceTab == null) {
            panelTrackSourceTab = new JPanel();
            GridBagLayout gbl_panelTrackSourceTab = new GridBagLayout();
            gbl_panelTrackSourceTab.columnWidths = new int[]{0, 0};
            gbl_panelTrackSourceTab.rowHeights = new int[]{0, 0, 0};
            gbl_panelTrackSourceTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
            gbl_panelTrackSourceTab.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
            panelTrackSourceTab.setLayout(gbl_panelTrackSourceTab);
            GridBagConstraints gbc_panelTrackSource = new GridBagConstraints();
            // With HORIZONTAL fill and NORTH anchor, the track source box keeps its preferred
            // height and sits at the top of its cell. Only its width stretches.
            gbc_panelTrackSource.anchor = GridBagConstraints.NORTH;
            gbc_panelTrackSource.fill = GridBagConstraints.HORIZONTAL;
            gbc_panelTrackSource.weightx = 1.0;
            gbc_panelTrackSource.insets = new Insets(4, 4, 5, 4);
            gbc_panelTrackSource.gridx = 0;
            gbc_panelTrackSource.gridy = 0;
            panelTrackSourceTab.add(getPanelTrackSource(), gbc_panelTrackSource);
            GridBagConstraints gbc_panelResampling = new GridBagConstraints();
            gbc_panelResampling.insets = new Insets(4, 4, 5, 4);
            gbc_panelResampling.fill = GridBagConstraints.BOTH;
            gbc_panelResampling.gridx = 0;
            gbc_panelResampling.gridy = 1;
            panelTrackSourceTab.add(getPanelResampling(), gbc_panelResampling);
        }
        return panelTrackSourceTab;
    }

    private JPanel getPanelTrackSource() {
        if (panelTrackSource == null) {
            panelTrackSource = new JPanel();
            // A null title font falls back to the look-and-feel default. The title colour is fixed
            // at RGB 51,51,51 rather than taken from the theme.
            panelTrackSource.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Track Source", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
            GridBagLayout gbl_panelTrackSource = new GridBagLayout();
            gbl_panelTrackSource.columnWidths = new int[]{0, 0, 0};
            gbl_panelTrackSource.rowHeights = new int[]{0, 0, 0, 0};
            gbl_panelTrackSource.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
            gbl_panelTrackSource.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
            panelTrackSource.setLayout(gbl_panelTrackSource);
            GridBagConstraints gbc_rdbtnAudioFile = new GridBagConstraints();
            gbc_rdbtnAudioFile.anchor = GridBagConstraints.WEST;
            gbc_rdbtnAudioFile.insets = new Insets(4, 4, 5, 5);
            gbc_rdbtnAudioFile.gridx = 0;
            gbc_rdbtnAudioFile.gridy = 0;
            panelTrackSource.add(getRdbtnAudioFile(), gbc_rdbtnAudioFile);
            GridBagConstraints gbc_panelAudioFile = new GridBagConstraints();
            gbc_panelAudioFile.insets = new Insets(4, 4, 5, 5);
            gbc_panelAudioFile.fill = GridBagConstraints.BOTH;
            gbc_panelAudioFile.gridx = 1;
            gbc_panelAudioFile.gridy = 0;
            panelTrackSource.add(getPanelAudioFile(), gbc_panelAudioFile);
            GridBagConstraints gbc_rdbtnAudioBridge = new GridBagConstraints();
            // Top-anchored so the radio button lines up with the top of the neighbouring panel,
            // which fills its cell and may be taller than one line.
            gbc_rdbtnAudioBridge.anchor = GridBagConstraints.NORTHWEST;
            gbc_rdbtnAudioBridge.insets = new Insets(4, 4, 5, 5);
            gbc_rdbtnAudioBridge.gridx = 0;
            gbc_rdbtnAudioBridge.gridy = 1;
            panelTrackSource.add(getRdbtnAudioBridge(), gbc_rdbtnAudioBridge);
            GridBagConstraints gbc_panelAudioBridge = new GridBagConstraints();
            // This weightx already widens column 1 for the audio file and live feed panels in the
            // same column.
            gbc_panelAudioBridge.weightx = 1.0;
            gbc_panelAudioBridge.insets = new Insets(4, 4, 5, 5);
            gbc_panelAudioBridge.fill = GridBagConstraints.BOTH;
            gbc_panelAudioBridge.gridx = 1;
            gbc_panelAudioBridge.gridy = 1;
            panelTrackSource.add(getPanelAudioBridge(), gbc_panelAudioBridge);
            GridBagConstraints gbc_rdbtnLiveFeed = new GridBagConstraints();
            gbc_rdbtnLiveFeed.anchor = GridBagConstraints.NORTHWEST;
            gbc_rdbtnLiveFeed.insets = new Insets(4, 4, 5, 5);
            gbc_rdbtnLiveFeed.gridx = 0;
            gbc_rdbtnLiveFeed.gridy = 2;
            panelTrackSource.add(getRdbtnLiveFeed(), gbc_rdbtnLiveFeed);
            GridBagConstraints gbc_panelLiveFeedPorts = new GridBagConstraints();
            gbc_panelLiveFeedPorts.insets = new Insets(4, 4, 5, 5);
            // Only this cell has weighty, so any extra height inside the track source box goes to
            // row 2, the live feed ports. Rows 0 and 1 keep their preferred heights.
            gbc_panelLiveFeedPorts.weighty = 1.0;
            gbc_panelLiveFeedPorts.weightx = 1.0;
            gbc_panelLiveFeedPorts.fill = GridBagConstraints.BOTH;
            gbc_panelLiveFeedPorts.gridx = 1;
            gbc_panelLiveFeedPorts.gridy = 2;
            panelTrackSource.add(getPanelLiveFeedPorts(), gbc_panelLiveFeedPorts);
        }
        return panelTrackSource;
    }

    private JPanel getPanelAudioFile() {
        if (panelAudioFile == null) {
            panelAudioFile = new JPanel();
            GridBagLayout gbl_panelAudioFile = new GridBagLayout();
            gbl_panelAudioFile.columnWidths = new int[]{0, 0, 0};
            gbl_panelAudioFile.rowHeights = new int[]{0, 0};
            gbl_panelAudioFile.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
            gbl_panelAudioFile.rowWeights = new double[]{0.0, Double.MIN_VALUE};
            panelAudioFile.setLayout(gbl_panelAudioFile);
            GridBagConstraints gbc_jComboBoxPlaybackFile = new GridBagConstraints();
            // The combo box takes all spare width. The browse button keeps its preferred size,
            // with 5 pixels between the two.
            gbc_jComboBoxPlaybackFile.fill = GridBagConstraints.HORIZONTAL;
            gbc_jComboBoxPlaybackFile.weightx = 1.0;
            gbc_jComboBoxPlaybackFile.insets = new Insets(0, 0, 0, 5);
            gbc_jComboBoxPlaybackFile.gridx = 0;
            gbc_jComboBoxPlaybackFile.gridy = 0;
            panelAudioFile.add(getJComboBoxPlaybackFile(), gbc_jComboBoxPlaybackFile);
            GridBagConstraints gbc_jButtonBrowsePlaybackFile = new GridBagConstraints();
            gbc_jButtonBrowsePlaybackFile.gridx = 1;
            gbc_jButtonBrowsePlaybackFile.gridy = 0;
            panelAudioFile.add(getJButtonBrowsePlaybackFile(), gbc_jButtonBrowsePlaybackFile);
        }
        return panelAudioFile;
    }

    private JPanel getPanelViewOptionsTab() {
        if (panelViewOptionsTab == null) {
            panelViewOptionsTab = new JPanel();
            GridBagLayout gbl_panelViewOptionsTab = new GridBagLayout();
            gbl_panelViewOptionsTab.columnWidths = new int[]{0, 0};
            gbl_panelViewOptionsTab.rowHeights = new int[]{0, 0, 0};
            gbl_panelViewOptionsTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
            gbl_panelViewOptionsTab.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
            panelViewOptionsTab.setLayout(gbl_panelViewOptionsTab);
            // Filled only horizontally, so this panel keeps its preferred height while row 1 below
            // takes the rest.
            GridBagConstraints gbc_jPanelViewOptions = new GridBagConstraints();
            gbc_jPanelViewOptions.insets = new Insets(4, 4, 5, 4);
            gbc_jPanelViewOptions.fill = GridBagConstraints.HORIZONTAL;
            gbc_jPanelViewOptions.weightx = 1.0;
            gbc_jPanelViewOptions.gridx = 0;
            gbc_jPanelViewOptions.gridy = 0;
            panelViewOptionsTab.add(getJPanelViewOptions(), gbc_jPanelViewOptions);
            GridBagConstraints gbc_panel_6 = new GridBagConstraints();
            gbc_panel_6.insets = new Insets(4, 4, 5, 4);
            gbc_panel_6.fill = GridBagConstraints.BOTH;
            gbc_panel_6.gridx = 0;
            gbc_panel_6.gridy = 1;
            panelViewOptionsTab.add(getPanel_6(), gbc_panel_6);
        }
        return panelViewOptionsTab;
    }

    private JPanel getPanel_10() {
        if (panel_10 == null) {
            panel_10 = new JPanel();
            // Non-opaque so it blends into the container it is placed in.
            panel_10.setOpaque(false);
            GridBagLayout gbl_panel_10 = new GridBagLayout();
            gbl_panel_10.columnWidths = new int[]{0, 0};
            gbl_panel_10.rowHeights = new int[]{0, 0, 0};
            gbl_panel_10.columnWeights = new double[]{0.0, Double.MIN_VALUE};
            gbl_panel_10.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
            panel_10.setLayout(gbl_panel_10);
            GridBagConstraints gbc_lblLeftInputPort = new GridBagConstraints();
            // Both labels have weighty 1.0, so extra height is split evenly between the two rows.
            // For example, 20 spare pixels add 10 to each row, and the labels stay spread across
            // the cell rather than bunched at the top.
            gbc_lblLeftInputPort.weighty = 1.0;
            gbc_lblLeftInputPort.anchor = GridBagConstraints.WEST;
            // A left inset of 0 keeps the labels flush with the cell's left edge. The top, bottom
            // and right sides keep 4 pixels.
            gbc_lblLeftInputPort.insets = new Insets(4, 0, 4, 4);
            gbc_lblLeftInputPort.gridx = 0;
            gbc_lblLeftInputPort.gridy = 0;
            panel_10.add(getLblLeftInputPort(), gbc_lblLeftInputPort);
            GridBagConstraints gbc_lblRightInputPort = new GridBagConstraints();
            gbc_lblRightInputPort.weighty = 1.0;
            gbc_lblRightInputPort.anchor = GridBagConstraints.WEST;
            gbc_lblRightInputPort.insets = new Insets(4, 0, 4, 4);
            gbc_lblRightInputPort.gridx = 0;
            gbc_lblRightInputPort.gridy = 1;
            panel_10.add(getLblRightInputPort(), gbc_lblRightInputPort);
        }
        return panel_10;
    }

    private JLabel getLblLeftInputPort() {
        if (lblLeftInputPort == null) {
            // The tooltip names the channel, because the visible label only says left or right.
            lblLeftInputPort = new JLabel("Left Input Port:");
            lblLeftInputPort.setToolTipText("Timecode audio input port (left channel)");
            lblLeftInputPort.setIcon(null);
        }
        return lblLeftInputPort;
    }

    private JLabel getLblRightInputPort() {
        if (lblRightInputPort == null) {
            lblRightInputPort = new JLabel("Right Input Port:");
            lblRightInputPort.setToolTipText("Timecode audio input port (right channel)");
            lblRightInputPort.setIcon(null);
        }
        return lblRightInputPort;
    }

}
