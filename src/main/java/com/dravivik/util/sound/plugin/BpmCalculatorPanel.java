/*
 * Two-way calculator panel with two titled groups of text fields. One group converts between beats
 * per minute and beat duration in milliseconds. The other relates a source BPM, a target BPM and a
 * pitch percentage. Every field has a document listener that, on each edit, reparses the relevant
 * inputs and rewrites the paired output field. The shared refreshing flag is raised around each of
 * those programmatic writes, so the listener on the rewritten field returns at once instead of
 * computing back in the opposite direction. Public getters parse the current field text, and
 * setters write text that triggers the same recomputation as typing.
 */
package com.dravivik.util.sound.plugin;

import com.dravivik.util.math.MathUtil;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class BpmCalculatorPanel extends JPanel {

	private static final long serialVersionUID = 4741728912068396211L;

	/**
	 * True only while a compute method is writing into a field. The handlers check it to drop the
	 * document events caused by that write, which would otherwise start the reverse computation
	 * and rewrite the field the user is editing.
	 */
	private boolean refreshing = false;
	private JTextField textFieldDuration;
	private JTextField textFieldBPM;
	private JTextField textFieldSourceBPM;
	private JTextField textFieldTargetBPM;
	private JTextField textFieldPercentBPM;

	public BpmCalculatorPanel() {

		// Outer grid has one column, with the duration group in row 0 and the pitch group in row
		// 1.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);

		JPanel panel = new JPanel();
		panel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "BPM / Duration", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(4, 4, 4, 4);
		gbc_panel.weightx = 1.0;
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 0;
		add(panel, gbc_panel);
		GridBagLayout gbl_panel = new GridBagLayout();
		gbl_panel.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panel.rowHeights = new int[] { 0, 0, 0 };
		gbl_panel.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panel.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		panel.setLayout(gbl_panel);

		JLabel lblBeatsPerMinute = new JLabel("Beats per minute:");
		GridBagConstraints gbc_lblBeatsPerMinute = new GridBagConstraints();
		gbc_lblBeatsPerMinute.anchor = GridBagConstraints.WEST;
		gbc_lblBeatsPerMinute.insets = new Insets(4, 4, 5, 5);
		gbc_lblBeatsPerMinute.gridx = 0;
		gbc_lblBeatsPerMinute.gridy = 0;
		panel.add(lblBeatsPerMinute, gbc_lblBeatsPerMinute);

		textFieldBPM = new JTextField();
		GridBagConstraints gbc_textFieldBPM = new GridBagConstraints();
		gbc_textFieldBPM.weightx = 1.0;
		gbc_textFieldBPM.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldBPM.insets = new Insets(4, 4, 5, 5);
		gbc_textFieldBPM.gridx = 1;
		gbc_textFieldBPM.gridy = 0;
		panel.add(textFieldBPM, gbc_textFieldBPM);
		textFieldBPM.setColumns(10);

		JLabel lblBpm = new JLabel("BPM");
		lblBpm.setToolTipText("Beats per minute");
		GridBagConstraints gbc_lblBpm = new GridBagConstraints();
		gbc_lblBpm.insets = new Insets(4, 0, 5, 5);
		gbc_lblBpm.anchor = GridBagConstraints.WEST;
		gbc_lblBpm.gridx = 2;
		gbc_lblBpm.gridy = 0;
		panel.add(lblBpm, gbc_lblBpm);

		JLabel lblBeatDuration = new JLabel("Beat duration:");
		GridBagConstraints gbc_lblBeatDuration = new GridBagConstraints();
		gbc_lblBeatDuration.anchor = GridBagConstraints.WEST;
		gbc_lblBeatDuration.insets = new Insets(4, 4, 5, 5);
		gbc_lblBeatDuration.gridx = 0;
		gbc_lblBeatDuration.gridy = 1;
		panel.add(lblBeatDuration, gbc_lblBeatDuration);

		textFieldDuration = new JTextField();
		GridBagConstraints gbc_textFieldDuration = new GridBagConstraints();
		gbc_textFieldDuration.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldDuration.weightx = 1.0;
		gbc_textFieldDuration.insets = new Insets(4, 4, 5, 5);
		gbc_textFieldDuration.gridx = 1;
		gbc_textFieldDuration.gridy = 1;
		panel.add(textFieldDuration, gbc_textFieldDuration);
		textFieldDuration.setColumns(10);

		JLabel lblMs = new JLabel("ms.");
		lblMs.setToolTipText("Milliseconds");
		GridBagConstraints gbc_lblMs = new GridBagConstraints();
		gbc_lblMs.anchor = GridBagConstraints.WEST;
		gbc_lblMs.insets = new Insets(4, 0, 5, 5);
		gbc_lblMs.gridx = 2;
		gbc_lblMs.gridy = 1;
		panel.add(lblMs, gbc_lblMs);

		JPanel panel_1 = new JPanel();
		panel_1.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "BPM / Pitch", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(51, 51, 51)));
		GridBagConstraints gbc_panel_1 = new GridBagConstraints();
		// Only this group has vertical weight, so extra height goes to it and the duration group
		// keeps its preferred height.
		gbc_panel_1.weighty = 1.0;
		gbc_panel_1.weightx = 1.0;
		gbc_panel_1.insets = new Insets(0, 4, 4, 4);
		gbc_panel_1.fill = GridBagConstraints.BOTH;
		gbc_panel_1.gridx = 0;
		gbc_panel_1.gridy = 1;
		add(panel_1, gbc_panel_1);
		GridBagLayout gbl_panel_1 = new GridBagLayout();
		gbl_panel_1.columnWidths = new int[] { 0, 0, 0, 0 };
		gbl_panel_1.rowHeights = new int[] { 0, 0, 0, 0 };
		// Column 1 holds the text fields and is the only weighted column, so the fields widen with
		// the panel while the labels keep their size.
		gbl_panel_1.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
		gbl_panel_1.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
		panel_1.setLayout(gbl_panel_1);

		JLabel lblSourceBpm = new JLabel("Source BPM:");
		GridBagConstraints gbc_lblSourceBpm = new GridBagConstraints();
		gbc_lblSourceBpm.anchor = GridBagConstraints.WEST;
		gbc_lblSourceBpm.insets = new Insets(4, 4, 5, 5);
		gbc_lblSourceBpm.gridx = 0;
		gbc_lblSourceBpm.gridy = 0;
		panel_1.add(lblSourceBpm, gbc_lblSourceBpm);

		textFieldSourceBPM = new JTextField();
		GridBagConstraints gbc_textFieldSourceBPM = new GridBagConstraints();
		gbc_textFieldSourceBPM.insets = new Insets(4, 4, 5, 5);
		gbc_textFieldSourceBPM.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldSourceBPM.gridx = 1;
		gbc_textFieldSourceBPM.gridy = 0;
		panel_1.add(textFieldSourceBPM, gbc_textFieldSourceBPM);
		textFieldSourceBPM.setColumns(10);

		JLabel label_1 = new JLabel("BPM");
		label_1.setToolTipText("Beats per minute");
		GridBagConstraints gbc_label_1 = new GridBagConstraints();
		gbc_label_1.insets = new Insets(4, 0, 5, 4);
		gbc_label_1.gridx = 2;
		gbc_label_1.gridy = 0;
		panel_1.add(label_1, gbc_label_1);

		JLabel lblTargetBpm = new JLabel("Target BPM:");
		GridBagConstraints gbc_lblTargetBpm = new GridBagConstraints();
		gbc_lblTargetBpm.anchor = GridBagConstraints.WEST;
		gbc_lblTargetBpm.insets = new Insets(4, 4, 5, 5);
		gbc_lblTargetBpm.gridx = 0;
		gbc_lblTargetBpm.gridy = 1;
		panel_1.add(lblTargetBpm, gbc_lblTargetBpm);

		textFieldTargetBPM = new JTextField();
		GridBagConstraints gbc_textFieldTargetBPM = new GridBagConstraints();
		gbc_textFieldTargetBPM.insets = new Insets(4, 4, 5, 5);
		gbc_textFieldTargetBPM.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldTargetBPM.gridx = 1;
		gbc_textFieldTargetBPM.gridy = 1;
		panel_1.add(textFieldTargetBPM, gbc_textFieldTargetBPM);
		textFieldTargetBPM.setColumns(10);

		JLabel label_2 = new JLabel("BPM");
		label_2.setToolTipText("Beats per minute");
		GridBagConstraints gbc_label_2 = new GridBagConstraints();
		gbc_label_2.insets = new Insets(4, 0, 5, 4);
		gbc_label_2.gridx = 2;
		gbc_label_2.gridy = 1;
		panel_1.add(label_2, gbc_label_2);

		JLabel lblPercent = new JLabel("Pitch Percent:");
		GridBagConstraints gbc_lblPercent = new GridBagConstraints();
		gbc_lblPercent.anchor = GridBagConstraints.WEST;
		gbc_lblPercent.insets = new Insets(4, 4, 5, 5);
		gbc_lblPercent.gridx = 0;
		gbc_lblPercent.gridy = 2;
		panel_1.add(lblPercent, gbc_lblPercent);

		textFieldPercentBPM = new JTextField();
		GridBagConstraints gbc_textFieldPercentBPM = new GridBagConstraints();
		gbc_textFieldPercentBPM.insets = new Insets(4, 4, 5, 5);
		gbc_textFieldPercentBPM.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldPercentBPM.gridx = 1;
		gbc_textFieldPercentBPM.gridy = 2;
		panel_1.add(textFieldPercentBPM, gbc_textFieldPercentBPM);
		textFieldPercentBPM.setColumns(10);

		JLabel label = new JLabel("%");
		label.setToolTipText("Percent");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.anchor = GridBagConstraints.WEST;
		gbc_label.insets = new Insets(4, 0, 5, 4);
		gbc_label.gridx = 2;
		gbc_label.gridy = 2;
		panel_1.add(label, gbc_label);

		// Listeners are attached only after all five fields exist, since initBpmCalculatorPanel
		// dereferences each of them.
		initBpmCalculatorPanel();
	}

	/**
	 * Protected accessors give subclasses direct access to the fields, bypassing the parsing done
	 * by the public getters.
	 */
	protected JTextField getTextFieldDuration() {
		return this.textFieldDuration;
	}

	protected JTextField getTextFieldBPM() {
		return this.textFieldBPM;
	}

	/**
	 * Insert, remove and attribute changes all go to the same handler, so any edit recomputes.
	 * Duration drives BPM, BPM drives duration, source and target both drive percent, and percent
	 * drives target. A source change therefore updates the percent and leaves the target as it is.
	 */
	protected void initBpmCalculatorPanel() {

		this.textFieldDuration.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				handleDurationChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				handleDurationChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				handleDurationChanged();
			}
		});

		this.textFieldBPM.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				handleBPMChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				handleBPMChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				handleBPMChanged();
			}
		});

		this.textFieldSourceBPM.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				handleSourceBPMChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				handleSourceBPMChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				handleSourceBPMChanged();
			}
		});

		this.textFieldTargetBPM.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				handleTargetBPMChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				handleTargetBPMChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				handleTargetBPMChanged();
			}
		});

		this.textFieldPercentBPM.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				handlePercentBPMChanged();
			}

			public void insertUpdate(DocumentEvent e) {
				handlePercentBPMChanged();
			}

			public void changedUpdate(DocumentEvent e) {
				handlePercentBPMChanged();
			}
		});

	}

	/**
	 * Skips events raised by computeDuration's own write into this field; a user edit recomputes
	 * BPM.
	 */
	protected void handleDurationChanged() {
		if (refreshing) {
			return;
		}
		computeBPM();
	}

	/**
	 * Skips events raised by computeBPM's own write; a user edit recomputes the duration.
	 */
	protected void handleBPMChanged() {
		if (refreshing) {
			return;
		}
		computeDuration();
	}

	/**
	 * Parses the duration as milliseconds per beat and converts it with MathUtil. Blank or
	 * non-numeric text makes parseDouble throw, leaving bpm at 0. That is written as an empty BPM
	 * field rather than "0.0", and a zero result from MathUtil is shown blank as well.
	 */
	protected void computeBPM() {
		double bpm = 0;
		String durationText = this.textFieldDuration.getText().trim();
		try {
			double millisPerBeat = Double.parseDouble(durationText);
			bpm = MathUtil.getBeatsPerMinute(millisPerBeat);
		}
		catch (NumberFormatException e) {
			// Ignore...
		}
		String bpmText = bpm != 0 ? String.valueOf(bpm) : "";
		try {
			// Raised before setText so the BPM listener, which fires during setText, returns
			// without calling computeDuration. The finally block lowers it even if setText throws;
			// otherwise every later edit would be ignored.
			this.refreshing = true;
			this.textFieldBPM.setText(bpmText);
			// Moves the caret to the start so a long value shows its leading digits.
			this.textFieldBPM.setCaretPosition(0);
		}
		finally {
			this.refreshing = false;
		}
	}

	/**
	 * Mirror of computeBPM: parses BPM, converts it to milliseconds per beat with MathUtil and
	 * writes the result. Unparseable input or a zero result gives an empty duration field.
	 */
	protected void computeDuration() {
		double duration = 0;
		String bpmText = this.textFieldBPM.getText().trim();
		try {
			double bpm = Double.parseDouble(bpmText);
			double millisPerBeat = MathUtil.getMillisPerBeat(bpm);
			duration = millisPerBeat;
		}
		catch (NumberFormatException e) {
			// Ignore...
		}
		String durationText = duration != 0 ? String.valueOf(duration) : "";
		try {
			this.refreshing = true;
			this.textFieldDuration.setText(durationText);
			this.textFieldDuration.setCaretPosition(0);
		}
		finally {
			this.refreshing = false;
		}
	}

	protected JTextField getTextFieldSourceBPM() {
		return this.textFieldSourceBPM;
	}

	protected JTextField getTextFieldTargetBPM() {
		return this.textFieldTargetBPM;
	}

	protected JTextField getTextFieldPercentBPM() {
		return this.textFieldPercentBPM;
	}

	protected void handleSourceBPMChanged() {
		if (refreshing) {
			return;
		}
		// Source and target changes share computePercentBPM, which needs both fields to hold
		// numbers.
		computePercentBPM();
	}

	protected void handleTargetBPMChanged() {
		if (refreshing) {
			return;
		}
		computePercentBPM();
	}

	protected void handlePercentBPMChanged() {
		if (refreshing) {
			return;
		}
		// An edited percent recomputes the target from the current source; the source itself is
		// never rewritten.
		computeTargetBPM();
	}

	/**
	 * Percent change from source to target is target*100/source - 100. Example: source 120 and
	 * target 126 give 12600/120 - 100 = 5.0, shown as "+5.0".
	 */
	protected void computePercentBPM() {
		// NaN rather than 0 marks a missing result, because 0 is a valid answer when source and
		// target are equal. It stays NaN if either field fails to parse, which gives an empty
		// field.
		double pitchPercent = Double.NaN;
		String sourceBPMText = this.textFieldSourceBPM.getText().trim();
		String targetBPMText = this.textFieldTargetBPM.getText().trim();
		try {
			double sourceBPM = Double.parseDouble(sourceBPMText);
			double targetBPM = Double.parseDouble(targetBPMText);
			pitchPercent = targetBPM * 100 / sourceBPM - 100;
		}
		catch (NumberFormatException e) {
			// Ignore...
		}
		String pitchText = Double.isNaN(pitchPercent) ? "" : String.valueOf(pitchPercent);
		// Positive values get an explicit plus sign; negatives already carry a minus from
		// String.valueOf. A result of 0.0 and the NaN case both stay unsigned.
		if (pitchPercent > 0) {
			pitchText = "+" + pitchText;
		}
		try {
			this.refreshing = true;
			this.textFieldPercentBPM.setText(pitchText);
			this.textFieldPercentBPM.setCaretPosition(0);
		}
		finally {
			this.refreshing = false;
		}
	}

	/**
	 * Inverse of computePercentBPM: target = source*(100+percent)/100. Example: source 120 and
	 * percent -5 give 120*95/100 = 114.0. Text such as "+5.0" written by computePercentBPM parses
	 * back, since parseDouble accepts a leading plus.
	 */
	protected void computeTargetBPM() {
		double targetBPM = 0;
		String sourceBPMText = this.textFieldSourceBPM.getText().trim();
		String percentBPMText = this.textFieldPercentBPM.getText().trim();
		try {
			double sourceBPM = Double.parseDouble(sourceBPMText);
			double percentBPM = Double.parseDouble(percentBPMText);
			targetBPM = sourceBPM * (100 + percentBPM) / 100;
		}
		catch (NumberFormatException e) {
			// Ignore...
		}
		// Here 0 doubles as the no-result value, so a percent of -100, which yields a target of 0,
		// also leaves the field empty.
		String targetBPMText = targetBPM != 0 ? String.valueOf(targetBPM) : "";
		try {
			this.refreshing = true;
			this.textFieldTargetBPM.setText(targetBPMText);
			this.textFieldTargetBPM.setCaretPosition(0);
		}
		finally {
			this.refreshing = false;
		}
	}

	/**
	 * Parses the field as shown. It throws NumberFormatException when the field is empty or not a
	 * number, as it is after a failed computation.
	 */
	public double getBpm() {
		String bpmText = this.textFieldBPM.getText().trim();
		return Double.parseDouble(bpmText);
	}

	/**
	 * Not guarded by refreshing, so the BPM listener fires and computeDuration rewrites the
	 * duration field to match.
	 */
	public void setBpm(double value) {
		this.textFieldBPM.setText(String.valueOf(value));
		this.textFieldBPM.setCaretPosition(0);
	}

	public double getBeatDuration() {
		String beatDurationText = this.textFieldDuration.getText().trim();
		return Double.parseDouble(beatDurationText);
	}

	/**
	 * Not guarded by refreshing, so writing here recomputes the BPM field.
	 */
	public void setBeatDuration(double value) {
		this.textFieldDuration.setText(String.valueOf(value));
		this.textFieldDuration.setCaretPosition(0);
	}

	public double getSourceBpm() {
		String sourceBPMText = this.textFieldSourceBPM.getText().trim();
		return Double.parseDouble(sourceBPMText);
	}

	/**
	 * Triggers computePercentBPM, which recomputes the percent from this value and the current
	 * target.
	 */
	public void setSourceBpm(double value) {
		this.textFieldSourceBPM.setText(String.valueOf(value));
		this.textFieldSourceBPM.setCaretPosition(0);
	}

	public double getTargetBpm() {
		String targetBPMText = this.textFieldTargetBPM.getText().trim();
		return Double.parseDouble(targetBPMText);
	}

	/**
	 * Recomputes the percent from the current source and this value.
	 */
	public void setTargetBpm(double value) {
		this.textFieldTargetBPM.setText(String.valueOf(value));
		this.textFieldTargetBPM.setCaretPosition(0);
	}

	public double getPercentBpm() {
		String percentBPMText = this.textFieldPercentBPM.getText().trim();
		return Double.parseDouble(percentBPMText);
	}

	/**
	 * Recomputes the target from the current source and this percent. Unlike computePercentBPM,
	 * this adds no plus sign to positive values.
	 */
	public void setPercentBpm(double value) {
		this.textFieldPercentBPM.setText(String.valueOf(value));
		this.textFieldPercentBPM.setCaretPosition(0);
	}
}
