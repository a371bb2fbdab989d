/*
 * Edits a DuplicateDetectorOptions model in a Swing form: six checkboxes switch comparison
 * criteria on or off, seven numeric controls hold six tolerances and one overall threshold, and
 * two radio buttons choose between checking selected entries only and checking all entries. User
 * edits go from each widget's listener, or from a control's applyDouble, straight into the options
 * object. setOptions stores a model and calls refresh, which copies the model's values back into
 * the widgets. The shared refreshing flag mutes every write-back while refresh runs, so loading a
 * model does not echo values into it. checkEnable then keeps each tolerance field's enabled state
 * in step with its checkbox.
 */
package com.dravivik.util.media.analyzer.duplicate;

import com.dravivik.util.media.control.AbstractDoubleControl;
import com.dravivik.util.media.control.TextFieldControlPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class DuplicateDetectorPanel extends JPanel {
	private static final long serialVersionUID = 3430573901440083353L;
	
	/**
	 * Base for every numeric control in the panel, so all six tolerances and the threshold get the
	 * same bounds, 0.0 to 1000000, set once here rather than in each subclass.
	 */
	protected abstract class AbstractDetectorControl extends AbstractDoubleControl {
		public AbstractDetectorControl() {
			setMinimum(0.0);
			setMaximum(1000000);
		}
	}
	
	/**
	 * Writes the duration tolerance into the model. As in every control below, nothing is stored
	 * while options is null or while refresh is loading values, so values read from the model are
	 * never written back into it.
	 */
	protected class DurationToleranceControl extends AbstractDetectorControl {
		protected DurationToleranceControl() {
		}
		@Override
		protected void applyDouble(double v) {
			if (options != null && !refreshing) {
				options.setDurationTolerance(v);
			}
		}
	}
	/**
	 * Model being edited. It is null until setOptions is called; while it is null, edits change
	 * only the widgets and are not kept anywhere.
	 */
	private DuplicateDetectorOptions options;
	/**
	 * True only inside refresh, cleared in its finally block. Every checkbox and radio listener
	 * and every applyDouble checks it before touching options.
	 */
	private boolean refreshing;
	
	private DurationToleranceControl durationToleranceControl = new DurationToleranceControl();
	/**
	 * Same pattern as the duration control, but it writes the BPM tolerance.
	 */
	protected class BpmToleranceControl extends AbstractDetectorControl {
		protected BpmToleranceControl() {
		}
		@Override
		protected void applyDouble(double v) {
			if (options != null && !refreshing) {
				options.setBpmTolerance(v);
			}
		}
	}
	private BpmToleranceControl bpmToleranceControl = new BpmToleranceControl();
	/**
	 * Same pattern, writing the RMS tolerance.
	 */
	protected class RmsToleranceControl extends AbstractDetectorControl {
		protected RmsToleranceControl() {
		}
		@Override
		protected void applyDouble(double v) {
			if (options != null && !refreshing) {
				options.setRmsTolerance(v);
			}
		}
	}
	private RmsToleranceControl rmsToleranceControl = new RmsToleranceControl();
	/**
	 * Same pattern, writing the peak tolerance.
	 */
	protected class PeakToleranceControl extends AbstractDetectorControl {
		protected PeakToleranceControl() {
		}
		@Override
		protected void applyDouble(double v) {
			if (options != null && !refreshing) {
				options.setPeakTolerance(v);
			}
		}
	}
	private PeakToleranceControl peakToleranceControl = new PeakToleranceControl();
	/**
	 * Same pattern, writing the RMS/peak difference tolerance.
	 */
	protected class RmsPeakDiffToleranceControl extends AbstractDetectorControl {
		protected RmsPeakDiffToleranceControl() {
		}
		@Override
		protected void applyDouble(double v) {
			if (options != null && !refreshing) {
				options.setRmsPeakDiffTolerance(v);
			}
		}
	}
	private RmsPeakDiffToleranceControl rmsPeakDiffToleranceControl = new RmsPeakDiffToleranceControl();
	
	/**
	 * Same pattern, writing the zero crossings tolerance.
	 */
	protected class ZeroCrossingsToleranceControl extends AbstractDetectorControl {
		protected ZeroCrossingsToleranceControl() {
		}
		@Override
		protected void applyDouble(double v) {
			if (options != null && !refreshing) {
				options.setZeroCrossingsTolerance(v);
			}
		}
	}
	private ZeroCrossingsToleranceControl zeroCrossingsToleranceControl = new ZeroCrossingsToleranceControl();
	/**
	 * Writes the overall threshold. It is the one value with no checkbox, so checkEnable never
	 * disables its field.
	 */
	protected class ThresholdControl extends AbstractDetectorControl {
		protected ThresholdControl() {
		}
		@Override
		protected void applyDouble(double v) {
			if (options != null && !refreshing) {
				options.setThreshold(v);
			}
		}
	}
	private ThresholdControl thresholdControl = new ThresholdControl();
	/**
	 * Each text field panel is paired in initDuplicateDetectorPanel with the control of the same
	 * name, and each checkbox below decides through checkEnable whether its paired field is
	 * enabled.
	 */
	private TextFieldControlPanel textFieldControlPanelDuration;
	private TextFieldControlPanel textFieldControlPanelBPM;
	private TextFieldControlPanel textFieldControlPanelRMS;
	private TextFieldControlPanel textFieldControlPanelThreshold;
	private JCheckBox chckbxCompareDuration;
	private JCheckBox chckbxCompareBpm;
	private JCheckBox chckbxCompareRms;
	private JRadioButton rdbtnOnlyCheckSelected;
	private JRadioButton rdbtnCheckAllEntries;
	private JCheckBox chckbxCompareFilePath;
	private JCheckBox chckbxComparePeak;
	private JCheckBox chckbxCompareRmsPeakDiff;
	private JCheckBox chckbxZeroCrossings;
	private TextFieldControlPanel textFieldControlPanelPeak;
	private TextFieldControlPanel textFieldControlPanelRmsPeakDiff;
	private TextFieldControlPanel textFieldControlPanelZeroCrossings;
	public DuplicateDetectorPanel() {
		// The outer grid has a single cell holding the inner panel. The Double.MIN_VALUE entry in
		// each weight array only pads the trailing slot.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		
		// The inner panel fills the outer cell in both directions and holds the real form: labels
		// or checkboxes in column 0 and fields in column 1, on rows 0 to 9.
		JPanel panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.weighty = 1.0;
		gbc_panel.weightx = 1.0;
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[]{0, 0, 0};
		// Eleven entries give the ten rows used (file path, six criteria, threshold and two radio
		// buttons) plus the trailing padding slot.
		gbl_panel.rowHeights = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		gbl_panel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		panel.setLayout(gbl_panel);
		
		chckbxCompareDuration = new JCheckBox("Compare Duration:");
		// Stores the new enabled flag when a model is present, then calls checkEnable either way,
		// so the duration field follows the box even before any options are set. During refresh
		// the whole body is skipped, and refresh calls checkEnable itself at the end.
		chckbxCompareDuration.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					if (options != null) {
						options.setDurationEnabled(chckbxCompareDuration.isSelected());
					}
					checkEnable();
				}
			}
		});
		
		// Shown checked and disabled with no listener, so the user cannot change it and it never
		// writes to options.
		chckbxCompareFilePath = new JCheckBox("Compare File Path");
		chckbxCompareFilePath.setSelected(true);
		chckbxCompareFilePath.setEnabled(false);
		GridBagConstraints gbc_chckbxCompareFilePath = new GridBagConstraints();
		gbc_chckbxCompareFilePath.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxCompareFilePath.gridx = 0;
		gbc_chckbxCompareFilePath.gridy = 0;
		panel.add(chckbxCompareFilePath, gbc_chckbxCompareFilePath);
		chckbxCompareDuration.setToolTipText("Max. duration difference (seconds)");
		GridBagConstraints gbc_chckbxCompareDuration = new GridBagConstraints();
		gbc_chckbxCompareDuration.anchor = GridBagConstraints.WEST;
		gbc_chckbxCompareDuration.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxCompareDuration.gridx = 0;
		gbc_chckbxCompareDuration.gridy = 1;
		panel.add(chckbxCompareDuration, gbc_chckbxCompareDuration);
		
		textFieldControlPanelDuration = new TextFieldControlPanel();
		textFieldControlPanelDuration.setColumns(10);
		GridBagConstraints gbc_textFieldControlPanelDuration = new GridBagConstraints();
		gbc_textFieldControlPanelDuration.weightx = 1.0;
		gbc_textFieldControlPanelDuration.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelDuration.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldControlPanelDuration.gridx = 1;
		gbc_textFieldControlPanelDuration.gridy = 1;
		panel.add(textFieldControlPanelDuration, gbc_textFieldControlPanelDuration);
		
		chckbxCompareBpm = new JCheckBox("Compare BPM:");
		// Same pattern as the duration checkbox, storing the BPM enabled flag and re-running
		// checkEnable.
		chckbxCompareBpm.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					if (options != null) {
						options.setBpmEnabled(chckbxCompareBpm.isSelected());
					}
					checkEnable();
				}
			}
		});
		chckbxCompareBpm.setToolTipText("Max. BPM difference");
		GridBagConstraints gbc_chckbxCompareBpm = new GridBagConstraints();
		gbc_chckbxCompareBpm.anchor = GridBagConstraints.WEST;
		gbc_chckbxCompareBpm.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxCompareBpm.gridx = 0;
		gbc_chckbxCompareBpm.gridy = 2;
		panel.add(chckbxCompareBpm, gbc_chckbxCompareBpm);
		
		textFieldControlPanelBPM = new TextFieldControlPanel();
		textFieldControlPanelBPM.setColumns(10);
		GridBagConstraints gbc_textFieldControlPanelBPM = new GridBagConstraints();
		gbc_textFieldControlPanelBPM.weightx = 1.0;
		gbc_textFieldControlPanelBPM.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelBPM.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldControlPanelBPM.gridx = 1;
		gbc_textFieldControlPanelBPM.gridy = 2;
		panel.add(textFieldControlPanelBPM, gbc_textFieldControlPanelBPM);
		
		chckbxCompareRms = new JCheckBox("Compare RMS:");
		// Same pattern, storing the RMS enabled flag.
		chckbxCompareRms.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					if (options != null) {
						options.setRmsEnabled(chckbxCompareRms.isSelected());
					}
					checkEnable();
				}
			}
		});
		chckbxCompareRms.setToolTipText("Max. RMS difference");
		GridBagConstraints gbc_chckbxCompareRms = new GridBagConstraints();
		gbc_chckbxCompareRms.anchor = GridBagConstraints.WEST;
		gbc_chckbxCompareRms.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxCompareRms.gridx = 0;
		gbc_chckbxCompareRms.gridy = 3;
		panel.add(chckbxCompareRms, gbc_chckbxCompareRms);
		
		textFieldControlPanelRMS = new TextFieldControlPanel();
		textFieldControlPanelRMS.setColumns(10);
		GridBagConstraints gbc_textFieldControlPanelRMS = new GridBagConstraints();
		gbc_textFieldControlPanelRMS.weightx = 1.0;
		gbc_textFieldControlPanelRMS.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelRMS.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldControlPanelRMS.gridx = 1;
		gbc_textFieldControlPanelRMS.gridy = 3;
		panel.add(textFieldControlPanelRMS, gbc_textFieldControlPanelRMS);
		
		chckbxComparePeak = new JCheckBox("Compare Peak:");
		// Same pattern, storing the peak enabled flag.
		chckbxComparePeak.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					if (options != null) {
						options.setPeakEnabled(chckbxComparePeak.isSelected());
					}
					checkEnable();
				}
			}
		});
		chckbxComparePeak.setToolTipText("Max. Peak difference");
		GridBagConstraints gbc_chckbxComparePeak = new GridBagConstraints();
		gbc_chckbxComparePeak.anchor = GridBagConstraints.WEST;
		gbc_chckbxComparePeak.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxComparePeak.gridx = 0;
		gbc_chckbxComparePeak.gridy = 4;
		panel.add(chckbxComparePeak, gbc_chckbxComparePeak);
		
		textFieldControlPanelPeak = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelPeak = new GridBagConstraints();
		gbc_textFieldControlPanelPeak.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelPeak.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldControlPanelPeak.gridx = 1;
		gbc_textFieldControlPanelPeak.gridy = 4;
		panel.add(textFieldControlPanelPeak, gbc_textFieldControlPanelPeak);
		
		chckbxCompareRmsPeakDiff = new JCheckBox("RMS/Peak Diff.:");
		// Same pattern, storing the RMS/peak difference enabled flag.
		chckbxCompareRmsPeakDiff.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					if (options != null) {
						options.setRmsPeakDiffEnabled(chckbxCompareRmsPeakDiff.isSelected());
					}
					checkEnable();
				}
			}
		});
		chckbxCompareRmsPeakDiff.setToolTipText("Max. RMS/Peak difference");
		GridBagConstraints gbc_chckbxCompareRmsPeakDiff = new GridBagConstraints();
		gbc_chckbxCompareRmsPeakDiff.anchor = GridBagConstraints.WEST;
		gbc_chckbxCompareRmsPeakDiff.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxCompareRmsPeakDiff.gridx = 0;
		gbc_chckbxCompareRmsPeakDiff.gridy = 5;
		panel.add(chckbxCompareRmsPeakDiff, gbc_chckbxCompareRmsPeakDiff);
		
		textFieldControlPanelRmsPeakDiff = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelRmsPeakDiff = new GridBagConstraints();
		gbc_textFieldControlPanelRmsPeakDiff.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelRmsPeakDiff.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldControlPanelRmsPeakDiff.gridx = 1;
		gbc_textFieldControlPanelRmsPeakDiff.gridy = 5;
		panel.add(textFieldControlPanelRmsPeakDiff, gbc_textFieldControlPanelRmsPeakDiff);
		
		chckbxZeroCrossings = new JCheckBox("Zero Crossings:");
		// Same pattern, storing the zero crossings enabled flag.
		chckbxZeroCrossings.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					if (options != null) {
						options.setZeroCrossingsEnabled(chckbxZeroCrossings.isSelected());
					}
					checkEnable();
				}
			}
		});
		chckbxZeroCrossings.setToolTipText("Max. Zero Crossings difference");
		GridBagConstraints gbc_chckbxZeroCrossings = new GridBagConstraints();
		gbc_chckbxZeroCrossings.anchor = GridBagConstraints.WEST;
		gbc_chckbxZeroCrossings.insets = new Insets(0, 0, 5, 5);
		gbc_chckbxZeroCrossings.gridx = 0;
		gbc_chckbxZeroCrossings.gridy = 6;
		panel.add(chckbxZeroCrossings, gbc_chckbxZeroCrossings);
		
		textFieldControlPanelZeroCrossings = new TextFieldControlPanel();
		GridBagConstraints gbc_textFieldControlPanelZeroCrossings = new GridBagConstraints();
		gbc_textFieldControlPanelZeroCrossings.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelZeroCrossings.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldControlPanelZeroCrossings.gridx = 1;
		gbc_textFieldControlPanelZeroCrossings.gridy = 6;
		panel.add(textFieldControlPanelZeroCrossings, gbc_textFieldControlPanelZeroCrossings);
		
		// A plain label rather than a checkbox: the threshold has no on/off switch, and the left
		// inset of 4 lines its text up roughly with the checkbox captions above.
		JLabel lblThreshold = new JLabel("Threshold:");
		lblThreshold.setToolTipText("Overall threshold");
		GridBagConstraints gbc_lblThreshold = new GridBagConstraints();
		gbc_lblThreshold.insets = new Insets(0, 4, 5, 5);
		gbc_lblThreshold.anchor = GridBagConstraints.WEST;
		gbc_lblThreshold.gridx = 0;
		gbc_lblThreshold.gridy = 7;
		panel.add(lblThreshold, gbc_lblThreshold);
		
		textFieldControlPanelThreshold = new TextFieldControlPanel();
		textFieldControlPanelThreshold.setColumns(10);
		GridBagConstraints gbc_textFieldControlPanelThreshold = new GridBagConstraints();
		gbc_textFieldControlPanelThreshold.insets = new Insets(0, 0, 5, 0);
		gbc_textFieldControlPanelThreshold.weightx = 1.0;
		gbc_textFieldControlPanelThreshold.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldControlPanelThreshold.gridx = 1;
		gbc_textFieldControlPanelThreshold.gridy = 7;
		panel.add(textFieldControlPanelThreshold, gbc_textFieldControlPanelThreshold);
		
		rdbtnOnlyCheckSelected = new JRadioButton("Check selected entries only");
		// Writes true on any item event, whether it is a selection or a deselection. The result
		// still matches the chosen button, because the button group deselects the old button
		// before the new one becomes selected, so the last write comes from the button just
		// picked.
		rdbtnOnlyCheckSelected.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					if (options != null) {
						options.setCheckSelectedOnly(true);
					}
				}
			}
		});
		rdbtnOnlyCheckSelected.setToolTipText("Only compare selected entries with all others in the table...");
		GridBagConstraints gbc_rdbtnOnlyCheckSelected = new GridBagConstraints();
		gbc_rdbtnOnlyCheckSelected.insets = new Insets(4, 0, 0, 0);
		gbc_rdbtnOnlyCheckSelected.anchor = GridBagConstraints.WEST;
		// Spans both columns so the long caption is not squeezed into the checkbox column.
		gbc_rdbtnOnlyCheckSelected.gridwidth = 2;
		gbc_rdbtnOnlyCheckSelected.gridx = 0;
		gbc_rdbtnOnlyCheckSelected.gridy = 8;
		panel.add(rdbtnOnlyCheckSelected, gbc_rdbtnOnlyCheckSelected);
		
		rdbtnCheckAllEntries = new JRadioButton("Check all entries");
		// Mirror of the listener above, writing false. When the user switches away from this
		// button, its deselection event fires first and the other button's selection event then
		// writes true.
		rdbtnCheckAllEntries.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					if (options != null) {
						options.setCheckSelectedOnly(false);
					}
				}
			}
		});
		rdbtnCheckAllEntries.setToolTipText("Compare all entries... (may take some time)");
		GridBagConstraints gbc_rdbtnCheckAllEntries = new GridBagConstraints();
		gbc_rdbtnCheckAllEntries.gridwidth = 2;
		gbc_rdbtnCheckAllEntries.anchor = GridBagConstraints.WEST;
		gbc_rdbtnCheckAllEntries.gridx = 0;
		gbc_rdbtnCheckAllEntries.gridy = 9;
		panel.add(rdbtnCheckAllEntries, gbc_rdbtnCheckAllEntries);
		// Runs last because it uses the radio buttons and text field panels created above. Calling
		// it earlier would reach null fields.
		initDuplicateDetectorPanel();
	}
	/**
	 * Puts the two radio buttons in one group, so picking one clears the other. Until refresh or
	 * the user picks one, neither is selected. Then it links each text field panel to its control
	 * object, which connects the fields to the model through applyDouble.
	 */
	protected void initDuplicateDetectorPanel() {
		ButtonGroup group = new ButtonGroup();
		group.add(getRdbtnOnlyCheckSelected());
		group.add(getRdbtnCheckAllEntries());

		textFieldControlPanelDuration.setControl(durationToleranceControl);
		textFieldControlPanelBPM.setControl(bpmToleranceControl);
		textFieldControlPanelRMS.setControl(rmsToleranceControl);
		textFieldControlPanelPeak.setControl(peakToleranceControl);
		textFieldControlPanelRmsPeakDiff.setControl(rmsPeakDiffToleranceControl);
		textFieldControlPanelZeroCrossings.setControl(zeroCrossingsToleranceControl);
		textFieldControlPanelThreshold.setControl(thresholdControl);
	}
	public DuplicateDetectorOptions getOptions() {
		return options;
	}
	/**
	 * Replaces the model and reloads every widget from it at once. Passing null leaves the widgets
	 * showing their old values, but refresh still runs checkEnable, and later edits are not
	 * stored.
	 */
	public void setOptions(DuplicateDetectorOptions options) {
		this.options = options;
		refresh();
	}
	
	protected void refresh() {
		try {
			// Set inside the try, so the finally block clears it even if a getter on options
			// throws. Otherwise every later edit would be silently ignored.
			refreshing = true;
			if (options != null) {
				// Each setSelected here fires its checkbox listener, which returns at once because
				// refreshing is true, so options is not rewritten with the values just read from
				// it.
				chckbxCompareDuration.setSelected(options.isDurationEnabled());
				chckbxCompareBpm.setSelected(options.isBpmEnabled());
				chckbxCompareRms.setSelected(options.isRmsEnabled());
				chckbxComparePeak.setSelected(options.isPeakEnabled());
				chckbxCompareRmsPeakDiff.setSelected(options.isRmsPeakDiffEnabled());
				chckbxZeroCrossings.setSelected(options.isZeroCrossingsEnabled());
				
				// Loads the seven numeric controls in the same order as the fields appear on
				// screen. The refreshing guard in each applyDouble keeps these values from being
				// written back.
				durationToleranceControl.setDouble(options.getDurationTolerance());
				bpmToleranceControl.setDouble(options.getBpmTolerance());
				rmsToleranceControl.setDouble(options.getRmsTolerance());
				peakToleranceControl.setDouble(options.getPeakTolerance());
				rmsPeakDiffToleranceControl.setDouble(options.getRmsPeakDiffTolerance());
				zeroCrossingsToleranceControl.setDouble(options.getZeroCrossingsTolerance());
				thresholdControl.setDouble(options.getThreshold());
				
				// Exactly one branch runs, and the button group clears the other button. Both
				// radio listeners are muted here, so the model's flag stays as read.
				if (options.isCheckSelectedOnly()) {
					rdbtnOnlyCheckSelected.setSelected(true);
				} else {
					rdbtnCheckAllEntries.setSelected(true);
				}
			}
			// Called explicitly because the muted checkbox listeners did not run it. It also runs
			// when options is null, so the field states still follow the boxes.
			checkEnable();
		} finally {
			refreshing = false;
		}
	}
	
	/**
	 * Enables each of the six tolerance fields exactly when its checkbox is ticked. For example,
	 * unticking BPM disables the BPM field, while the listener stores only setBpmEnabled(false),
	 * so the BPM tolerance kept in options is untouched and reappears when the box is ticked
	 * again. The threshold field and the file path box are not handled here.
	 */
	protected void checkEnable() {
		textFieldControlPanelDuration.setEnabled(chckbxCompareDuration.isSelected());
		textFieldControlPanelBPM.setEnabled(chckbxCompareBpm.isSelected());
		textFieldControlPanelRMS.setEnabled(chckbxCompareRms.isSelected());
		textFieldControlPanelPeak.setEnabled(chckbxComparePeak.isSelected());
		textFieldControlPanelRmsPeakDiff.setEnabled(chckbxCompareRmsPeakDiff.isSelected());
		textFieldControlPanelZeroCrossings.setEnabled(chckbxZeroCrossings.isSelected());
	}
	
	/**
	 * Protected accessors return the widgets built in the constructor. initDuplicateDetectorPanel
	 * uses the two radio button getters to form the button group.
	 */
	protected TextFieldControlPanel getTextFieldControlPanelDuration() {
		return textFieldControlPanelDuration;
	}
	protected TextFieldControlPanel getTextFieldControlPanelBPM() {
		return textFieldControlPanelBPM;
	}
	protected TextFieldControlPanel getTextFieldControlPanelRMS() {
		return textFieldControlPanelRMS;
	}
	protected TextFieldControlPanel getTextFieldControlPanelThreshold() {
		return textFieldControlPanelThreshold;
	}
	protected JCheckBox getChckbxCompareDuration() {
		return chckbxCompareDuration;
	}
	protected JCheckBox getChckbxCompareBpm() {
		return chckbxCompareBpm;
	}
	protected JCheckBox getChckbxCompareRms() {
		return chckbxCompareRms;
	}
	protected JRadioButton getRdbtnOnlyCheckSelected() {
		return rdbtnOnlyCheckSelected;
	}
	protected JRadioButton getRdbtnCheckAllEntries() {
		return rdbtnCheckAllEntries;
	}
	protected TextFieldControlPanel getTextFieldControlPanelPeak() {
		return textFieldControlPanelPeak;
	}
	protected TextFieldControlPanel getTextFieldControlPanelRmsPeakDiff() {
		return textFieldControlPanelRmsPeakDiff;
	}
	protected TextFieldControlPanel getTextFieldControlPanelZeroCrossings() {
		return textFieldControlPanelZeroCrossings;
	}
	protected JCheckBox getChckbxComparePeak() {
		return chckbxComparePeak;
	}
	protected JCheckBox getChckbxCompareRmsPeakDiff() {
		return chckbxCompareRmsPeakDiff;
	}
	protected JCheckBox getChckbxZeroCrossings() {
		return chckbxZeroCrossings;
	}
}
