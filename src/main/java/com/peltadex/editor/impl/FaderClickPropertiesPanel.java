/*
 * Lets the user edit one fader click's peak and target positions and its attack, peak, release and
 * total durations in milliseconds, laid out as a titled grid of labelled text fields.
 * setFaderClick stores the click and calls refresh, which copies the click's values into the
 * cached fields and the text boxes. apply parses the boxes back into the click. Document listeners
 * keep the durations consistent while the user types. Editing attack, peak or release recomputes
 * the total, and editing the total rescales the other three. The shared refreshing flag stops each
 * programmatic setText from re-triggering the listeners.
 */
package com.peltadex.editor.impl;

import java.awt.Dimension;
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

public class FaderClickPropertiesPanel extends JPanel implements PropertiesPanel {

	private static final long serialVersionUID = -7465386634888248694L;

	/**
	 * Held only through getTitle and setTitle; nothing in this class displays it.
	 */
	private String title;
	
	private DefaultFaderClick faderClick;
	
	/**
	 * Set while this class writes into the text fields itself, so that the document listeners
	 * ignore those edits instead of recomputing from half-written text or looping between the
	 * total field and the part fields.
	 */
	private boolean refreshing = false;
	
	/* Temporary variables */
	private float peakValue;
	private float targetValue;
	private double attackDuration;
	private double peakDuration;
	private double releaseDuration;
	/**
	 * Last known total, used as the base for proportional rescaling in handleTotalTimeChanged; it
	 * is refreshed by refresh, adjustTotalTime and the rescale itself.
	 */
	private double totalTime;
	
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JTextField jTextFieldTotalDuration = null;
	private JLabel jLabel3 = null;
	private JLabel jLabel31 = null;
	private JLabel jLabel32 = null;
	private JTextField jTextFieldAttackDuration = null;
	private JTextField jTextFieldReleaseDuration = null;
	private JLabel jLabel11 = null;
	private JTextField jTextFieldPeakDuration = null;
	private JLabel jLabel311 = null;
	private JPanel jPanelDuration = null;
	private JLabel lblPeakValue;
	private JLabel lblTargetValue;
	private JLabel lblPrevious;
	private JTextField textFieldInitValue;
	private JTextField textFieldPeakValue;
	private JTextField textFieldTargetValue;

	/**
	 * This is the default constructor
	 */
	public FaderClickPropertiesPanel() {
		super();
		initialize();
		// The fields must already exist before the listeners are attached to their documents. Both
		// getters create on demand, so the listeners always attach to the same instances that the
		// layout shows.
		initFaderClickPropertiesPanel();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		GridBagConstraints gbc_jPanelDuration = new GridBagConstraints();
		gbc_jPanelDuration.gridx = 0;
		gbc_jPanelDuration.weightx = 1.0;
		gbc_jPanelDuration.fill = GridBagConstraints.HORIZONTAL;
		gbc_jPanelDuration.gridy = 0;
		jLabel311 = new JLabel();
		jLabel311.setToolTipText("Milliseconds");
		jLabel311.setText("ms.");
		jLabel11 = new JLabel();
		jLabel11.setText("Peak duration:");
		jLabel32 = new JLabel();
		jLabel32.setToolTipText("Milliseconds");
		jLabel32.setText("ms.");
		jLabel1 = new JLabel();
		jLabel1.setText("Release duration:");
		GridBagLayout gridBagLayout = new GridBagLayout();
		// A single cell with zero weights, holding only the duration panel. That panel stretches
		// horizontally through its constraint's weightx and HORIZONTAL fill.
		gridBagLayout.rowHeights = new int[] { 0 };
		gridBagLayout.columnWidths = new int[] { 0 };
		gridBagLayout.rowWeights = new double[] { 0.0D };
		gridBagLayout.columnWeights = new double[] { 0.0D };
		this.setLayout(gridBagLayout);
		this.setSize(new Dimension(400, 208));
		
		add(getJPanelDuration(), gbc_jPanelDuration);
		
	}
	
	public DefaultFaderClick getFaderClick() {
		return faderClick;
	}

	/**
	 * Any non-null click is loaded into the fields at once; passing null makes refresh fail on its
	 * first read.
	 */
	public void setFaderClick(DefaultFaderClick faderClick) {
		this.faderClick = faderClick;
		refresh();
	}

	/**
	 * This method initializes jTextFieldTotalDuration	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldTotalDuration() {
		if (jTextFieldTotalDuration == null) {
			jTextFieldTotalDuration = new JTextField();
			jTextFieldTotalDuration.setOpaque(false);
			jTextFieldTotalDuration.setColumns(6);
		}
		return jTextFieldTotalDuration;
	}

	/**
	 * This method initializes jTextFieldAttackDuration	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldAttackDuration() {
		if (jTextFieldAttackDuration == null) {
			jTextFieldAttackDuration = new JTextField();
			jTextFieldAttackDuration.setOpaque(false);
			jTextFieldAttackDuration.setColumns(6);
		}
		return jTextFieldAttackDuration;
	}

	/**
	 * This method initializes jTextFieldReleaseDuration	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldReleaseDuration() {
		if (jTextFieldReleaseDuration == null) {
			jTextFieldReleaseDuration = new JTextField();
			jTextFieldReleaseDuration.setOpaque(false);
			jTextFieldReleaseDuration.setColumns(6);
		}
		return jTextFieldReleaseDuration;
	}

	/**
	 * This method initializes jTextFieldPeakDuration	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldPeakDuration() {
		if (jTextFieldPeakDuration == null) {
			jTextFieldPeakDuration = new JTextField();
			jTextFieldPeakDuration.setOpaque(false);
			jTextFieldPeakDuration.setColumns(6);
		}
		return jTextFieldPeakDuration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Reads all values from faderClick, which must already be set. Peak duration is not read but
	 * derived: total 500, attack 100, release 150 gives peak 250.
	 */
	public void refresh() {
		this.peakValue = faderClick.getPeakValue();
		this.targetValue = faderClick.getTargetValue();
		this.attackDuration = faderClick.getAttackDuration();
		this.releaseDuration = faderClick.getReleaseDuration();
		this.totalTime = faderClick.getTimeLength();
		this.peakDuration = totalTime - attackDuration - releaseDuration;
		
		try {
			// Setting the text of each field fires its document listeners; the flag makes them
			// return early, so the values shown are exactly the ones loaded here and not
			// recomputed from partly updated fields.
			refreshing = true;
	
			getTextFieldInitValue().setText("TODO !");
			getTextFieldPeakValue().setText(valueString(peakValue));
			getTextFieldTargetValue().setText(valueString(targetValue));
			
			getJTextFieldAttackDuration().setText(timeString(attackDuration));
			getJTextFieldPeakDuration().setText(timeString(peakDuration));
			getJTextFieldReleaseDuration().setText(timeString(releaseDuration));
			getJTextFieldTotalDuration().setText(timeString(totalTime));
		} finally {
			refreshing = false;
		}
	}
	
	/**
	 * Whole numbers print without a decimal part, for example 2.0f gives "2". Other values are
	 * rounded to three decimals, for example 0.12345f gives "0.123".
	 */
	protected String valueString(float value) {
		int x = (int)value;
		if (x == value)
			return String.valueOf(x);
		return String.valueOf(Math.round(value * 1000.0) / 1000.0);
	}

	/**
	 * Same rule as valueString, but for double milliseconds: 40.0 gives "40", and 12.34567 gives
	 * "12.346".
	 */
	protected String timeString(double millis) {
		long ms = (long)millis;
		if (ms == millis)
			return String.valueOf(ms);
		return String.valueOf(Math.round(millis * 1000) / 1000.0);
	}

	/**
	 * Surrounding blanks are ignored; empty or non-numeric text throws NumberFormatException to
	 * the caller.
	 */
	protected double timeValue(String s) throws NumberFormatException {
		return Double.parseDouble(s.trim());
	}

	/**
	 * Writes the fields into faderClick in this order: attack, release, total, peak position,
	 * target position. The peak duration is not written; it is implied by total minus attack and
	 * release. A NumberFormatException from any field stops the sequence, so the setters before it
	 * have already been applied.
	 */
	public void apply() {
		double attackDuration = timeValue(getJTextFieldAttackDuration().getText());
		faderClick.setAttackDuration(attackDuration);

		double releaseDuration = timeValue(getJTextFieldReleaseDuration().getText());
		faderClick.setReleaseDuration(releaseDuration);

		double totalTime = timeValue(getJTextFieldTotalDuration().getText());
		faderClick.setTimeLength(totalTime);

		float peakValue = Float.parseFloat(getTextFieldPeakValue().getText().trim());
		faderClick.setPeakValue(peakValue);

		float targetValue = Float.parseFloat(getTextFieldTargetValue().getText().trim());
		faderClick.setTargetValue(targetValue);
	}
	/**
	 * This method initializes jPanelDuration	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelDuration() {
		// Builds the grid once. Column 0 holds the position labels, column 1 the position fields,
		// column 2 the duration labels, column 3 the duration fields and column 4 the "ms." unit
		// labels. Rows 0 to 2 pair the initial, peak and target positions with the attack, peak
		// and release durations, and row 3 holds only the total.
		if (jPanelDuration == null) {
			GridBagConstraints gbc_jTextFieldReleaseDuration = new GridBagConstraints();
			gbc_jTextFieldReleaseDuration.fill = GridBagConstraints.HORIZONTAL;
			gbc_jTextFieldReleaseDuration.gridx = 3;
			gbc_jTextFieldReleaseDuration.gridy = 2;
			gbc_jTextFieldReleaseDuration.weightx = 1.0;
			gbc_jTextFieldReleaseDuration.insets = new Insets(4, 4, 5, 5);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridx = 2;
			gridBagConstraints1.gridy = 2;
			gridBagConstraints1.insets = new Insets(4, 8, 5, 5);
			GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(4, 4, 5, 4);
			gridBagConstraints6.gridy = 2;
			gridBagConstraints6.gridx = 4;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.insets = new Insets(4, 4, 5, 4);
			gridBagConstraints11.gridy = 1;
			gridBagConstraints11.gridx = 4;
			GridBagConstraints gbc_jTextFieldPeakDuration = new GridBagConstraints();
			gbc_jTextFieldPeakDuration.fill = GridBagConstraints.HORIZONTAL;
			gbc_jTextFieldPeakDuration.gridx = 3;
			gbc_jTextFieldPeakDuration.gridy = 1;
			gbc_jTextFieldPeakDuration.weightx = 1.0;
			gbc_jTextFieldPeakDuration.insets = new Insets(4, 4, 5, 5);
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.anchor = GridBagConstraints.WEST;
			gridBagConstraints9.gridx = 2;
			gridBagConstraints9.gridy = 1;
			gridBagConstraints9.insets = new Insets(4, 8, 5, 5);
			jPanelDuration = new JPanel();
			jPanelDuration.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Fader Click", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagLayout gbl_jPanelDuration = new GridBagLayout();
			gbl_jPanelDuration.columnWidths = new int[]{0, 0, 0, 0, 0};
			gbl_jPanelDuration.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0};
			jPanelDuration.setLayout(gbl_jPanelDuration);
			jPanelDuration.setOpaque(false);
			GridBagConstraints gbc_lblPrevious = new GridBagConstraints();
			gbc_lblPrevious.anchor = GridBagConstraints.WEST;
			gbc_lblPrevious.insets = new Insets(4, 4, 5, 5);
			gbc_lblPrevious.gridx = 0;
			gbc_lblPrevious.gridy = 0;
			// Constraints are added in row order here, but GridBagLayout places each component by
			// its gridx and gridy, not by the order of the add calls.
			jPanelDuration.add(getLblPrevious(), gbc_lblPrevious);
			GridBagConstraints gbc_textFieldInitValue = new GridBagConstraints();
			gbc_textFieldInitValue.weightx = 1.0;
			gbc_textFieldInitValue.insets = new Insets(4, 4, 5, 5);
			gbc_textFieldInitValue.fill = GridBagConstraints.HORIZONTAL;
			gbc_textFieldInitValue.gridx = 1;
			gbc_textFieldInitValue.gridy = 0;
			jPanelDuration.add(getTextFieldInitValue(), gbc_textFieldInitValue);
			jLabel = new JLabel();
			jLabel.setText("Attack duration:");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.insets = new Insets(4, 8, 5, 5);
			jPanelDuration.add(jLabel, gridBagConstraints);
			GridBagConstraints gbc_jTextFieldAttackDuration = new GridBagConstraints();
			gbc_jTextFieldAttackDuration.fill = GridBagConstraints.HORIZONTAL;
			gbc_jTextFieldAttackDuration.gridx = 3;
			gbc_jTextFieldAttackDuration.gridy = 0;
			gbc_jTextFieldAttackDuration.weightx = 1.0;
			gbc_jTextFieldAttackDuration.insets = new Insets(4, 4, 5, 5);
			jPanelDuration.add(getJTextFieldAttackDuration(), gbc_jTextFieldAttackDuration);
			jLabel31 = new JLabel();
			jLabel31.setToolTipText("Milliseconds");
			jLabel31.setText("ms.");
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.insets = new Insets(4, 4, 5, 4);
			gridBagConstraints5.gridy = 0;
			gridBagConstraints5.gridx = 4;
			jPanelDuration.add(jLabel31, gridBagConstraints5);
			GridBagConstraints gbc_lblPeakValue = new GridBagConstraints();
			gbc_lblPeakValue.anchor = GridBagConstraints.WEST;
			gbc_lblPeakValue.insets = new Insets(4, 4, 5, 5);
			gbc_lblPeakValue.gridx = 0;
			gbc_lblPeakValue.gridy = 1;
			jPanelDuration.add(getLblPeakValue(), gbc_lblPeakValue);
			GridBagConstraints gbc_textFieldPeakValue = new GridBagConstraints();
			gbc_textFieldPeakValue.weightx = 1.0;
			gbc_textFieldPeakValue.insets = new Insets(4, 4, 5, 5);
			gbc_textFieldPeakValue.fill = GridBagConstraints.HORIZONTAL;
			gbc_textFieldPeakValue.gridx = 1;
			gbc_textFieldPeakValue.gridy = 1;
			jPanelDuration.add(getTextFieldPeakValue(), gbc_textFieldPeakValue);
			jPanelDuration.add(jLabel11, gridBagConstraints9);
			jPanelDuration.add(getJTextFieldPeakDuration(), gbc_jTextFieldPeakDuration);
			jPanelDuration.add(jLabel311, gridBagConstraints11);
			GridBagConstraints gbc_lblTargetValue = new GridBagConstraints();
			gbc_lblTargetValue.anchor = GridBagConstraints.WEST;
			gbc_lblTargetValue.insets = new Insets(4, 4, 5, 5);
			gbc_lblTargetValue.gridx = 0;
			gbc_lblTargetValue.gridy = 2;
			jPanelDuration.add(getLblTargetValue(), gbc_lblTargetValue);
			GridBagConstraints gbc_textFieldTargetValue = new GridBagConstraints();
			gbc_textFieldTargetValue.weightx = 1.0;
			gbc_textFieldTargetValue.insets = new Insets(4, 4, 5, 5);
			gbc_textFieldTargetValue.fill = GridBagConstraints.HORIZONTAL;
			gbc_textFieldTargetValue.gridx = 1;
			gbc_textFieldTargetValue.gridy = 2;
			jPanelDuration.add(getTextFieldTargetValue(), gbc_textFieldTargetValue);
			jPanelDuration.add(jLabel32, gridBagConstraints6);
			jPanelDuration.add(jLabel1, gridBagConstraints1);
			jPanelDuration.add(getJTextFieldReleaseDuration(), gbc_jTextFieldReleaseDuration);
			jLabel2 = new JLabel();
			jLabel2.setText("Total time:");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 3;
			gridBagConstraints2.insets = new Insets(4, 8, 5, 5);
			jPanelDuration.add(jLabel2, gridBagConstraints2);
			GridBagConstraints gbc_jTextFieldTotalDuration = new GridBagConstraints();
			gbc_jTextFieldTotalDuration.fill = GridBagConstraints.HORIZONTAL;
			gbc_jTextFieldTotalDuration.gridx = 3;
			gbc_jTextFieldTotalDuration.gridy = 3;
			gbc_jTextFieldTotalDuration.weightx = 1.0;
			gbc_jTextFieldTotalDuration.insets = new Insets(4, 4, 5, 5);
			jPanelDuration.add(getJTextFieldTotalDuration(), gbc_jTextFieldTotalDuration);
			jLabel3 = new JLabel();
			jLabel3.setText("ms.");
			jLabel3.setToolTipText("Milliseconds");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(4, 4, 5, 4);
			gridBagConstraints4.gridy = 3;
			gridBagConstraints4.gridx = 4;
			jPanelDuration.add(jLabel3, gridBagConstraints4);
		}
		return jPanelDuration;
	}
	
	/**
	 * Adds two document listeners. One goes on the attack, peak and release fields and keeps the
	 * total equal to their sum. The other goes on the total field and rescales the three parts.
	 * Every insert, remove or attribute change fires one recomputation.
	 */
	protected void initFaderClickPropertiesPanel() {
		DocumentListener adjustTotalTime = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				adjustTotalTime();
			}
			public void insertUpdate(DocumentEvent e) {
				adjustTotalTime();
			}
			public void removeUpdate(DocumentEvent e) {
				adjustTotalTime();
			}
		};
		getJTextFieldAttackDuration().getDocument().addDocumentListener(adjustTotalTime);
		getJTextFieldPeakDuration().getDocument().addDocumentListener(adjustTotalTime);
		getJTextFieldReleaseDuration().getDocument().addDocumentListener(adjustTotalTime);
		
		DocumentListener handleTotalTimeChanged = new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				handleTotalTimeChanged();
			}
			public void insertUpdate(DocumentEvent e) {
				handleTotalTimeChanged();
			}
			public void removeUpdate(DocumentEvent e) {
				handleTotalTimeChanged();
			}
		};
		getJTextFieldTotalDuration().getDocument().addDocumentListener(handleTotalTimeChanged);
	}
	
	/**
	 * Skips the update while refreshing is set. Otherwise it parses the three part fields; if any
	 * of them is blank or invalid, the exception is swallowed and the total field keeps its old
	 * text.
	 */
	protected void adjustTotalTime() {
		if (refreshing)
			return;
		try {
			refreshing = true;
			attackDuration = timeValue(getJTextFieldAttackDuration().getText());
			peakDuration = timeValue(getJTextFieldPeakDuration().getText());
			releaseDuration = timeValue(getJTextFieldReleaseDuration().getText());
			// For example, attack 100, peak 250 and release 150 give a total of 500, written back
			// as "500". Because refreshing is set, that write does not trigger
			// handleTotalTimeChanged.
			totalTime = attackDuration + peakDuration + releaseDuration;
			getJTextFieldTotalDuration().setText(timeString(totalTime));
		} catch (NumberFormatException e) {
			// Ignorar
		} finally {
			refreshing = false;
		}
	}
	
	/**
	 * Scales attack and release by newTotal / totalTime, and gives the remainder to the peak. For
	 * example, with total 500, attack 100 and release 150, typing 1000 gives attack 200, release
	 * 300 and peak 500.
	 */
	protected void handleTotalTimeChanged() {
		if (refreshing)
			return;
		try {
			refreshing = true;
			double newTotal = timeValue(getJTextFieldTotalDuration().getText());
			// Both totals must be positive: a zero or negative old total would divide by zero or
			// flip signs, and a zero or negative new total leaves the parts unchanged.
			if (totalTime > 0 && newTotal > 0) {
				attackDuration = attackDuration * newTotal / totalTime;
				releaseDuration = releaseDuration * newTotal / totalTime;
				peakDuration = newTotal - attackDuration - releaseDuration;
				// Recomputed from the parts so that the next rescale starts from the sum actually
				// shown in the fields.
				totalTime = attackDuration + peakDuration + releaseDuration;
				getJTextFieldAttackDuration().setText(timeString(attackDuration));
				getJTextFieldPeakDuration().setText(timeString(peakDuration));
				getJTextFieldReleaseDuration().setText(timeString(releaseDuration));
			}
		} catch (NumberFormatException e) {
			// Ignorar
		} finally {
			refreshing = false;
		}
	}

	private JLabel getLblPeakValue() {
		if (lblPeakValue == null) {
			lblPeakValue = new JLabel("Peak position:");
		}
		return lblPeakValue;
	}
	private JLabel getLblTargetValue() {
		if (lblTargetValue == null) {
			lblTargetValue = new JLabel("Target position:");
		}
		return lblTargetValue;
	}
	private JLabel getLblPrevious() {
		if (lblPrevious == null) {
			lblPrevious = new JLabel("Initial position:");
		}
		return lblPrevious;
	}
	/**
	 * Display only: not editable, and refresh fills it with fixed text rather than a value from
	 * the click.
	 */
	private JTextField getTextFieldInitValue() {
		if (textFieldInitValue == null) {
			textFieldInitValue = new JTextField();
			textFieldInitValue.setOpaque(false);
			textFieldInitValue.setEditable(false);
			textFieldInitValue.setColumns(6);
		}
		return textFieldInitValue;
	}
	private JTextField getTextFieldPeakValue() {
		if (textFieldPeakValue == null) {
			textFieldPeakValue = new JTextField();
			textFieldPeakValue.setOpaque(false);
			textFieldPeakValue.setColumns(6);
		}
		return textFieldPeakValue;
	}
	private JTextField getTextFieldTargetValue() {
		if (textFieldTargetValue == null) {
			textFieldTargetValue = new JTextField();
			textFieldTargetValue.setOpaque(false);
			textFieldTargetValue.setColumns(6);
		}
		return textFieldTargetValue;
	}
}
