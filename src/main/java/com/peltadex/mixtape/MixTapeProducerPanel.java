/*
 * Edits a MixTapeProducerOptions object in place through a Swing form, and can show that form as
 * an OK/Cancel dialog. The form has an output file field, combo boxes for bit depth, sample rate,
 * resample rate and interpolation, a normalize check box, and text-field panels bound to inner
 * control classes for the time ranges and mix beats. setMixTapeProducerOptions and
 * setInterpolatorRegistry each call refresh, which copies option values into the widgets while the
 * refreshing flag is set. Every listener and control checks that flag, so values loaded by refresh
 * are not written straight back. User edits flow the other way: widget listeners call apply, and
 * each numeric control writes its own option, converting seconds to milliseconds. Because writes
 * happen as the user edits, the panel itself does not restore earlier values when the dialog is
 * cancelled.
 */
package com.peltadex.mixtape;

import com.dravivik.util.Tools;
import com.dravivik.util.media.control.AbstractDoubleControl;
import com.dravivik.util.media.control.AbstractIntControl;
import com.dravivik.util.media.control.TextFieldControlPanel;
import com.dravivik.util.swing.FileField;
import com.peltadex.editor.InterpolatorProvider;
import com.peltadex.editor.InterpolatorRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class MixTapeProducerPanel extends JPanel {

	private static final long serialVersionUID = -1583339597257880215L;

	/**
	 * Bit depths always offered in the bit depth combo; refresh appends any other current value as
	 * an extra item.
	 */
	private static final int[] COMMON_AUDIO_BIT_DEPTHS = {16, 24, 32};
	/**
	 * Rates shared by the sample rate and resample rate combos; refresh matches the current option
	 * against these by exact float equality.
	 */
	private static final float[] COMMON_AUDIO_FRAME_RATES =  {44100.0f, 48000.0f, 88200.0f, 96000.0f};

	/**
	 * Source of the interpolation choices; while it is null, refresh leaves the interpolation
	 * combo empty.
	 */
	private InterpolatorRegistry interpolatorRegistry;
	/**
	 * Provider array taken at the last refresh that had a registry; apply maps the combo's
	 * selected index into it, so combo order and array order must stay the same.
	 */
	private InterpolatorProvider [] interpolatorProviders;
	/**
	 * Options object that edits are written into; while it is null, every apply path and control
	 * returns without writing.
	 */
	private MixTapeProducerOptions mixTapeProducerOptions;
	/**
	 * True only while refresh copies option values into widgets; listeners and controls test it to
	 * skip write-back during that copy.
	 */
	private boolean refreshing;

	/**
	 * Abstract producer control
	 */
	protected abstract class AbstractProducerControl extends AbstractDoubleControl {

		/**
		 * Shared base for the time controls, whose values are in seconds; the range set here runs
		 * from 0 to 1,000,000 seconds, which becomes at most 1,000,000,000 ms in the options.
		 */
		public AbstractProducerControl() {
			super();
			setMinimum(0.0);
			setMaximum(1000000.0);
		}

	}
	
	/**
	 * Minimum track time control
	 */
	protected class MinTrackControl extends AbstractProducerControl {

		protected MinTrackControl() {
			super();
		}

		@Override
		protected void applyDouble(double v) {
			// Skipped while refresh is loading values, so loading cannot echo back into the
			// options, and skipped when no options object is attached.
			if (mixTapeProducerOptions != null && !refreshing) {
				// Seconds to milliseconds, for example 2.5 becomes 2500.0; refresh divides by 1000
				// to go the other way.
				mixTapeProducerOptions.setMinTrackMillis(v * 1000.0);
			}
		}
		
	}

	/**
	 * Maximum track time control
	 */
	protected class MaxTrackControl extends AbstractProducerControl {

		protected MaxTrackControl() {
			super();
		}

		@Override
		protected void applyDouble(double v) {
			// Same guard as the other controls: no write without options or while refresh runs.
			if (mixTapeProducerOptions != null && !refreshing) {
				// The maximum track value is stored independently of the minimum; this control
				// does not compare the two.
				mixTapeProducerOptions.setMaxTrackMillis(v * 1000.0);
			}
		}
		
	}
	
	/**
	 * Minimum pitch time control
	 */
	protected class MinPitchControl extends AbstractProducerControl {

		protected MinPitchControl() {
			super();
		}

		@Override
		protected void applyDouble(double v) {
			// Guarded like the track controls so refresh does not write values back.
			if (mixTapeProducerOptions != null && !refreshing) {
				// A pitch time of 0.75 s is stored as 750.0 ms.
				mixTapeProducerOptions.setMinPitchMillis(v * 1000.0);
			}
		}
		
	}

	/**
	 * Maximum pitch time control
	 */
	protected class MaxPitchControl extends AbstractProducerControl {

		protected MaxPitchControl() {
			super();
		}

		@Override
		protected void applyDouble(double v) {
			// Same refresh and null guard as the minimum pitch control.
			if (mixTapeProducerOptions != null && !refreshing) {
				// Converted to milliseconds before storing, matching the division by 1000 in
				// refresh.
				mixTapeProducerOptions.setMaxPitchMillis(v * 1000.0);
			}
		}
		
	}

	/**
	 * Minimum fade time control
	 */
	protected class MinFadeControl extends AbstractProducerControl {

		protected MinFadeControl() {
			super();
		}

		@Override
		protected void applyDouble(double v) {
			// No write while refresh runs or when no options are attached.
			if (mixTapeProducerOptions != null && !refreshing) {
				// Fade times follow the same seconds-to-milliseconds rule, for example 1.2 becomes
				// 1200.0.
				mixTapeProducerOptions.setMinFadeMillis(v * 1000.0);
			}
		}
		
	}
	
	/**
	 * Maximum fade time control
	 */
	protected class MaxFadeControl extends AbstractProducerControl {

		protected MaxFadeControl() {
			super();
		}

		@Override
		protected void applyDouble(double v) {
			// Same guard as the minimum fade control.
			if (mixTapeProducerOptions != null && !refreshing) {
				// Stored independently of the minimum fade value; no ordering between the two is
				// enforced here.
				mixTapeProducerOptions.setMaxFadeMillis(v * 1000.0);
			}
		}
		
	}

	/**
	 * Initial fade-in time control
	 */
	protected class InitialFadeControl extends AbstractProducerControl {

		protected InitialFadeControl() {
			super();
		}

		@Override
		protected void applyDouble(double v) {
			// Guarded so loading the initial fade value in refresh does not rewrite it.
			if (mixTapeProducerOptions != null && !refreshing) {
				// A 3 second fade-in is stored as 3000.0 ms.
				mixTapeProducerOptions.setInitialFadeMillis(v * 1000.0);
			}
		}
		
	}

	/**
	 * Final fade-out time control
	 */
	protected class FinalFadeControl extends AbstractProducerControl {

		protected FinalFadeControl() {
			super();
		}

		@Override
		protected void applyDouble(double v) {
			// Same guard as the other time controls.
			if (mixTapeProducerOptions != null && !refreshing) {
				// Converted to milliseconds like every other time control.
				mixTapeProducerOptions.setFinalFadeMillis(v * 1000.0);
			}
		}
		
	}

	/**
	 * Mix beats control
	 */
	protected class MixBeatsControl extends AbstractIntControl {

		/**
		 * Integer control with the range set to 1 through 32; unlike the time controls, it has no
		 * unit conversion.
		 */
		public MixBeatsControl() {
			super();
			setMinimum(1);
			setMaximum(32);
		}

		@Override
		protected void applyInt(int v) {
			// Guard shared with all controls: only user edits reach the options.
			if (mixTapeProducerOptions != null && !refreshing) {
				// Stored as entered; refresh passes the option straight back through setInt.
				mixTapeProducerOptions.setMixBeats(v);
			}
		}
		
	}

	/**
	 * All controls are created during field initialization, before the constructor body runs, so
	 * they exist when initMixTapeProducerPanel binds them to their panels.
	 */
	private MinTrackControl minTrackControl = new MinTrackControl();
	private MaxTrackControl maxTrackControl = new MaxTrackControl();
	private MinPitchControl minPitchControl = new MinPitchControl();
	private MaxPitchControl maxPitchControl = new MaxPitchControl();
	private MinFadeControl minFadeControl = new MinFadeControl();
	private MaxFadeControl maxFadeControl = new MaxFadeControl();
	private InitialFadeControl initialFadeControl = new InitialFadeControl();
	private FinalFadeControl finalFadeControl = new FinalFadeControl();
	private MixBeatsControl mixBeatsControl = new MixBeatsControl();
	/**
	 * The text-field panels are created in the constructor and receive their controls only in
	 * initMixTapeProducerPanel.
	 */
	private TextFieldControlPanel textFieldControlPanelMinTrack;
	private TextFieldControlPanel textFieldControlPanelMaxTrack;
	private TextFieldControlPanel textFieldControlPanelMinPitch;
	private TextFieldControlPanel textFieldControlPanelMaxPitch;
	private TextFieldControlPanel textFieldControlPanelMaxFade;
	private TextFieldControlPanel textFieldControlPanelInitialFade;
	private TextFieldControlPanel textFieldControlPanelFinalFade;
	private TextFieldControlPanel textFieldControlPanelMinFade;
	private TextFieldControlPanel textFieldControlPanelMixBeats;
	private FileField fileField;
	private JComboBox comboBoxBitDepth;
	private JComboBox comboBoxSampleRate;
	private JCheckBox chckbxNormalizeTracks;
	private JComboBox comboBoxInterpolation;
	private JComboBox comboBoxResampleRate;

	/**
	 * Create the panel.
	 */
	public MixTapeProducerPanel() {
		// The outer layout holds a single cell, which panelProducer fills in both directions.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);

		JPanel panelProducer = new JPanel();
		GridBagConstraints gbc_panelProducer = new GridBagConstraints();
		gbc_panelProducer.weighty = 1.0;
		gbc_panelProducer.weightx = 1.0;
		gbc_panelProducer.fill = GridBagConstraints.BOTH;
		gbc_panelProducer.gridx = 0;
		gbc_panelProducer.gridy = 0;
		add(panelProducer, gbc_panelProducer);
		// The inner grid uses four columns (label, value, label, value) and ten rows; single-value
		// rows span columns 1 to 3.
		GridBagLayout gbl_panelProducer = new GridBagLayout();
		gbl_panelProducer.columnWidths = new int[]{0, 0, 0, 0, 0};
		gbl_panelProducer.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_panelProducer.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelProducer.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelProducer.setLayout(gbl_panelProducer);

		JLabel lblOutputFile = new JLabel("Audio Output File:");
		lblOutputFile.setToolTipText("Audio output file (.wav)");
		GridBagConstraints gbc_lblOutputFile = new GridBagConstraints();
		gbc_lblOutputFile.anchor = GridBagConstraints.WEST;
		gbc_lblOutputFile.insets = new Insets(0, 0, 5, 5);
		gbc_lblOutputFile.gridx = 0;
		gbc_lblOutputFile.gridy = 0;
		panelProducer.add(lblOutputFile, gbc_lblOutputFile);

		fileField = new FileField();
		fileField.setPreferredSize(new Dimension(300, 23));
		// Any change of the file triggers a full apply, which also rewrites the format,
		// normalization and interpolation options from their widgets.
		fileField.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		GridBagConstraints gbc_fileField = new GridBagConstraints();
		gbc_fileField.gridwidth = 3;
		gbc_fileField.insets = new Insets(0, 0, 5, 0);
		gbc_fileField.fill = GridBagConstraints.HORIZONTAL;
		gbc_fileField.gridx = 1;
		gbc_fileField.gridy = 0;
		panelProducer.add(fileField, gbc_fileField);

		JLabel lblAudioFormat = new JLabel("Audio Format:");
		lblAudioFormat.setToolTipText("Output audio format");
		GridBagConstraints gbc_lblAudioFormat = new GridBagConstraints();
		gbc_lblAudioFormat.anchor = GridBagConstraints.WEST;
		gbc_lblAudioFormat.insets = new Insets(0, 0, 5, 5);
		gbc_lblAudioFormat.gridx = 0;
		gbc_lblAudioFormat.gridy = 1;
		panelProducer.add(lblAudioFormat, gbc_lblAudioFormat);

		// Nested panel that puts bit depth, sample rate and the Hz label on one row spanning the
		// value columns.
		JPanel panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.gridwidth = 3;
		gbc_panel.insets = new Insets(0, 0, 5, 0);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 1;
		gbc_panel.gridy = 1;
		panelProducer.add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0, 0, 0, 0};
		gbl_panel.rowHeights = new int[]{0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);

		JLabel lblBitDepth = new JLabel("Bit Depth:");
		GridBagConstraints gbc_lblBitDepth = new GridBagConstraints();
		gbc_lblBitDepth.insets = new Insets(0, 0, 0, 5);
		gbc_lblBitDepth.anchor = GridBagConstraints.EAST;
		gbc_lblBitDepth.gridx = 0;
		gbc_lblBitDepth.gridy = 0;
		panel.add(lblBitDepth, gbc_lblBitDepth);

		comboBoxBitDepth = new JComboBox();
		// A selection change fires a DESELECTED and then a SELECTED item event, so apply can run
		// twice; since apply only copies widget state, the second run stores the same values.
		comboBoxBitDepth.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		GridBagConstraints gbc_comboBoxBitDepth = new GridBagConstraints();
		gbc_comboBoxBitDepth.weightx = 1.0;
		gbc_comboBoxBitDepth.insets = new Insets(0, 0, 0, 5);
		gbc_comboBoxBitDepth.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxBitDepth.gridx = 1;
		gbc_comboBoxBitDepth.gridy = 0;
		panel.add(comboBoxBitDepth, gbc_comboBoxBitDepth);

		JLabel lblSampleRate = new JLabel("Sample Rate:");
		GridBagConstraints gbc_lblSampleRate = new GridBagConstraints();
		gbc_lblSampleRate.insets = new Insets(0, 4, 0, 5);
		gbc_lblSampleRate.gridx = 2;
		gbc_lblSampleRate.gridy = 0;
		panel.add(lblSampleRate, gbc_lblSampleRate);

		comboBoxSampleRate = new JComboBox();
		// removeAllItems and addItem in refresh also fire item events; the refreshing check stops
		// them from calling apply with a half-filled combo.
		comboBoxSampleRate.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		GridBagConstraints gbc_comboBoxSampleRate = new GridBagConstraints();
		gbc_comboBoxSampleRate.insets = new Insets(0, 0, 0, 5);
		gbc_comboBoxSampleRate.weightx = 1.0;
		gbc_comboBoxSampleRate.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxSampleRate.gridx = 3;
		gbc_comboBoxSampleRate.gridy = 0;
		panel.add(comboBoxSampleRate, gbc_comboBoxSampleRate);

		JLabel lblHz = new JLabel("Hz.");
		GridBagConstraints gbc_lblHz = new GridBagConstraints();
		gbc_lblHz.insets = new Insets(4, 4, 4, 4);
		gbc_lblHz.gridx = 4;
		gbc_lblHz.gridy = 0;
		panel.add(lblHz, gbc_lblHz);

		chckbxNormalizeTracks = new JCheckBox("Normalize Tracks");
		// Toggling the box writes the normalize flag and every other field handled by apply.
		chckbxNormalizeTracks.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});

		JLabel lblNormalize = new JLabel("Normalize:");
		GridBagConstraints gbc_lblNormalize = new GridBagConstraints();
		gbc_lblNormalize.anchor = GridBagConstraints.WEST;
		gbc_lblNormalize.insets = new Insets(0, 0, 5, 5);
		gbc_lblNormalize.gridx = 0;
		gbc_lblNormalize.gridy = 2;
		panelProducer.add(lblNormalize, gbc_lblNormalize);
		chckbxNormalizeTracks.setToolTipText("Normalize audio tracks ?");
		GridBagConstraints gbc_chckbxNormalizeTracks = new GridBagConstraints();
		gbc_chckbxNormalizeTracks.gridwidth = 3;
		gbc_chckbxNormalizeTracks.anchor = GridBagConstraints.WEST;
		gbc_chckbxNormalizeTracks.insets = new Insets(0, 0, 5, 0);
		gbc_chckbxNormalizeTracks.gridx = 1;
		gbc_chckbxNormalizeTracks.gridy = 2;
		panelProducer.add(chckbxNormalizeTracks, gbc_chckbxNormalizeTracks);
		
		JLabel lblResampling = new JLabel("Resampling:");
		GridBagConstraints gbc_lblResampling = new GridBagConstraints();
		gbc_lblResampling.anchor = GridBagConstraints.WEST;
		gbc_lblResampling.insets = new Insets(0, 0, 5, 5);
		gbc_lblResampling.gridx = 0;
		gbc_lblResampling.gridy = 3;
		panelProducer.add(lblResampling, gbc_lblResampling);
		
		// Nested panel that holds the resample combo and its Hz label.
		JPanel panelResampling = new JPanel();
		GridBagConstraints gbc_panelResampling = new GridBagConstraints();
		gbc_panelResampling.gridwidth = 3;
		gbc_panelResampling.insets = new Insets(0, 0, 5, 5);
		gbc_panelResampling.fill = GridBagConstraints.BOTH;
		gbc_panelResampling.gridx = 1;
		gbc_panelResampling.gridy = 3;
		panelProducer.add(panelResampling, gbc_panelResampling);
		GridBagLayout gbl_panelResampling = new GridBagLayout();
		gbl_panelResampling.columnWidths = new int[]{0, 0, 0};
		gbl_panelResampling.rowHeights = new int[]{0, 0};
		gbl_panelResampling.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panelResampling.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelResampling.setLayout(gbl_panelResampling);
		
		comboBoxResampleRate = new JComboBox();
		// Same listener pattern as the other combos; apply parses the shown text back into a
		// float.
		comboBoxResampleRate.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		GridBagConstraints gbc_comboBoxResampleRate = new GridBagConstraints();
		gbc_comboBoxResampleRate.insets = new Insets(0, 0, 0, 5);
		gbc_comboBoxResampleRate.anchor = GridBagConstraints.WEST;
		gbc_comboBoxResampleRate.gridx = 0;
		gbc_comboBoxResampleRate.gridy = 0;
		panelResampling.add(comboBoxResampleRate, gbc_comboBoxResampleRate);
		
		JLabel lblHz_1 = new JLabel("Hz.");
		GridBagConstraints gbc_lblHz_1 = new GridBagConstraints();
		gbc_lblHz_1.insets = new Insets(4, 4, 4, 4);
		gbc_lblHz_1.gridx = 1;
		gbc_lblHz_1.gridy = 0;
		panelResampling.add(lblHz_1, gbc_lblHz_1);

		JLabel lblInterpolation = new JLabel("Interpolation:");
		GridBagConstraints gbc_lblInterpolation = new GridBagConstraints();
		gbc_lblInterpolation.anchor = GridBagConstraints.WEST;
		gbc_lblInterpolation.insets = new Insets(0, 0, 5, 5);
		gbc_lblInterpolation.gridx = 0;
		gbc_lblInterpolation.gridy = 4;
		panelProducer.add(lblInterpolation, gbc_lblInterpolation);

		JPanel panelInterpolation = new JPanel();
		GridBagConstraints gbc_panelInterpolation = new GridBagConstraints();
		gbc_panelInterpolation.gridwidth = 3;
		gbc_panelInterpolation.insets = new Insets(0, 0, 5, 5);
		gbc_panelInterpolation.fill = GridBagConstraints.BOTH;
		gbc_panelInterpolation.gridx = 1;
		gbc_panelInterpolation.gridy = 4;
		panelProducer.add(panelInterpolation, gbc_panelInterpolation);
		GridBagLayout gbl_panelInterpolation = new GridBagLayout();
		// This sub-grid has a fixed column width of 337 and a row height of 25, unlike the other
		// sub-panels, whose sizes are computed.
		gbl_panelInterpolation.columnWidths = new int[]{337, 0};
		gbl_panelInterpolation.rowHeights = new int[]{25, 0};
		gbl_panelInterpolation.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_panelInterpolation.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		panelInterpolation.setLayout(gbl_panelInterpolation);

		comboBoxInterpolation = new JComboBox();
		// Apply turns the selected index into a provider name through interpolatorProviders.
		comboBoxInterpolation.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					apply();
				}
			}
		});
		GridBagConstraints gbc_comboBoxInterpolation = new GridBagConstraints();
		gbc_comboBoxInterpolation.anchor = GridBagConstraints.WEST;
		gbc_comboBoxInterpolation.gridx = 0;
		gbc_comboBoxInterpolation.gridy = 0;
		panelInterpolation.add(comboBoxInterpolation, gbc_comboBoxInterpolation);

		JLabel lblMixBeats = new JLabel("Mix Beats:");
		GridBagConstraints gbc_lblMixBeats = new GridBagConstraints();
		gbc_lblMixBeats.anchor = GridBagConstraints.WEST;
		gbc_lblMixBeats.insets = new Insets(0, 0, 5, 5);
		gbc_lblMixBeats.gridx = 0;
		gbc_lblMixBeats.gridy = 5;
		panelProducer.add(lblMixBeats, gbc_lblMixBeats);

		// Mix beats takes only column 1 with no gridwidth, leaving columns 2 and 3 of this row
		// empty.
		textFieldControlPanelMixBeats = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelMixBeats = new GridBagConstraints();
		gbc_textFieldControlPanelMixBeats.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldControlPanelMixBeats.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMixBeats.gridx = 1;
		gbc_textFieldControlPanelMixBeats.gridy = 5;
		panelProducer.add(textFieldControlPanelMixBeats, gbc_textFieldControlPanelMixBeats);

		JLabel lblMinTrackMillis = new JLabel("Min. Track Time:");
		lblMinTrackMillis.setToolTipText("Minimum track time in seconds");
		GridBagConstraints gbc_lblMinTrackMillis = new GridBagConstraints();
		gbc_lblMinTrackMillis.anchor = GridBagConstraints.WEST;
		gbc_lblMinTrackMillis.insets = new Insets(0, 0, 5, 5);
		gbc_lblMinTrackMillis.gridx = 0;
		gbc_lblMinTrackMillis.gridy = 6;
		panelProducer.add(lblMinTrackMillis, gbc_lblMinTrackMillis);

		// From here on each row pairs a minimum in column 1 with a maximum in column 3, with
		// labels in columns 0 and 2.
		textFieldControlPanelMinTrack = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelMinTrack = new GridBagConstraints();
		gbc_textFieldControlPanelMinTrack.weightx = 1.0;
		gbc_textFieldControlPanelMinTrack.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldControlPanelMinTrack.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMinTrack.gridx = 1;
		gbc_textFieldControlPanelMinTrack.gridy = 6;
		panelProducer.add(textFieldControlPanelMinTrack, gbc_textFieldControlPanelMinTrack);

		JLabel lblMaxTrackMillis = new JLabel("Max. Track Time:");
		lblMaxTrackMillis.setToolTipText("Maximum track time in seconds");
		GridBagConstraints gbc_lblMaxTrackMillis = new GridBagConstraints();
		gbc_lblMaxTrackMillis.anchor = GridBagConstraints.WEST;
		gbc_lblMaxTrackMillis.insets = new Insets(0, 4, 5, 5);
		gbc_lblMaxTrackMillis.gridx = 2;
		gbc_lblMaxTrackMillis.gridy = 6;
		panelProducer.add(lblMaxTrackMillis, gbc_lblMaxTrackMillis);

		textFieldControlPanelMaxTrack = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelMaxTrack = new GridBagConstraints();
		gbc_textFieldControlPanelMaxTrack.weightx = 1.0;
		gbc_textFieldControlPanelMaxTrack.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelMaxTrack.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMaxTrack.gridx = 3;
		gbc_textFieldControlPanelMaxTrack.gridy = 6;
		panelProducer.add(textFieldControlPanelMaxTrack, gbc_textFieldControlPanelMaxTrack);

		JLabel lblMinPitchMillis = new JLabel("Min. Pitch Time:");
		lblMinPitchMillis.setToolTipText("Minimum pitch time in seconds");
		GridBagConstraints gbc_lblMinPitchMillis = new GridBagConstraints();
		gbc_lblMinPitchMillis.anchor = GridBagConstraints.WEST;
		gbc_lblMinPitchMillis.insets = new Insets(0, 0, 5, 5);
		gbc_lblMinPitchMillis.gridx = 0;
		gbc_lblMinPitchMillis.gridy = 7;
		panelProducer.add(lblMinPitchMillis, gbc_lblMinPitchMillis);

		textFieldControlPanelMinPitch = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelMinPitch = new GridBagConstraints();
		gbc_textFieldControlPanelMinPitch.weightx = 1.0;
		gbc_textFieldControlPanelMinPitch.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldControlPanelMinPitch.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMinPitch.gridx = 1;
		gbc_textFieldControlPanelMinPitch.gridy = 7;
		panelProducer.add(textFieldControlPanelMinPitch, gbc_textFieldControlPanelMinPitch);

		JLabel lblMaxPitchMillis = new JLabel("Max. Pitch Time:");
		lblMaxPitchMillis.setToolTipText("Maximum pitch time in seconds");
		GridBagConstraints gbc_lblMaxPitchMillis = new GridBagConstraints();
		gbc_lblMaxPitchMillis.anchor = GridBagConstraints.WEST;
		gbc_lblMaxPitchMillis.insets = new Insets(0, 4, 5, 5);
		gbc_lblMaxPitchMillis.gridx = 2;
		gbc_lblMaxPitchMillis.gridy = 7;
		panelProducer.add(lblMaxPitchMillis, gbc_lblMaxPitchMillis);

		textFieldControlPanelMaxPitch = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelMaxPitch = new GridBagConstraints();
		gbc_textFieldControlPanelMaxPitch.weightx = 1.0;
		gbc_textFieldControlPanelMaxPitch.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelMaxPitch.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMaxPitch.gridx = 3;
		gbc_textFieldControlPanelMaxPitch.gridy = 7;
		panelProducer.add(textFieldControlPanelMaxPitch, gbc_textFieldControlPanelMaxPitch);

		JLabel lblMinFadeMillis = new JLabel("Min. Fade Time:");
		lblMinFadeMillis.setToolTipText("Minimum fade time in seconds");
		GridBagConstraints gbc_lblMinFadeMillis = new GridBagConstraints();
		gbc_lblMinFadeMillis.anchor = GridBagConstraints.WEST;
		gbc_lblMinFadeMillis.insets = new Insets(0, 0, 5, 5);
		gbc_lblMinFadeMillis.gridx = 0;
		gbc_lblMinFadeMillis.gridy = 8;
		panelProducer.add(lblMinFadeMillis, gbc_lblMinFadeMillis);

		textFieldControlPanelMinFade = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelMinFade = new GridBagConstraints();
		gbc_textFieldControlPanelMinFade.weightx = 1.0;
		gbc_textFieldControlPanelMinFade.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldControlPanelMinFade.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMinFade.gridx = 1;
		gbc_textFieldControlPanelMinFade.gridy = 8;
		panelProducer.add(textFieldControlPanelMinFade, gbc_textFieldControlPanelMinFade);

		JLabel lblMaxFadeMillis = new JLabel("Max. Fade Time:");
		lblMaxFadeMillis.setToolTipText("Maximum fade time in seconds");
		GridBagConstraints gbc_lblMaxFadeMillis = new GridBagConstraints();
		gbc_lblMaxFadeMillis.anchor = GridBagConstraints.WEST;
		gbc_lblMaxFadeMillis.insets = new Insets(0, 4, 5, 5);
		gbc_lblMaxFadeMillis.gridx = 2;
		gbc_lblMaxFadeMillis.gridy = 8;
		panelProducer.add(lblMaxFadeMillis, gbc_lblMaxFadeMillis);

		textFieldControlPanelMaxFade = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelMaxFade = new GridBagConstraints();
		gbc_textFieldControlPanelMaxFade.weightx = 1.0;
		gbc_textFieldControlPanelMaxFade.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelMaxFade.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelMaxFade.gridx = 3;
		gbc_textFieldControlPanelMaxFade.gridy = 8;
		panelProducer.add(textFieldControlPanelMaxFade, gbc_textFieldControlPanelMaxFade);

		JLabel lblInitialFadeMillis = new JLabel("Initial Fade-In Time:");
		lblInitialFadeMillis.setToolTipText("Initial fade-in time in seconds");
		GridBagConstraints gbc_lblInitialFadeMillis = new GridBagConstraints();
		gbc_lblInitialFadeMillis.anchor = GridBagConstraints.WEST;
		gbc_lblInitialFadeMillis.insets = new Insets(0, 0, 0, 5);
		gbc_lblInitialFadeMillis.gridx = 0;
		gbc_lblInitialFadeMillis.gridy = 9;
		panelProducer.add(lblInitialFadeMillis, gbc_lblInitialFadeMillis);

		// The last row uses no bottom inset, unlike the rows above it.
		textFieldControlPanelInitialFade = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelInitialFade = new GridBagConstraints();
		gbc_textFieldControlPanelInitialFade.weightx = 1.0;
		gbc_textFieldControlPanelInitialFade.insets = new Insets(0, 0, 0, 5);
		gbc_textFieldControlPanelInitialFade.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelInitialFade.gridx = 1;
		gbc_textFieldControlPanelInitialFade.gridy = 9;
		panelProducer.add(textFieldControlPanelInitialFade, gbc_textFieldControlPanelInitialFade);

		JLabel lblFinalFadeMillis = new JLabel("Final Fade-Out Time:");
		lblFinalFadeMillis.setToolTipText("Final fade-out time in seconds");
		GridBagConstraints gbc_lblFinalFadeMillis = new GridBagConstraints();
		gbc_lblFinalFadeMillis.anchor = GridBagConstraints.WEST;
		gbc_lblFinalFadeMillis.insets = new Insets(0, 4, 0, 5);
		gbc_lblFinalFadeMillis.gridx = 2;
		gbc_lblFinalFadeMillis.gridy = 9;
		panelProducer.add(lblFinalFadeMillis, gbc_lblFinalFadeMillis);

		textFieldControlPanelFinalFade = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelFinalFade = new GridBagConstraints();
		gbc_textFieldControlPanelFinalFade.weightx = 1.0;
		gbc_textFieldControlPanelFinalFade.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanelFinalFade.gridx = 3;
		gbc_textFieldControlPanelFinalFade.gridy = 9;
		panelProducer.add(textFieldControlPanelFinalFade, gbc_textFieldControlPanelFinalFade);

		// Must run after all text-field panels are created, because it calls setControl on each of
		// them.
		initMixTapeProducerPanel();
	}

	/**
	 * Uses this panel as the dialog message and returns true only for OK; Cancel or closing the
	 * window gives false, but edits already written to the options stay.
	 */
	public boolean showMixTapeProducerDialog(Component parent) {
		String title = "Mix Tape Producer";
		int optionType = JOptionPane.OK_CANCEL_OPTION;
		int messageType = JOptionPane.PLAIN_MESSAGE;
		Icon icon = Tools.getIcon(getClass(), "/com/peltadex/mixtape/icons/mixtape_icon32.png");
		int rc = JOptionPane.showConfirmDialog(parent, this, title, optionType, messageType, icon);
		return rc == JOptionPane.OK_OPTION;
	}

	protected void initMixTapeProducerPanel() {
		// Binds each text panel to its matching control instance; without these calls the panels
		// would have no control to display or edit.
		textFieldControlPanelMinTrack.setControl(minTrackControl);
		textFieldControlPanelMaxTrack.setControl(maxTrackControl);
		textFieldControlPanelMinPitch.setControl(minPitchControl);
		textFieldControlPanelMaxPitch.setControl(maxPitchControl);
		textFieldControlPanelMinFade.setControl(minFadeControl);
		textFieldControlPanelMaxFade.setControl(maxFadeControl);
		textFieldControlPanelInitialFade.setControl(initialFadeControl);
		textFieldControlPanelFinalFade.setControl(finalFadeControl);
		textFieldControlPanelMixBeats.setControl(mixBeatsControl);
	}

	public MixTapeProducerOptions getMixTapeProducerOptions() {
		return mixTapeProducerOptions;
	}

	/**
	 * Stores the options object and immediately loads it into the widgets; passing null stops all
	 * writes, and refresh then leaves the widgets unchanged.
	 */
	public void setMixTapeProducerOptions(MixTapeProducerOptions mixTapeProducerOptions) {
		this.mixTapeProducerOptions = mixTapeProducerOptions;
		refresh();
	}
	
	/**
	 * Rebuilds every combo from scratch and sets every widget from the options; it returns early
	 * with no options attached.
	 */
	protected void refresh() {
		MixTapeProducerOptions options = getMixTapeProducerOptions();
		if (options == null) {
			return;
		}
		try {
			// The flag is cleared in finally, so an exception from an options getter cannot leave
			// the panel ignoring user edits.
			refreshing = true;
			getFileField().setFile(options.getAudioOutputFile());

			// add common audio bit depths
			int bitDepth = options.getAudioBitDepth();
			// The loop fills the combo and finds the current value's index in one pass; for
			// example, 24 selects index 1.
			int selBitDepthIndex = -1;
			comboBoxBitDepth.removeAllItems();
			for (int i = 0; i < COMMON_AUDIO_BIT_DEPTHS.length; i++) {
				if (bitDepth == COMMON_AUDIO_BIT_DEPTHS[i]) {
					selBitDepthIndex = i;
				}
				comboBoxBitDepth.addItem(Integer.toString(COMMON_AUDIO_BIT_DEPTHS[i]));
			}
			// A value outside the common list, for example 20, is appended as item 3 and selected
			// there, so refresh never drops the current setting.
			if (selBitDepthIndex < 0) {
				// add unknown bit depth
				selBitDepthIndex = comboBoxBitDepth.getItemCount();
				comboBoxBitDepth.addItem(Integer.toString(bitDepth));
			}
			comboBoxBitDepth.setSelectedIndex(selBitDepthIndex);

			// add common audio frame rates
			float sampleRate = options.getAudioSampleRate();
			int selSampleRateIndex = -1;
			comboBoxSampleRate.removeAllItems();
			// Exact float comparison; 48000.0f matches the second entry and selects index 1.
			for (int i = 0; i < COMMON_AUDIO_FRAME_RATES.length; i++) {
				if (sampleRate == COMMON_AUDIO_FRAME_RATES[i]) {
					selSampleRateIndex = i;
				}
				String sRate = Float.toString(COMMON_AUDIO_FRAME_RATES[i]);
				// Float.toString gives "44100.0", which is trimmed to "44100" for display; apply
				// parses either form back to the same float.
				if (sRate.endsWith(".0")) {
					sRate = sRate.substring(0, sRate.length() - 2);
				}
				comboBoxSampleRate.addItem(sRate);
			}
			// A non-listed rate such as 22050.0 is appended untrimmed as "22050.0" and selected.
			if (selSampleRateIndex < 0) {
				// add unknown sample rate
				selSampleRateIndex = comboBoxSampleRate.getItemCount();
				comboBoxSampleRate.addItem(Float.toString(sampleRate));
			}
			comboBoxSampleRate.setSelectedIndex(selSampleRateIndex);
			
			// normalization
			chckbxNormalizeTracks.setSelected(options.isNormalizeTracks());

			// add common audio frame rates
			float resampleRate = options.getResampleRate();
			int selResampleRateIndex = -1;
			comboBoxResampleRate.removeAllItems();
			// The resample combo is filled from the same rate list and with the same trimming as
			// the sample rate combo.
			for (int i = 0; i < COMMON_AUDIO_FRAME_RATES.length; i++) {
				if (resampleRate == COMMON_AUDIO_FRAME_RATES[i]) {
					selResampleRateIndex = i;
				}
				String sRate = Float.toString(COMMON_AUDIO_FRAME_RATES[i]);
				if (sRate.endsWith(".0")) {
					sRate = sRate.substring(0, sRate.length() - 2);
				}
				comboBoxResampleRate.addItem(sRate);
			}
			// Unmatched resample rates are appended and selected, as with the sample rate.
			if (selResampleRateIndex < 0) {
				// add unknown resample rate
				selResampleRateIndex = comboBoxResampleRate.getItemCount();
				comboBoxResampleRate.addItem(Float.toString(resampleRate));
			}
			comboBoxResampleRate.setSelectedIndex(selResampleRateIndex);

			// interpolation
			String interpolation = options.getInterpolation();
			// The combo shows provider titles but matches the stored value against provider names;
			// if several names match, the last one wins.
			int selInterpolation = -1;
			comboBoxInterpolation.removeAllItems();
			if (interpolatorRegistry != null) {
				InterpolatorProvider [] providers = interpolatorRegistry.getInterpolatorProviders();
				// Replaces the snapshot used by apply; a registry returning null leaves the combo
				// empty and the snapshot null.
				interpolatorProviders = providers;
				if (providers != null) {
					for (int i = 0; i < providers.length; i++) {
						comboBoxInterpolation.addItem(providers[i].getTitle());
						if (interpolation != null && interpolation.equals(providers[i].getName())) {
							selInterpolation = i;
						}
					}
				}
			}
			// An index of -1 clears the selection when nothing matched, the name is null, or no
			// registry is set; apply then stores null as the interpolation.
			comboBoxInterpolation.setSelectedIndex(selInterpolation);

			// controls work in seconds, options in milliseconds
			minTrackControl.setDouble(options.getMinTrackMillis() / 1000.0);
			maxTrackControl.setDouble(options.getMaxTrackMillis() / 1000.0);
			minPitchControl.setDouble(options.getMinPitchMillis() / 1000.0);
			maxPitchControl.setDouble(options.getMaxPitchMillis() / 1000.0);
			minFadeControl.setDouble(options.getMinFadeMillis() / 1000.0);
			maxFadeControl.setDouble(options.getMaxFadeMillis() / 1000.0);
			initialFadeControl.setDouble(options.getInitialFadeMillis() / 1000.0);
			finalFadeControl.setDouble(options.getFinalFadeMillis() / 1000.0);
			// Mix beats needs no conversion; the value goes straight into the integer control.
			mixBeatsControl.setInt(options.getMixBeats());
		} finally {
			refreshing = false;
		}
	}
	
	/**
	 * Writes the file, normalization, interpolation and format options from their widgets; the
	 * time and beat values are written by their own controls, not here.
	 */
	protected void apply() {
		if (mixTapeProducerOptions == null) {
			return;
		}
		mixTapeProducerOptions.setAudioOutputFile(getFileField().getFile());
		mixTapeProducerOptions.setNormalizeTracks(chckbxNormalizeTracks.isSelected());

		String interpolation = null;
		int interIndex = comboBoxInterpolation.getSelectedIndex();
		// The bounds check covers a combo and snapshot that differ in size, as well as an empty
		// selection.
		if (interIndex >= 0 && interpolatorProviders != null && interIndex < interpolatorProviders.length) {
			interpolation = interpolatorProviders[interIndex].getName();
		}
		mixTapeProducerOptions.setInterpolation(interpolation);

		// With no selection, String.valueOf on a null item yields "null", which fails to parse;
		// the exception is swallowed and the option keeps its old value.
		try {
			Object item = comboBoxBitDepth.getSelectedItem();
			int bitDepth = Integer.parseInt(String.valueOf(item).trim());
			// Zero or negative bit depths are ignored, leaving the previous value.
			if (bitDepth > 0) {
				mixTapeProducerOptions.setAudioBitDepth(bitDepth);
			}
		} catch (NumberFormatException ex) {
		}
		try {
			Object item = comboBoxSampleRate.getSelectedItem();
			// Both "44100" and "44100.0" parse to 44100.0f; unparsable or non-positive text leaves
			// the option unchanged.
			float sampleRate = Float.parseFloat(String.valueOf(item).trim());
			if (sampleRate > 0) {
				mixTapeProducerOptions.setAudioSampleRate(sampleRate);
			}
		} catch (NumberFormatException ex) {
		}
		try {
			Object item = comboBoxResampleRate.getSelectedItem();
			// Parsed like the sample rate, with the same rules for bad or non-positive input.
			float resampleRate = Float.parseFloat(String.valueOf(item).trim());
			if (resampleRate > 0) {
				mixTapeProducerOptions.setResampleRate(resampleRate);
			}
		} catch (NumberFormatException ex) {
		}
	}

	/**
	 * Protected accessors return the widget instances created in the constructor, for subclasses.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelMinTrack() {
		return textFieldControlPanelMinTrack;
	}

	protected TextFieldControlPanel getTextFieldControlPanelMaxTrack() {
		return textFieldControlPanelMaxTrack;
	}

	protected TextFieldControlPanel getTextFieldControlPanelMinPitch() {
		return textFieldControlPanelMinPitch;
	}

	protected TextFieldControlPanel getTextFieldControlPanelMaxPitch() {
		return textFieldControlPanelMaxPitch;
	}

	protected TextFieldControlPanel getTextFieldControlPanelMaxFade() {
		return textFieldControlPanelMaxFade;
	}

	protected TextFieldControlPanel getTextFieldControlPanelInitialFade() {
		return textFieldControlPanelInitialFade;
	}

	protected TextFieldControlPanel getTextFieldControlPanelFinalFade() {
		return textFieldControlPanelFinalFade;
	}

	protected TextFieldControlPanel getTextFieldControlPanelMinFade() {
		return textFieldControlPanelMinFade;
	}

	/**
	 * refresh and apply go through this accessor, so a subclass that overrides it changes which
	 * file field they read and write.
	 */
	protected FileField getFileField() {
		return fileField;
	}

	protected JComboBox getComboBoxBitDepth() {
		return comboBoxBitDepth;
	}

	protected JComboBox getComboBoxSampleRate() {
		return comboBoxSampleRate;
	}

	protected JCheckBox getChckbxNormalizeTracks() {
		return chckbxNormalizeTracks;
	}

	public InterpolatorRegistry getInterpolatorRegistry() {
		return interpolatorRegistry;
	}

	/**
	 * Stores the registry and reloads the widgets so the interpolation combo is refilled; it can
	 * be called before or after setMixTapeProducerOptions, but the stored interpolation is
	 * selected only once both are set.
	 */
	public void setInterpolatorRegistry(InterpolatorRegistry interpolatorRegistry) {
		this.interpolatorRegistry = interpolatorRegistry;
		refresh();
	}
	
	protected JComboBox getComboBoxInterpolation() {
		return comboBoxInterpolation;
	}
	
	protected TextFieldControlPanel getTextFieldControlPanelMixBeats() {
		return textFieldControlPanelMixBeats;
	}
	protected JComboBox getComboBoxResampleRate() {
		return comboBoxResampleRate;
	}
}
