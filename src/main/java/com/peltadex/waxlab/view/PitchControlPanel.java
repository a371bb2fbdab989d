/*
 * Builds a Swing panel that shows and edits four pitch controls: a mode, a pitch factor with its
 * range, a target BPM and a sync deck. Each setter registers one shared ControlHandler on its
 * control and calls refresh, which reads every attached control and rebuilds the radio buttons,
 * combos and text field from them. User actions go the other way, through the item and document
 * listeners into the apply methods, which write to the matching control. The refreshing flag
 * guards both directions: refresh sets it so widget listeners do not write back, and each apply
 * method sets it so the control's change event does not trigger a refresh. Modes travel as the
 * strings "Normal", "Custom", "BPM" and "Deck".
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.media.control.Control;
import com.dravivik.util.media.control.ControlListener;
import com.dravivik.util.media.control.FaderControlPanel;
import com.dravivik.util.media.control.TextFieldControlPanel;
import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.PitchBpmControl;
import com.peltadex.waxlab.PitchDeckControl;
import com.peltadex.waxlab.PitchFactorControl;
import com.peltadex.waxlab.PitchModeControl;
import com.peltadex.waxlab.impl.AbstractPitchFactorControl;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The rawtypes suppression is there because JComboBox and JList are used without type parameters
 * throughout.
 */
@SuppressWarnings({ "serial", "rawtypes" })
public class PitchControlPanel extends JPanel {

	private static final long serialVersionUID = 1098018082087789040L;

	// Registered on every attached control by the setters. Any control change rebuilds the whole
	// panel through refresh, except while refreshing is true: that is, while the panel itself is
	// refreshing or writing to a control.
	protected class ControlHandler implements ControlListener {
		@Override
		public void controlChanged(Control control) {
			if (!refreshing) {
				refresh();
			}
		}
	}

	// Used for the deck combo, whose items come straight from the deck control's values.
	protected class LineListCellRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = -8937568306209705319L;

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			// The superclass sets colours and selection state and fills the text from toString; it
			// returns this renderer, so setText below changes the returned component.
			Component result = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value != null && value instanceof Line) {
				Line line = (Line) value;
				String name = line.getName();
				// String.valueOf shows a null name as the text "null". Values that are not Line
				// keep the superclass text.
				setText(String.valueOf(name));
			}
			return result;
		}
	}

	// Each title matches one exact fraction in getLabelSyncBpm and getLabelSyncTitle, and all
	// three places must stay in step; for example "33 + 1/3" maps to 100.0 / 3.
	// initPitchControlPanel adds them to the combo in this order.
	public static final String SYNC_BPM_TITLE_33 = "33 + 1/3";
	public static final String SYNC_BPM_TITLE_66 = "66 + 2/3";
	public static final String SYNC_BPM_TITLE_76 = "76 + 4/21";
	public static final String SYNC_BPM_TITLE_80 = "80";
	public static final String SYNC_BPM_TITLE_88 = "88 + 8/9";
	public static final String SYNC_BPM_TITLE_100 = "100";
	public static final String SYNC_BPM_TITLE_106 = "106 + 2/3";
	public static final String SYNC_BPM_TITLE_114 = "114 + 2/7";
	public static final String SYNC_BPM_TITLE_118 = "118 + 14/27";
	public static final String SYNC_BPM_TITLE_133 = "133 + 1/3";
	public static final String SYNC_BPM_TITLE_152 = "152 + 8/21";
	public static final String SYNC_BPM_TITLE_160 = "160";
	public static final String SYNC_BPM_TITLE_177 = "177 + 7/9";
	public static final String SYNC_BPM_TITLE_200 = "200";

	// A null control counts as not attached: refresh then falls back to defaults, and the matching
	// apply method does nothing.
	private PitchModeControl pitchModeControl;
	private PitchFactorControl pitchFactorControl;
	private PitchBpmControl pitchBpmControl;
	private PitchDeckControl pitchDeckControl;
	// The range strings offered in the range combo, stored as given; refresh appends the current
	// range when no entry matches it.
	private String[] pitchRanges;

	/**
	 * Control handler
	 */
	private ControlHandler controlHandler = new ControlHandler();

	// True while the panel changes its own widgets or writes to a control; every listener in this
	// class checks it first.
	private boolean refreshing;
	// Widgets are built in the constructor and filled in by initPitchControlPanel and refresh.
	private JComboBox comboBoxRange;
	private FaderControlPanel faderControlPanel;
	private TextFieldControlPanel textFieldControlPanel;
	private JRadioButton rdbtnCustom;
	private JRadioButton rdbtnBpmSync;
	private JRadioButton rdbtnDeckSync;
	private JTextField textFieldBPM;
	private JComboBox comboBoxDeck;
	private JLabel label;
	private JLabel label_1;
	private JRadioButton rdbtnNormal;
	private JLabel lblLabelSync;
	private JComboBox comboBoxLabelSyncBpm;
	private JLabel lblBpm;

	/**
	 * Create the panel.
	 */
	public PitchControlPanel() {
		// Column 0 holds the four radio buttons and column 1 the option panel for each. Rows 0 to
		// 3 are Normal, Custom, Beat Sync and Deck Sync, and Normal has no option panel.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };
		setLayout(gridBagLayout);

		// ItemListener fires on both selection and deselection, so a mode switch can call
		// applyPitchMode more than once; the last call sees the final selection.
		rdbtnCustom = new JRadioButton("Custom:");
		rdbtnCustom.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					applyPitchMode();
				}
			}
		});

		// Normal has no listener of its own. Choosing it reaches applyPitchMode through the
		// deselection event of the button that loses the selection, and since none of the other
		// three is then selected, "Normal" is sent.
		rdbtnNormal = new JRadioButton("Normal");
		rdbtnNormal.setToolTipText("Use normal pitch");
		GridBagConstraints gbc_rdbtnNormal = new GridBagConstraints();
		gbc_rdbtnNormal.anchor = GridBagConstraints.WEST;
		gbc_rdbtnNormal.insets = new Insets(4, 4, 5, 5);
		gbc_rdbtnNormal.gridx = 0;
		gbc_rdbtnNormal.gridy = 0;
		add(rdbtnNormal, gbc_rdbtnNormal);

		rdbtnCustom.setToolTipText("Use custom pitch...");
		rdbtnCustom.setOpaque(false);
		GridBagConstraints gbc_rdbtnCustom = new GridBagConstraints();
		gbc_rdbtnCustom.insets = new Insets(4, 4, 5, 5);
		gbc_rdbtnCustom.anchor = GridBagConstraints.WEST;
		gbc_rdbtnCustom.gridx = 0;
		gbc_rdbtnCustom.gridy = 1;
		add(rdbtnCustom, gbc_rdbtnCustom);

		JPanel panelCustom = new JPanel();
		GridBagConstraints gbc_panelCustom = new GridBagConstraints();
		gbc_panelCustom.insets = new Insets(4, 4, 5, 5);
		gbc_panelCustom.weightx = 1.0;
		gbc_panelCustom.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelCustom.gridx = 1;
		gbc_panelCustom.gridy = 1;
		add(panelCustom, gbc_panelCustom);
		GridBagLayout gbl_panelCustom = new GridBagLayout();
		gbl_panelCustom.columnWidths = new int[] { 0, 0, 0, 0, 0, 0 };
		gbl_panelCustom.rowHeights = new int[] { 0, 0, 0 };
		gbl_panelCustom.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelCustom.rowWeights = new double[] { 1.0, 1.0, Double.MIN_VALUE };
		panelCustom.setLayout(gbl_panelCustom);

		// Bound to the pitch factor control by setPitchFactorControl; initPitchControlPanel gives
		// it a three-decimal format.
		textFieldControlPanel = new TextFieldControlPanel();
		textFieldControlPanel.setToolTipText("Custom pitch percent");
		textFieldControlPanel.setColumns(6);
		GridBagConstraints gbc_textFieldControlPanel = new GridBagConstraints();
		gbc_textFieldControlPanel.insets = new Insets(0, 0, 0, 5);
		gbc_textFieldControlPanel.fill = GridBagConstraints.BOTH;
		gbc_textFieldControlPanel.gridx = 0;
		gbc_textFieldControlPanel.gridy = 0;
		panelCustom.add(textFieldControlPanel, gbc_textFieldControlPanel);

		label = new JLabel("%");
		label.setToolTipText("Percent pitch");
		GridBagConstraints gbc_label = new GridBagConstraints();
		gbc_label.fill = GridBagConstraints.BOTH;
		gbc_label.insets = new Insets(0, 0, 0, 5);
		gbc_label.gridx = 1;
		gbc_label.gridy = 0;
		panelCustom.add(label, gbc_label);

		// Shares the pitch factor control with the text field panel, so both show the same value.
		faderControlPanel = new FaderControlPanel();
		faderControlPanel.setToolTipText("Custom pitch");
		faderControlPanel.setOrientation(SwingConstants.HORIZONTAL);
		GridBagConstraints gbc_faderControlPanel = new GridBagConstraints();
		gbc_faderControlPanel.insets = new Insets(0, 4, 0, 5);
		gbc_faderControlPanel.weightx = 1.0;
		gbc_faderControlPanel.fill = GridBagConstraints.BOTH;
		gbc_faderControlPanel.gridx = 2;
		gbc_faderControlPanel.gridy = 0;
		panelCustom.add(faderControlPanel, gbc_faderControlPanel);

		// Editable, so a range can be typed as well as picked. The typed text reaches applyRange
		// as the selected item, and text that does not parse leaves the control unchanged.
		comboBoxRange = new JComboBox();
		comboBoxRange.setPreferredSize(new Dimension(80, 25));
		comboBoxRange.setEditable(true);
		comboBoxRange.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					applyRange();
				}
			}
		});
		comboBoxRange.setToolTipText("Pitch range");
		comboBoxRange.setOpaque(false);
		GridBagConstraints gbc_comboBoxRange = new GridBagConstraints();
		gbc_comboBoxRange.insets = new Insets(0, 5, 0, 5);
		gbc_comboBoxRange.fill = GridBagConstraints.BOTH;
		gbc_comboBoxRange.gridx = 3;
		gbc_comboBoxRange.gridy = 0;
		panelCustom.add(comboBoxRange, gbc_comboBoxRange);

		label_1 = new JLabel("%");
		GridBagConstraints gbc_label_1 = new GridBagConstraints();
		gbc_label_1.insets = new Insets(0, 0, 0, 4);
		gbc_label_1.gridx = 4;
		gbc_label_1.gridy = 0;
		panelCustom.add(label_1, gbc_label_1);

		rdbtnBpmSync = new JRadioButton("Beat Sync:");
		rdbtnBpmSync.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					applyPitchMode();
				}
			}
		});
		rdbtnBpmSync.setToolTipText("Synchronize to target BPM...");
		rdbtnBpmSync.setOpaque(false);
		GridBagConstraints gbc_rdbtnBpmSync = new GridBagConstraints();
		gbc_rdbtnBpmSync.insets = new Insets(4, 4, 5, 5);
		gbc_rdbtnBpmSync.anchor = GridBagConstraints.WEST;
		gbc_rdbtnBpmSync.gridx = 0;
		gbc_rdbtnBpmSync.gridy = 2;
		add(rdbtnBpmSync, gbc_rdbtnBpmSync);

		JPanel panelBeatSync = new JPanel();
		GridBagConstraints gbc_panelBeatSync = new GridBagConstraints();
		gbc_panelBeatSync.insets = new Insets(4, 4, 5, 5);
		gbc_panelBeatSync.weightx = 1.0;
		gbc_panelBeatSync.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelBeatSync.gridx = 1;
		gbc_panelBeatSync.gridy = 2;
		add(panelBeatSync, gbc_panelBeatSync);
		GridBagLayout gbl_panelBeatSync = new GridBagLayout();
		gbl_panelBeatSync.columnWidths = new int[] { 0, 0, 0, 0, 0 };
		gbl_panelBeatSync.rowHeights = new int[] { 0, 0 };
		gbl_panelBeatSync.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		gbl_panelBeatSync.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelBeatSync.setLayout(gbl_panelBeatSync);

		// Has no action listener; a DocumentListener added in initPitchControlPanel sends every
		// edit to applyBPM.
		textFieldBPM = new JTextField();
		textFieldBPM.setHorizontalAlignment(SwingConstants.LEFT);
		textFieldBPM.setToolTipText("Target BPM (beats per minute)");
		textFieldBPM.setOpaque(false);
		GridBagConstraints gbc_textFieldBPM = new GridBagConstraints();
		gbc_textFieldBPM.weightx = 1.0;
		gbc_textFieldBPM.insets = new Insets(0, 0, 0, 5);
		gbc_textFieldBPM.weighty = 1.0;
		gbc_textFieldBPM.fill = GridBagConstraints.BOTH;
		gbc_textFieldBPM.gridx = 0;
		gbc_textFieldBPM.gridy = 0;
		panelBeatSync.add(textFieldBPM, gbc_textFieldBPM);
		textFieldBPM.setColumns(6);

		lblBpm = new JLabel("BPM");
		lblBpm.setToolTipText("BPM (beats per minute)");
		GridBagConstraints gbc_lblBpm = new GridBagConstraints();
		gbc_lblBpm.insets = new Insets(0, 0, 0, 5);
		gbc_lblBpm.gridx = 1;
		gbc_lblBpm.gridy = 0;
		panelBeatSync.add(lblBpm, gbc_lblBpm);

		lblLabelSync = new JLabel("Rotation-Sync:");
		lblLabelSync.setToolTipText("Sticker-Rotation-Sync BPM");
		GridBagConstraints gbc_lblLabelSync = new GridBagConstraints();
		gbc_lblLabelSync.insets = new Insets(0, 8, 0, 5);
		gbc_lblLabelSync.anchor = GridBagConstraints.EAST;
		gbc_lblLabelSync.gridx = 2;
		gbc_lblLabelSync.gridy = 0;
		panelBeatSync.add(lblLabelSync, gbc_lblLabelSync);

		// Filled with the title constants in initPitchControlPanel. Picking a title writes its BPM
		// into textFieldBPM rather than into a control.
		comboBoxLabelSyncBpm = new JComboBox();
		comboBoxLabelSyncBpm.setToolTipText("Sticker-Rotation-Sync BPM");
		comboBoxLabelSyncBpm.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					applyLabelSyncBpm();
				}
			}
		});
		GridBagConstraints gbc_comboBoxLabelSyncBpm = new GridBagConstraints();
		gbc_comboBoxLabelSyncBpm.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBoxLabelSyncBpm.gridx = 3;
		gbc_comboBoxLabelSyncBpm.gridy = 0;
		panelBeatSync.add(comboBoxLabelSyncBpm, gbc_comboBoxLabelSyncBpm);

		rdbtnDeckSync = new JRadioButton("Deck Sync:");
		rdbtnDeckSync.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					applyPitchMode();
				}
			}
		});

		rdbtnDeckSync.setToolTipText("Synchronize with source deck...");
		rdbtnDeckSync.setOpaque(false);
		GridBagConstraints gbc_rdbtnDeckSync = new GridBagConstraints();
		gbc_rdbtnDeckSync.insets = new Insets(4, 4, 5, 5);
		gbc_rdbtnDeckSync.anchor = GridBagConstraints.WEST;
		gbc_rdbtnDeckSync.gridx = 0;
		gbc_rdbtnDeckSync.gridy = 3;
		add(rdbtnDeckSync, gbc_rdbtnDeckSync);

		JPanel panelDeckSync = new JPanel();
		GridBagConstraints gbc_panelDeckSync = new GridBagConstraints();
		gbc_panelDeckSync.insets = new Insets(4, 4, 5, 5);
		gbc_panelDeckSync.weightx = 1.0;
		gbc_panelDeckSync.fill = GridBagConstraints.HORIZONTAL;
		gbc_panelDeckSync.gridx = 1;
		gbc_panelDeckSync.gridy = 3;
		add(panelDeckSync, gbc_panelDeckSync);
		GridBagLayout gbl_panelDeckSync = new GridBagLayout();
		gbl_panelDeckSync.columnWidths = new int[] { 0, 0 };
		gbl_panelDeckSync.rowHeights = new int[] { 0, 0 };
		gbl_panelDeckSync.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_panelDeckSync.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
		panelDeckSync.setLayout(gbl_panelDeckSync);

		// Its items are rebuilt from the deck control on each refresh, and LineListCellRenderer
		// shows them.
		comboBoxDeck = new JComboBox();
		comboBoxDeck.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (!refreshing) {
					applyDeck();
				}
			}
		});

		comboBoxDeck.setToolTipText("Sync source deck");
		comboBoxDeck.setOpaque(false);
		GridBagConstraints gbc_comboBoxDeck = new GridBagConstraints();
		gbc_comboBoxDeck.fill = GridBagConstraints.VERTICAL;
		gbc_comboBoxDeck.anchor = GridBagConstraints.WEST;
		gbc_comboBoxDeck.gridx = 0;
		gbc_comboBoxDeck.gridy = 0;
		panelDeckSync.add(comboBoxDeck, gbc_comboBoxDeck);

		// Runs last because it touches every widget, and through setPitchRanges it calls refresh,
		// which needs all fields built. With no controls attached yet, refresh shows Normal, the
		// range formatted from 0 and 0, and the default BPM.
		initPitchControlPanel();
	}

	/**
	 * Return this value.
	 * 
	 * @return comboBoxRange JComboBox.
	 */
	protected JComboBox getComboBoxRange() {
		return this.comboBoxRange;
	}

	/**
	 * Return this value.
	 * 
	 * @return faderControlPanel FaderControlPanel.
	 */
	protected FaderControlPanel getFaderControlPanel() {
		return this.faderControlPanel;
	}

	/**
	 * Return this value.
	 * 
	 * @return textFieldControlPanel TextFieldControlPanel.
	 */
	protected TextFieldControlPanel getTextFieldControlPanel() {
		return this.textFieldControlPanel;
	}

	/**
	 * Return this value.
	 * 
	 * @return rdbtnCustom JRadioButton.
	 */
	protected JRadioButton getRdbtnCustom() {
		return this.rdbtnCustom;
	}

	/**
	 * Return this value.
	 * 
	 * @return rdbtnBpmSync JRadioButton.
	 */
	protected JRadioButton getRdbtnBpmSync() {
		return this.rdbtnBpmSync;
	}

	/**
	 * Return this value.
	 * 
	 * @return rdbtnDeckSync JRadioButton.
	 */
	protected JRadioButton getRdbtnDeckSync() {
		return this.rdbtnDeckSync;
	}

	/**
	 * Return this value.
	 * 
	 * @return textFieldBPM JTextField.
	 */
	protected JTextField getTextFieldBPM() {
		return this.textFieldBPM;
	}

	/**
	 * Return this value.
	 * 
	 * @return comboBoxDeck JComboBox.
	 */
	protected JComboBox getComboBoxDeck() {
		return this.comboBoxDeck;
	}

	/**
	 * Initialize.
	 */
	protected void initPitchControlPanel() {
		// Makes the four mode buttons mutually exclusive. Each button's model keeps a reference to
		// the group, so the local variable is enough.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rdbtnNormal);
		bg.add(rdbtnCustom);
		bg.add(rdbtnBpmSync);
		bg.add(rdbtnDeckSync);

		// Every edit, including each half of a setText, calls applyBPM unless refreshing is set.
		// So while typing "120", the values 1.0 and 12.0 are also sent to the BPM control.
		textFieldBPM.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				if (!refreshing) {
					applyBPM();
				}
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				if (!refreshing) {
					applyBPM();
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				if (!refreshing) {
					applyBPM();
				}
			}
		});

		textFieldControlPanel.setFormat(new DecimalFormat("0.000"));

		// Also performs the first refresh, before any rotation-sync titles exist.
		setPitchRanges(AbstractPitchFactorControl.getCommonPitchRanges());

		comboBoxDeck.setRenderer(new LineListCellRenderer());

		// Label sync
		comboBoxLabelSyncBpm.removeAllItems();
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_33);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_66);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_76);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_80);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_88);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_100);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_106);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_114);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_118);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_133);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_152);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_160);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_177);
		comboBoxLabelSyncBpm.addItem(SYNC_BPM_TITLE_200);
	}

	/**
	 * Refresh.
	 */
	protected void refresh() {
		// Default when no BPM control is attached. 200.0 / 1.5 gives the same double as 400.0 / 3,
		// so refreshLabelSyncBpm selects "133 + 1/3" for it.
		double bpm = 200.0 / 1.5;
		try {
			// Set before any widget changes. Clearing a combo and adding its first item fires item
			// events, which must not call the apply methods. The finally clears the flag even if a
			// control throws.
			this.refreshing = true;
			PitchModeControl modeControl = this.pitchModeControl;
			PitchFactorControl factorControl = this.pitchFactorControl;
			PitchBpmControl bpmControl = this.pitchBpmControl;
			PitchDeckControl deckControl = this.pitchDeckControl;
			// Fallbacks for absent controls: mode Normal, range 0 to 0, and no deck.
			Object mode = "Normal";
			double pitchMin = 0;
			double pitchMax = 0;
			Object deck = null;
			Object[] decks = null;
			if (modeControl != null) {
				mode = modeControl.getValue();
			}
			if (factorControl != null) {
				pitchMin = factorControl.getMinimum();
				pitchMax = factorControl.getMaximum();
			}
			if (bpmControl != null) {
				bpm = bpmControl.getDouble();
			}
			if (deckControl != null) {
				deck = deckControl.getValue();
				decks = deckControl.getValues();
			}

			// Any mode other than the three strings, including null, selects Normal.
			if ("BPM".equals(mode)) {
				this.rdbtnBpmSync.setSelected(true);
			} else if ("Deck".equals(mode)) {
				this.rdbtnDeckSync.setSelected(true);
			} else if ("Custom".equals(mode)) {
				this.rdbtnCustom.setSelected(true);
			} else {
				this.rdbtnNormal.setSelected(true);
			}

			// The range
			String pitchRange = AbstractPitchFactorControl.formatPitchRange(pitchMin, pitchMax);
			int rangeIndex = -1;

			comboBoxRange.removeAllItems();
			String[] ranges = this.pitchRanges;
			if (ranges != null) {
				String range;
				// If several entries match, the last one wins, because rangeIndex is overwritten
				// on each match.
				for (int i = 0; i < ranges.length; i++) {
					range = ranges[i];
					if (pitchRange.equals(range)) {
						rangeIndex = i;
					}
					comboBoxRange.addItem(range);
				}
			}

			// No match, so the current range is appended. For example, with three entries and no
			// match it becomes item 3 and is selected.
			if (rangeIndex < 0) {
				rangeIndex = this.comboBoxRange.getItemCount();
				this.comboBoxRange.addItem(pitchRange);
			}

			this.comboBoxRange.setSelectedIndex(rangeIndex);

			// Gives the full double text, such as 133.33333333333334; caret 0 keeps the start of
			// the number visible.
			textFieldBPM.setText(String.valueOf(bpm));
			textFieldBPM.setCaretPosition(0);

			comboBoxDeck.removeAllItems();

			int selDeck = -1;
			if (decks != null) {
				// The combo is emptied first, so getItemCount before each add equals i. An equal
				// deck listed twice ends up selecting the later copy.
				for (int i = 0; i < decks.length; i++) {
					if (deck != null && deck.equals(decks[i])) {
						selDeck = comboBoxDeck.getItemCount();
					}
					comboBoxDeck.addItem(decks[i]);
				}
			}

			// A current deck missing from the values list is still shown, by appending it.
			if (selDeck < 0 && deck != null) {
				selDeck = comboBoxDeck.getItemCount();
				comboBoxDeck.addItem(deck);
			}

			// With no current deck, nothing is selected explicitly, though the combo's default
			// model selects the first item added.
			if (selDeck >= 0) {
				comboBoxDeck.setSelectedIndex(selDeck);
			}

			// Runs after the radio buttons are set, so enabling follows the mode just read.
			checkEnable();
		} finally {
			this.refreshing = false;
		}

		// Label sync
		refreshLabelSyncBpm(bpm);
	}

	/**
	 * Enable or disable controls.
	 */
	protected void checkEnable() {
		// Only the selected mode's widgets are enabled; Normal has none, so with Normal selected
		// all of these are disabled.
		this.textFieldControlPanel.setEnabled(this.rdbtnCustom.isSelected());
		this.faderControlPanel.setEnabled(this.rdbtnCustom.isSelected());
		this.comboBoxRange.setEnabled(this.rdbtnCustom.isSelected());
		this.textFieldBPM.setEnabled(this.rdbtnBpmSync.isSelected());
		this.lblBpm.setEnabled(this.rdbtnBpmSync.isSelected());
		this.lblLabelSync.setEnabled(this.rdbtnBpmSync.isSelected());
		this.comboBoxLabelSyncBpm.setEnabled(this.rdbtnBpmSync.isSelected());
		this.comboBoxDeck.setEnabled(this.rdbtnDeckSync.isSelected());
	}

	/**
	 * Apply pitch mode to pitch mode control.
	 */
	protected void applyPitchMode() {
		// Runs before the null check so the widgets follow the buttons even when no mode control
		// is attached.
		checkEnable();
		
		PitchModeControl control = this.pitchModeControl;
		if (control == null) {
			return;
		}
		
		// The reverse of the mapping in refresh, so a mode written here is read back as the same
		// button.
		Object newMode;
		if (this.rdbtnBpmSync.isSelected()) {
			newMode = "BPM";
		} else if (this.rdbtnDeckSync.isSelected()) {
			newMode = "Deck";
		} else if (this.rdbtnCustom.isSelected()) {
			newMode = "Custom";
		} else {
			newMode = "Normal";
		}
		
		try {
			// Keeps the mode control's change event from rebuilding the panel while the user is
			// changing it.
			this.refreshing = true;
			control.setValue(newMode);
		} finally {
			this.refreshing = false;
		}
	}
	
	/**
	 * Apply range to pitch factor control.
	 */
	protected void applyRange() {
		PitchFactorControl control = this.pitchFactorControl;
		if (control == null) {
			return;
		}
		
		Object item = comboBoxRange.getSelectedItem();
		if (item == null) {
			return;
		}
		
		String value = String.valueOf(item);
		try {
			// A null result and a NumberFormatException are both ignored, so unparsable text in
			// the editable combo leaves the pitch range unchanged. Otherwise index 0 is the
			// minimum and index 1 the maximum.
			double[] range = AbstractPitchFactorControl.parsePitchRange(value);
			if (range != null) {
				double pitchMin = range[0], pitchMax = range[1];
				try {
					this.refreshing = true;
					control.setPitchRange(pitchMin, pitchMax);
				} finally {
					this.refreshing = false;
				}
			}
		} catch (NumberFormatException e2) {
			// Do nothing
		}
	}
	
	/**
	 * Apply BPM to BPM control.
	 */
	protected void applyBPM() {
		PitchBpmControl control = this.pitchBpmControl;
		if (control == null) {
			return;
		}
		
		double successValue;
		String s = textFieldBPM.getText();
		// Empty text is skipped; blank or malformed text fails to parse and is ignored. Either way
		// the BPM control keeps its previous value.
		if (s != null && s.length() > 0) {
			s = s.trim();
			try {
				double value = Double.parseDouble(s);
				try {
					// Keeps the BPM control's change event from calling refresh, which would
					// rewrite this text field while it is still sending its own document
					// notification.
					this.refreshing = true;
					control.setDouble(value);
				} finally {
					this.refreshing = false;
				}
			} catch (NumberFormatException e2) {
				// Do nothing
			}
		}
		
		// Sync the rotation selection with the control's value
		successValue = control.getDouble();
		refreshLabelSyncBpm(successValue);
	}
	
	/**
	 * Apply selected deck to deck control.
	 */
	protected void applyDeck() {
		PitchDeckControl control = this.pitchDeckControl;
		if (control == null) {
			return;
		}
		// The selected item is null when the combo is empty, and it is passed on as is.
		Object deckItem = comboBoxDeck.getSelectedItem();
		try {
			this.refreshing = true;
			control.setValue(deckItem);
		} finally {
			this.refreshing = false;
		}
	}

	/**
	 * @return the pitchRanges
	 */
	public String[] getPitchRanges() {
		return this.pitchRanges;
	}

	/**
	 * @param pitchRanges
	 *            the pitchRanges to set
	 */
	public void setPitchRanges(String[] pitchRanges) {
		// A null array leaves only the current range in the combo after refresh.
		this.pitchRanges = pitchRanges;
		refresh();
	}

	/**
	 * Return this value.
	 * 
	 * @return comboBoxLabelSyncBpm JComboBox.
	 */
	protected JComboBox getComboBoxLabelSyncBpm() {
		return this.comboBoxLabelSyncBpm;
	}

	/**
	 * Return the label sync BPM from the title.
	 * 
	 * @param title
	 *            Title.
	 * @return Value, or 0.0.
	 */
	protected double getLabelSyncBpm(String title) {
		// Returns the exact fraction behind each title, for example "114 + 2/7" gives 800.0 / 7,
		// about 114.2857. Unknown or null titles give 0.0, which applyLabelSyncBpm treats as no
		// value.
		if (SYNC_BPM_TITLE_33.equals(title)) {
			return 100.0 / 3;
		} else if (SYNC_BPM_TITLE_66.equals(title)) {
			return 100.0 / 1.5;
		} else if (SYNC_BPM_TITLE_76.equals(title)) {
			return 1600.0 / 21;
		} else if (SYNC_BPM_TITLE_80.equals(title)) {
			return 80.0;
		} else if (SYNC_BPM_TITLE_88.equals(title)) {
			return 800.0 / 9;
		} else if (SYNC_BPM_TITLE_100.equals(title)) {
			return 100.0;
		} else if (SYNC_BPM_TITLE_106.equals(title)) {
			return 320.0 / 3;
		} else if (SYNC_BPM_TITLE_114.equals(title)) {
			return 800.0 / 7;
		} else if (SYNC_BPM_TITLE_118.equals(title)) {
			return 3200.0 / 27;
		} else if (SYNC_BPM_TITLE_133.equals(title)) {
			return 400.0 / 3;
		} else if (SYNC_BPM_TITLE_152.equals(title)) {
			return 3200.0 / 21;
		} else if (SYNC_BPM_TITLE_160.equals(title)) {
			return 160.0;
		} else if (SYNC_BPM_TITLE_177.equals(title)) {
			return 1600.0 / 9;
		} else if (SYNC_BPM_TITLE_200.equals(title)) {
			return 200.0;
		}
		return 0.0;
	}

	/**
	 * Return the rotation sync title for the bpm.
	 * 
	 * @param bpm
	 *            BPM.
	 * @return Rotation sync title.
	 */
	protected String getLabelSyncTitle(double bpm) {
		// Uses exact double equality, so only a value computed by the same fraction matches.
		// Typing "133.33" gives null, while String.valueOf(400.0 / 3) parses back to the same
		// double, so a picked title survives the trip through the text field.
		if (bpm == 100.0 / 3) {
			return SYNC_BPM_TITLE_33;
		} else if (bpm == 100.0 / 1.5) {
			return SYNC_BPM_TITLE_66;
		} else if (bpm == 1600.0 / 21) {
			return SYNC_BPM_TITLE_76;
		} else if (bpm == 80.0) {
			return SYNC_BPM_TITLE_80;
		} else if (bpm == 800.0 / 9) {
			return SYNC_BPM_TITLE_88;
		} else if (bpm == 100.0) {
			return SYNC_BPM_TITLE_100;
		} else if (bpm == 320.0 / 3) {
			return SYNC_BPM_TITLE_106;
		} else if (bpm == 800.0 / 7) {
			return SYNC_BPM_TITLE_114;
		} else if (bpm == 3200.0 / 27) {
			return SYNC_BPM_TITLE_118;
		} else if (bpm == 400.0 / 3) {
			return SYNC_BPM_TITLE_133;
		} else if (bpm == 3200.0 / 21) {
			return SYNC_BPM_TITLE_152;
		} else if (bpm == 160.0) {
			return SYNC_BPM_TITLE_160;
		} else if (bpm == 1600.0 / 9) {
			return SYNC_BPM_TITLE_177;
		} else if (bpm == 200.0) {
			return SYNC_BPM_TITLE_200;
		}
		return null;
	}

	/**
	 * Refresh label sync BPM.
	 * 
	 * @param bpm
	 *            BPM.
	 */
	protected void refreshLabelSyncBpm(double bpm) {
		try {
			// Stops the selection change from calling applyLabelSyncBpm, which would write the BPM
			// back into the text field.
			this.refreshing = true;
			String labelSyncTitle = getLabelSyncTitle(bpm);
			if (labelSyncTitle != null) {
				this.comboBoxLabelSyncBpm.setSelectedItem(labelSyncTitle);
			} else {
				// Index -1 clears the selection when the BPM matches no title.
				this.comboBoxLabelSyncBpm.setSelectedIndex(-1);
			}
		} finally {
			this.refreshing = false;
		}
	}

	/**
	 * Apply selected rotation sync to text field.
	 */
	protected void applyLabelSyncBpm() {
		Object item = comboBoxLabelSyncBpm.getSelectedItem();
		if (item == null) {
			return;
		}
		final String title = String.valueOf(item);
		double bpm = getLabelSyncBpm(title);
		// A result of 0.0 means the title was not recognised, so the field is left alone.
		if (bpm > 0.0) {
			// Not done under refreshing, so the document listener carries the value on: applyBPM
			// sets the BPM control and then reselects the title. setText fires a removal and then
			// an insertion, so applyBPM also runs once for the emptied text, which changes
			// nothing.
			this.textFieldBPM.setText(String.valueOf(bpm));
			textFieldBPM.setCaretPosition(0);
		}
	}

	/**
	 * Return this value.
	 * 
	 * @return pitchModeControl PitchModeControl.
	 */
	public PitchModeControl getPitchModeControl() {
		return this.pitchModeControl;
	}

	/**
	 * Set the control
	 * 
	 * @param pitchModeControl
	 *            the pitchModeControl to set
	 */
	public synchronized void setPitchModeControl(PitchModeControl pitchModeControl) {
		// Passing the control that is already attached does nothing, not even a refresh.
		if (this.pitchModeControl == pitchModeControl) {
			return;
		}
		// The old control is detached first, so it no longer triggers refreshes. Passing null
		// detaches, and refresh then shows the defaults.
		if (this.pitchModeControl != null) {
			this.pitchModeControl.removeControlListener(controlHandler);
		}
		this.pitchModeControl = pitchModeControl;
		if (pitchModeControl != null) {
			pitchModeControl.addControlListener(controlHandler);
		}
		refresh();
	}

	/**
	 * Return this value.
	 * 
	 * @return pitchFactorControl PitchFactorControl.
	 */
	public PitchFactorControl getPitchFactorControl() {
		return this.pitchFactorControl;
	}

	/**
	 * Set the control
	 * 
	 * @param pitchFactorControl
	 *            the pitchFactorControl to set
	 */
	public synchronized void setPitchFactorControl(PitchFactorControl pitchFactorControl) {
		if (this.pitchFactorControl == pitchFactorControl) {
			return;
		}
		if (this.pitchFactorControl != null) {
			this.pitchFactorControl.removeControlListener(controlHandler);
		}
		this.pitchFactorControl = pitchFactorControl;
		if (pitchFactorControl != null) {
			pitchFactorControl.addControlListener(controlHandler);
		}

		// Also binds the fader and the text field panels, which display and edit this control's
		// value.
		this.faderControlPanel.setControl(pitchFactorControl);
		this.textFieldControlPanel.setControl(pitchFactorControl);

		refresh();
	}

	/**
	 * Return this value.
	 * 
	 * @return pitchBpmControl PitchBpmControl.
	 */
	public PitchBpmControl getPitchBpmControl() {
		return this.pitchBpmControl;
	}

	/**
	 * Set the control
	 * 
	 * @param pitchBpmControl
	 *            the pitchBpmControl to set
	 */
	public synchronized void setPitchBpmControl(PitchBpmControl pitchBpmControl) {
		if (this.pitchBpmControl == pitchBpmControl) {
			return;
		}
		if (this.pitchBpmControl != null) {
			this.pitchBpmControl.removeControlListener(controlHandler);
		}
		this.pitchBpmControl = pitchBpmControl;
		if (pitchBpmControl != null) {
			pitchBpmControl.addControlListener(controlHandler);
		}
		refresh();
	}

	/**
	 * Return this value.
	 * 
	 * @return pitchDeckControl PitchDeckControl.
	 */
	public PitchDeckControl getPitchDeckControl() {
		return this.pitchDeckControl;
	}

	/**
	 * Set the control
	 * 
	 * @param pitchDeckControl
	 *            the pitchDeckControl to set
	 */
	public synchronized void setPitchDeckControl(PitchDeckControl pitchDeckControl) {
		if (this.pitchDeckControl == pitchDeckControl) {
			return;
		}
		if (this.pitchDeckControl != null) {
			this.pitchDeckControl.removeControlListener(controlHandler);
		}
		this.pitchDeckControl = pitchDeckControl;
		if (pitchDeckControl != null) {
			pitchDeckControl.addControlListener(controlHandler);
		}
		refresh();
	}

	/**
	 * Return this value.
	 * 
	 * @return lblLabelSync JLabel.
	 */
	protected JLabel getLblLabelSync() {
		return this.lblLabelSync;
	}

	/**
	 * Return this value.
	 * 
	 * @return lblBpm JLabel.
	 */
	protected JLabel getLblBpm() {
		return this.lblBpm;
	}
}
