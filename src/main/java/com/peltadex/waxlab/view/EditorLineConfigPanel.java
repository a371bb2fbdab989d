/*
 * Shows one editor line's settings in a Swing panel and writes the user's edits back into the same
 * EditorLineConfig. Data moves in two directions: refresh() copies the config, plus an audio
 * resource held separately, into check boxes, combos, radio buttons and control objects, and
 * apply() reads all of them back into the config. The shared refreshing flag links the two: each
 * listener and control hook calls apply() only while refreshing is false, so loading values never
 * writes them straight back. Components are built lazily by get... methods, which initialize()
 * calls before initEditorLineConfigPanel() wires the controls and runs the first refresh().
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.FileResource;
import com.dravivik.util.Resource;
import com.dravivik.util.media.control.AbstractDoubleControl;
import com.dravivik.util.media.control.AbstractEnumControl;
import com.dravivik.util.media.control.AbstractFloatControl;
import com.dravivik.util.media.control.DoubleControl;
import com.dravivik.util.media.control.FloatControl;
import com.dravivik.util.media.control.TextFieldControlPanel;
import com.peltadex.audio.AudioOutputPortType;
import com.peltadex.fader.FaderCurve;
import com.peltadex.fader.impl.FaderCurveChooser;
import com.peltadex.fader.impl.FaderCurveViewer;
import com.peltadex.scratch.PitchDeck;
import com.peltadex.studio.PortType;
import com.peltadex.waxlab.EditorLineConfig;
import com.peltadex.waxlab.PitchDeckControl;
import com.peltadex.waxlab.WaxLabPortInfo;
import com.peltadex.waxlab.impl.AbstractPitchBpmControl;
import com.peltadex.waxlab.impl.AbstractPitchFactorControl;
import com.peltadex.waxlab.impl.AbstractPitchModeControl;
import com.peltadex.waxlab.util.WaxLabXmlUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Editor-mode WaxLab line configuration panel.
 */
public class EditorLineConfigPanel extends JPanel {

	/**
	 * Default serial UID
	 */
	private static final long serialVersionUID = -7496282121476023392L;

	/**
	 * Logger
	 */
	private static final Logger logger = Logger
			.getLogger(EditorLineConfigPanel.class.getName());

	
	/**
	 * (Last) WaxLab ports
	 */
	private WaxLabPortInfo[] waxLabPorts;

	/**
	 * Current line config
	 */
	private EditorLineConfig editorLineConfig;
	
	
	/**
	 * Audio resource
	 */
	private Resource audioResource;

	/**
	 * Decoder group
	 */
	private JPanel jPanelDecoder = null;  

	/**
	 * Playback Enabled ?
	 */
	private JCheckBox jCheckBoxPlaybackEnabled = null;  

	/**
	 * Playback file label
	 */
	private JLabel jLabelPlaybackFile = null;  

	/**
	 * Audio model panel
	 */
	private JPanel jPanelAudioModel = null;

	/**
	 * Playback file combo
	 */
	private JComboBox jComboBoxPlaybackFile = null;

	/**
	 * Playback file browse button
	 */
	private JButton jButtonBrowsePlaybackFile = null;

	/**
	 * View options panel
	 */
	private JPanel panelViewOptions = null;

	/**
	 * Inverted view flag
	 */
	private JCheckBox jCheckBoxInvertedView = null;

	/**
	 * Hide fader points ?
	 */
	private JCheckBox jCheckBoxHideFaderPoints = null;

	/**
	 * Hide timecode points ?
	 */
	private JCheckBox jCheckBoxHideTimecodePoints = null;

	/**
	 * Fader curve viewer
	 */
	private FaderCurveViewer faderCurveViewer = null;

	/**
	 * Disable timecode auto-scrolling flag
	 */
	private JCheckBox jCheckBoxDisableAutoScroll = null;

	/**
	 * Audio channels label
	 */
	private JLabel labelChannels;

	/**
	 * Playback frame type
	 */
	private JComboBox comboBoxPlayChannels;

	/**
	 * Fader curve chooser
	 */
	private FaderCurveChooser faderCurveChooser;

	/**
	 * Fader curve viewer panel
	 */
	private JPanel panelCurveViewer;

	/**
	 * Fader curve panel
	 */
	private JPanel panelCurve;

	/**
	 * Volume label
	 */
	private JLabel lblVolume;

	/**
	 * Volume control
	 */
	private DoubleControl volumeControl;

	/**
	 * Playback ports label
	 */
	private JLabel lblOutputPorts;

	/**
	 * Playback ports chooser
	 */
	private WaxLabPortChooser waxLabPortChooserPlay;

	/**
	 * Pitch label
	 */
	private JLabel lblPitch;

	/**
	 * Volume control panel
	 */
	private VolumeControlPanel volumeControlPanel;

	/**
	 * 
	 * Volume control implementation 
	 *
	 */
	protected class VolumeControlImpl extends AbstractDoubleControl {
		
		/**
		 * Ctor.
		 */
		public VolumeControlImpl() {
			super();
			
			// The volume is edited as a percentage with bounds 0 to 100, while the config stores a
			// factor: refresh() multiplies by 100 and apply() divides by 100, so a stored factor
			// of 0.75 shows here as 75.0.
			setMinimum(0);
			setMaximum(100);
		}

		@Override
		protected void applyDouble(double v) {
			// A user edit of the volume outside refresh() triggers a full apply(), which rewrites
			// every panel value into the config, not just the volume; while refresh() is loading
			// values the flag is true and nothing is written.
			if (!refreshing) {
				apply();
			}
		}
	}
	
	/**
	 * Playback pitch mode control
	 */
	private PitchModeControlImpl pitchModeControl;

	
	/**
	 * 
	 * Pitch mode control implementation
	 * 
	 *
	 */
	protected class PitchModeControlImpl extends AbstractPitchModeControl {
		@Override
		protected void applyValue(Object v) {
			// Same guard as the volume control: a pitch mode change made by the user leads to a
			// full apply(), while changes pushed during refresh() are ignored.
			if (!refreshing) {
				apply();
			}
		}		
	}


	/**
	 * Playback pitch factor control
	 */
	private PitchFactorControlImpl pitchFactorControl;

	
	/**
	 * 
	 * Pitch factor control implementation
	 * 
	 *
	 */
	protected class PitchFactorControlImpl extends AbstractPitchFactorControl {
		@Override
		protected void applyDouble(double v) {
			// A pitch factor change outside refresh() runs apply() over the whole panel.
			if (!refreshing) {
				apply();
			}
		}		
	}

	
	/**
	 * Playback bpm control
	 */
	private PitchBpmControlImpl pitchBpmControl;

	
	/**
	 * 
	 * Pitch BPM control implementation
	 *
	 */
	protected class PitchBpmControlImpl extends AbstractPitchBpmControl {
		@Override
		protected void applyDouble(double v) {
			// A BPM change outside refresh() runs apply() over the whole panel.
			if (!refreshing) {
				apply();
			}
		}
	}

	/**
	 * Playback deck selection control
	 */
	private PitchDeckControlImpl pitchDeckControl;

	
	/**
	 * 
	 * Pitch deck control implementation
	 * 
	 *
	 */
	protected class PitchDeckControlImpl extends AbstractEnumControl implements PitchDeckControl {
		@Override
		protected void applyValue(Object v) {
			// A deck selection change outside refresh() runs apply() over the whole panel.
			if (!refreshing) {
				apply();
			}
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
	 * Audio resampling
	 */
	private FloatControl resampleControl;

	
	/**
	 * 
	 * Resample control implementation
	 *
	 */
	protected class ResampleControlImpl extends AbstractFloatControl {
		
		/**
		 * Ctor.
		 */
		public ResampleControlImpl() {
			super();
			
			// The custom rate bounds are 1 Hz to 1024 * 1024 = 1048576 Hz; zero lies outside them
			// because apply() and refresh() use 0 to mean the output sample rate and NaN to mean
			// the source rate.
			setMinimum(1);
			setMaximum(1024 * 1024);
		}
		
		@Override
		protected void applyFloat(float v) {
			// A custom rate edit outside refresh() runs apply(), which stores this value only
			// while the custom radio button is the selected one.
			if (!refreshing) {
				apply();
			}
		}		
	}

	/**
	 * Refreshing flag
	 */
	private boolean refreshing;


	/**
	 * Scratch control tab
	 */
	private JPanel panelScratchControlTab;

	/**
	 * Scratch output ports panel
	 */
	private JPanel panelScratchOutputPorts;

	/**
	 * Fader curve tab
	 */
	private JPanel panelFaderCurveTab;

	/**
	 * Playback volume+pitch panel
	 */
	private JPanel panelScratchControl;

	/**
	 * Track source panel
	 */
	private JPanel panelTrackSource;

	/**
	 * Playback pitch panel
	 */
	private PitchControlPanel pitchControlPanel;
	
	/**
	 * Track source tab
	 */
	private JPanel panelTrackSourceTab;

	/**
	 * Resampling panel
	 */
	private JPanel panel;

	/**
	 * Custom resampling rate radio button
	 */
	private JRadioButton radioButtonCustomSampleRate;

	/**
	 * Source sample rate radio button
	 */
	private JRadioButton radioButtonSourceSampleRate;

	/**
	 * Output sample rate resampling radio button
	 */
	private JRadioButton radioButtonOutputSampleRate;

	/**
	 * Custom sample rate control panel
	 */
	private TextFieldControlPanel textFieldControlPanelResampleCustom;

	/**
	 * Unit label "Hz." placed to the right of the custom rate field; built lazily by getLabel().
	 */
	private JLabel label;

	/**
	 * Common line config panel
	 */
	private CommonLineConfigPanel commonLineConfigPanel;

	
	/**
	 * Ctor.
	 */
	public EditorLineConfigPanel() {
		// Order matters: initialize() creates, through the lazy getters, the radio buttons, volume
		// and pitch panels and custom rate field that initEditorLineConfigPanel() then reads
		// directly from their fields, which would still be null if the calls were swapped.
		super();

		initialize();
		initEditorLineConfigPanel();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// One column of three rows: the common line settings at row 0, the playback enable box at
		// row 1 and the tabbed pane at row 2; only the tab row has weighty 1.0, so it takes all
		// the extra height.
		java.awt.GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.gridx = 0;
		java.awt.GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.weightx = 1.0;
		gridBagConstraints3.gridx = 0;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints3.gridy = 1;
		java.awt.GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.gridy = 0;
		gridBagConstraints4.weightx = 1.0;
		gridBagConstraints4.insets = new Insets(0, 0, 5, 0);
		gridBagConstraints4.gridx = 0;

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
		gridBagLayout.columnWeights = new double[] { 0.0 };
		this.setLayout(gridBagLayout);
		// Initial size only; a parent container's layout manager sets the real bounds.
		this.setSize(new Dimension(569, 445));
		add(getCommonLineConfigPanel(), gridBagConstraints4);
		this.add(getJPanelDecoder(), gridBagConstraints3);
		this.add(getTabbedPane(), gridBagConstraints2);
	}

	/**
	 * Get current line config
	 * 
	 * @return Current line config
	 */
	public EditorLineConfig getEditorLineConfig() {
		// Returns the same object apply() writes into, so the caller sees edits without a separate
		// save step.
		return editorLineConfig;
	}

	/**
	 * Set current line config
	 * 
	 * @param editorLineConfig
	 *            Current line config
	 */
	public void setEditorLineConfig(EditorLineConfig editorLineConfig) {
		// Only the reference is kept; apply() then writes into this object through its setters as
		// each control changes. Passing null makes apply() return at once and makes refresh() show
		// the default values.
		this.editorLineConfig = editorLineConfig;

		// Loads the new config into every control while the refreshing flag keeps the listeners
		// from writing back.
		refresh();
	}

	/**
	 * This method initializes jPanelDecoder
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelDecoder() {
		// Like the other get... methods here, this builds the component on the first call and
		// returns the same instance afterwards; refresh() and apply() read several components
		// through their fields, which works only after initialize() has called these getters.
		if (jPanelDecoder == null) {
			java.awt.GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
			gridBagConstraints22.weightx = 1.0D;
			gridBagConstraints22.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints22.anchor = GridBagConstraints.WEST;
			gridBagConstraints22.gridy = 0;
			gridBagConstraints22.gridx = 0;
			jPanelDecoder = new JPanel();
			java.awt.GridBagLayout gbl_jPanelDecoder = new GridBagLayout();
			gbl_jPanelDecoder.rowHeights = new int[] { 0, 0, 0, 0 };
			gbl_jPanelDecoder.rowWeights = new double[] { 0.0, 1.0, 1.0, 1.0 };
			gbl_jPanelDecoder.columnWidths = new int[] { 0 };
			gbl_jPanelDecoder.columnWeights = new double[] { 0.0 };
			jPanelDecoder.setLayout(gbl_jPanelDecoder);
			jPanelDecoder.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(
							EtchedBorder.LOWERED),
							"Scratch Playback", TitledBorder.DEFAULT_JUSTIFICATION,
							TitledBorder.DEFAULT_POSITION, null, null));
			// The group's only child is the playback enable check box.
			jPanelDecoder.add(getJCheckBoxPlaybackEnabled(),
					gridBagConstraints22);
		}

		return jPanelDecoder;
	}

	/**
	 * This method initializes jCheckBoxPlaybackEnabled
	 * 
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getJCheckBoxPlaybackEnabled() {
		if (jCheckBoxPlaybackEnabled == null) {
			jCheckBoxPlaybackEnabled = new JCheckBox();
			jCheckBoxPlaybackEnabled.setOpaque(false);
			jCheckBoxPlaybackEnabled.setText("Enabled");
			jCheckBoxPlaybackEnabled.setToolTipText("Playback enabled ?");
			jCheckBoxPlaybackEnabled
					.addItemListener(new java.awt.event.ItemListener() {
						public void itemStateChanged(java.awt.event.ItemEvent e) {
							// checkEnable() runs whether or not a refresh is in progress; it only
							// brings the custom rate field's enabled state in line with its radio
							// button.
							checkEnable();

							if (!refreshing) {
								apply();
							}
						}
					});

		}
		return jCheckBoxPlaybackEnabled;
	}

	/**
	 * This method initializes jPanelAudioModel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelAudioModel() {
		if (jPanelAudioModel == null) {
			java.awt.GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
			// The browse button sits in column 1 at its natural size while the combo in column 0
			// has weightx 1.0 and takes the remaining width.
			gridBagConstraints24.insets = new Insets(0, 4, 0, 0);
			gridBagConstraints24.gridy = 0;
			gridBagConstraints24.gridx = 1;
			java.awt.GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
			gridBagConstraints23.fill = GridBagConstraints.BOTH;
			gridBagConstraints23.gridy = 0;
			gridBagConstraints23.weightx = 1.0;
			gridBagConstraints23.gridx = 0;
			jPanelAudioModel = new JPanel();
			jPanelAudioModel.setLayout(new GridBagLayout());
			jPanelAudioModel.setOpaque(false);
			jPanelAudioModel.add(getJComboBoxPlaybackFile(),
					gridBagConstraints23);
			jPanelAudioModel.add(getJButtonBrowsePlaybackFile(),
					gridBagConstraints24);
		}
		return jPanelAudioModel;
	}

	/**
	 * This method initializes jComboBoxPlaybackFile
	 * 
	 * @return javax.swing.JComboBox
	 * @uml.property name="jComboBoxPlaybackFile"
	 */
	private JComboBox getJComboBoxPlaybackFile() {
		if (jComboBoxPlaybackFile == null) {
			jComboBoxPlaybackFile = new JComboBox();
			jComboBoxPlaybackFile.setOpaque(false);
			jComboBoxPlaybackFile.setPreferredSize(new java.awt.Dimension(350,
					25));
			jComboBoxPlaybackFile.setToolTipText("Audio file");
			jComboBoxPlaybackFile
					.addItemListener(new java.awt.event.ItemListener() {
						public void itemStateChanged(java.awt.event.ItemEvent e) {
							// A user change to the combo turns the selected text into a file and
							// passes it to setAudioResource(), which calls refresh() and rebuilds
							// this combo; the refreshing flag is what stops that rebuild from
							// re-entering this listener without end. No state filter is applied,
							// so both the deselect and the select event of one change reach this
							// code.
							if (!refreshing) {
								File file = null;

								Object item = jComboBoxPlaybackFile
										.getSelectedItem();

								// With no selected item the file stays null and a FileResource is
								// still built from it.
								if (item != null) {
									String path = String.valueOf(item);
									file = new File(path);
								}

								// The resource is kept only in this panel; apply() does not copy
								// it into the config.
								setAudioResource(new FileResource(file));
							}
						}
					});
		}
		return jComboBoxPlaybackFile;
	}

	/**
	 * This method initializes jButtonBrowsePlaybackFile
	 * 
	 * @return javax.swing.JButton
	 * @uml.property name="jButtonBrowsePlaybackFile"
	 */
	private JButton getJButtonBrowsePlaybackFile() {
		if (jButtonBrowsePlaybackFile == null) {
			jButtonBrowsePlaybackFile = new JButton();
			jButtonBrowsePlaybackFile.setToolTipText("Open audio file...");
			jButtonBrowsePlaybackFile.setMargin(new java.awt.Insets(2, 2, 2, 2));
			// The icon path starts with "/", so it is looked up from the classpath root rather
			// than relative to this class's package.
			jButtonBrowsePlaybackFile
					.setIcon(new javax.swing.ImageIcon(
							EditorLineConfigPanel.class
									.getResource("/com/peltadex/waxlab/view/icons/button-browse.gif")));
			jButtonBrowsePlaybackFile
					.addActionListener(new java.awt.event.ActionListener() {
						public void actionPerformed(java.awt.event.ActionEvent e) {
							// Opens the file dialog; a chosen file replaces the audio resource and
							// refreshes the panel.
							actionBrowsePlaybackFile();
						}
					});

		}
		return jButtonBrowsePlaybackFile;
	}

	/**
	 * This method initializes panelViewOptions
	 * 
	 * @return javax.swing.JPanel
	 * @uml.property name="panelViewOptions"
	 */
	private JPanel getPanelViewOptions() {
		// Two-by-two grid: inverted direction at (0,0), hide timecode points at (1,0), disable
		// auto-scroll at (0,1) and hide fader points at (1,1).
		if (panelViewOptions == null) {
			java.awt.GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
			gridBagConstraints35.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints35.gridx = 0;
			gridBagConstraints35.weightx = 1.0;
			gridBagConstraints35.anchor = GridBagConstraints.WEST;
			gridBagConstraints35.gridy = 1;
			java.awt.GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
			gridBagConstraints27.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints27.anchor = GridBagConstraints.WEST;
			gridBagConstraints27.gridx = 0;
			gridBagConstraints27.gridy = 0;
			gridBagConstraints27.weightx = 1.0D;
			gridBagConstraints27.fill = GridBagConstraints.NONE;
			panelViewOptions = new JPanel();
			panelViewOptions.setBorder(new TitledBorder(
					new EtchedBorder(EtchedBorder.LOWERED, null, null),
					"View Options", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			panelViewOptions.setLayout(new GridBagLayout());
			panelViewOptions.add(getJCheckBoxInvertedView(),
					gridBagConstraints27);
			java.awt.GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
			gridBagConstraints28.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints28.gridx = 1;
			gridBagConstraints28.anchor = GridBagConstraints.WEST;
			gridBagConstraints28.weightx = 1.0D;
			gridBagConstraints28.gridy = 0;
			panelViewOptions.add(getJCheckBoxHideTimecodePoints(),
					gridBagConstraints28);
			panelViewOptions.add(getJCheckBoxDisableAutoScroll(),
					gridBagConstraints35);
			java.awt.GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints31.gridx = 1;
			gridBagConstraints31.anchor = GridBagConstraints.WEST;
			gridBagConstraints31.weightx = 1.0D;
			gridBagConstraints31.gridy = 1;
			panelViewOptions.add(getJCheckBoxHideFaderPoints(),
					gridBagConstraints31);
		}
		return panelViewOptions;
	}

	/**
	 * This method initializes jCheckBoxInvertedView
	 * 
	 * @return javax.swing.JCheckBox
	 * @uml.property name="jCheckBoxInvertedView"
	 */
	private JCheckBox getJCheckBoxInvertedView() {
		if (jCheckBoxInvertedView == null) {
			jCheckBoxInvertedView = new JCheckBox();
			jCheckBoxInvertedView.setOpaque(false);
			jCheckBoxInvertedView.setText("Inverted Direction");
			jCheckBoxInvertedView.setToolTipText("Inverted view direction ?");
			jCheckBoxInvertedView
					.addItemListener(new java.awt.event.ItemListener() {
						// Outside refresh() a toggle calls apply(), which writes this flag
						// together with all the other panel values.
						public void itemStateChanged(java.awt.event.ItemEvent e) {
							if (!refreshing) {
								apply();
							}
						}
					});
		}
		return jCheckBoxInvertedView;
	}

	/**
	 * This method initializes jCheckBoxHideFaderPoints
	 * 
	 * @return javax.swing.JCheckBox
	 * @uml.property name="jCheckBoxHideFaderPoints"
	 */
	private JCheckBox getJCheckBoxHideFaderPoints() {
		if (jCheckBoxHideFaderPoints == null) {
			jCheckBoxHideFaderPoints = new JCheckBox();
			jCheckBoxHideFaderPoints.setOpaque(false);
			jCheckBoxHideFaderPoints.setText("Hide Fader Points");
			jCheckBoxHideFaderPoints.setToolTipText("Hide fader points ?");
			jCheckBoxHideFaderPoints
					.addItemListener(new java.awt.event.ItemListener() {
						public void itemStateChanged(java.awt.event.ItemEvent e) {
							if (!refreshing) {
								apply();
							}
						}
					});
		}
		return jCheckBoxHideFaderPoints;
	}

	/**
	 * This method initializes jCheckBoxHideTimecodePoints
	 * 
	 * @return javax.swing.JCheckBox
	 * @uml.property name="jCheckBoxHideTimecodePoints"
	 */
	private JCheckBox getJCheckBoxHideTimecodePoints() {
		if (jCheckBoxHideTimecodePoints == null) {
			jCheckBoxHideTimecodePoints = new JCheckBox();
			jCheckBoxHideTimecodePoints.setOpaque(false);
			jCheckBoxHideTimecodePoints.setText("Hide Timecode Points");
			jCheckBoxHideTimecodePoints
					.setToolTipText("Hide timecode points ?");
			jCheckBoxHideTimecodePoints
					.addItemListener(new java.awt.event.ItemListener() {
						public void itemStateChanged(java.awt.event.ItemEvent e) {
							if (!refreshing) {
								apply();
							}
						}
					});
		}
		return jCheckBoxHideTimecodePoints;
	}

	/**
	 * Init config panel
	 */
	protected void initEditorLineConfigPanel() {
		// The group allows at most one resampling choice at a time, and refresh() selects one in
		// each of its branches, so after a refresh exactly one button is on.
		ButtonGroup groupResampling = new ButtonGroup();
		groupResampling.add(radioButtonOutputSampleRate);
		groupResampling.add(radioButtonSourceSampleRate);
		groupResampling.add(radioButtonCustomSampleRate);
		
		volumeControl = new VolumeControlImpl();
		
		// One decimal place, so a factor of 0.755 is displayed as 75.5.
		volumeControlPanel.setTextFormat(new DecimalFormat("0.0"));
		volumeControlPanel.setVolumeControl(volumeControl);
		
		pitchModeControl = new PitchModeControlImpl();
		pitchFactorControl = new PitchFactorControlImpl();
		pitchBpmControl = new PitchBpmControlImpl();
		pitchDeckControl = new PitchDeckControlImpl();
		
		// The panel receives its pitch ranges before the controls it will display.
		pitchControlPanel.setPitchRanges(AbstractPitchFactorControl.getCommonPitchRanges());
		
		pitchControlPanel.setPitchModeControl(pitchModeControl);
		pitchControlPanel.setPitchFactorControl(pitchFactorControl);
		pitchControlPanel
				.setPitchBpmControl(pitchBpmControl);
		pitchControlPanel
				.setPitchDeckControl(pitchDeckControl);
		
		resampleControl = new ResampleControlImpl();
		// Starting value for the custom field; refresh() below overwrites it only when the config
		// holds a positive rate.
		resampleControl.setFloat(44100.0f);
		
		
		textFieldControlPanelResampleCustom.setControl(resampleControl);
		
		// At construction editorLineConfig is still null, so this first refresh() fills the
		// controls with the default values.
		checkEnable();
		refresh();
	}

	/**
	 * Refresh data
	 */
	public void refresh() {
		try {
			// The flag stays true for the whole load and the finally block clears it even if a
			// call throws, so no listener writes half-loaded values and the panel does not keep
			// ignoring user edits after a failure.
			refreshing = true;

			// The common panel is handed the same config object, or null.
			getCommonLineConfigPanel().setLineConfig(editorLineConfig);

			// Defaults for a null config: playback off, frame type -1, volume factor 1.0 (shown as
			// 100.0), view options off, auto-scrolling on, no curve, no ports and rate 0, which
			// selects the output sample rate.
			boolean playEnabled = false;

			int playFrameType = -1;

			double volumeFactor = 1.0;

			boolean invertedView = false;

			boolean hideTimecodePoints = false;
			boolean hideFaderPoints = false;
			boolean timecodeAutoScrolling = true;

			FaderCurve faderCurve = null;

			WaxLabPortInfo[] playPorts = null;

			float resampleRate = 0;

			if (editorLineConfig != null) {

				playEnabled = editorLineConfig.isPlaybackEnabled();

				playFrameType = editorLineConfig.getPlaybackFrameType();

				volumeFactor = editorLineConfig.getVolumeFactor();

				invertedView = editorLineConfig.isInvertedView();

				hideTimecodePoints = editorLineConfig.isHideTimecodePoints();
				hideFaderPoints = editorLineConfig.isHideFaderPoints();
				timecodeAutoScrolling = editorLineConfig
						.isTimecodeAutoScrolling();

				faderCurve = editorLineConfig.getFaderCurve();

				playPorts = editorLineConfig.getPlaybackPorts();

				resampleRate = editorLineConfig.getResampleRate();
			}

			// Selecting the box fires its item listener, but the refreshing flag keeps that
			// listener from calling apply().
			jCheckBoxPlaybackEnabled.setSelected(playEnabled);

			// Setup playback frame type
			int[] frameTypes = WaxLabViewUtil.getFrameTypes();

			// The channel combo is rebuilt from scratch on every refresh.
			comboBoxPlayChannels.removeAllItems();

			int playFrameTypeIndex = -1;

			for (int i = 0; i < frameTypes.length; i++) {

				int frameType = frameTypes[i];

				String frameTypeString = WaxLabViewUtil
						.formatFrameType(frameType);

				// Types without a display string are skipped, so combo positions differ from array
				// positions; the index is taken as the item count before adding. Example: types
				// {A, B, C} where B formats to null and the config holds C; A lands at 0, C at 1,
				// so the index is 1.
				if (frameTypeString != null) {
					if (playFrameType == frameType) {
						playFrameTypeIndex = comboBoxPlayChannels
								.getItemCount();
					}

					comboBoxPlayChannels.addItem(frameTypeString);
				}
			}

			// When the config's type is not listed, -1 included, no index is set here; the combo's
			// default model selects the first item added, so the combo can show a type the config
			// does not hold.
			if (playFrameTypeIndex >= 0) {
				comboBoxPlayChannels.setSelectedIndex(playFrameTypeIndex);
			}

			// Set playback audio channels
			int playChannels = WaxLabXmlUtil
					.getFrameTypeChannelCount(playFrameType);

			// This count comes from the config's frame type, which may be -1; checkPorts() at the
			// end recomputes it from the combo's real selection and resets the chooser if the two
			// differ.
			waxLabPortChooserPlay.setAudioChannelCount(playChannels);
			// The channel count is set before the selected ports are given to the chooser.
			waxLabPortChooserPlay.setSelectedPorts(playPorts);

			// Factor to percent, for example 1.2 becomes 120.0, which is above the control's
			// maximum of 100.
			volumeControl.setDouble(volumeFactor * 100.0);

			jCheckBoxInvertedView.setSelected(invertedView);

			jCheckBoxHideTimecodePoints.setSelected(hideTimecodePoints);
			jCheckBoxHideFaderPoints.setSelected(hideFaderPoints);
			// The box asks to disable scrolling, so it shows the negated flag; apply() negates it
			// back.
			jCheckBoxDisableAutoScroll.setSelected(!timecodeAutoScrolling);

			// Build available audio resources
			jComboBoxPlaybackFile.removeAllItems();

			// This local variable takes the field's value through the getter; the combo holds at
			// most one entry, the current resource's toString() text, and stays empty when there
			// is no resource.
			Resource audioResource = getAudioResource();

			if (audioResource != null) {

				String path = audioResource.toString();

				int fileIndex = jComboBoxPlaybackFile.getItemCount();

				jComboBoxPlaybackFile.addItem(path);

				jComboBoxPlaybackFile.setSelectedIndex(fileIndex);
			}

			// Build fader curve chooser
			faderCurveChooser.setFaderCurve(faderCurve);

			// The viewer is redrawn after the chooser has been given the config's curve, because
			// it reads the curve from the chooser.
			refreshFaderCurveViewer();

			// Decodes the rate: NaN means keep the source rate, a positive value is a custom rate,
			// and 0 or a negative value means the output rate. NaN must be tested first because
			// NaN > 0 is false and would otherwise fall through to the output branch. Example:
			// 48000 selects custom and puts 48000 in the field.
			if (Float.isNaN(resampleRate)) {
				radioButtonSourceSampleRate.setSelected(true);
			} else if (resampleRate > 0) {
				radioButtonCustomSampleRate.setSelected(true);
				resampleControl.setFloat(resampleRate);
			} else {
				// Covers 0 and any negative stored value.
				radioButtonOutputSampleRate.setSelected(true);
			}

			// The radio selection may have changed above, so the custom field's enabled state is
			// brought back in line.
			checkEnable();
			
			// Check observed ports
			checkPorts();
		} finally {
			// Cleared last, after all component events raised during the load have been delivered
			// and ignored.
			refreshing = false;
		}
	}

	/**
	 * Returns audio resource
	 * 
	 * @return Audio resource
	 */
	public Resource getAudioResource() {
		return audioResource;
	}

	/**
	 * Set audio resource
	 * 
	 * @param audioResource
	 *            Audio resource
	 */
	public void setAudioResource(Resource audioResource) {
		// Takes effect through the refresh() call that follows; the config is not touched.
		this.audioResource = audioResource;

		refresh();
	}

	/**
	 * Check enable
	 */
	protected void checkEnable() {
		// The custom rate field is editable only while the custom radio button is selected.
		textFieldControlPanelResampleCustom.setEnabled(radioButtonCustomSampleRate.isSelected());

	}

	/**
	 * Load playback file
	 */
	protected void actionBrowsePlaybackFile() {
		// Builds a single-file open dialog and preselects the current file when there is one.
		JFileChooser chooser = new JFileChooser();

		chooser.setDialogType(JFileChooser.OPEN_DIALOG);
		chooser.setMultiSelectionEnabled(false);

		// Preselect current audio file
		File audioFile = null;

		Resource audioResource = getAudioResource();

		// Only file-backed resources can be preselected; other kinds open the dialog with no
		// preselection.
		if (audioResource != null && audioResource.isFile()) {
			try {
				audioFile = audioResource.getFile();
			} catch (IOException e) {
				// A failure to get the file is logged and the dialog still opens without a
				// preselection.
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}

		if (audioFile != null) {
			chooser.setSelectedFile(audioFile);
		}

		// Open dialog
		int rc = chooser.showOpenDialog(this);

		// Cancel or an error in the dialog leaves the current resource unchanged.
		if (rc != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// Open file
		File file = chooser.getSelectedFile();

		if (file == null) {
			return;
		}

		// The new resource is stored and refresh() shows its path in the combo.
		setAudioResource(new FileResource(file));
	}

	/**
	 * Apply configuration
	 */
	protected void apply() {
		// Copies every panel value into the config at once, whichever control changed, so all
		// edits share this one write path.
		EditorLineConfig config = getEditorLineConfig();

		// Without a config there is nowhere to write, so edits stay only in the widgets.
		if (config == null) {
			return;
		}

		config.setPlaybackEnabled(jCheckBoxPlaybackEnabled.isSelected());
		config.setInvertedView(jCheckBoxInvertedView.isSelected());

		config.setHideTimecodePoints(getJCheckBoxHideTimecodePoints()
				.isSelected());
		config.setHideFaderPoints(getJCheckBoxHideFaderPoints().isSelected());
		// Stored value is the inverse of the "Disable" box.
		config.setTimecodeAutoScrolling(!getJCheckBoxDisableAutoScroll()
				.isSelected());

		config.setFaderCurve(faderCurveChooser.getFaderCurve());

		// Percent back to a factor, for example 75.0 becomes 0.75.
		config.setVolumeFactor(volumeControl.getDouble() / 100.0);

		float resampleRate;
		
		// Encodes the rate the way refresh() decodes it: output rate gives 0, source rate gives
		// NaN, custom gives the field's value. Example: custom 96000 is stored as 96000 and
		// reloads with the custom button selected.
		if (radioButtonOutputSampleRate.isSelected()) {
			resampleRate = 0.0f;
		} else if (radioButtonSourceSampleRate.isSelected()) {
			resampleRate = Float.NaN;
		} else {
			resampleRate = resampleControl.getFloat();
			
			// A negative custom value is stored as 0, which refresh() reads back as the output
			// sample rate.
			if (resampleRate < 0) {
				resampleRate = 0.0f;
			}
		}
		
		config.setResampleRate(resampleRate);

		// Affect playback frame type
		int playFrameType = -1;

		// The frame type is parsed back from its display string; with nothing selected, -1 is
		// stored.
		Object playFrameTypeItem = comboBoxPlayChannels.getSelectedItem();

		if (playFrameTypeItem != null) {
			playFrameType = WaxLabViewUtil.parseFrameType(String
					.valueOf(playFrameTypeItem));
		}

		config.setPlaybackFrameType(playFrameType);

		// Affect playback ports
		WaxLabPortInfo[] playPorts = waxLabPortChooserPlay.getSelectedPorts();

		// Ports come from the chooser as they are now, after any channel count change made by
		// checkPorts().
		config.setPlaybackPorts(playPorts);
	}

	/**
	 * Enable playback easily
	 */
	public void enablePlayback() {
		// The item listener fires only when the state actually changes, then updates the custom
		// field and calls apply(); if the box is already selected nothing happens.
		getJCheckBoxPlaybackEnabled().setSelected(true);
	}

	/**
	 * This method initializes faderCurveViewer
	 * 
	 * @return com.peltadex.fader.impl.FaderCurveViewer
	 * @uml.property name="faderCurveViewer"
	 */
	private FaderCurveViewer getFaderCurveViewer() {
		if (faderCurveViewer == null) {
			faderCurveViewer = new FaderCurveViewer();
			// The viewer is drawn without a border of its own; the surrounding panel supplies a
			// light gray line border.
			faderCurveViewer.setBorder(null);
		}
		return faderCurveViewer;
	}

	/**
	 * This method initializes jCheckBoxDisableAutoScroll
	 * 
	 * @return javax.swing.JCheckBox
	 * @uml.property name="jCheckBoxDisableAutoScroll"
	 */
	private JCheckBox getJCheckBoxDisableAutoScroll() {
		if (jCheckBoxDisableAutoScroll == null) {
			jCheckBoxDisableAutoScroll = new JCheckBox();
			jCheckBoxDisableAutoScroll.setText("Disable Auto-Scrolling");
			jCheckBoxDisableAutoScroll
					.setToolTipText("Disable automatic timecode scrolling ?");
			jCheckBoxDisableAutoScroll
					.addItemListener(new java.awt.event.ItemListener() {
						public void itemStateChanged(java.awt.event.ItemEvent e) {
							if (!refreshing) {
								apply();
							}
						}
					});
		}
		return jCheckBoxDisableAutoScroll;
	}

	/**
	 * This method initializes labelChannels
	 * 
	 * @return javax.swing.JLabel
	 * @uml.property name="labelChannels"
	 */
	private JLabel getLabelChannels() {
		if (labelChannels == null) {
			labelChannels = new JLabel();
			labelChannels.setText("Channels:");
			labelChannels.setToolTipText("Number of audio channels");
		}
		return labelChannels;
	}

	/**
	 * This method initializes comboBoxPlayChannels
	 * 
	 * @return javax.swing.JComboBox
	 * @uml.property name="comboBoxPlayChannels"
	 */
	private JComboBox getComboBoxPlayChannels() {
		if (comboBoxPlayChannels == null) {
			comboBoxPlayChannels = new JComboBox();
			comboBoxPlayChannels
					.addItemListener(new java.awt.event.ItemListener() {
						public void itemStateChanged(java.awt.event.ItemEvent e) {
							// A combo change fires a deselect event for the old item and a select
							// event for the new one; keeping only the select event makes this
							// block run once per change.
							if (e.getStateChange() != ItemEvent.SELECTED) {
								return;
							}

							// Apply
							if (!refreshing) {
								// The port chooser is resized to the new channel count before
								// apply() reads its selected ports.
								checkPorts();

								apply();
							}
						}
					});
			comboBoxPlayChannels.setOpaque(false);
		}
		return comboBoxPlayChannels;
	}

	/**
	 * Refresh fader curve viewer
	 */
	protected void refreshFaderCurveViewer() {
		// Returns early when the viewer has not been created yet.
		if (faderCurveViewer == null) {
			return;
		}

		// Old curves are removed first so the viewer shows at most one curve.
		faderCurveViewer.removeAllFaderCurves();

		FaderCurve curve = faderCurveChooser.getFaderCurve();

		// Orientation is always 1 here; nothing in this panel changes it.
		int orient = 1;
		
		faderCurveViewer.setOrientation(orient);

		if (curve != null) {
			// With no curve chosen the viewer is left empty.
			faderCurveViewer.addFaderCurve(curve, Color.BLUE);
		}

		// Validated and repainted so the new curve is shown at once.
		faderCurveViewer.validate();
		faderCurveViewer.repaint();
	}

	/**
	 * This method initializes faderCurveChooser
	 * 
	 * @return com.peltadex.fader.impl.FaderCurveChooser
	 * @uml.property name="faderCurveChooser"
	 */
	private FaderCurveChooser getFaderCurveChooser() {
		if (faderCurveChooser == null) {
			faderCurveChooser = new FaderCurveChooser();
			faderCurveChooser.setMinimumSize(new Dimension(50, 26));
			faderCurveChooser.setPreferredSize(new Dimension(200, 26));
			faderCurveChooser
					.addPropertyChangeListener(new PropertyChangeListener() {

						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							// Any property change the chooser reports, not only a curve change,
							// leads to apply() and then a redraw; apply() runs first so the config
							// holds the curve the viewer is about to show.
							if (!refreshing) {
								apply();

								refreshFaderCurveViewer();
							}
						}
					});
			faderCurveChooser.setOpaque(false);
		}
		return faderCurveChooser;
	}

	/**
	 * This method initializes panelCurveViewer
	 * 
	 * @return javax.swing.JPanel
	 * @uml.property name="panelCurveViewer"
	 */
	private JPanel getPanelCurveViewer() {
		if (panelCurveViewer == null) {
			panelCurveViewer = new JPanel();
			panelCurveViewer.setBorder(new LineBorder(Color.LIGHT_GRAY));
			panelCurveViewer.setOpaque(false);
			// A single-row grid, so the viewer fills the whole bordered panel.
			panelCurveViewer.setLayout(new GridLayout(1, 0, 0, 0));
			panelCurveViewer.add(getFaderCurveViewer());
		}
		return panelCurveViewer;
	}

	/**
	 * This method initializes panelCurve
	 * 
	 * @return javax.swing.JPanel
	 * @uml.property name="panelCurve"
	 */
	private JPanel getPanelCurve() {
		if (panelCurve == null) {
			panelCurve = new JPanel();
			panelCurve.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Fader Curve", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelCurve = new GridBagLayout();
			gbl_panelCurve.columnWidths = new int[]{0, 0};
			gbl_panelCurve.rowHeights = new int[]{0, 0, 0};
			gbl_panelCurve.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelCurve.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			panelCurve.setLayout(gbl_panelCurve);
			java.awt.GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
			gridBagConstraints17.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints17.weightx = 1.0;
			gridBagConstraints17.gridx = 0;
			gridBagConstraints17.gridy = 0;
			panelCurve.add(getFaderCurveChooser(), gridBagConstraints17);
			java.awt.GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
			gridBagConstraints16.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints16.weightx = 1.0;
			gridBagConstraints16.weighty = 1.0;
			gridBagConstraints16.fill = GridBagConstraints.BOTH;
			gridBagConstraints16.gridx = 0;
			gridBagConstraints16.gridy = 1;
			panelCurve.add(getPanelCurveViewer(), gridBagConstraints16);
		}
		return panelCurve;
	}

	/**
	 * This method initializes lblVolume
	 * 
	 * @return javax.swing.JLabel
	 * @uml.property name="lblVolume"
	 */
	private JLabel getLblVolume() {
		if (lblVolume == null) {
			lblVolume = new JLabel();
			lblVolume.setText("Output Volume:");
			lblVolume.setToolTipText("Volume factor");
		}
		return lblVolume;
	}

	/**
	 * This method initializes lblOutputPorts
	 * 
	 * @return javax.swing.JLabel
	 * @uml.property name="lblOutputPorts"
	 */
	private JLabel getLblOutputPorts() {
		if (lblOutputPorts == null) {
			lblOutputPorts = new JLabel();
			lblOutputPorts.setText("Output Ports:");
			lblOutputPorts.setToolTipText("Playback output port(s)");
		}
		return lblOutputPorts;
	}

	/**
	 * This method initializes waxLabPortChooserPlay
	 * 
	 * @return com.peltadex.waxlab.view.WaxLabPortChooser
	 * @uml.property name="waxLabPortChooserPlay"
	 */
	private WaxLabPortChooser getWaxLabPortChooserPlay() {
		if (waxLabPortChooserPlay == null) {
			waxLabPortChooserPlay = new WaxLabPortChooser();
			// Any property change the chooser reports outside refresh() writes the ports and every
			// other value to the config.
			waxLabPortChooserPlay
					.addPropertyChangeListener(new PropertyChangeListener() {

						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							if (!refreshing) {
								apply();
							}
						}
					});
		}
		return waxLabPortChooserPlay;
	}

	/**
	 * Returns (last) WaxLab ports
	 * 
	 * @return (Last) WaxLab ports
	 */
	public WaxLabPortInfo[] getWaxLabPorts() {
		return waxLabPorts;
	}

	/**
	 * Set (last) WaxLab ports
	 * 
	 * @param waxLabPorts
	 *            (Last) WaxLab ports
	 */
	public void setWaxLabPorts(WaxLabPortInfo[] waxLabPorts) {
		// The full array is kept as given; only audio output ports go to the chooser. Example: {an
		// input port, null, output A, output B} gives the chooser {output A, output B}. A null
		// array gives an empty list.
		this.waxLabPorts = waxLabPorts;

		// Extract output ports
		LinkedList listOutput = new LinkedList();

		if (waxLabPorts != null) {
			for (int i = 0; i < waxLabPorts.length; i++) {
				WaxLabPortInfo info = waxLabPorts[i];

				if (info == null) {
					continue;
				}

				PortType portType = info.getType();

				// Entries with a missing type or a type that is not an AudioOutputPortType are
				// skipped.
				if ((portType == null)
						|| !(portType instanceof AudioOutputPortType)) {
					continue;
				}

				listOutput.add(info);
			}
		}

		// The raw list is copied into a typed array sized to the number of ports kept.
		WaxLabPortInfo[] outputPorts = (WaxLabPortInfo[]) listOutput
				.toArray(new WaxLabPortInfo[listOutput.size()]);

		// getWaxLabPorts() still returns the unfiltered array.
		waxLabPortChooserPlay.setAvailablePorts(outputPorts);
	}

	/**
	 * Check playback ports
	 */
	protected void checkPorts() {
		// Find playback channel count
		int playFrameType = -1;

		// The count is derived from the combo's current selection rather than the config, so it
		// tracks what the user sees.
		Object playFrameTypeitem = comboBoxPlayChannels.getSelectedItem();

		if (playFrameTypeitem != null) {
			playFrameType = WaxLabViewUtil.parseFrameType(String
					.valueOf(playFrameTypeitem));
		}

		int playChannels = -1;

		if (playFrameType >= 0) {
			playChannels = WaxLabXmlUtil
					.getFrameTypeChannelCount(playFrameType);
		}

		// An unknown or missing frame type gives -1, which becomes 0 channels.
		if (playChannels < 0) {
			playChannels = 0;
		}

		// Init playback ports
		if (playChannels != waxLabPortChooserPlay.getAudioChannelCount()) {
			// The chooser is reset only when the count really changes, which avoids rebuilding it
			// on every refresh.
			waxLabPortChooserPlay.setAudioChannelCount(playChannels);

			// The chooser's contents change with the channel count, so the panel lays itself out
			// again and repaints.
			validate();
			repaint();
		}
	}

	/**
	 * This method initializes lblPitch
	 * 
	 * @return javax.swing.JLabel
	 * @uml.property name="lblPitch"
	 */
	private JLabel getLblPitch() {
		if (lblPitch == null) {
			lblPitch = new JLabel();
			lblPitch.setText("Relative Pitch TODO:");
			lblPitch.setToolTipText("Relative pitch factor");
		}
		return lblPitch;
	}

	/**
	 * This method initializes volumeControlPanel
	 * 
	 * @return com.peltadex.waxlab.view.VolumeControlPanel
	 * @uml.property name="volumeControlPanel"
	 */
	private VolumeControlPanel getVolumeControlPanel() {
		if (volumeControlPanel == null) {
			volumeControlPanel = new VolumeControlPanel();
		}
		return volumeControlPanel;
	}

	/**
	 * Tabbed pane
	 */
	private JTabbedPane tabbedPane;
	/**
	 * Holds the "Output" tab, which wraps the scratch output ports panel.
	 */
	private JPanel panelAudioPortsTab;

	
	/**
	 * 
	 * This method initializes tabbedPane
	 * 
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getTabbedPane() {
		// Scrolling tab layout keeps the five tabs on a single row even when the panel is narrow.
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane(JTabbedPane.TOP);
			tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
			// Tab icons are looked up through TimecodeLineConfigPanel, but every path begins with
			// "/", so they resolve from the classpath root the same way they would through this
			// class.
			tabbedPane.addTab("Output  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/export_wiz.gif")),
					getPanelAudioPortsTab(), "Audio output ports");
			tabbedPane.addTab("Scratch  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/timecode_icon.png")),
					getPanelScratchControlTab(), "Scratch control");
			tabbedPane.addTab("Track  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/audioline_icon.gif")),
					getPanelTrackSourceTab(), "Track source");
			tabbedPane.addTab("Fader  ", new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/fader_icon.png")),
					getPanelFaderCurveTab(), "Fader control");
			tabbedPane.addTab("View  ",  new ImageIcon(TimecodeLineConfigPanel.class.getResource("/com/peltadex/waxlab/view/icons/color_icon.gif")),
					getPanelViewOptionsTab(), "View options");
		}
		return tabbedPane;
	}

	/**
	 * View options tab
	 */
	private JPanel panelViewOptionsTab;
	
	/**
	 * This method initializes panelViewOptionsTab	
	 * 	
	 * @return javax.swing.JPanel	
	 * @uml.property  name="panelViewOptionsTab"
	 */
	private JPanel getPanelViewOptionsTab() {
		if (panelViewOptionsTab == null) {
			panelViewOptionsTab = new JPanel();
			GridBagLayout gbl_panelViewOptionsTab = new GridBagLayout();
			// Fixed starting column width of 315 and row height of 82 for the view options group.
			gbl_panelViewOptionsTab.columnWidths = new int[]{315, 0};
			gbl_panelViewOptionsTab.rowHeights = new int[]{82, 0};
			gbl_panelViewOptionsTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelViewOptionsTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelViewOptionsTab.setLayout(gbl_panelViewOptionsTab);
			java.awt.GridBagConstraints gridBagConstraints45 = new GridBagConstraints();
			gridBagConstraints45.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints45.weightx = 1.0D;
			gridBagConstraints45.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints45.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints45.gridx = 0;
			gridBagConstraints45.gridy = 0;
			// NORTHWEST anchor keeps the group in the tab's top-left corner.
			panelViewOptionsTab.add(getPanelViewOptions(), gridBagConstraints45);
		}
		return panelViewOptionsTab;
	}

	/**
	 * This method initializes panelAudioPortsTab	
	 * 	
	 * @return javax.swing.JPanel	
	 * @uml.property  name="panelAudioPortsTab"
	 */
	private JPanel getPanelAudioPortsTab() {
		if (panelAudioPortsTab == null) {
			panelAudioPortsTab = new JPanel();
			GridBagLayout gbl_panelAudioPortsTab = new GridBagLayout();
			gbl_panelAudioPortsTab.columnWidths = new int[]{0, 0};
			gbl_panelAudioPortsTab.rowHeights = new int[]{0, 0};
			gbl_panelAudioPortsTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelAudioPortsTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelAudioPortsTab.setLayout(gbl_panelAudioPortsTab);
			java.awt.GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
			gridBagConstraints37.weightx = 1.0D;
			gridBagConstraints37.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints37.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints37.gridx = 0;
			gridBagConstraints37.gridy = 0;
			// The ports panel fills the tab horizontally; its row has no extra weight, so it keeps
			// its preferred height.
			panelAudioPortsTab.add(getPanelScratchOutputPorts(), gridBagConstraints37);
		}
		return panelAudioPortsTab;
	}
	

	/**
	 * This method initializes panelScratchControlTab	
	 * 	
	 * @return javax.swing.JPanel	
	 * @uml.property  name="panelScratchControlTab"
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
			java.awt.GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
			gridBagConstraints34.weightx = 1.0D;
			gridBagConstraints34.insets = new Insets(4, 4, 0, 4);
			gridBagConstraints34.anchor = GridBagConstraints.NORTH;
			gridBagConstraints34.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints34.gridx = 0;
			gridBagConstraints34.gridy = 0;
			// NORTH anchor with horizontal fill keeps the control group at the top of the tab at
			// full width.
			panelScratchControlTab.add(getPanelScratchControl(), gridBagConstraints34);
		}
		return panelScratchControlTab;
	}

	/**
	 * This method initializes panelScratchOutputPorts	
	 * 	
	 * @return javax.swing.JPanel	
	 * @uml.property  name="panelScratchOutputPorts"
	 */
	private JPanel getPanelScratchOutputPorts() {
		if (panelScratchOutputPorts == null) {
			panelScratchOutputPorts = new JPanel();
			panelScratchOutputPorts.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Scratch Audio Output", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelScratchOutputPorts = new GridBagLayout();
			gbl_panelScratchOutputPorts.columnWidths = new int[]{0, 0, 0};
			gbl_panelScratchOutputPorts.rowHeights = new int[]{0, 0, 0};
			gbl_panelScratchOutputPorts.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panelScratchOutputPorts.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			// Row 0 holds the channel label and combo; row 1 holds the ports label and the port
			// chooser, which alone has weightx 1.0 and BOTH fill.
			panelScratchOutputPorts.setLayout(gbl_panelScratchOutputPorts);
			java.awt.GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
			gridBagConstraints29.anchor = GridBagConstraints.WEST;
			gridBagConstraints29.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints29.gridx = 0;
			gridBagConstraints29.gridy = 0;
			panelScratchOutputPorts.add(getLabelChannels(), gridBagConstraints29);
			java.awt.GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
			gridBagConstraints32.anchor = GridBagConstraints.WEST;
			gridBagConstraints32.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints32.gridx = 1;
			gridBagConstraints32.gridy = 0;
			panelScratchOutputPorts.add(getComboBoxPlayChannels(), gridBagConstraints32);
			java.awt.GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
			gridBagConstraints33.anchor = GridBagConstraints.NORTHWEST;
			// A top inset of 8 instead of 4 aligns this label with the first line of the taller
			// chooser beside it.
			gridBagConstraints33.insets = new Insets(8, 4, 5, 5);
			gridBagConstraints33.gridx = 0;
			gridBagConstraints33.gridy = 1;
			panelScratchOutputPorts.add(getLblOutputPorts(), gridBagConstraints33);
			java.awt.GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
			gridBagConstraints36.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints36.weightx = 1.0D;
			gridBagConstraints36.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints36.gridx = 1;
			gridBagConstraints36.gridy = 1;
			panelScratchOutputPorts.add(getWaxLabPortChooserPlay(), gridBagConstraints36);
		}
		return panelScratchOutputPorts;
	}

	/**
	 * This method initializes panelFaderCurveTab	
	 * 	
	 * @return javax.swing.JPanel	
	 * @uml.property  name="panelFaderCurveTab"
	 */
	private JPanel getPanelFaderCurveTab() {
		if (panelFaderCurveTab == null) {
			panelFaderCurveTab = new JPanel();
			GridBagLayout gbl_panelFaderCurveTab = new GridBagLayout();
			gbl_panelFaderCurveTab.columnWidths = new int[]{0, 0};
			gbl_panelFaderCurveTab.rowHeights = new int[]{0, 0};
			gbl_panelFaderCurveTab.columnWeights = new double[]{0.0, Double.MIN_VALUE};
			gbl_panelFaderCurveTab.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelFaderCurveTab.setLayout(gbl_panelFaderCurveTab);
			java.awt.GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
			gridBagConstraints30.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints30.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints30.weighty = 1.0D;
			gridBagConstraints30.weightx = 1.0D;
			gridBagConstraints30.gridx = 0;
			gridBagConstraints30.gridy = 0;
			// The only child takes all space in both directions, so the curve viewer grows with
			// the tab.
			panelFaderCurveTab.add(getPanelCurve(), gridBagConstraints30);
		}
		return panelFaderCurveTab;
	}

	/**
	 * This method initializes panelScratchControl	
	 * 	
	 * @return javax.swing.JPanel	
	 * @uml.property  name="panelScratchControl"
	 */
	private JPanel getPanelScratchControl() {
		if (panelScratchControl == null) {
			panelScratchControl = new JPanel();
			panelScratchControl.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Scratch Control", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelScratchControl = new GridBagLayout();
			gbl_panelScratchControl.columnWidths = new int[]{0, 0, 0};
			gbl_panelScratchControl.rowHeights = new int[]{0, 0, 0};
			gbl_panelScratchControl.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panelScratchControl.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			// Row 0 holds the volume label and volume panel, row 1 holds the pitch label and pitch
			// panel.
			panelScratchControl.setLayout(gbl_panelScratchControl);
			java.awt.GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.anchor = GridBagConstraints.WEST;
			gridBagConstraints6.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints6.gridx = 0;
			gridBagConstraints6.gridy = 0;
			panelScratchControl.add(getLblVolume(), gridBagConstraints6);
			java.awt.GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.gridx = 1;
			gridBagConstraints7.gridy = 0;
			panelScratchControl.add(getVolumeControlPanel(), gridBagConstraints7);
			java.awt.GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
			gridBagConstraints18.anchor = GridBagConstraints.NORTHWEST;
			// A top inset of 8 aligns the pitch label with the top of the taller pitch panel
			// beside it.
			gridBagConstraints18.insets = new Insets(8, 4, 5, 5);
			gridBagConstraints18.gridx = 0;
			gridBagConstraints18.gridy = 1;
			panelScratchControl.add(getLblPitch(), gridBagConstraints18);
			java.awt.GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
			gridBagConstraints19.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints19.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints19.gridx = 1;
			gridBagConstraints19.gridy = 1;
			panelScratchControl.add(getPitchControlPanel(), gridBagConstraints19);
		}
		return panelScratchControl;
	}

	/**
	 * This method initializes panelTrackSource	
	 * 	
	 * @return javax.swing.JPanel	
	 * @uml.property  name="panelTrackSource"
	 */
	private JPanel getPanelTrackSource() {
		if (panelTrackSource == null) {
			panelTrackSource = new JPanel();
			panelTrackSource.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Track Source", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_panelTrackSource = new GridBagLayout();
			gbl_panelTrackSource.columnWidths = new int[]{0, 0, 0};
			gbl_panelTrackSource.rowHeights = new int[]{0, 0};
			gbl_panelTrackSource.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
			gbl_panelTrackSource.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelTrackSource.setLayout(gbl_panelTrackSource);
			// The file label is created here rather than by a getter, so its field stays null
			// until this panel is built.
			jLabelPlaybackFile = new JLabel();
			java.awt.GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints21.gridx = 0;
			gridBagConstraints21.gridy = 0;
			panelTrackSource.add(jLabelPlaybackFile, gridBagConstraints21);
			jLabelPlaybackFile.setToolTipText("Audio resource");
			jLabelPlaybackFile.setText("Audio Resource:");
			java.awt.GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
			gridBagConstraints26.weightx = 1.0D;
			gridBagConstraints26.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints26.insets = new Insets(4, 4, 5, 5);
			gridBagConstraints26.gridx = 1;
			gridBagConstraints26.gridy = 0;
			// The combo and browse button group stretches across column 1.
			panelTrackSource.add(getJPanelAudioModel(), gridBagConstraints26);
		}
		return panelTrackSource;
	}

	/**
	 * This method initializes pitchControlPanel	
	 * 	
	 * @return com.peltadex.waxlab.view.PitchControlPanel	
	 * @uml.property  name="pitchControlPanel"
	 */
	private PitchControlPanel getPitchControlPanel() {
		if (pitchControlPanel == null) {
			pitchControlPanel = new PitchControlPanel();
			// The pitch panel gets its own lowered etched border inside the scratch control group.
			pitchControlPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		}
		return pitchControlPanel;
	}
	/**
	 * This method initializes panelTrackSourceTab	
	 * 	
	 * @return javax.swing.JPanel	
	 * @uml.property  name="panelTrackSourceTab"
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
			java.awt.GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
			gridBagConstraints38.weightx = 1.0D;
			gridBagConstraints38.insets = new Insets(4, 4, 5, 4);
			gridBagConstraints38.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints38.gridx = 0;
			gridBagConstraints38.gridy = 0;
			// The track source group sits above the audio resampling group, each in its own row.
			panelTrackSourceTab.add(getPanelTrackSource(), gridBagConstraints38);
			java.awt.GridBagConstraints gridBagConstraints39 = new GridBagConstraints();
			gridBagConstraints39.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints39.fill = java.awt.GridBagConstraints.BOTH;
			gridBagConstraints39.gridx = 0;
			gridBagConstraints39.gridy = 1;
			panelTrackSourceTab.add(getPanel(), gridBagConstraints39);
		}
		return panelTrackSourceTab;
	}

	/**
	 * This method initializes panel	
	 * 	
	 * @return javax.swing.JPanel	
	 * @uml.property  name="panel"
	 */
	private JPanel getPanel() {
		if (panel == null) {
			panel = new JPanel();
			panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Audio Resampling", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[]{0, 0, 0, 0};
			gbl_panel.rowHeights = new int[]{0, 0, 0, 0};
			gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			// Row 2 is the only row with weight, so extra height goes to the custom rate row.
			gbl_panel.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
			panel.setLayout(gbl_panel);
			GridBagConstraints gbc_radioButtonOutputSampleRate = new GridBagConstraints();
			gbc_radioButtonOutputSampleRate.anchor = GridBagConstraints.WEST;
			gbc_radioButtonOutputSampleRate.insets = new Insets(4, 4, 5, 5);
			gbc_radioButtonOutputSampleRate.gridx = 0;
			gbc_radioButtonOutputSampleRate.gridy = 0;
			// The three resampling choices are stacked in column 0 in the order output, source,
			// custom.
			panel.add(getRadioButtonOutputSampleRate(), gbc_radioButtonOutputSampleRate);
			GridBagConstraints gbc_radioButtonSourceSampleRate = new GridBagConstraints();
			gbc_radioButtonSourceSampleRate.anchor = GridBagConstraints.WEST;
			gbc_radioButtonSourceSampleRate.insets = new Insets(4, 4, 5, 5);
			gbc_radioButtonSourceSampleRate.gridx = 0;
			gbc_radioButtonSourceSampleRate.gridy = 1;
			panel.add(getRadioButtonSourceSampleRate(), gbc_radioButtonSourceSampleRate);
			GridBagConstraints gbc_radioButtonCustomSampleRate = new GridBagConstraints();
			gbc_radioButtonCustomSampleRate.anchor = GridBagConstraints.WEST;
			gbc_radioButtonCustomSampleRate.insets = new Insets(4, 4, 5, 5);
			gbc_radioButtonCustomSampleRate.gridx = 0;
			gbc_radioButtonCustomSampleRate.gridy = 2;
			panel.add(getRadioButtonCustomSampleRate(), gbc_radioButtonCustomSampleRate);
			GridBagConstraints gbc_textFieldControlPanelResampleCustom = new GridBagConstraints();
			gbc_textFieldControlPanelResampleCustom.fill = GridBagConstraints.HORIZONTAL;
			gbc_textFieldControlPanelResampleCustom.insets = new Insets(0, 0, 0, 5);
			gbc_textFieldControlPanelResampleCustom.gridx = 1;
			gbc_textFieldControlPanelResampleCustom.gridy = 2;
			// Field and unit label share row 2 with the custom button, so the rate reads on one
			// line next to the choice it belongs to.
			panel.add(getTextFieldControlPanelResampleCustom(), gbc_textFieldControlPanelResampleCustom);
			GridBagConstraints gbc_label = new GridBagConstraints();
			gbc_label.gridx = 2;
			gbc_label.gridy = 2;
			panel.add(getLabel(), gbc_label);
		}
		return panel;
	}

	/**
	 * This method initializes radioButtonOutputSampleRate	
	 * 	
	 * @return javax.swing.JRadioButton	
	 * @uml.property  name="radioButtonOutputSampleRate"
	 */
	private JRadioButton getRadioButtonOutputSampleRate() {
		if (radioButtonOutputSampleRate == null) {
			radioButtonOutputSampleRate = new JRadioButton("Output sample rate");
			radioButtonOutputSampleRate.addChangeListener(new ChangeListener() {
				// A ChangeListener is notified of every button model change, including rollover
				// and press as well as selection, and selecting one button also deselects the
				// others in the group, so one click can call checkEnable() and apply() several
				// times with the same values.
				public void stateChanged(ChangeEvent e) {
					checkEnable();
					if (!refreshing) {
						apply();
					}
				}
			});
			radioButtonOutputSampleRate.setToolTipText("Resampling to output sample rate (default)");
		}
		return radioButtonOutputSampleRate;		
	}

	/**
	 * This method initializes radioButtonSourceSampleRate	
	 * 	
	 * @return javax.swing.JRadioButton	
	 * @uml.property  name="radioButtonSourceSampleRate"
	 */
	private JRadioButton getRadioButtonSourceSampleRate() {
		if (radioButtonSourceSampleRate == null) {
			radioButtonSourceSampleRate = new JRadioButton("Source sample rate");
			radioButtonSourceSampleRate.addChangeListener(new ChangeListener() {
				// Same handling as the output rate button: keep the custom field's enabled state
				// in step, then apply outside refresh().
				public void stateChanged(ChangeEvent e) {
					checkEnable();
					if (!refreshing) {
						apply();
					}
				}
			});
			radioButtonSourceSampleRate.setToolTipText("Keep source sample rate (no resampling)");
		}
		return radioButtonSourceSampleRate;			
	}

	/**
	 * This method initializes radioButtonCustomSampleRate	
	 * 	
	 * @return javax.swing.JRadioButton	
	 * @uml.property  name="radioButtonCustomSampleRate"
	 */
	private JRadioButton getRadioButtonCustomSampleRate() {
		if (radioButtonCustomSampleRate == null) {
			radioButtonCustomSampleRate = new JRadioButton("Custom sample rate:");
			radioButtonCustomSampleRate.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// checkEnable() runs before apply() so the custom field becomes editable as
					// soon as this button is selected.
					checkEnable();
					
					if (!refreshing) {
						apply();
					}
				}
			});
			radioButtonCustomSampleRate.setToolTipText("Custom sample rate (e.g. over-sampling)");
		}
		return radioButtonCustomSampleRate;			
	}
	
	private TextFieldControlPanel getTextFieldControlPanelResampleCustom() {
		if (textFieldControlPanelResampleCustom == null) {
			textFieldControlPanelResampleCustom = new TextFieldControlPanel();
			// Starts disabled; checkEnable() enables it once the custom rate button is selected.
			textFieldControlPanelResampleCustom.setEnabled(false);
			textFieldControlPanelResampleCustom.setColumns(10);
		}
		return textFieldControlPanelResampleCustom;
	}
	private JLabel getLabel() {
		if (label == null) {
			// Plain unit label with no listener.
			label = new JLabel("Hz.");
		}
		return label;
	}
	
	private CommonLineConfigPanel getCommonLineConfigPanel() {
		if (commonLineConfigPanel == null) {
			// Built on first use; refresh() hands it the current config on every reload.
			commonLineConfigPanel = new CommonLineConfigPanel();
		}
		return commonLineConfigPanel;
	}
}
