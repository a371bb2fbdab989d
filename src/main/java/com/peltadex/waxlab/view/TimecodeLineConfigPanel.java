/*
 * Edits the settings of one timecode line in a Swing form with seven tabs (output, timecode, MIDI,
 * scratch, fader, track and view) below a common line section. The owner supplies ports, lines,
 * timecode formats and device through setters, then hands over a TimecodeLineConfig;
 * setTimecodeLineConfig calls refresh(), which copies every config value into the widgets while
 * the refreshing flag mutes the listeners. A user edit makes its listener call apply(), which
 * writes the state of every widget back into that same config object, converting percentages and
 * the sentinel sample rates on the way. checkEnable() and checkPorts() keep enabled states,
 * warning labels and port-chooser channel counts in step with the current selections. The track
 * source choice and the audio resource are held in panel fields rather than in the config.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.Data;
import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.Tools;
import com.dravivik.util.media.control.AbstractDoubleControl;
import com.dravivik.util.media.control.AbstractEnumControl;
import com.dravivik.util.media.control.AbstractFloatControl;
import com.dravivik.util.media.control.DoubleControl;
import com.dravivik.util.media.control.FloatControl;
import com.dravivik.util.media.control.TextFieldControlPanel;
import com.dravivik.util.midi.MidiFormatter;
import com.peltadex.audio.AudioInputPortType;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.fader.FaderConfig;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.MidiTrigger;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.studio.PortType;
import com.peltadex.studio.Studio;
import com.peltadex.timecode.TimecodeFormat;
import com.peltadex.timecode.common.TimecodeFormatListCellRenderer;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.MidiLine;
import com.peltadex.waxlab.PitchDeckControl;
import com.peltadex.waxlab.ScratchLine;
import com.peltadex.waxlab.TimecodeLine;
import com.peltadex.waxlab.TimecodeLineConfig;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.impl.AbstractPitchBpmControl;
import com.peltadex.waxlab.impl.AbstractPitchFactorControl;
import com.peltadex.waxlab.impl.AbstractPitchModeControl;
import com.peltadex.waxlab.impl.AbstractScratchModeControl;
import com.peltadex.waxlab.impl.WaxLabDevice;
import com.peltadex.waxlab.util.WaxLabXmlUtil;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Settings panel for one timecode line. refresh() copies the line's TimecodeLineConfig into the
 * controls, and falls back to the defaults declared there when no config is set.
 *
 * Configuration panel for one timecode line. Widget listeners call apply() only while "refreshing"
 * is false, so values set by code during a refresh are not written back as user edits.
 *
 * Holds the tab contents for configuring a timecode line. Each child is built the first time its
 * getter runs and cached in a field, so every later call returns the same instance. Build and use
 * these components on the Swing event dispatch thread, since the null checks have no locking.
 *
 * Settings panel for scratching mode, beat jump, cue point count, audio resampling and scratch
 * view options. Each sub-component is built lazily on its first getter call and then cached in its
 * field. Every user change calls apply() unless refreshing is set.
 *
 * Editor panel for a timecode line, split into MIDI port, scratch input and fader control tabs.
 * Every getXxx() builds its component on the first call and returns the same instance after that,
 * so each widget is created and added to one parent only once. Changes to the combo boxes are
 * written back through apply() unless refreshing is set.
 *
 * Panel that edits a TimecodeLineConfig: pre-fader and post-fader audio outputs, live-feed input
 * ports and the internal audio fader. Each component is built once by its lazy getter and only
 * joins the layout when the getter of its containing panel runs.
 *
 * Configuration panel for one timecode line. Each component is created lazily by its getter on
 * first call and the same instance is returned afterwards. A component therefore enters the layout
 * only when its parent's getter adds it.
 */
@SuppressWarnings("serial")
public class TimecodeLineConfigPanel extends JPanel {
    
    private static final long serialVersionUID = -4466152577913917776L;
    
    /**
     * Shared by handleException and by the file browser, which logs a failing getFile() here
     * instead of passing it on.
     */
    private final static Logger logger = Logger.getLogger(TimecodeLineConfigPanel.class.getName());
    
    /**
     * Text of the placeholder entry. refresh puts the same literal at the head of the fader MIDI
     * line combo and of the pitch deck list. apply treats that entry as no selection, because it
     * is neither a MidiLine nor a ScratchLine.
     */
    public static final String MIDI_LINE_NONE = "<select>";

    /**
     * Only passed on to the fader config manager panel by setWaxLabDevice; it is kept here so
     * getWaxLabDevice can return it.
     */
    private WaxLabDevice waxLabDevice;
    /**
     * Full port list from setWaxLabPorts. The choosers receive it already split by port type, so
     * this array is kept only for the getter.
     */
    private WaxLabPortInfo[] waxLabPorts;
    /**
     * Project lines. refresh takes the MidiLine entries for the fader line combo and the
     * ScratchLine entries for the pitch deck list. While it is null, checkEnable skips the scratch
     * mode and audio fader warnings entirely.
     */
    private Line[] waxLabLines;
    /**
     * The line being edited. refresh leaves it out of the pitch deck list, so a line is never
     * offered itself as pitch source. Set it before the config so the first refresh already
     * excludes it.
     */
    private TimecodeLine timecodeLine;
    /**
     * Read only by refresh to fill the format combo. setTimecodeFormats does not refresh, so it
     * has to be called before setTimecodeLineConfig, or be followed by another refresh, for the
     * combo to show the formats.
     */
    private TimecodeFormat[] timecodeFormats;
    /**
     * Target of apply and source of refresh. While it is null, apply returns at once and refresh
     * fills every widget from its local defaults.
     */
    private TimecodeLineConfig timecodeLineConfig;
    
    /**
     * Track source choice kept on the panel instead of in the config. apply copies the live-feed
     * radio state here, and refresh selects either the live-feed or the audio-file radio from it.
     */
    private boolean liveFeed;
    /**
     * Audio file used when the source is not live feed. refresh shows its toString() as the only
     * entry of the playback file combo, and setAudioResource replaces it and refreshes.
     */
    private Resource audioResource;
    
    /**
     * Pre fader volume control.
     */
    private DoubleControl preFaderVolumeControl;
    /**
     * Post fader volume control.
     */
    private DoubleControl postFaderVolumeControl;
    
    /**
     * Controls behind pitchControlPanel, created in initTimecodeLineConfigPanel. refresh scales
     * the config's pitch factor, minimum and maximum by 100 before handing them over, and apply
     * divides them by 100, so a stored factor of 1.0 shows as 100 in the control.
     */
    private PitchModeControlImpl pitchModeControl;
    private PitchFactorControlImpl pitchFactorControl;
    private PitchBpmControlImpl pitchBpmControl;
    private PitchDeckControlImpl pitchDeckControl;
    
    /**
     * Resample rate control.
     */
    private FloatControl resampleControl;
    
    /**
     * While true, every control callback below skips apply(), so values pushed into the controls
     * from the config are not written straight back. It must be cleared again afterwards, or user
     * edits stop reaching the config.
     * Indicates refreshing state.
     * While true, every listener skips apply(), so filling the controls from stored values does
     * not write them straight back. The radio buttons and view checkboxes still call checkEnable()
     * first, so enabled states follow programmatic changes too.
     * While true, listeners skip apply(), so values pushed into the widgets from the config are
     * not written straight back into it. checkEnable() still runs in that state.
     * While true, the listeners on the audio bridge button and the slice combo skip apply(). This
     * lets the controls be filled from code without applying the values back. checkEnable still
     * runs.
     */
    // Suppresses apply() while the controls are being filled from the configuration
    private boolean refreshing;
    
    /**
     * Volume in percent, limited to 0 through 100. refresh multiplies the config's volume factor
     * by 100 and apply divides by 100, so a stored 0.75 appears as 75 and the default 1.0 as 100.
     * One instance serves the pre-fader panel and another the post-fader panel.
     */
    protected class VolumeControlImpl extends AbstractDoubleControl {
        
        public VolumeControlImpl() {
            setMinimum(0);
            setMaximum(100);
        }
        
        /**
         * The argument is not used: apply() reads the whole panel again, including this control's
         * getDouble(), so one call covers whichever control changed.
         */
        @Override
        protected void applyDouble(double v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }
        
    }

    /**
     * Pitch mode choice. refresh replaces a mode the control does not support with "Normal" before
     * setting it, and apply stores the string form of the selected value, or null when there is
     * none.
     */
    protected class PitchModeControlImpl extends AbstractPitchModeControl {

        @Override
        protected void applyValue(Object v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }
    
    }

    /**
     * Relative pitch in percent. refresh sets the range from the config's minimum and maximum
     * times 100 before setting the value, so the range is in place when the value arrives; apply
     * writes minimum, maximum and value back, each divided by 100.
     */
    protected class PitchFactorControlImpl extends AbstractPitchFactorControl {

        @Override
        protected void applyDouble(double v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }
    
    }

    /**
     * Beats per minute, copied without scaling in both directions. Without a config, refresh uses
     * 120*100/90, which is 12000/90, about 133.33.
     */
    protected class PitchBpmControlImpl extends AbstractPitchBpmControl {

        @Override
        protected void applyDouble(double v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }
    
    }
    
    /**
     * Enumerated choice of the deck that supplies pitch. Its values are the "<select>" string
     * followed by ScratchLine objects, replaced on every refresh through setValues; apply stores
     * the selected ScratchLine, or null when the placeholder is selected.
     */
    protected class PitchDeckControlImpl extends AbstractEnumControl implements PitchDeckControl {

        @Override
        protected void applyValue(Object v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }

        @Override
        protected void setValues(Object[] values) {
            super.setValues(values);
        }

        @Override
        public PitchDeck getPitchDeck() {
            throw new UnsupportedOperationException();
        }
    
    }
    
    /**
     * Custom resample rate in Hz, limited to 1 through 1 << 20, which is 1048576.
     * initTimecodeLineConfigPanel starts it at 44100, and refresh only overwrites it when the
     * config holds a positive rate, so the field keeps its last value while the output or source
     * rate is chosen.
     */
    protected class ResampleControlImpl extends AbstractFloatControl {
        
        public ResampleControlImpl() {
            setMinimum(1);
            setMaximum(1 << 20);
        }
        
        /**
         * apply() reads this control only when the custom sample rate radio is selected; in the
         * other two modes the value typed here reaches the config only as an apply() call.
         */
        @Override
        protected void applyFloat(float v) {
            if (!refreshing)
                TimecodeLineConfigPanel.this.apply();
        }
        
    }
    
    /**
     * Pairs a display title with a beat count. toString returns the title, so the combo box shows
     * "1 / 4" while getBeats returns 0.25.
     * Drop down item for selecting a value in beat unit.
     * Combo box entry pairing a display title, returned by toString, with a beat count.
     */
    protected class BeatsItem {
        
        private String title;
        private double beats;
        
        public BeatsItem(String title, double beats) {
            this.title = title;
            this.beats = beats;
        }
        
        /**
         * refresh matches config values against this with exact double equality. The presets are
         * exact binary fractions, so a stored 0.125 matches the "1 / 8" entry, but a value that
         * differs in its last bit would be appended as a new entry instead.
         */
        public double getBeats() {
            return beats;
        }
        
        @Override
        public String toString() {
            return title;
        }
        
    }

    /**
     * Renders the entries of the fader MIDI line combo. Line objects are shown by their name;
     * other items, such as the "<select>" string, keep the text the default renderer gave them.
     */
    protected class LineListCellRenderer extends DefaultListCellRenderer {
        
        private static final long serialVersionUID = -8937568306209705319L;
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            
            Component result = 
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            
            if ((value != null) && (value instanceof Line)) {
                
                Line line = (Line) value;
                
                String name = line.getName();
                
                // String.valueOf turns a null line name into the text "null" instead of throwing.
                setText(String.valueOf(name));
                
            }
            
            // DefaultListCellRenderer returns itself, so result is the same label whose text was
            // just replaced.
            return result;
            
        }
        
    }

    /**
     * Empty transparent panel in the last row of the main layout, with weight 1.0 in both
     * directions; it takes the spare height so the common section and the tabs stay at the top.
     */
    private JPanel jPanelFill = null;
    private JPanel jPanelTimecodeAudioInput = null;
    private JCheckBox jCheckBoxRecordingEnabled = null;
    private JPanel jPanelViewOptions = null;
    private JCheckBox jCheckBoxInvertedView = null;
    private JPanel jPanelScratchAudioOutput = null;
    private JCheckBox jCheckBoxDisableFaderShading = null;
    /**
     * Holds path strings; after a refresh it holds at most one, the current audio resource.
     */
    private JComboBox jComboBoxPlaybackFile = null;
    private JButton jButtonBrowsePlaybackFile = null;
    private JCheckBox jCheckBoxDisableAutoScroll = null;
    private JLabel labelChannels;
    /**
     * Holds display strings from WaxLabViewUtil.formatFrameType; apply and checkPorts turn the
     * selected string back into a frame type with parseFrameType.
     */
    private JComboBox comboBoxPlayChannels;
    private JRadioButton rdbtnLiveFeed;
    private JRadioButton rdbtnAudioFile;
    private JLabel lblScratchMode;
    /**
     * Holds the mode strings from AbstractScratchModeControl, cleared and refilled on each
     * refresh.
     */
    private JComboBox comboBoxScratchMode;
    private WaxLabPortChooser waxLabPortChooserRec;
    private JLabel lblPostFaderPorts;
    private WaxLabPortChooser waxLabPortChooserPostFader;
    private WaxLabPortChooser waxLabPortChooserLiveFeed;
    private JLabel lblPitch;
    private JTabbedPane tabbedPane;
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
    private JCheckBox checkboxRealtimeScratching;
    private JPanel panel_4;
    private JCheckBox checkboxPlaybackScratching;
    private JLabel lblBeatJump;
    private JPanel panelBeatJump;
    /**
     * Holds BeatsItem entries; refresh may append an entry for a configured value that is not
     * among the presets.
     */
    private JComboBox comboBoxBeatJump;
    private JLabel lblJumpBeats;
    private JLabel lblCuePoints;
    private JPanel panelCuePoints;
    /**
     * Holds Integer counts: the presets 5, 8 and 10 plus any other count found in a config.
     */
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
    /**
     * Holds TimecodeFormat objects, drawn by TimecodeFormatListCellRenderer; apply stores only the
     * name of the selected one.
     */
    private JComboBox comboBoxTimecodeFormat;
    private JPanel panelFaderControlTab;
    private FaderConfigManagerPanel faderConfigManagerPanel;
    private JPanel panelMidiInputLine;
    /**
     * Holds the "<select>" string at index 0 followed by the project's MidiLine objects.
     */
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
    
    /**
     * Loaded once in initTimecodeLineConfigPanel; checkEnable and updateAudioFaderInfo set them on
     * their info labels when a warning applies, and clear the icon otherwise.
     */
    private Icon scratchModeWarningIcon;
    private Icon audioFaderWarningIcon;
    
    /**
     * initialize() builds the whole component tree through the lazy getters.
     * initTimecodeLineConfigPanel() then uses many fields directly, so swapping the two calls
     * would leave those fields null.
     */
    public TimecodeLineConfigPanel() {
        initialize();
        initTimecodeLineConfigPanel();
    }

    /**
     * Lays out a single column of three rows: common line settings, the tab pane and the fill
     * panel. getTabbedPane() builds every tab and, through the nested getters, every widget, which
     * is what makes the component fields non-null for the code that follows.
     */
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
        // The common section fills its row horizontally with weight 1.0 but gets no vertical
        // weight, so it keeps its preferred height.
        add(getCommonLineConfigPanel(), gbc_commonLineConfigPanel);
        GridBagConstraints gbc_tabbedPane = new GridBagConstraints();
        gbc_tabbedPane.weightx = 1.0;
        gbc_tabbedPane.insets = new Insets(0, 4, 5, 4);
        gbc_tabbedPane.fill = GridBagConstraints.BOTH;
        gbc_tabbedPane.gridx = 0;
        gbc_tabbedPane.gridy = 1;
        // Building the tab pane here is the step that creates every widget field, including the
        // ones never reached through another getter call.
        add(getTabbedPane(), gbc_tabbedPane);
        
        add(getJPanelFill(), gridBagConstraints11);
        
    }

    /**
     * Wires what construction alone does not: radio groups, control models, preset combo entries
     * and renderers. It ends with checkEnable() and refresh(), so the form starts in the default
     * state used when no config is set.
     */
    protected void initTimecodeLineConfigPanel() {
        
        // Both MIDI panels receive the same device name.
        waxLabMidiMappingPanel.setDeviceName("WaxLabScratchDeck");
        waxLabMidiTriggerPanel.setDeviceName("WaxLabScratchDeck");
        
        // The three source radios exclude each other only through this group; their listeners
        // never deselect one another.
        ButtonGroup groupTrackSrc = new ButtonGroup();
        groupTrackSrc.add(rdbtnAudioFile);
        groupTrackSrc.add(rdbtnAudioBridge);
        groupTrackSrc.add(rdbtnLiveFeed);
        
        // apply picks 0, NaN or the custom rate from whichever of these is selected; refresh
        // always selects exactly one of them.
        ButtonGroup groupResampling = new ButtonGroup();
        groupResampling.add(rdbtnOutputSampleRate);
        groupResampling.add(rdbtnSourceSampleRate);
        groupResampling.add(rdbtnCustomSampleRate);
        
        // Each volume panel gets its own control instance; the "0.0" format shows one decimal,
        // such as 75.0.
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
        
        // The pitch panel receives the common ranges before its controls, and all four controls
        // are attached before refresh first writes values into them.
        pitchControlPanel.setPitchRanges(
                AbstractPitchFactorControl.getCommonPitchRanges());
        
        pitchControlPanel.setPitchModeControl(pitchModeControl);
        pitchControlPanel.setPitchFactorControl(pitchFactorControl);
        pitchControlPanel.setPitchBpmControl(pitchBpmControl);
        pitchControlPanel.setPitchDeckControl(pitchDeckControl);        
 
        resampleControl = new ResampleControlImpl();
        // Starting value of the custom rate field; it stays until a config with a positive rate is
        // loaded or the user types another one.
        resampleControl.setFloat(44100);
        
        textFieldControlPanelResampleCustom.setControl(resampleControl);
        
        scratchModeWarningIcon = Tools.getIcon(getClass(), 
                "/com/peltadex/waxlab/view/icons/scratch_mode_warn.gif");
        audioFaderWarningIcon = Tools.getIcon(getClass(), 
                "/com/peltadex/waxlab/view/icons/scratch_mode_warn.gif");
        
        // removeAllItems leaves only these presets, from 32 beats down to 1/32. Adding the first
        // item to the empty combo selects it and fires the item listener, but apply() returns at
        // once because no config is set yet.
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
        
        // Slice presets run from 1 beat down to 1/8; as with the jump list, the first addItem
        // selects 1 beat.
        comboBoxSliceBeats.removeAllItems();
        comboBoxSliceBeats.addItem(new BeatsItem("1", 1.0));
        comboBoxSliceBeats.addItem(new BeatsItem("1 / 2", 1.0 / 2.0));
        comboBoxSliceBeats.addItem(new BeatsItem("1 / 4", 1.0 / 4.0));
        comboBoxSliceBeats.addItem(new BeatsItem("1 / 8", 1.0 / 8.0));
        
        // Cue point presets; Data.toInteger yields the Integer items that refresh and apply cast
        // to.
        comboBoxCuePoints.removeAllItems();
        comboBoxCuePoints.addItem(Data.toInteger(5));
        comboBoxCuePoints.addItem(Data.toInteger(8));
        comboBoxCuePoints.addItem(Data.toInteger(10));
 
        // Needed because the combo holds TimecodeFormat objects rather than strings.
        comboBoxTimecodeFormat.setRenderer(new TimecodeFormatListCellRenderer());
        
        // Lets the fader MIDI line combo show line names, while the "<select>" string is drawn as
        // plain text.
        comboBoxMidiInputLine.setRenderer(new LineListCellRenderer());
        
        validate();
        
        // checkEnable runs before refresh. waxLabLines is still null here, so only enabled states
        // change and the scratch mode and audio fader info labels keep their placeholder text.
        checkEnable();
        
        // With no config yet, refresh fills every widget from its defaults and runs checkPorts.
        refresh();
                
    }
         

	/**
	 * Refreshes controllers.
	 */
	public void refresh() {
		
		// The finally block clears refreshing even if a setter throws, so the listeners are not
		// left muted.
		try {
			refreshing = true;
			
			// refresh common line config
			getCommonLineConfigPanel().setLineConfig(timecodeLineConfig);

			// Defaults used when no config is set; the block below overwrites each of them from
			// the config when one exists. Without a config the form shows 8 cue points, a 1-beat
			// jump, a 1-beat slice and the output sample rate, since resampleRate 0 selects that
			// mode.
			String timecodeFormatName =null;
			boolean recEnabled = false;
			// Fixed at 2 for the recording chooser and never changed from the config, unlike the
			// playback channel count below.
			int recChannels = 2;
			boolean playerEnabled = false;
			boolean scratcherEnabled = false;
			// -1 matches a listed frame type only if one has that value; otherwise
			// setSelectedIndex is not called and the channel combo keeps the first entry, which
			// adding to an empty combo selects.
			int playFrameType = -1;
			String pitchMode = null;
			double pitchFactor = 1d;
			double pitchMin = 0;
			double pitchMax = 0;
			// 120*100/90 is 12000/90, about 133.33 beats per minute.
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

			// Each value read here replaces a default above; a config that returns null arrays or
			// a null mode passes them on to the widgets unchanged.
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
			
			// Selecting the recording checkbox fires its listener, which runs checkEnable but
			// skips apply during a refresh.
			jCheckBoxRecordingEnabled.setSelected(recEnabled);
			// The recording chooser gets its slot count before its selected ports, the same order
			// used for the other choosers below.
			waxLabPortChooserRec.setAudioChannelCount(recChannels);
			waxLabPortChooserRec.setSelectedPorts(recPorts);

			// The stored flags are set as they are. The mutual exclusion in the scratch checkbox
			// listeners runs only outside a refresh, so both boxes show selected if the config
			// holds both flags.
			checkboxRealtimeScratching.setSelected(scratcherEnabled);
			checkboxPlaybackScratching.setSelected(playerEnabled);
			chckbxAudioFader.setSelected(audioFaderEnabled);
			
			// scratch modes
			comboBoxScratchMode.removeAllItems();
			// Modes are matched ignoring case, and if several match the last one wins. With no
			// match, setSelectedIndex is skipped and the first mode stays selected, because adding
			// to the emptied combo selects its first item; each addItem fires the mode listener,
			// which runs checkEnable but not apply.
			String[] scratchModes = AbstractScratchModeControl.getScratchModes();
			int numModes = scratchModes==null ? 0 : scratchModes.length;
			int selMode = -1;
			for (int i = 0; i < numModes; i++) {
				String mode = scratchModes[i];
				comboBoxScratchMode.addItem(mode);
				
				if (mode != null && mode.equalsIgnoreCase(scratchMode)) {
					selMode = i;
				}
			}
			if (selMode >= 0) {
				comboBoxScratchMode.setSelectedIndex(selMode);
			}
			
			// playback frame types 
			int[] frameTypes = WaxLabViewUtil.getFrameTypes();
			// Only frame types with a display string are listed. The index is the item count taken
			// before adding, so skipped types do not shift it: with types A, B and C where B has
			// no string and the config holds C, C ends up at index 1.
			comboBoxPlayChannels.removeAllItems();
			int playFrameTypeIndex = -1;
			for (int i = 0; i < frameTypes.length; i++) {
				int frameType = frameTypes[i];
				String frameTypeString = WaxLabViewUtil.formatFrameType(frameType);
				if (frameTypeString != null) {
					if (playFrameType == frameType) {
						playFrameTypeIndex = comboBoxPlayChannels.getItemCount();
					}
					comboBoxPlayChannels.addItem(frameTypeString);
				}
				
			}
			if (playFrameTypeIndex >= 0) {
				comboBoxPlayChannels.setSelectedIndex(playFrameTypeIndex);
			}
			
			// Taken from the configured frame type rather than from the combo; checkPorts at the
			// end of refresh recomputes the count from the combo selection and clamps a negative
			// result to 0.
			int playChannels = WaxLabXmlUtil.getFrameTypeChannelCount(playFrameType);
			waxLabPortChooserPreFader.setAudioChannelCount(playChannels);
			// Channel count first, then the selected ports; the post-fader chooser below follows
			// the same order.
			waxLabPortChooserPreFader.setSelectedPorts(preFaderPorts);
			
			waxLabPortChooserPostFader.setAudioChannelCount(playChannels);
			waxLabPortChooserPostFader.setSelectedPorts(postFaderPorts);
			
			// set time code midi input port.
			waxLabPortChooserTimecodeMidiInput.setSelectedPorts(new WaxLabPortInfo[] { timecodeMidiInputPort });
			
			// set midi input lines
			comboBoxMidiInputLine.removeAllItems();
			// Index 0 is the placeholder, and selMidiLineIndex stays 0 when the configured line is
			// not among the project lines.
			comboBoxMidiInputLine.addItem("<select>");
			int selMidiLineIndex = 0;
			Line[] lines = getWaxLabLines();
			int numLines = lines==null ? 0 : lines.length;
			for (int i = 0; i < numLines; i++) {
				Line line = lines[i];
				if (line != null && line instanceof MidiLine) {
					// Matched by identity, so the configured MidiLine must be the very object in
					// the project list; an equal but separate instance is not selected.
					if (line == midiInputLine) {
						selMidiLineIndex = comboBoxMidiInputLine.getItemCount();
					}
					comboBoxMidiInputLine.addItem(line);
				}
			}
			// setSelectedIndex fires the combo's listener, which skips apply during a refresh but
			// still runs checkEnable.
			comboBoxMidiInputLine.setSelectedIndex(selMidiLineIndex);

			// The MIDI mapping panel receives the input port and the trigger panel the output
			// port; apply reads both back from these panels.
			waxLabMidiMappingPanel.setMidiInputPort(midiInputPort);
			waxLabMidiTriggerPanel.setMidiOutputPort(midiOutputPort);

			// pre-fader gain or volume
			chckbxPreFaderEnabled.setSelected(preFaderEnabled);
			// The stored factor becomes a percentage here, and apply divides by 100 again; the
			// post-fader volume below is handled the same way.
			preFaderVolumeControl.setDouble(preFaderVolume*100);

			// post-fader gain or volume
			chckbxPostFaderEnabled.setSelected(postFaderEnabled);
			postFaderVolumeControl.setDouble(postFaderVolume*100);

			// refresh pitch controllers
			if (pitchModeControl != null) {
				if (!pitchModeControl.isValueSupported(pitchMode)) {
					pitchMode = "Normal";
				}
				pitchModeControl.setValue(pitchMode);
			}
			if (pitchFactorControl != null) {
				pitchFactorControl.setPitchRange(pitchMin*100, pitchMax*100);
				pitchFactorControl.setDouble(pitchFactor*100);
			}
			if (pitchBpmControl != null) {
				pitchBpmControl.setDouble(pitchBPM);
			}

			// refresh pitch deck line controller
			if (pitchDeckControl != null) {
				// The placeholder string and the ScratchLine objects share one untyped list, which
				// becomes the value array of the control.
				LinkedList pitchDeckList = new LinkedList();
				pitchDeckList.add("<select>");
				
				for (int i = 0; i < numLines; i++) {
					Line line = lines[i];
					// lines and numLines come from the MIDI line loop above, so both lists are
					// built from the same project line array.
					if (line != null && line != timecodeLine && line instanceof ScratchLine) {

						pitchDeckList.add((ScratchLine) line);
					}
				}

				Object values[] = pitchDeckList.toArray();
				pitchDeckControl.setValues(values);
				Object pitchLineValue = pitchLine;
				// A configured pitch line that is not among the values, such as a line no longer
				// in the project, falls back to the placeholder; apply then stores null for it.
				if (!pitchDeckControl.isValueSupported(pitchLineValue)) {
					pitchLineValue = "<select>";
				}
				pitchDeckControl.setValue(pitchLineValue);
			}
			
			// time code format selection
			comboBoxTimecodeFormat.removeAllItems();
			// Without formats the combo stays empty and apply stores a null format name.
			if (timecodeFormats != null) {
				for (int i = 0; i < timecodeFormats.length; i++) {
					TimecodeFormat tcFormat = timecodeFormats[i];
					comboBoxTimecodeFormat.addItem(tcFormat);
					// Selection follows name equality. When no name matches, the first added
					// format stays selected, because the combo model selects its first item, and
					// apply stores that format's name at the next user change.
					if (tcFormat.getName().equals(timecodeFormatName)) {
						comboBoxTimecodeFormat.setSelectedIndex(i);
					}
				}
			}
			
			// beat jump configuration
			int jumpBeatsIndex = -1;
			// Exact equality search. A value missing from the presets is appended as a new entry
			// titled with its decimal text, so 3.0 becomes "3.0" at the end of the list; the combo
			// is never cleared, so that entry stays for later refreshes.
			int jumpBeatsCount = comboBoxBeatJump.getItemCount();
			for (int i = 0; i < jumpBeatsCount; i++) {
				BeatsItem item = (BeatsItem) comboBoxBeatJump.getItemAt(i);
				if (jumpBeats == item.getBeats()) {
					jumpBeatsIndex = i;
					break;
				}
			}
			if (jumpBeatsIndex < 0) {
				jumpBeatsIndex = jumpBeatsCount;
				comboBoxBeatJump.addItem(new BeatsItem(String.valueOf(jumpBeats), jumpBeats));
			}
			comboBoxBeatJump.setSelectedIndex(jumpBeatsIndex);
			
			// beat slice configuration
			int sliceBeatsIndex = -1;
			// Same matching as the beat jump: a configured slice of 1/16, which is 0.0625, is not
			// among 1, 1/2, 1/4 and 1/8, so an entry "0.0625" is appended and selected.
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
			// Same scheme for cue points: a configured count of 12 appends the Integer 12 after 5,
			// 8 and 10 and selects it.
			int cuePointsItems = comboBoxCuePoints.getItemCount();
			for (int i = 0; i < cuePointsItems; i++) {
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
			// The config stores whether shading is shown, while the checkbox says whether it is
			// disabled, so the value is negated here and again in apply; auto-scrolling on the
			// next line works the same way.
			jCheckBoxDisableFaderShading.setSelected(!faderShading);
			jCheckBoxDisableAutoScroll.setSelected(!timecodeAutoScrolling);
			// Setting the position view box runs checkEnable through its listener, so the compass
			// and radar boxes are enabled only when it is selected.
			chckbxScratchPositionView.setSelected(scratchPositionView);
			chckbxBeatCompassView.setSelected(beatCompassView);
			chckbxBeatRadarView.setSelected(beatRadarView);
			
			// audio playback file
			jComboBoxPlaybackFile.removeAllItems();
			
			// live feed or audio file source
			if (isLiveFeed()) {
				// The source comes from the panel's liveFeed field, not from the config; in
				// live-feed mode the playback file combo stays empty.
				rdbtnLiveFeed.setSelected(true);
			} else {
				// The audio-file radio is chosen whenever liveFeed is false, so refresh selects
				// one of two radios and leaves the audio-bridge radio unselected by the group.
				rdbtnAudioFile.setSelected(true);
				Resource audioResource = getAudioResource();
				if (audioResource != null) {
					String path = audioResource.toString();
					// Adding the item fires the combo's listener, but with refreshing set it does
					// not call setAudioResource, which would start another refresh.
					int fileIndex = jComboBoxPlaybackFile.getItemCount();
					jComboBoxPlaybackFile.addItem(path);
					jComboBoxPlaybackFile.setSelectedIndex(fileIndex);
				}
			}

			// The live-feed chooser is sized with the playback channel count, like the two fader
			// choosers.
			waxLabPortChooserLiveFeed.setAudioChannelCount(playChannels);
			waxLabPortChooserLiveFeed.setSelectedPorts(feedPorts);
			
			// update buttons depending on available channels
			checkPorts();
			
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Logs the throwable at SEVERE with its message and stack trace and does nothing else, so the
	 * caller continues once it returns.
	 */
	protected void handleException(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	/**
	 * Built only once, by initialize(); its GridBagLayout has no children and only adds spare
	 * space.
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
	 * Titled box for timecode audio input: a column with the left and right input port labels next
	 * to the recording port chooser, both in row 2 of the grid.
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

	/**
	 * Copies the whole widget state into the config on every call, whichever widget changed, so
	 * each listener only has to call apply(). Returns without effect when no config is set.
	 */
	protected void apply() {
		TimecodeLineConfig config = getTimecodeLineConfig();
		if (config == null)
			return;
		
		// A null selection, as with an empty format list, stores a null name.
		TimecodeFormat tcFormat = (TimecodeFormat) comboBoxTimecodeFormat.getSelectedItem();
		String tcFormatName = tcFormat == null ? null : tcFormat.getName();
		config.setTimecodeFormatName(tcFormatName);
		
		config.setRecordingEnabled(jCheckBoxRecordingEnabled.isSelected());
		config.setPlaybackEnabled(checkboxPlaybackScratching.isSelected());
		config.setScratchingEnabled(checkboxRealtimeScratching.isSelected());
		config.setAudioFaderEnabled(chckbxAudioFader.isSelected());
		// String.valueOf of an empty selection gives the text "null", and that text is what the
		// config receives.
		config.setScratchMode(String.valueOf(comboBoxScratchMode.getSelectedItem()));
		config.setInvertedView(jCheckBoxInvertedView.isSelected());
		// Negated because the checkbox means "disable"; the auto-scroll setting on the next line
		// is negated for the same reason.
		config.setFaderShadingView(!jCheckBoxDisableFaderShading.isSelected());
		config.setTimecodeAutoScrolling(!getJCheckBoxDisableAutoScroll().isSelected());
		config.setScratchPositionViewEnabled(chckbxScratchPositionView.isSelected());
		config.setBeatCompassViewEnabled(chckbxBeatCompassView.isSelected());
		config.setBeatRadarViewEnabled(chckbxBeatRadarView.isSelected());
		
		config.setPreFaderEnabled(chckbxPreFaderEnabled.isSelected());
		config.setPostFaderEnabled(chckbxPostFaderEnabled.isSelected());
		
		// Volume controls work in percent: 75.0 in the control is stored as 0.75.
		config.setPreFaderVolume(preFaderVolumeControl.getDouble() / 100d);
		config.setPostFaderVolume(postFaderVolumeControl.getDouble() / 100d);

		if (pitchModeControl != null) {
			Object pitchMode = pitchModeControl.getValue();
			config.setPitchMode(pitchMode == null ? null : String.valueOf(pitchMode));
		}
		if (pitchFactorControl != null) {
			// Minimum, maximum and value all return from percent to factors, matching the scaling
			// refresh applied.
			config.setPitchMin(pitchFactorControl.getMinimum() / 100);
			config.setPitchMax(pitchFactorControl.getMaximum() / 100);
			config.setPitchFactor(pitchFactorControl.getDouble() / 100d);
		}
		if (pitchBpmControl != null)
			config.setPitchBPM(pitchBpmControl.getDouble());
		// Only a ScratchLine counts as a pitch deck; the "<select>" placeholder stores null.
		if (pitchDeckControl != null) {
			Object pitchDeck = pitchDeckControl.getValue();
			ScratchLine pitchLine = null;
			if (pitchDeck != null && pitchDeck instanceof ScratchLine)
				pitchLine = (ScratchLine) pitchDeck;
			config.setPitchLine(pitchLine);
		}
		
		// When nothing is selected, or the selection is not a BeatsItem, no setter runs and the
		// config keeps its previous jump value; the slice value below behaves the same.
		Object jumpBeatsItem = comboBoxBeatJump.getSelectedItem();
		if (jumpBeatsItem != null && jumpBeatsItem instanceof BeatsItem) {
			BeatsItem beatsItem = (BeatsItem) jumpBeatsItem;
			config.setJumpBeats(beatsItem.getBeats());
		}
		
		Object sliceBeatsItem = comboBoxSliceBeats.getSelectedItem();
		if (sliceBeatsItem != null && sliceBeatsItem instanceof BeatsItem) {
			BeatsItem beatsItem = (BeatsItem) sliceBeatsItem;
			config.setSliceBeats(beatsItem.getBeats());
		}
		
		// Cast without a type check; the cue combo only ever receives Integer items, from the
		// presets and from refresh. A null selection leaves the config's count unchanged.
		Integer cuePointsItem = (Integer) comboBoxCuePoints.getSelectedItem();
		if (cuePointsItem != null) {
			config.setCuePointCount(cuePointsItem.intValue());
		}
		
		// 0 means output sample rate, NaN means source sample rate
		float resampleRate;
		// With none of the three radios selected, the custom branch runs. A custom rate below 0 is
		// stored as 0, which refresh reads back as the output rate.
		if (rdbtnOutputSampleRate.isSelected())
			resampleRate = 0f;
		else if (rdbtnSourceSampleRate.isSelected())
			resampleRate = Float.NaN;
		else {
			resampleRate = resampleControl.getFloat();
			if (resampleRate < 0f)
				resampleRate = 0f;
		}
		config.setResampleRate(resampleRate);
		
		// The fader manager is the source of fader configs; apply stores whatever list it returns.
		FaderConfig[] audioFaderConfigs = faderConfigManagerPanel.getFaderConfigs();
		config.setAudioFaderConfigs(audioFaderConfigs);
		
		// -1 when no channel entry is selected; otherwise the display string is turned back into
		// its frame type.
		int playFrameType = -1;
		Object playFrameTypeItem = comboBoxPlayChannels.getSelectedItem();
		if (playFrameTypeItem != null) {
			playFrameType = WaxLabViewUtil.parseFrameType(String
					.valueOf(playFrameTypeItem));
		}
		config.setPlaybackFrameType(playFrameType);
		// The source choice is not written to the config; only the panel field changes, and no
		// refresh follows.
		liveFeed = rdbtnLiveFeed.isSelected();
		
		WaxLabPortInfo[] preFaderPorts = waxLabPortChooserPreFader
				.getSelectedPorts();
		// Each chooser's selection is written even when that output is disabled, so disabling an
		// output keeps its ports in the config.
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
		// The placeholder entry, or no selection, stores null as the fader MIDI line.
		Object midiInputLineObj = comboBoxMidiInputLine.getSelectedItem();
		if (midiInputLineObj != null && midiInputLineObj instanceof MidiLine)
			midiInputLine = (MidiLine) midiInputLineObj;
		config.setFaderMidiLine(midiInputLine);
		
		// The MIDI ports come from the mapping and trigger panels rather than from a chooser on
		// this panel.
		WaxLabPortInfo midiInputPort = waxLabMidiMappingPanel.getMidiInputPort();
		config.setMidiInputPort(midiInputPort);
		
		WaxLabPortInfo midiOutputPort = waxLabMidiTriggerPanel.getMidiOutputPort();
		config.setMidiOutputPort(midiOutputPort);
		
		WaxLabPortInfo[] timecodeMidiInputPorts = waxLabPortChooserTimecodeMidiInput
				.getSelectedPorts();
		// The timecode MIDI chooser has one slot; an empty result stores null, and otherwise only
		// the first port is kept.
		WaxLabPortInfo timecodeMidiInputPort = timecodeMidiInputPorts.length < 1 ? null
				: timecodeMidiInputPorts[0];
		config.setTimecodeMidiInputPort(timecodeMidiInputPort);
	}

	public TimecodeLineConfig getTimecodeLineConfig() {
		return timecodeLineConfig;
	}

	/**
	 * Replacing the config always refreshes the form, so lines, formats, ports and the edited line
	 * should be set before this call for the refresh to use them.
	 */
	public void setTimecodeLineConfig(TimecodeLineConfig timecodeLineConfig) {
		this.timecodeLineConfig = timecodeLineConfig;
		refresh();
	}

	public TimecodeFormat[] getTimecodeFormats() {
		return timecodeFormats;
	}

	/**
	 * No refresh happens here; the format combo changes only at the next refresh.
	 */
	public void setTimecodeFormats(TimecodeFormat[] timecodeFormats) {
		this.timecodeFormats = timecodeFormats;
	}

	/**
	 * The listener runs checkEnable before apply, for both user changes and changes made by
	 * refresh.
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
					if (!refreshing) apply();
				}
			});
		}
		return jCheckBoxRecordingEnabled;
	}

	/**
	 * Derives enabled states and warning labels from the current widget selections, never from the
	 * config. It reads fields directly, so it works only after initialize() has built the widgets.
	 */
	protected void checkEnable() {
		// Unchecking pre-fader output disables its label, volume panel and port chooser together;
		// the post-fader group below follows the same rule.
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
		
		// The file combo is usable only in audio-file mode.
		jComboBoxPlaybackFile.setEnabled(rdbtnAudioFile.isSelected());
		// Reads the combo's enabled state set on the previous line, so the two lines must stay in
		// this order.
		jButtonBrowsePlaybackFile.setEnabled(jComboBoxPlaybackFile.isEnabled());
		
		lblLiveFeedPorts.setEnabled(rdbtnLiveFeed.isSelected());
		waxLabPortChooserLiveFeed.setEnabled(rdbtnLiveFeed.isSelected());
		
		// The custom rate field is enabled only while its radio is selected.
		textFieldControlPanelResampleCustom.setEnabled(rdbtnCustomSampleRate.isSelected());
		
		// Compass and radar options depend on the scratch position view and are disabled without
		// it.
		chckbxBeatCompassView.setEnabled(chckbxScratchPositionView.isSelected());
		chckbxBeatRadarView.setEnabled(chckbxScratchPositionView.isSelected());
		
		// Without a selected format, or when the format does not support the selected mode, the
		// label shows a warning text, tooltip and icon; otherwise text, tooltip and icon are
		// cleared.
		if (waxLabLines != null) {
			String scratchModeText = "";
			String scratchModeTip = null;
			Icon scratchModeIcon = null;
			TimecodeFormat tcFormat = (TimecodeFormat) comboBoxTimecodeFormat
					.getSelectedItem();
			if (tcFormat != null) {
				String selScratchMode = String.valueOf(comboBoxScratchMode
						.getSelectedItem());
				// The mode string maps to the decoder mode the format is asked about; with an
				// empty mode combo the string passed in is "null".
				int scratchMode = AbstractScratchModeControl
						.getTimecodeDecoderMode(selScratchMode);
				if (!tcFormat.isScratchModeSupported(scratchMode)) {
					scratchModeText = "Mode not supported by selected timecode format!";
					scratchModeTip = selScratchMode
							+ " mode is not supported by selected timecode format: "
							+ tcFormat.getName();
					scratchModeIcon = scratchModeWarningIcon;
				}
			} else {
				scratchModeText = "No timecode format selected.";
				scratchModeTip = "Please select the timecode format in the 'Input' tab.";
				scratchModeIcon = scratchModeWarningIcon;
			}
			lblScratchModeInfo.setText(scratchModeText);
			lblScratchModeInfo.setToolTipText(scratchModeTip);
			lblScratchModeInfo.setIcon(scratchModeIcon);
		}
		// Also skipped until project lines are set.
		if (waxLabLines != null)
			updateAudioFaderInfo();
	}

	/**
	 * Titled box with three view checkboxes stacked in rows 0 to 2: inverted direction, fader
	 * shading and auto-scrolling.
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

	/**
	 * Has no checkEnable call, since no enabled state depends on it.
	 */
	private JCheckBox getJCheckBoxInvertedView() {
		if (jCheckBoxInvertedView == null) {
			jCheckBoxInvertedView = new JCheckBox();
			jCheckBoxInvertedView.setText("Inverted Direction");
			jCheckBoxInvertedView.setOpaque(false);
			jCheckBoxInvertedView.setToolTipText("Inverted view direction ?");
			jCheckBoxInvertedView.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) apply();
				}
			});
		}
		return jCheckBoxInvertedView;
	}

	/**
	 * Titled box in three rows: scratch feature checkboxes, output channel combo, and the internal
	 * mixer checkbox with its info label.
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
			gbc_panel_14.weightx = 1.0;
			gbc_panel_14.insets = new Insets(4, 4, 5, 5);
			gbc_panel_14.fill = GridBagConstraints.BOTH;
			gbc_panel_14.gridx = 1;
			gbc_panel_14.gridy = 2;
			jPanelScratchAudioOutput.add(getPanel_14(), gbc_panel_14);
		}
		return jPanelScratchAudioOutput;
	}

	/**
	 * Outside a refresh every toggle goes through apply, which stores the negated state.
	 */
	private JCheckBox getJCheckBoxDisableFaderShading() {
		if (jCheckBoxDisableFaderShading == null) {
			jCheckBoxDisableFaderShading = new JCheckBox();
			jCheckBoxDisableFaderShading.setText("Disable Fader-Shading");
			jCheckBoxDisableFaderShading.setOpaque(false);
			jCheckBoxDisableFaderShading.setToolTipText("Disable fader volume shading view ?");
			jCheckBoxDisableFaderShading.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					if (!refreshing) {
						apply();
					}
				}

			});
		}
		return jCheckBoxDisableFaderShading;
	}

	/**
	 * Selecting the box fires its listener, so the change reaches the config through apply()
	 * unless a refresh is running; nothing fires if it is already selected.
	 */
	public void enableRecording() {
		getJCheckBoxRecordingEnabled().setSelected(true);
	}

	/**
	 * Playback is cleared before realtime is set. Each change fires its listener, so apply runs
	 * for each step outside a refresh.
	 */
	public void enableScratching() {
		getCheckboxPlaybackScratching().setSelected(false);
		getCheckboxRealtimeScratching().setSelected(true);
	}

	/**
	 * Any item event, including the deselect half of a change, builds a FileResource from the
	 * selected path and calls setAudioResource, which refreshes the whole form. With no selection
	 * the resource wraps a null File.
	 */
	private JComboBox getJComboBoxPlaybackFile() {
		if (jComboBoxPlaybackFile == null) {
			jComboBoxPlaybackFile = new JComboBox();
			jComboBoxPlaybackFile.setOpaque(false);
			jComboBoxPlaybackFile.setPreferredSize(new Dimension(420, 25));
			jComboBoxPlaybackFile.setToolTipText("Audio resource / file");
			jComboBoxPlaybackFile.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) {
						File file = null;
						Object item = jComboBoxPlaybackFile.getSelectedItem();
						if (item != null) {
							String path = String.valueOf(item);
							file = new File(path);
						}
						setAudioResource(new FileResource(file));
					}
				}
			});
		}
		return jComboBoxPlaybackFile;
	}

	/**
	 * The button only opens the file chooser; its enabled state follows the playback file combo in
	 * checkEnable.
	 */
	private JButton getJButtonBrowsePlaybackFile() {
		if (jButtonBrowsePlaybackFile == null) {
			jButtonBrowsePlaybackFile = new JButton();
			jButtonBrowsePlaybackFile.setIcon(new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/button-browse.gif")));
			jButtonBrowsePlaybackFile.setToolTipText("Open audio file...");
			jButtonBrowsePlaybackFile.setMargin(new Insets(2, 2, 2, 2));
			jButtonBrowsePlaybackFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionBrowsePlaybackFile();
				}
			});
		}
		return jButtonBrowsePlaybackFile;
	}

	public Resource getAudioResource() {
		return audioResource;
	}

	/**
	 * Stores the resource and refreshes, which rebuilds the playback file combo around it; the
	 * config is not touched.
	 */
	public void setAudioResource(Resource audioResource) {
		this.audioResource = audioResource;
		refresh();
	}

	/**
	 * Opens a single-selection file dialog, starting at the current file when the resource has
	 * one, and on approval stores the chosen file as the new resource.
	 */
	protected void actionBrowsePlaybackFile() {
		JFileChooser chooser = new JFileChooser();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setMultiSelectionEnabled(false);
		File audioFile = null;
		Resource audioResource = getAudioResource();
		if (audioResource != null) {
			// Only file-backed resources give a starting file; a failing getFile() is logged and
			// the dialog opens without one.
			if (audioResource.isFile()) {
				try { audioFile = audioResource.getFile(); }
				catch (IOException e) { logger.log(Level.SEVERE, e.getMessage(), e); }
			}
		}
		if (audioFile != null) {
			chooser.setSelectedFile(audioFile);
		}
		int rc = chooser.showOpenDialog(this);
		// Cancel, close or an error in the dialog returns without changing the resource.
		if (rc != JFileChooser.APPROVE_OPTION) return;
		File file = chooser.getSelectedFile();
		if (file == null) return;
		// setAudioResource refreshes, so the combo shows the chosen path afterwards.
		setAudioResource(new FileResource(file));
	}

	/**
	 * Outside a refresh every toggle goes through apply, which stores the negated state as the
	 * auto-scroll setting.
	 */
	private JCheckBox getJCheckBoxDisableAutoScroll() {
		if (jCheckBoxDisableAutoScroll == null) {
			jCheckBoxDisableAutoScroll = new JCheckBox();
			jCheckBoxDisableAutoScroll.setToolTipText("Disable automatic timecode scrolling ?");
			jCheckBoxDisableAutoScroll.setText("Disable Auto-Scrolling");
			jCheckBoxDisableAutoScroll.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {  
					if (!refreshing) {
						apply();
					}
				}

			});
		}
		return jCheckBoxDisableAutoScroll;
	}

	private JLabel getLabelChannels() {
		if (labelChannels == null) {
			labelChannels = new JLabel("Output Channels:");
			labelChannels.setToolTipText("Number of audio channels");
		}
		return labelChannels;
	}

	/**
	 * The channel combo decides the slot count of the output and live-feed choosers, through
	 * checkPorts.
	 */
	private JComboBox getComboBoxPlayChannels() {
		if (comboBoxPlayChannels == null) {
			comboBoxPlayChannels = new JComboBox();
			comboBoxPlayChannels.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Only the SELECTED event is handled, so the DESELECTED event of the old entry
					// does not apply a half-finished change. checkPorts runs first, so the
					// choosers already have the new channel count when apply reads their selected
					// ports.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						if (!refreshing) {
							checkPorts();
							apply();
						}
					}
				}
			});
			comboBoxPlayChannels.setOpaque(false);
		}
		return comboBoxPlayChannels;
	}

	/**
	 * A ChangeListener also fires on rollover, arm and press changes of the button model, so
	 * checkEnable and apply can run several times per click, each writing the same state.
	 */
	private JRadioButton getRdbtnLiveFeed() {
		if (rdbtnLiveFeed == null) {
			rdbtnLiveFeed = new JRadioButton("Live Feed:");
			rdbtnLiveFeed.setToolTipText("Live feed from audio input port(s) ?");
			rdbtnLiveFeed.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					checkEnable();
					if (!refreshing) {
						apply();
					}
				}
			});

		}
		return rdbtnLiveFeed;
	}

	/**
	 * Same listener pattern as the live-feed radio; selecting this radio enables the playback file
	 * combo and browse button through checkEnable.
	 */
	private JRadioButton getRdbtnAudioFile() {
		if (rdbtnAudioFile == null) {
			rdbtnAudioFile = new JRadioButton("Audio Resource:");
			rdbtnAudioFile.setToolTipText("Audio resource / file ?");
			rdbtnAudioFile.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					checkEnable();
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return rdbtnAudioFile;
	}

	private JLabel getLblScratchMode() {
		if (lblScratchMode == null) {
			lblScratchMode = new JLabel("Scratch Mode:");
			lblScratchMode.setHorizontalTextPosition(SwingConstants.LEFT);
			lblScratchMode.setToolTipText("Scratch mode");
		}
		return lblScratchMode;
	}

	/**
	 * checkEnable runs even during a refresh, so the scratch mode warning follows every change of
	 * selection.
	 */
	private JComboBox getComboBoxScratchMode() {
		if (comboBoxScratchMode == null) {
			comboBoxScratchMode = new JComboBox();
			comboBoxScratchMode.setToolTipText("Scratch mode");
			comboBoxScratchMode.setOpaque(false);
			comboBoxScratchMode.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					checkEnable();
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return comboBoxScratchMode;
	}

	/**
	 * The listener does not filter by property name, so outside a refresh any property change the
	 * chooser fires leads to apply().
	 */
	private WaxLabPortChooser getWaxLabPortChooserRec() {
		if (waxLabPortChooserRec == null) {
			waxLabPortChooserRec = new WaxLabPortChooser();
			waxLabPortChooserRec.setOpaque(false);
			waxLabPortChooserRec.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return waxLabPortChooserRec;
	}

	private JLabel getLblPostFaderPorts() {
		if (lblPostFaderPorts == null) {
			lblPostFaderPorts = new JLabel("Output Ports:");
			lblPostFaderPorts.setToolTipText("Post-Fader output port(s)");
		}
		return lblPostFaderPorts;
	}

	/**
	 * checkEnable's setEnabled on this chooser fires an "enabled" property change when the state
	 * changes, which outside a refresh also reaches apply().
	 */
	private WaxLabPortChooser getWaxLabPortChooserPostFader() {
		if (waxLabPortChooserPostFader == null) {
			waxLabPortChooserPostFader = new WaxLabPortChooser();
			waxLabPortChooserPostFader.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return waxLabPortChooserPostFader;
	}

	public WaxLabDevice getWaxLabDevice() {
		return waxLabDevice;
	}

	public void setWaxLabDevice(WaxLabDevice waxLabDevice) {
		this.waxLabDevice = waxLabDevice;
		// Uses the field directly; it is built by initialize(), so this works only after
		// construction.
		faderConfigManagerPanel.setDevice(waxLabDevice);
	}

	public WaxLabPortInfo[] getWaxLabPorts() {
		return waxLabPorts;
	}

	/**
	 * Splits the ports by type and hands each group to the widgets that offer those ports. No
	 * refresh follows, so the selections already shown stay as they were.
	 */
	public void setWaxLabPorts(WaxLabPortInfo[] waxLabPorts) {
		this.waxLabPorts = waxLabPorts;
		LinkedList listAudioInput = new LinkedList();
		LinkedList listAudioOutput = new LinkedList();
		LinkedList listMidiInput = new LinkedList();
		LinkedList listMidiOutput = new LinkedList();
		if (waxLabPorts != null) {
			for (int i = 0; i < waxLabPorts.length; i++) {
				WaxLabPortInfo info = waxLabPorts[i];
				// Null entries and entries without a type are dropped.
				if (info != null) {
					PortType portType = info.getType();
					if (portType != null) {
						// Classification checks the four port types in this order, and a type
						// matching none of them is dropped.
						if (portType instanceof AudioInputPortType) {
							listAudioInput.add(info);
						} else if (portType instanceof AudioOutputPortType) {
							listAudioOutput.add(info);
						} else if (portType instanceof MidiInputPortType) {
							listMidiInput.add(info);
						} else if (portType instanceof MidiOutputPortType) {
							listMidiOutput.add(info);
						}
					}
				}
			}
		}
		// Each list becomes a typed array, empty rather than null when no port of that kind
		// exists; a list holding only MIDI ports leaves the four audio choosers with empty arrays.
		WaxLabPortInfo[] audioInputPorts = (WaxLabPortInfo[])listAudioInput.toArray(new WaxLabPortInfo[listAudioInput.size()]);
		WaxLabPortInfo[] audioOutputPorts = (WaxLabPortInfo[])listAudioOutput.toArray(new WaxLabPortInfo[listAudioOutput.size()]);
		WaxLabPortInfo[] midiInputPorts = (WaxLabPortInfo[])listMidiInput.toArray(new WaxLabPortInfo[listMidiInput.size()]);
		WaxLabPortInfo[] midiOutputPorts = (WaxLabPortInfo[])listMidiOutput.toArray(new WaxLabPortInfo[listMidiOutput.size()]);
		// Audio outputs go to both fader choosers, audio inputs to recording and live feed, MIDI
		// inputs to the mapping panel and the timecode MIDI chooser, and MIDI outputs to the
		// trigger panel.
		waxLabPortChooserPostFader.setAvailablePorts(audioOutputPorts);
		waxLabPortChooserPreFader.setAvailablePorts(audioOutputPorts);
		waxLabPortChooserRec.setAvailablePorts(audioInputPorts);
		waxLabPortChooserLiveFeed.setAvailablePorts(audioInputPorts);
		waxLabMidiMappingPanel.setAvailablePorts(midiInputPorts);
		waxLabMidiTriggerPanel.setAvailablePorts(midiOutputPorts);
		waxLabPortChooserTimecodeMidiInput.setAvailablePorts(midiInputPorts);
	}

	/**
	 * Brings the slot count of the pre-fader, post-fader and live-feed choosers, and the fader
	 * manager's channel count, in line with the frame type selected in the channel combo.
	 */
	protected void checkPorts() {
		int playFrameType = -1;
		Object playFrameTypeitem = comboBoxPlayChannels.getSelectedItem();
		if (playFrameTypeitem != null) {
			playFrameType = WaxLabViewUtil.parseFrameType(String.valueOf(playFrameTypeitem));
		}
		
		int playChannels = -1;
		if (playFrameType >= 0) {
			playChannels = WaxLabXmlUtil.getFrameTypeChannelCount(playFrameType);
		}
		// Gives 0 channels when no entry is selected or the lookup returns a negative count.
		if (playChannels < 0) {
			playChannels = 0;
		}
		
		boolean repaint = false;
		
		// A chooser is updated only when its count differs, and repaint records whether any did.
		if (playChannels != waxLabPortChooserPostFader.getAudioChannelCount()) {
			waxLabPortChooserPostFader.setAudioChannelCount(playChannels);
			repaint = true;
		}
		if (playChannels != waxLabPortChooserPreFader.getAudioChannelCount()) {
			waxLabPortChooserPreFader.setAudioChannelCount(playChannels);
			repaint = true;
		}
		if (playChannels != waxLabPortChooserLiveFeed.getAudioChannelCount()) {
			waxLabPortChooserLiveFeed.setAudioChannelCount(playChannels);
			repaint = true;
		}
		// The fader manager gets the count on every call, changed or not.
		faderConfigManagerPanel.setChannelCount(playChannels);
		// Layout and repaint run only when a chooser's slot count changed.
		if (repaint) {
			validate();
			repaint();
		}
	}

	public Line[] getWaxLabLines() {
		return waxLabLines;
	}

	/**
	 * Updates only the MIDI line hint. The line combo and pitch deck list are rebuilt at the next
	 * refresh, and checkEnable shows the scratch mode and fader warnings from its next call on.
	 */
	public void setWaxLabLines(Line[] waxLabLines) {
		this.waxLabLines = waxLabLines;
		updateMidiInputLineInfo();
	}

	public TimecodeLine getTimecodeLine() {
		return timecodeLine;
	}

	/**
	 * No refresh follows; the pitch deck list excludes the new line only after the next refresh.
	 */
	public void setTimecodeLine(TimecodeLine timecodeLine) {
		this.timecodeLine = timecodeLine;
	}

	private WaxLabPortChooser getWaxLabPortChooserLiveFeed() {
		if (waxLabPortChooserLiveFeed == null) {
			waxLabPortChooserLiveFeed = new WaxLabPortChooser();
			waxLabPortChooserLiveFeed.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return waxLabPortChooserLiveFeed;
	}

	public boolean isLiveFeed() {
		return liveFeed;
	}

	public void setLiveFeed(boolean liveFeed) {
		// An unchanged value returns early, so no refresh runs.
		if (this.liveFeed == liveFeed) return;
		this.liveFeed = liveFeed;
		// refresh selects the live-feed or audio-file radio from the new value and clears the
		// playback file combo in live-feed mode.
		refresh();
	}

	private JLabel getLblPitch() {
		if (lblPitch == null) {
			lblPitch = new JLabel("Relative Pitch:");
			lblPitch.setToolTipText("Relative pitch factor");
		}
		return lblPitch;
	}

	/**
	 * Seven tabs in fixed order; building each tab panel builds all the widgets inside it through
	 * the nested getters.
	 */
	private JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane(JTabbedPane.TOP);
			tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			tabbedPane.addTab("Output  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/export_wiz.gif")), getPanelAudioOutputTab(), "Audio output ports");
			tabbedPane.addTab("Timecode  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/import_wiz.gif")), getPanelScratchInputTab(), "Timecode input ports");
			tabbedPane.addTab("MIDI  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/midi_mapping_icon16.png")), getPanelMidiPortsTab(), "MIDI control");
			tabbedPane.addTab("Scratch  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/timecode_icon.png")), getPanelScratchControlTab(), "Scratch control");
			tabbedPane.addTab("Fader  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/fader_icon.png")), getPanelFaderControlTab(), "Fader control");
			tabbedPane.addTab("Track  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/audioline_icon.gif")), getPanelTrackSourceTab(), "Track source");
			tabbedPane.addTab("View  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/color_icon.gif")), getPanelViewOptionsTab(), "View options");
		}
		return tabbedPane;
	}

    /**
     * Three stacked rows: scratch audio output, pre-fader output and post-fader output. The
     * post-fader panel is added first, but its gridy of 2 places it below the pre-fader row.
     */
    private JPanel getPanelAudioOutputTab() {
        if (panelAudioOutputTab == null) {
            panelAudioOutputTab = new JPanel();
            GridBagLayout gbl_panelAudioOutputTab = new GridBagLayout();
            gbl_panelAudioOutputTab.columnWidths = new int[]{0, 0};
            gbl_panelAudioOutputTab.rowHeights = new int[]{0, 0, 0, 0};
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
            GridBagConstraints gbc_panelPreFaderOutput = new GridBagConstraints();
            gbc_panelPreFaderOutput.insets = new Insets(4, 4, 5, 5);
            gbc_panelPreFaderOutput.fill = GridBagConstraints.BOTH;
            gbc_panelPreFaderOutput.gridx = 0;
            gbc_panelPreFaderOutput.gridy = 1;
            panelAudioOutputTab.add(getPanelPreFaderOutput(), gbc_panelPreFaderOutput);
        }
        return panelAudioOutputTab;
    }

    /**
     * Holds only panel_7, the titled box around the scratch control grid.
     */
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

    /**
     * Two-column grid, labels on the left: scratch mode, relative pitch, cue points, beat jump and
     * beat slicer, in rows 0 to 4.
     */
    private JPanel getPanelScratchControl() {
        if (panelScratchControl == null) {
            panelScratchControl = new JPanel();
            GridBagLayout gbl_panelScratchControl = new GridBagLayout();
            gbl_panelScratchControl.columnWidths = new int[]{0, 0, 0};
            gbl_panelScratchControl.rowHeights = new int[]{0, 0, 0, 0, 0, 0};
            gbl_panelScratchControl.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
            gbl_panelScratchControl.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
            panelScratchControl.setLayout(gbl_panelScratchControl);
            GridBagConstraints gbc_lblScratchMode = new GridBagConstraints();
            gbc_lblScratchMode.anchor = GridBagConstraints.WEST;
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
            gbc_lblPitch.anchor = GridBagConstraints.NORTHWEST;
            gbc_lblPitch.insets = new Insets(8, 4, 5, 5);
            gbc_lblPitch.gridx = 0;
            gbc_lblPitch.gridy = 1;
            panelScratchControl.add(getLblPitch(), gbc_lblPitch);
            GridBagConstraints gbc_pitchControlPanel = new GridBagConstraints();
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

    /**
     * Receives its volume control in initTimecodeLineConfigPanel, not here.
     */
    private VolumeControlPanel getVolumeControlPanelPreFader() {
        if (volumeControlPanelPreFader == null) {
            volumeControlPanelPreFader = new VolumeControlPanel();
            volumeControlPanelPreFader.setOpaque(false);
        }
        return volumeControlPanelPreFader;
    }

    /**
     * The pitch ranges and the four pitch controls are attached in initTimecodeLineConfigPanel.
     */
    private PitchControlPanel getPitchControlPanel() {
        if (pitchControlPanel == null) {
            pitchControlPanel = new PitchControlPanel();
            pitchControlPanel.setOpaque(false);
            pitchControlPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        }
        return pitchControlPanel;
    }

    /**
     * Track source box above the audio resampling box.
     */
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

    /**
     * Three rows, each a source radio beside its settings: audio file with browse button, audio
     * bridge, and live-feed input ports.
     */
    private JPanel getPanelTrackSource() {
        if (panelTrackSource == null) {
            panelTrackSource = new JPanel();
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
            gbc_rdbtnAudioBridge.anchor = GridBagConstraints.NORTHWEST;
            gbc_rdbtnAudioBridge.insets = new Insets(4, 4, 5, 5);
            gbc_rdbtnAudioBridge.gridx = 0;
            gbc_rdbtnAudioBridge.gridy = 1;
            panelTrackSource.add(getRdbtnAudioBridge(), gbc_rdbtnAudioBridge);
            GridBagConstraints gbc_panelAudioBridge = new GridBagConstraints();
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
            gbc_panelLiveFeedPorts.weighty = 1.0;
            gbc_panelLiveFeedPorts.weightx = 1.0;
            gbc_panelLiveFeedPorts.fill = GridBagConstraints.BOTH;
            gbc_panelLiveFeedPorts.gridx = 1;
            gbc_panelLiveFeedPorts.gridy = 2;
            panelTrackSource.add(getPanelLiveFeedPorts(), gbc_panelLiveFeedPorts);
        }
        return panelTrackSource;
    }

    /**
     * The file combo takes the spare width with weight 1.0; the browse button keeps its size.
     */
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

    /**
     * View options box above the scratch position view options box.
     */
    private JPanel getPanelViewOptionsTab() {
        if (panelViewOptionsTab == null) {
            panelViewOptionsTab = new JPanel();
            GridBagLayout gbl_panelViewOptionsTab = new GridBagLayout();
            gbl_panelViewOptionsTab.columnWidths = new int[]{0, 0};
            gbl_panelViewOptionsTab.rowHeights = new int[]{0, 0, 0};
            gbl_panelViewOptionsTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
            gbl_panelViewOptionsTab.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
            panelViewOptionsTab.setLayout(gbl_panelViewOptionsTab);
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

    /**
     * Transparent column with the left and right input port labels, each taking equal vertical
     * weight.
     */
    private JPanel getPanel_10() {
        if (panel_10 == null) {
            panel_10 = new JPanel();
            panel_10.setOpaque(false);
            GridBagLayout gbl_panel_10 = new GridBagLayout();
            gbl_panel_10.columnWidths = new int[]{0, 0};
            gbl_panel_10.rowHeights = new int[]{0, 0, 0};
            gbl_panel_10.columnWeights = new double[]{0.0, Double.MIN_VALUE};
            gbl_panel_10.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
            panel_10.setLayout(gbl_panel_10);
            GridBagConstraints gbc_lblLeftInputPort = new GridBagConstraints();
            gbc_lblLeftInputPort.weighty = 1.0;
            gbc_lblLeftInputPort.anchor = GridBagConstraints.WEST;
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

	/**
	 * Outside a refresh, selecting realtime clears playback before apply, so the user cannot turn
	 * both on. Clearing playback fires that box's own listener, which runs apply once more.
	 */
	private JCheckBox getCheckboxRealtimeScratching() {
		if (checkboxRealtimeScratching == null) {
			checkboxRealtimeScratching = new JCheckBox("Realtime");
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

	/**
	 * Puts the realtime and playback checkboxes side by side.
	 */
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

	/**
	 * Mirror of the realtime checkbox: selecting playback outside a refresh clears realtime first.
	 */
	private JCheckBox getCheckboxPlaybackScratching() {
		if (checkboxPlaybackScratching == null) {
			checkboxPlaybackScratching = new JCheckBox("Playback");
			checkboxPlaybackScratching.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) {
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

	/**
	 * Jump combo followed by a "beat(s)" label.
	 */
	private JPanel getPanelBeatJump() {
		if (panelBeatJump == null) {
			panelBeatJump = new JPanel();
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

	/**
	 * apply runs for both the deselect and the select event of a change, and each call writes the
	 * full state, so the second call leaves the new value in the config.
	 */
	private JComboBox getComboBoxBeatJump() {
		if (comboBoxBeatJump == null) {
			comboBoxBeatJump = new JComboBox();
			comboBoxBeatJump.setToolTipText("Number of beat(s) to jump");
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

	/**
	 * As with the jump combo, apply runs for both halves of a change; the select event leaves the
	 * new count in the config.
	 */
	private JComboBox getComboBoxCuePoints() {
		if (comboBoxCuePoints == null) {
			comboBoxCuePoints = new JComboBox();
			comboBoxCuePoints.setToolTipText("Number of cue points");
			comboBoxCuePoints.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing) apply();
				}
			});
		}
		return comboBoxCuePoints;
	}

	/**
	 * Output, source and custom rate radios in rows 0 to 2, with the custom field and "Hz." label
	 * beside the custom radio.
	 */
	private JPanel getPanelResampling() {
		if (panelResampling == null) {
			panelResampling = new JPanel();
			panelResampling.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Audio Resampling", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
			GridBagLayout gbl_panelResampling = new GridBagLayout();
			gbl_panelResampling.columnWidths = new int[]{0, 0, 0, 0};
			gbl_panelResampling.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panelResampling.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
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

	/**
	 * Selecting it makes apply store 0, the sentinel for the output sample rate.
	 */
	private JRadioButton getRdbtnOutputSampleRate() {
		if (rdbtnOutputSampleRate == null) {
			rdbtnOutputSampleRate = new JRadioButton("Output sample rate");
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

	/**
	 * Selecting it makes apply store NaN, the sentinel that keeps the source sample rate.
	 */
	private JRadioButton getRdbtnSourceSampleRate() {
		if (rdbtnSourceSampleRate == null) {
			rdbtnSourceSampleRate = new JRadioButton("Source sample rate");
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

	/**
	 * Selecting it makes apply store the control's rate, and checkEnable enables the rate field.
	 */
	private JRadioButton getRdbtnCustomSampleRate() {
		if (rdbtnCustomSampleRate == null) {
			rdbtnCustomSampleRate = new JRadioButton("Custom sample rate:");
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

	/**
	 * The control model is attached later, in initTimecodeLineConfigPanel.
	 */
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

	/**
	 * Radar is placed in row 1 and compass in row 2, so radar appears above compass despite being
	 * added second.
	 */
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

	/**
	 * checkEnable runs on every change, refresh included, so the compass and radar boxes follow
	 * this box's state.
	 */
	private JCheckBox getChckbxScratchPositionView() {
		if (chckbxScratchPositionView == null) {
			chckbxScratchPositionView = new JCheckBox("Scratch Position View");
			chckbxScratchPositionView.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					checkEnable();
					if (!refreshing) apply();
				}
			});
		}
		return chckbxScratchPositionView;
	}

	/**
	 * Running checkEnable here changes nothing about its own state; it only refreshes the
	 * dependent states together with apply.
	 */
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

	/**
	 * Anchored at the top with vertical weight, so the scratch control grid stays at the top of
	 * its tab.
	 */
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

	/**
	 * MIDI input box above the MIDI output box.
	 */
	private JPanel getPanelMidiPortsTab() {
		if (panelMidiPortsTab == null) {
			panelMidiPortsTab = new JPanel();
			GridBagLayout gbl_panelMidiPortsTab = new GridBagLayout();
			gbl_panelMidiPortsTab.columnWidths = new int[]{0, 0};
			gbl_panelMidiPortsTab.rowHeights = new int[]{0, 0, 0};
			gbl_panelMidiPortsTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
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

	/**
	 * Wraps the mapping panel, which supplies the MIDI input port that apply stores.
	 */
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

	/**
	 * Wraps the trigger panel, which supplies the MIDI output port that apply stores.
	 */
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

	/**
	 * Three rows: recording checkbox and format, timecode audio input ports, and the timecode MIDI
	 * input port.
	 */
	private JPanel getPanelScratchInputTab() {
		if (panelScratchInputTab == null) {
			panelScratchInputTab = new JPanel();
			GridBagLayout gbl_panelScratchInputTab = new GridBagLayout();
			gbl_panelScratchInputTab.columnWidths = new int[]{0, 0};
			gbl_panelScratchInputTab.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panelScratchInputTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelScratchInputTab.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			panelScratchInputTab.setLayout(gbl_panelScratchInputTab);
			GridBagConstraints gbc_panelTimecodeInput = new GridBagConstraints();
			gbc_panelTimecodeInput.insets = new Insets(4, 4, 5, 4);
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

	/**
	 * Mode combo next to the info label that checkEnable fills with warnings.
	 */
	private JPanel getPanelScratchMode() {
		if (panelScratchMode == null) {
			panelScratchMode = new JPanel();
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
			gbc_lblScratchModeInfo.insets = new Insets(0, 8, 0, 0);
			gbc_lblScratchModeInfo.fill = GridBagConstraints.HORIZONTAL;
			gbc_lblScratchModeInfo.weightx = 1.0;
			gbc_lblScratchModeInfo.gridx = 1;
			gbc_lblScratchModeInfo.gridy = 0;
			panelScratchMode.add(getLabel_1_1(), gbc_lblScratchModeInfo);
		}
		return panelScratchMode;
	}

	/**
	 * Titled box around the single-port MIDI chooser row.
	 */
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
			gbc_panel_5.weighty = 1.0;
			gbc_panel_5.weightx = 1.0;
			gbc_panel_5.fill = GridBagConstraints.BOTH;
			gbc_panel_5.gridx = 0;
			gbc_panel_5.gridy = 0;
			panelTimecodeMidiInput.add(getPanel_5(), gbc_panel_5);
		}
		return panelTimecodeMidiInput;
	}

	/**
	 * Label next to the timecode MIDI chooser, which takes the spare width.
	 */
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

	/**
	 * One slot is enough, since apply keeps only the first selected port.
	 */
	private WaxLabPortChooser getWaxLabPortChooserTimecodeMidiInput() {
		if (waxLabPortChooserTimecodeMidiInput == null) {
			waxLabPortChooserTimecodeMidiInput = new WaxLabPortChooser();
			waxLabPortChooserTimecodeMidiInput.setAudioChannelCount(1);
			waxLabPortChooserTimecodeMidiInput.addPropertyChangeListener(new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if (!refreshing) {
						apply();
					}
				}
			});
		}
		return waxLabPortChooserTimecodeMidiInput;
	}

	/**
	 * refresh hands this panel the config as its line config.
	 */
	private CommonLineConfigPanel getCommonLineConfigPanel() {
		if (commonLineConfigPanel == null) {
			commonLineConfigPanel = new CommonLineConfigPanel();
		}
		return commonLineConfigPanel;
	}

	/**
	 * Transparent wrapper holding only the format combo.
	 */
	private JPanel getPanelTimecodeFormat() {
		if (panelTimecodeFormat == null) {
			panelTimecodeFormat = new JPanel();
			panelTimecodeFormat.setOpaque(false);
			GridBagLayout gbl_panelTimecodeFormat = new GridBagLayout();
			gbl_panelTimecodeFormat.columnWidths = new int[]{0, 0};
			gbl_panelTimecodeFormat.rowHeights = new int[]{0, 0};
			gbl_panelTimecodeFormat.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelTimecodeFormat.rowWeights = new double[]{Double.MIN_VALUE, Double.MIN_VALUE};
			panelTimecodeFormat.setLayout(gbl_panelTimecodeFormat);
			GridBagConstraints gbc_comboBoxTimecodeFormat = new GridBagConstraints();
			gbc_comboBoxTimecodeFormat.fill = GridBagConstraints.HORIZONTAL;
			gbc_comboBoxTimecodeFormat.anchor = GridBagConstraints.WEST;
			gbc_comboBoxTimecodeFormat.gridx = 0;
			gbc_comboBoxTimecodeFormat.gridy = 0;
			panelTimecodeFormat.add(getComboBoxTimecodeFormat(), gbc_comboBoxTimecodeFormat);
		}
		return panelTimecodeFormat;
	}

	/**
	 * checkEnable runs before apply and on every change, refresh included, so the scratch mode
	 * warning is rechecked against the new format.
	 */
	private JComboBox getComboBoxTimecodeFormat() {
		if (comboBoxTimecodeFormat == null) {
			comboBoxTimecodeFormat = new JComboBox();
			comboBoxTimecodeFormat.setToolTipText("Timecode Format");
			comboBoxTimecodeFormat.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					checkEnable();
					if (!refreshing) {
						apply();
					}
				}
			});
			comboBoxTimecodeFormat.setOpaque(false);
		}
		return comboBoxTimecodeFormat;
	}

	/**
	 * The MIDI line box sits in row 0 above the fader manager in row 1, which takes the spare
	 * space.
	 */
	private JPanel getPanelFaderControlTab() {
		if (panelFaderControlTab == null) {
			panelFaderControlTab = new JPanel();
			GridBagLayout gbl_panelFaderControlTab = new GridBagLayout();
			gbl_panelFaderControlTab.columnWidths = new int[]{0, 0};
			gbl_panelFaderControlTab.rowHeights = new int[]{0, 0, 0};
			gbl_panelFaderControlTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelFaderControlTab.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panelFaderControlTab.setLayout(gbl_panelFaderControlTab);
			GridBagConstraints gbc_faderConfigManagerPanel = new GridBagConstraints();
			gbc_faderConfigManagerPanel.insets = new Insets(4, 4, 5, 4);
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

	/**
	 * Receives the device, the channel count and the fader list from the outer panel; apply reads
	 * its fader list back.
	 */
	private FaderConfigManagerPanel getFaderConfigManagerPanel() {
		if (faderConfigManagerPanel == null) {
			faderConfigManagerPanel = new FaderConfigManagerPanel();
		}
		return faderConfigManagerPanel;
	}

	/**
	 * Line combo next to its info label, which takes the spare width.
	 */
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

	/**
	 * apply runs before checkEnable, so updateAudioFaderInfo, which reads the fader line from the
	 * stored config, already sees the new choice.
	 */
	private JComboBox getComboBoxMidiInputLine() {
		if (comboBoxMidiInputLine == null) {
			comboBoxMidiInputLine = new JComboBox();
			comboBoxMidiInputLine.setToolTipText("MIDI input line");
			comboBoxMidiInputLine.addItemListener(new ItemListener() {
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

	/**
	 * Placeholder text until setWaxLabLines runs updateMidiInputLineInfo.
	 */
	private JLabel getLblMidiInputLineInfo() {
		if (lblMidiInputLineInfo == null) {
			lblMidiInputLineInfo = new JLabel("(INFO PLACEHOLDER)");
		}
		return lblMidiInputLineInfo;
	}

	/**
	 * Counts the MidiLine entries among the project lines; with none, the label shows a hint,
	 * otherwise text and tooltip are cleared. The icon is cleared in both cases.
	 */
	protected void updateMidiInputLineInfo() {
		String text = "";
		String tip = null;
		Icon icon = null;
		int numMidiLines = 0;
		Line[] lines = getWaxLabLines();
		int numLines = lines == null? 0 : lines.length;
		for(int i = 0;i<numLines;i++) {
			Line line = lines[i];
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

	/**
	 * Warns when the internal mixer is checked but the stored config has no fader MIDI line;
	 * without a config there is never a warning. The text is reset to empty rather than null.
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
		if(text == null)
			text = "";
		lblAudioFaderInfo.setText(text);
		lblAudioFaderInfo.setIcon(icon);
		lblAudioFaderInfo.setToolTipText(tip);
	}

	/**
	 * checkEnable's setEnabled on this chooser can also fire a property change, which outside a
	 * refresh reaches apply().
	 */
	private WaxLabPortChooser getWaxLabPortChooserPreFader() {
		if (waxLabPortChooserPreFader == null) {
			waxLabPortChooserPreFader = new WaxLabPortChooser();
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

	/**
	 * Titled box: the enable checkbox and volume row above the pre-fader port chooser.
	 */
	private JPanel getPanelPreFaderOutput() {
		if (panelPreFaderOutput == null) {
			panelPreFaderOutput = new JPanel();
			panelPreFaderOutput.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Pre-Fader Audio Output", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
			GridBagLayout gbl_panelPreFaderOutput = new GridBagLayout();
			gbl_panelPreFaderOutput.columnWidths = new int[]{0, 0, 0};
			gbl_panelPreFaderOutput.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panelPreFaderOutput.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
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

	/**
	 * Label and chooser for the live-feed input ports, both enabled only in live-feed mode by
	 * checkEnable.
	 */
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

	/**
	 * Same arrangement as the pre-fader box, for the post-fader output.
	 */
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

	/**
	 * apply runs before checkEnable, so the mixer flag is already stored when updateAudioFaderInfo
	 * runs.
	 */
	private JCheckBox getChckbxAudioFader() {
		if (chckbxAudioFader == null) {
			chckbxAudioFader = new JCheckBox("Internal Mixer");
			chckbxAudioFader.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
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

	/**
	 * Lazy getter for the post-fader volume panel; getVolumeControlPanelPostFader exposes it to
	 * subclasses.
	 */
	private VolumeControlPanel getVolumeControlPanel_1() {
		if (volumeControlPanelPostFader == null) {
			volumeControlPanelPostFader = new VolumeControlPanel();
		}
		return volumeControlPanelPostFader;
	}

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

	/**
	 * Pre-fader enable checkbox, volume label and volume panel in one row; the panel takes the
	 * spare width.
	 */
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

	/**
	 * Post-fader counterpart of the pre-fader row.
	 */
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

	/**
	 * checkEnable runs before apply, so the port chooser and volume panel change their enabled
	 * state before the config is written.
	 */
	private JCheckBox getChckbxPreFaderEnabled() {
		if (chckbxPreFaderEnabled == null) {
			chckbxPreFaderEnabled = new JCheckBox("Enabled");
			chckbxPreFaderEnabled.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					checkEnable();
					if(!refreshing)
						apply();
				}
			});
			chckbxPreFaderEnabled.setToolTipText("Pre-Fader output enabled ?");
		}
		return chckbxPreFaderEnabled;
	}

	/**
	 * Same pattern as the pre-fader enable box, for the post-fader group.
	 */
	private JCheckBox getChckbxPostFaderEnabled() {
		if (chckbxPostFaderEnabled == null) {
			chckbxPostFaderEnabled = new JCheckBox("Enabled");
			chckbxPostFaderEnabled.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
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

	/**
	 * Wrapper holding only the output channel combo.
	 */
	private JPanel getPanel_13() {
		if (panel_13 == null) {
			panel_13 = new JPanel();
			GridBagLayout gbl_panel_13 = new GridBagLayout();
			gbl_panel_13.columnWidths = new int[] { 0, 0 };
			gbl_panel_13.rowHeights = new int[] { 0, 0 };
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

	/**
	 * Internal mixer checkbox next to the info label that updateAudioFaderInfo fills.
	 */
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
			gbc_lblAudioFaderInfo.weightx = 1.0;
			gbc_lblAudioFaderInfo.gridx = 1;
			gbc_lblAudioFaderInfo.gridy = 0;
			panel_14.add(getLblAudioFaderInfo(), gbc_lblAudioFaderInfo);
		}
		return panel_14;
	}

	/**
	 * Placeholder text until checkEnable runs with project lines set.
	 */
	private JLabel getLblAudioFaderInfo() {
		if (lblAudioFaderInfo == null) {
			lblAudioFaderInfo = new JLabel("(INFO PLACEHOLDER)");
		}
		return lblAudioFaderInfo;
	}

	/**
	 * Recording checkbox across both columns in row 0, with the format label and combo in row 1.
	 */
	private JPanel getPanelTimecodeInput() {
		if (panelTimecodeInput == null) {
			panelTimecodeInput = new JPanel();
			panelTimecodeInput.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null),
					"Timecode Input", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelTimecodeInput = new GridBagLayout();
			gbl_panelTimecodeInput.columnWidths = new int[] { 0, 0 };
			gbl_panelTimecodeInput.rowHeights = new int[] { 0, 0 };
			gbl_panelTimecodeInput.columnWeights = new double[] { 0.0, 0.0 };
			gbl_panelTimecodeInput.rowWeights = new double[] { 0.0, 0.0 };
			panelTimecodeInput.setLayout(gbl_panelTimecodeInput);
			GridBagConstraints gbc_jCheckBoxRecordingEnabled = new GridBagConstraints();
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

	/**
	 * Lazy getter for the scratch mode info label; getLblScratchModeInfo exposes it to subclasses.
	 */
	private JLabel getLabel_1_1() {
		if (lblScratchModeInfo == null) {
			lblScratchModeInfo = new JLabel("(INFO PLACEHOLDER)");
		}
		return lblScratchModeInfo;
	}

	protected JLabel getLblScratchModeInfo() {
		return getLabel_1_1();
	}

	/**
	 * Titled box around the fader MIDI input line row.
	 */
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
			gbc_panelMidiLine.weightx = 1.0;
			gbc_panelMidiLine.insets = new Insets(4, 4, 4, 4);
			gbc_panelMidiLine.fill = GridBagConstraints.BOTH;
			gbc_panelMidiLine.gridx = 0;
			gbc_panelMidiLine.gridy = 0;
			panelFaderMidiLine.add(getPanelMidiLine(), gbc_panelMidiLine);
		}
		return panelFaderMidiLine;
	}

	/**
	 * Label next to the line combo row, which takes the spare width.
	 */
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

	/**
	 * Only the button group ties this radio to the other two; refresh never selects it.
	 */
	private JRadioButton getRdbtnAudioBridge() {
		if (rdbtnAudioBridge == null) {
			rdbtnAudioBridge = new JRadioButton("Audio Bridge:");
			rdbtnAudioBridge.setToolTipText("Bridge from audio line ?");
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

	/**
	 * Two labels in one row beside the audio-bridge radio.
	 */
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

	/**
	 * Built by the MIDI input tab; initTimecodeLineConfigPanel and several public setters use the
	 * field directly afterwards.
	 */
	private WaxLabMidiMappingPanel getWaxLabMidiMappingPanel() {
		if (waxLabMidiMappingPanel == null) {
			waxLabMidiMappingPanel = new WaxLabMidiMappingPanel();
		}
		return waxLabMidiMappingPanel;
	}

	/**
	 * Built by the MIDI output tab; public setters use the field directly afterwards.
	 */
	private WaxLabMidiTriggerPanel getWaxLabMidiTriggerPanel() {
		if (waxLabMidiTriggerPanel == null) {
			waxLabMidiTriggerPanel = new WaxLabMidiTriggerPanel();
		}
		return waxLabMidiTriggerPanel;
	}

	/**
	 * Forwards the studio to both MIDI panels and keeps no reference here.
	 */
	public void setStudio(Studio studio) {
		waxLabMidiMappingPanel.setStudio(studio);
		waxLabMidiTriggerPanel.setStudio(studio);
	}

	/**
	 * Forwards the formatter to both MIDI panels.
	 */
	public void setMidiFormatter(MidiFormatter midiFormatter) {
		waxLabMidiMappingPanel.setMidiFormatter(midiFormatter);
		waxLabMidiTriggerPanel.setMidiFormatter(midiFormatter);
	}

	/**
	 * Only the mapping panel takes actions; the trigger panel takes event names through
	 * setMidiEvents.
	 */
	public void setMidiActions(MidiAction[] midiActions) {
		waxLabMidiMappingPanel.setMidiActions(midiActions);
	}

	/**
	 * Mappings are read from the mapping panel rather than from the config.
	 */
	public MidiMapping[] getMidiMappings() {
		return waxLabMidiMappingPanel.getMidiMappings();
	}

	public void setMidiMappings(MidiMapping[] midiMappings) {
		waxLabMidiMappingPanel.setMidiMappings(midiMappings);
	}

	public void setMidiEvents(String[] midiEvents) {
		waxLabMidiTriggerPanel.setMidiEvents(midiEvents);
	}

	/**
	 * Triggers are read from the trigger panel rather than from the config.
	 */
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

	/**
	 * Slice combo followed by a "beat(s)" label, like the beat jump row.
	 */
	private JPanel getPanelBeatSlicer() {
		if (panelBeatSlicer == null) {
			panelBeatSlicer = new JPanel();
			panelBeatSlicer.setOpaque(false);
			GridBagLayout gbl_panelBeatSlicer = new GridBagLayout();
			gbl_panelBeatSlicer.columnWidths = new int[]{0, 0, 0};
			gbl_panelBeatSlicer.rowHeights = new int[]{0, 0};
			gbl_panelBeatSlicer.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panelBeatSlicer.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelBeatSlicer.setLayout(gbl_panelBeatSlicer);
			GridBagConstraints gbc_comboBoxSliceBeats = new GridBagConstraints();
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

	/**
	 * setSelectedIndex(-1) on the still empty combo leaves no selection;
	 * initTimecodeLineConfigPanel adds the entries later, and refresh selects the configured one.
	 */
	private JComboBox getComboBoxSliceBeats() {
		if (comboBoxSliceBeats == null) {
			comboBoxSliceBeats = new JComboBox<String>();
			comboBoxSliceBeats.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (!refreshing)
						apply();
				}
			});
			comboBoxSliceBeats.setToolTipText("Number of beat(s) to jump");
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
