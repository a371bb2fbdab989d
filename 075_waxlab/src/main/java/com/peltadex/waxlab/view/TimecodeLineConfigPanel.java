package com.peltadex.waxlab.view;

import com.dravivik.util.Data;
import com.dravivik.util.Resource;
import com.dravivik.util.Tools;
import com.dravivik.util.media.control.AbstractDoubleControl;
import com.dravivik.util.media.control.AbstractEnumControl;
import com.dravivik.util.media.control.AbstractFloatControl;
import com.dravivik.util.media.control.DoubleControl;
import com.dravivik.util.media.control.FloatControl;
import com.dravivik.util.media.control.TextFieldControlPanel;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.common.TimecodeFormatListCellRenderer;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.PitchDeckControl;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.impl.AbstractPitchBpmControl;
import com.peltadex.waxlab.impl.AbstractPitchFactorControl;
import com.peltadex.waxlab.impl.AbstractPitchModeControl;
import com.peltadex.waxlab.impl.WaxLabDevice;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

public class TimecodeLineConfigPanel extends JPanel {
    
    private static final long serialVersionUID = -4466152577913917776L;
    
    private final static Logger logger = Logger.getLogger(TimecodeLineConfigPanel.class.getName());
    
    public static final String MIDI_LINE_NONE = "<select>";

    private WaxLabDevice waxLabDevice;
    private WaxLabPortInfo[] waxLabPorts;
    private Line[] waxLabLines;
    private TimecodeLine timecodeLine;
    private TimecodeFormat[] timecodeFormats;
    private TimecodeLineConfig timecodeLineConfig;
    
    private boolean liveFeed;
    private Resource audioResource;
    
    private DoubleControl preFaderVolumeControl;
    private DoubleControl postFaderVolumeControl;
    
    private PitchModeControlImpl pitchModeControl;
    private PitchFactorControlImpl pitchFactorControl;
    private PitchBpmControlImpl pitchBpmControl;
    private PitchDeckControlImpl pitchDeckControl;
    
    private FloatControl resampleControl;
    
    /**
     * While true, every control callback below skips apply(), so values pushed into the controls
     * from the config are not written straight back. It must be cleared again afterwards, or user
     * edits stop reaching the config.
     */
    private boolean refreshing;
    
    protected class VolumeControlImpl extends AbstractDoubleControl {
        
        public VolumeControlImpl() {
            // Volume is kept between 0 and 100. The panels show it with one decimal, so 75 is
            // shown as "75.0".
            setMinimum(0);
            setMaximum(100);
        }
        
        @Override
        protected void applyDouble(double v) {
            // Any change made by the user pushes the whole panel back through apply(). Changes
            // made while the panel is refreshing are ignored.
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }
        
    }

    protected class PitchModeControlImpl extends AbstractPitchModeControl {

        @Override
        protected void applyValue(Object v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }
    
    }

    protected class PitchFactorControlImpl extends AbstractPitchFactorControl {

        @Override
        protected void applyDouble(double v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }
    
    }

    protected class PitchBpmControlImpl extends AbstractPitchBpmControl {

        @Override
        protected void applyDouble(double v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }
    
    }
    
    protected class PitchDeckControlImpl extends AbstractEnumControl implements PitchDeckControl {

        @Override
        protected void applyValue(Object v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }

        /**
         * Redeclaring this protected method in a class of this package lets the enclosing panel
         * call setValues on pitchDeckControl. The inherited version belongs to another package and
         * is only reachable from subclass code.
         */
        @Override
        protected void setValues(Object[] values) {
            super.setValues(values);
        }

        @Override
        public PitchDeck getPitchDeck() {
            throw new UnsupportedOperationException();
        }
    
    }
    
    protected class ResampleControlImpl extends AbstractFloatControl {
        
        public ResampleControlImpl() {
            // The custom resample rate is kept between 1 and 1 << 20, which is 1048576 Hz.
            setMinimum(1);
            setMaximum(1 << 20);
        }
        
        @Override
        protected void applyFloat(float v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }
        
    }
    
    /**
     * Pairs a display title with a beat count. toString returns the title, so the combo box shows
     * "1 / 4" while getBeats returns 0.25.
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

    protected class LineListCellRenderer extends DefaultListCellRenderer {
        
        private static final long serialVersionUID = -8937568306209705319L;
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            
            Component result = 
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            // The instanceof test already rules out null. Values that are not a Line, such as a
            // plain string entry, keep the text set by the default renderer.
            if ((value != null) && (value instanceof Line)) {
                
                Line line = (Line) value;
                
                String name = line.getName();
                
                // String.valueOf shows a null name as "null" instead of throwing. Setting the text
                // after the super call replaces the text the default renderer chose.
                setText(String.valueOf(name));
                
            }
            
            return result;
            
        }
        
    }

    private JPanel jPanelFill = null;
    private JPanel jPanelTimecodeAudioInput = null;
    private JCheckBox jCheckBoxRecordingEnabled = null;
    private JPanel jPanelViewOptions = null;
    private JCheckBox jCheckBoxInvertedView = null;
    private JPanel jPanelScratchAudioOutput = null;
    private JCheckBox jCheckBoxDisableFaderShading = null;
    private JComboBox jComboBoxPlaybackFile = null;
    private JButton jButtonBrowsePlaybackFile = null;
    private JCheckBox jCheckBoxDisableAutoScroll = null;
    private JLabel labelChannels;
    private JComboBox comboBoxPlayChannels;
    private JRadioButton rdbtnLiveFeed;
    private JRadioButton rdbtnAudioFile;
    private JLabel lblScratchMode;
    private JComboBox comboBoxScratchMode;
    private WaxLabPortChooser waxLabPortChooserRec;
    private JLabel lblPostFaderPorts;
    private WaxLabPortChooser waxLabPortChooserPostFader;
    private WaxLabPortChooser waxLabPortChooserLiveFeed;
    private JLabel lblPitch;
    private JTabbedPane tabbedPane;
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
    
    private Icon scratchModeWarningIcon;
    private Icon audioFaderWarningIcon;
    
    public TimecodeLineConfigPanel() {
        // initialize() has to run first. initTimecodeLineConfigPanel calls methods on component
        // fields such as volumeControlPanelPreFader and comboBoxBeatJump, and these are still null
        // until the layout has been built.
        initialize();
        initTimecodeLineConfigPanel();
    }

    private void initialize() {
        
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 1;
        gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.insets = new Insets(4, 4, 4, 4);
        gridBagConstraints21.gridy = 1;
        
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.weightx = 1.0D;
        gridBagConstraints11.weighty = 1.0D;
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.gridy = 2;
        
        // Each row has weight 0 in the layout itself. The fill panel in row 2 carries weight 1.0
        // in both directions, so it takes up all extra space and the common panel and tabs keep
        // their preferred height.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[]{0};
        gridBagLayout.rowHeights = new int[]{0, 0, 0};
        gridBagLayout.rowWeights = new double[]{0.0, 0.0, 0.0};
        gridBagLayout.columnWeights = new double[]{0.0};
        setLayout(gridBagLayout);
        setSize(new Dimension(711, 585));
        
        GridBagConstraints gbc_commonLineConfigPanel = new GridBagConstraints();
        gbc_commonLineConfigPanel.weightx = 1.0;
        gbc_commonLineConfigPanel.insets = new Insets(0, 0, 5, 0);
        gbc_commonLineConfigPanel.fill = GridBagConstraints.BOTH;
        gbc_commonLineConfigPanel.gridx = 0;
        gbc_commonLineConfigPanel.gridy = 0;
        add(getCommonLineConfigPanel(), gbc_commonLineConfigPanel);
        GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
        gbc_tabbedPane.weightx = 1.0;
        gbc_tabbedPane.insets = new Insets(0, 4, 5, 4);
        gbc_tabbedPane.fill = GridBagConstraints.BOTH;
        gbc_tabbedPane.gridx = 0;
        gbc_tabbedPane.gridy = 1;
        add(getTabbedPane(), gbc_tabbedPane);
        
        // Added last, in row 2, below the common panel (row 0) and the tabbed pane (row 1).
        add(getJPanelFill(), gridBagConstraints11);
        
    }

    protected void initTimecodeLineConfigPanel() {
        
        waxLabMidiMappingPanel.setDeviceName("WaxLabScratchDeck");
        waxLabMidiTriggerPanel.setDeviceName("WaxLabScratchDeck");
        
        // The group makes the three track sources exclusive, so at most one of file, audio bridge
        // or live feed is selected.
        ButtonGroup groupTrackSrc = new ButtonGroup();
        groupTrackSrc.add(rdbtnAudioFile);
        groupTrackSrc.add(rdbtnAudioBridge);
        groupTrackSrc.add(rdbtnLiveFeed);
        
        // Only one resampling choice can be selected: the output rate, the source rate or the
        // custom rate.
        ButtonGroup groupResampling = new ButtonGroup();
        groupResampling.add(rdbtnOutputSampleRate);
        groupResampling.add(rdbtnSourceSampleRate);
        groupResampling.add(rdbtnCustomSampleRate);
        
        // Pre-fader and post-fader volume each get their own control instance, so the two levels
        // stay independent.
        preFaderVolumeControl = new VolumeControlImpl();
        volumeControlPanelPreFader.setTextFormat(new DecimalFormat("0.0"));
        volumeControlPanelPreFader.setVolumeControl(preFaderVolumeControl);
        
        postFaderVolumeControl = new VolumeControlImpl();
        volumeControlPanelPostFader.setTextFormat(new DecimalFormat("0.0"));
        volumeControlPanelPostFader.setVolumeControl(postFaderVolumeControl);
        
        pitchModeControl = new PitchModeControlImpl();
        pitchFactorControl = new PitchFactorControlImpl();
        pitchBpmControl = new PitchBpmControlImpl();
        pitchDeckControl = new PitchDeckControlImpl();
        
        // The pitch panel receives the common pitch ranges and then the four pitch controls. Each
        // control reports changes through apply() unless the panel is refreshing.
        pitchControlPanel.setPitchRanges(
                AbstractPitchFactorControl.getCommonPitchRanges());
        
        pitchControlPanel.setPitchModeControl(pitchModeControl);
        pitchControlPanel.setPitchFactorControl(pitchFactorControl);
        pitchControlPanel.setPitchBpmControl(pitchBpmControl);
        pitchControlPanel.setPitchDeckControl(pitchDeckControl);        
 
        resampleControl = new ResampleControlImpl();
        // The starting custom rate is 44100 Hz, well inside the allowed range.
        resampleControl.setFloat(44100);
        
        textFieldControlPanelResampleCustom.setControl(resampleControl);
        
        scratchModeWarningIcon = Tools.getIcon(getClass(), 
                "/com/peltadex/waxlab/view/icons/scratch_mode_warn.gif");
        audioFaderWarningIcon = Tools.getIcon(getClass(), 
                "/com/peltadex/waxlab/view/icons/scratch_mode_warn.gif");
        
        // Items placed in the combo box while it was built are cleared, so only this list remains.
        // The list runs from 32 beats down to 1/32 beat, halving each step, so "1 / 32" is
        // 0.03125.
        comboBoxBeatJump.removeAllItems();
        comboBoxBeatJump.addItem(new BeatsItem("32", 32.0));
        comboBoxBeatJump.addItem(new BeatsItem("16", 16.0));
        comboBoxBeatJump.addItem(new BeatsItem("8", 8.0));
        comboBoxBeatJump.addItem(new BeatsItem("4", 4.0));
        comboBoxBeatJump.addItem(new BeatsItem("2", 2.0));
        comboBoxBeatJump.addItem(new BeatsItem("1", 1.0));
        comboBoxBeatJump.addItem(new BeatsItem("1 / 2", 1.0 / 2.0));
        comboBoxBeatJump.addItem(new BeatsItem("1 / 4", 1.0 / 4.0));
        comboBoxBeatJump.addItem(new BeatsItem("1 / 8", 1.0 / 8.0));
        comboBoxBeatJump.addItem(new BeatsItem("1 / 16", 1.0 / 16.0));
        comboBoxBeatJump.addItem(new BeatsItem("1 / 32", 1.0 / 32.0));
        
        // Slice lengths run from 1 beat down to 1/8 beat, halving each step.
        comboBoxSliceBeats.removeAllItems();
        comboBoxSliceBeats.addItem(new BeatsItem("1", 1.0));
        comboBoxSliceBeats.addItem(new BeatsItem("1 / 2", 1.0 / 2.0));
        comboBoxSliceBeats.addItem(new BeatsItem("1 / 4", 1.0 / 4.0));
        comboBoxSliceBeats.addItem(new BeatsItem("1 / 8", 1.0 / 8.0));
        
        // Cue point counts offered are 5, 8 and 10.
        comboBoxCuePoints.removeAllItems();
        comboBoxCuePoints.addItem(Data.toInteger(5));
        comboBoxCuePoints.addItem(Data.toInteger(8));
        comboBoxCuePoints.addItem(Data.toInteger(10));
 
        // Entries are drawn by the timecode format renderer instead of their default text.
        comboBoxTimecodeFormat.setRenderer(new TimecodeFormatListCellRenderer());
        
        // MIDI input lines are shown by name through LineListCellRenderer.
        comboBoxMidiInputLine.setRenderer(new LineListCellRenderer());
        
        validate();
        
        checkEnable();
        
        // refresh() runs last, after every control is wired and every combo box is filled, so it
        // can select from the final item lists.
        refresh();
                
    }
         
}
