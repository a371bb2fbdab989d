/*
 * Builds a Swing form that turns a chosen scratch pattern into a timed editor item and places it
 * on a wax editor line. The caller supplies the patterns through setScratchPatterns, along with
 * the target model, the line wrapper, the insert cursor and, if wanted, an item to append to.
 * refresh fills the list, and the selection listener copies the pattern's beat length into the
 * beats field. Edits to the beats, divisor and BPM fields recompute the millisecond duration, and
 * the radio listeners switch which fields can be edited. Generate calls actionCreate, which scales
 * a copy of the pattern's model, inserts or appends it, and moves the shared insert cursor forward
 * so repeated clicks chain items one after another.
 */
package com.peltadex.waxlab.view;

import com.peltadex.editor.ScratchEditorModel;
import com.peltadex.editor.ScratchPattern;
import com.peltadex.editor.WaxEditorItem;
import com.peltadex.editor.WaxEditorModel;
import com.peltadex.editor.impl.DefaultWaxEditorItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScratchGeneratorPanel extends JPanel {

	private static final long serialVersionUID = 2184092940820513234L;

	/**
	 * Source for the pattern list. refresh skips null entries, and a null array gives an empty
	 * list.
	 */
	private ScratchPattern[] scratchPatterns;

	/**
	 * Set only while refresh runs, so that text changes caused by selection do not recompute the
	 * duration through the document listeners or the beat radio listener.
	 */
	private boolean refreshing;
	/**
	 * Closed by Cancel. It may stay null, and then Cancel does nothing.
	 */
	private JDialog dialog;
	/**
	 * Does both the inserting of new items and the appending onto existing ones in actionCreate.
	 * It must be set before Generate is pressed, because actionCreate uses it without a null test.
	 */
	private EditorLineWrapper editorLineWrapper;

	/**
	 * Model that receives the new items inserted by actionCreate.
	 */
	private WaxEditorModel targetWaxEditorModel;
	/**
	 * Item that Generate appends onto while the append box is checked. When a new item is created
	 * it replaces this one, so the next click extends the new item.
	 */
	private WaxEditorItem targetWaxEditorItem;
	/**
	 * Insert cursor in time and needle value. actionCreate reads it for new items and moves it
	 * past whatever it generated, so consecutive clicks line up end to end.
	 */
	private double insertTimePosition;
	private double insertNeedlePosition;

	private JTextField textFieldDuration;
	private JTextField textFieldBeats;
	private JTextField textFieldBPM;
	private JTextField textFieldNeedleScale;
	private JList listPattern;
	private JRadioButton rdbtnBeatDuration;
	private JRadioButton rdbtnCustomDuration;
	private JRadioButton rdbtnProportional;
	private JRadioButton rdbtnCustomScale;
	private JCheckBox chckbxAutoConnect;
	private JLabel label;
	private JTextField textFieldBeatDivisor;
	private JRadioButton rdbtnGoofy;
	private JPanel panel;
	private JButton btnGenerate;
	private JButton btnCancel;
	private JCheckBox chckbxAppendExisting;

	/**
	 * Lays out six grid rows: the pattern list, the duration options, the needle scale options,
	 * the two checkboxes and the button row. Only the pattern panel has weight, so it takes up any
	 * extra space. Defaults and the listeners that link fields are installed last by
	 * initScratchWizardPanel, once every component exists.
	 */
	public ScratchGeneratorPanel() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0, 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
		setLayout(gridBagLayout);
		{
			JPanel panelPattern = new JPanel();
			panelPattern.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Scratch Pattern", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagConstraints gbc_panelPattern = new GridBagConstraints();
			gbc_panelPattern.weighty = 1.0;
			gbc_panelPattern.weightx = 1.0;
			gbc_panelPattern.insets = new Insets(0, 0, 5, 0);
			gbc_panelPattern.fill = GridBagConstraints.BOTH;
			gbc_panelPattern.gridx = 0;
			gbc_panelPattern.gridy = 0;
			add(panelPattern, gbc_panelPattern);
			GridBagLayout gbl_panelPattern = new GridBagLayout();
			gbl_panelPattern.columnWidths = new int[] { 0, 0 };
			gbl_panelPattern.rowHeights = new int[] { 0, 0 };
			gbl_panelPattern.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
			gbl_panelPattern.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panelPattern.setLayout(gbl_panelPattern);
			{
				JScrollPane scrollPane = new JScrollPane();
				GridBagConstraints gbc_scrollPane = new GridBagConstraints();
				gbc_scrollPane.insets = new Insets(4, 4, 4, 4);
				gbc_scrollPane.weighty = 1.0;
				gbc_scrollPane.weightx = 1.0;
				gbc_scrollPane.fill = GridBagConstraints.BOTH;
				gbc_scrollPane.gridx = 0;
				gbc_scrollPane.gridy = 0;
				panelPattern.add(scrollPane, gbc_scrollPane);
				{
					listPattern = new JList();
					listPattern.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
					// Every selection change, including those made by refresh, copies the
					// pattern's beat length into the beats field and enables or disables Generate.
					listPattern.addListSelectionListener(new ListSelectionListener() {
						public void valueChanged(ListSelectionEvent e) {
							refreshScratchPatternDetails();
						}
					});
					listPattern.setOpaque(false);
					scrollPane.setViewportView(listPattern);
				}
			}
		}
		{
			JPanel panelDuration = new JPanel();
			panelDuration.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Scratch Duration", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagConstraints gbc_panelDuration = new GridBagConstraints();
			gbc_panelDuration.insets = new Insets(0, 0, 5, 0);
			gbc_panelDuration.fill = GridBagConstraints.BOTH;
			gbc_panelDuration.gridx = 0;
			gbc_panelDuration.gridy = 1;
			add(panelDuration, gbc_panelDuration);
			GridBagLayout gbl_panelDuration = new GridBagLayout();
			gbl_panelDuration.columnWidths = new int[] { 0, 0, 0, 0, 0, 0, 0 };
			gbl_panelDuration.rowHeights = new int[] { 0, 0, 0 };
			gbl_panelDuration.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
			gbl_panelDuration.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			panelDuration.setLayout(gbl_panelDuration);
			{
				rdbtnBeatDuration = new JRadioButton("Beats:");
				rdbtnBeatDuration.setOpaque(false);
				// A ChangeListener on a button fires on any change to the button model, not only
				// on selection, so checkEnable runs often. The duration is recomputed only while
				// this button is selected and refresh is not running.
				rdbtnBeatDuration.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						checkEnable();
						if (!refreshing && rdbtnBeatDuration.isSelected()) {
							refreshBeatDuration();
						}
					}
				});
				GridBagConstraints gbc_rdbtnBeatDuration = new GridBagConstraints();
				gbc_rdbtnBeatDuration.anchor = GridBagConstraints.WEST;
				gbc_rdbtnBeatDuration.insets = new Insets(4, 4, 5, 5);
				gbc_rdbtnBeatDuration.gridx = 0;
				gbc_rdbtnBeatDuration.gridy = 0;
				panelDuration.add(rdbtnBeatDuration, gbc_rdbtnBeatDuration);
			}
			{
				textFieldBeats = new JTextField();
				textFieldBeats.setToolTipText("Duration in beats");
				textFieldBeats.setOpaque(false);
				GridBagConstraints gbc_textFieldBeats = new GridBagConstraints();
				gbc_textFieldBeats.insets = new Insets(4, 4, 5, 5);
				gbc_textFieldBeats.fill = GridBagConstraints.HORIZONTAL;
				gbc_textFieldBeats.gridx = 1;
				gbc_textFieldBeats.gridy = 0;
				panelDuration.add(textFieldBeats, gbc_textFieldBeats);
				textFieldBeats.setColumns(8);
			}
			{
				label = new JLabel("/");
				GridBagConstraints gbc_label = new GridBagConstraints();
				gbc_label.insets = new Insets(4, 4, 5, 5);
				gbc_label.gridx = 2;
				gbc_label.gridy = 0;
				panelDuration.add(label, gbc_label);
			}
			{
				textFieldBeatDivisor = new JTextField();
				textFieldBeatDivisor.setToolTipText("Beat divisor (units)");
				textFieldBeatDivisor.setOpaque(false);
				GridBagConstraints gbc_textFieldBeatDivisor = new GridBagConstraints();
				gbc_textFieldBeatDivisor.insets = new Insets(4, 4, 5, 5);
				gbc_textFieldBeatDivisor.fill = GridBagConstraints.HORIZONTAL;
				gbc_textFieldBeatDivisor.gridx = 3;
				gbc_textFieldBeatDivisor.gridy = 0;
				panelDuration.add(textFieldBeatDivisor, gbc_textFieldBeatDivisor);
				textFieldBeatDivisor.setColumns(2);
			}
			{
				JLabel lblBpm = new JLabel("BPM:");
				GridBagConstraints gbc_lblBpm = new GridBagConstraints();
				gbc_lblBpm.anchor = GridBagConstraints.EAST;
				gbc_lblBpm.insets = new Insets(4, 8, 5, 5);
				gbc_lblBpm.gridx = 4;
				gbc_lblBpm.gridy = 0;
				panelDuration.add(lblBpm, gbc_lblBpm);
			}
			{
				textFieldBPM = new JTextField();
				textFieldBPM.setToolTipText("Beats per minute");
				textFieldBPM.setOpaque(false);
				GridBagConstraints gbc_textFieldBPM = new GridBagConstraints();
				gbc_textFieldBPM.weightx = 1.0;
				gbc_textFieldBPM.insets = new Insets(4, 4, 5, 5);
				gbc_textFieldBPM.fill = GridBagConstraints.HORIZONTAL;
				gbc_textFieldBPM.gridx = 5;
				gbc_textFieldBPM.gridy = 0;
				panelDuration.add(textFieldBPM, gbc_textFieldBPM);
				textFieldBPM.setColumns(3);
			}
			{
				rdbtnCustomDuration = new JRadioButton("Custom:");
				rdbtnCustomDuration.setOpaque(false);
				rdbtnCustomDuration.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						checkEnable();
					}
				});
				GridBagConstraints gbc_rdbtnCustomDuration = new GridBagConstraints();
				gbc_rdbtnCustomDuration.anchor = GridBagConstraints.WEST;
				gbc_rdbtnCustomDuration.insets = new Insets(4, 4, 5, 5);
				gbc_rdbtnCustomDuration.gridx = 0;
				gbc_rdbtnCustomDuration.gridy = 1;
				panelDuration.add(rdbtnCustomDuration, gbc_rdbtnCustomDuration);
			}
			{
				textFieldDuration = new JTextField();
				textFieldDuration.setToolTipText("Duration in milliseconds");
				textFieldDuration.setOpaque(false);
				GridBagConstraints gbc_textFieldDuration = new GridBagConstraints();
				gbc_textFieldDuration.insets = new Insets(4, 4, 5, 5);
				gbc_textFieldDuration.fill = GridBagConstraints.HORIZONTAL;
				gbc_textFieldDuration.gridx = 1;
				gbc_textFieldDuration.gridy = 1;
				panelDuration.add(textFieldDuration, gbc_textFieldDuration);
				textFieldDuration.setColumns(8);
			}
			{
				JLabel lblMs = new JLabel("ms.");
				lblMs.setToolTipText("Milliseconds");
				GridBagConstraints gbc_lblMs = new GridBagConstraints();
				gbc_lblMs.gridwidth = 2;
				gbc_lblMs.anchor = GridBagConstraints.WEST;
				gbc_lblMs.insets = new Insets(4, 4, 5, 5);
				gbc_lblMs.gridx = 2;
				gbc_lblMs.gridy = 1;
				panelDuration.add(lblMs, gbc_lblMs);
			}
		}
		{
			JPanel panelNeedleScale = new JPanel();
			panelNeedleScale.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Needle Scale", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			GridBagConstraints gbc_panelNeedleScale = new GridBagConstraints();
			gbc_panelNeedleScale.insets = new Insets(0, 0, 5, 0);
			gbc_panelNeedleScale.fill = GridBagConstraints.BOTH;
			gbc_panelNeedleScale.gridx = 0;
			gbc_panelNeedleScale.gridy = 2;
			add(panelNeedleScale, gbc_panelNeedleScale);
			GridBagLayout gbl_panelNeedleScale = new GridBagLayout();
			gbl_panelNeedleScale.columnWidths = new int[] { 0, 0, 0 };
			gbl_panelNeedleScale.rowHeights = new int[] { 0, 0, 0, 0 };
			gbl_panelNeedleScale.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			gbl_panelNeedleScale.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
			panelNeedleScale.setLayout(gbl_panelNeedleScale);
			{
				rdbtnProportional = new JRadioButton("Normal (Proportional)");
				// Selecting Proportional writes 1.0 into the scale field, and actionCreate later
				// reads that field as the needle factor.
				rdbtnProportional.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						checkEnable();
						if (rdbtnProportional.isSelected()) {
							getTextFieldNeedleScale().setText("1.0");
						}
					}
				});
				rdbtnProportional.setToolTipText("Scale needle proportional to scratch duration");
				rdbtnProportional.setOpaque(false);
				GridBagConstraints gbc_rdbtnProportional = new GridBagConstraints();
				gbc_rdbtnProportional.gridwidth = 2;
				gbc_rdbtnProportional.insets = new Insets(4, 4, 5, 0);
				gbc_rdbtnProportional.anchor = GridBagConstraints.WEST;
				gbc_rdbtnProportional.gridx = 0;
				gbc_rdbtnProportional.gridy = 0;
				panelNeedleScale.add(rdbtnProportional, gbc_rdbtnProportional);
			}
			{
				rdbtnCustomScale = new JRadioButton("Custom:");
				rdbtnCustomScale.setToolTipText("Custom needle scale factor...");
				rdbtnCustomScale.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						checkEnable();
					}
				});
				
				// Created inside the custom-scale block but placed in row 1, between Proportional
				// in row 0 and Custom in row 2.
				rdbtnGoofy = new JRadioButton("Inverse (Goofy Paw)");
				// Selecting Goofy writes -1.0 into the scale field, so the disabled field shows
				// the factor that actionCreate applies.
				rdbtnGoofy.addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						checkEnable();
						if (rdbtnGoofy.isSelected()) {
							getTextFieldNeedleScale().setText("-1.0");
						}
					}
				});
				rdbtnGoofy.setOpaque(false);
				rdbtnGoofy.setToolTipText("Inverse needle direction (aka. Goofy Paw)");
				GridBagConstraints gbc_rdbtnGoofy = new GridBagConstraints();
				gbc_rdbtnGoofy.gridwidth = 2;
				gbc_rdbtnGoofy.anchor = GridBagConstraints.WEST;
				gbc_rdbtnGoofy.insets = new Insets(4, 4, 5, 5);
				gbc_rdbtnGoofy.gridx = 0;
				gbc_rdbtnGoofy.gridy = 1;
				panelNeedleScale.add(rdbtnGoofy, gbc_rdbtnGoofy);
				rdbtnCustomScale.setOpaque(false);
				GridBagConstraints gbc_rdbtnCustomScale = new GridBagConstraints();
				gbc_rdbtnCustomScale.insets = new Insets(4, 4, 5, 5);
				gbc_rdbtnCustomScale.anchor = GridBagConstraints.WEST;
				gbc_rdbtnCustomScale.gridx = 0;
				gbc_rdbtnCustomScale.gridy = 2;
				panelNeedleScale.add(rdbtnCustomScale, gbc_rdbtnCustomScale);
			}
			{
				textFieldNeedleScale = new JTextField();
				textFieldNeedleScale.setToolTipText("Needle scale factor");
				textFieldNeedleScale.setOpaque(false);
				GridBagConstraints gbc_textFieldNeedleScale = new GridBagConstraints();
				gbc_textFieldNeedleScale.insets = new Insets(4, 4, 5, 5);
				gbc_textFieldNeedleScale.fill = GridBagConstraints.HORIZONTAL;
				gbc_textFieldNeedleScale.gridx = 1;
				gbc_textFieldNeedleScale.gridy = 2;
				panelNeedleScale.add(textFieldNeedleScale, gbc_textFieldNeedleScale);
				textFieldNeedleScale.setColumns(8);
			}
		}
		{
			chckbxAppendExisting = new JCheckBox("Append to selected scratch model");
			chckbxAppendExisting.setOpaque(false);
			chckbxAppendExisting.setToolTipText("Append scratch pattern to the selected scratch model ?");
			// Auto-connect is only applied to newly created items, so its box is disabled while
			// appending is chosen and enabled otherwise.
			chckbxAppendExisting.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (chckbxAutoConnect == null) { // not instantiated yet
						return;
					}
					if (chckbxAppendExisting.isSelected()) {
						chckbxAutoConnect.setEnabled(false);
					}
					else {
						chckbxAutoConnect.setEnabled(true);
					}
				}
			});
			// This first selection fires the item listener before the auto-connect box exists,
			// which is why the null guard is needed. The auto-connect box is then created already
			// disabled, to match.
			chckbxAppendExisting.setSelected(true);
			GridBagConstraints gbc_chckbxAppendExisting = new GridBagConstraints();
			gbc_chckbxAppendExisting.insets = new Insets(4, 4, 0, 5);
			gbc_chckbxAppendExisting.anchor = GridBagConstraints.WEST;
			gbc_chckbxAppendExisting.gridx = 0;
			gbc_chckbxAppendExisting.gridy = 3;
			add(chckbxAppendExisting, gbc_chckbxAppendExisting);
		}
		{
			chckbxAutoConnect = new JCheckBox("Connect to previous scratch model");
			chckbxAutoConnect.setEnabled(false);
			chckbxAutoConnect.setSelected(true);
			chckbxAutoConnect.setOpaque(false);
			chckbxAutoConnect.setToolTipText("Auto-connect to previous scratch model ?");
			GridBagConstraints gbc_chckbxAutoConnect = new GridBagConstraints();
			gbc_chckbxAutoConnect.anchor = GridBagConstraints.WEST;
			gbc_chckbxAutoConnect.insets = new Insets(0, 4, 5, 4);
			gbc_chckbxAutoConnect.gridx = 0;
			gbc_chckbxAutoConnect.gridy = 4;
			add(chckbxAutoConnect, gbc_chckbxAutoConnect);
		}
		{
			// Button row: Generate runs actionCreate, and Cancel disposes the dialog when one is
			// set.
			panel = new JPanel();
			GridBagConstraints gbc_panel = new GridBagConstraints();
			gbc_panel.insets = new Insets(8, 4, 4, 4);
			gbc_panel.gridx = 0;
			gbc_panel.gridy = 5;
			add(panel, gbc_panel);
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[] { 0, 0, 0 };
			gbl_panel.rowHeights = new int[] { 0, 0 };
			gbl_panel.columnWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
			gbl_panel.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panel.setLayout(gbl_panel);
			{
				btnGenerate = new JButton("Generate");
				btnGenerate.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						actionCreate();
					}
				});
				btnGenerate.setToolTipText("Generate scratch");
				GridBagConstraints gbc_btnGenerate = new GridBagConstraints();
				gbc_btnGenerate.insets = new Insets(0, 0, 0, 5);
				gbc_btnGenerate.gridx = 0;
				gbc_btnGenerate.gridy = 0;
				panel.add(btnGenerate, gbc_btnGenerate);
			}
			{
				btnCancel = new JButton("Cancel");
				btnCancel.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						actionCancel();
					}
				});
				GridBagConstraints gbc_btnCancel = new GridBagConstraints();
				gbc_btnCancel.gridx = 1;
				gbc_btnCancel.gridy = 0;
				panel.add(btnCancel, gbc_btnCancel);
			}
		}
		// Must run after all components exist, because it groups the radio buttons and attaches
		// document listeners to the text fields.
		initScratchWizardPanel();
	}
	
	public ScratchPattern[] getScratchPatterns() {
		return scratchPatterns;
	}

	/**
	 * Replacing the array rebuilds the list at once and tries to keep the current selection.
	 */
	public void setScratchPatterns(ScratchPattern[] scratchPatterns) {
		this.scratchPatterns = scratchPatterns;
		this.refresh();
	}

	/**
	 * Generate stays disabled until the pattern list has a selection. Selecting the default radios
	 * fires their change listeners, which sets up which fields are enabled. The document listeners
	 * are attached before the default texts are written, so those writes compute the first
	 * duration.
	 */
	protected void initScratchWizardPanel() {
		btnGenerate.setEnabled(false);
		ButtonGroup groupDuration = new ButtonGroup();
		groupDuration.add(rdbtnBeatDuration);
		groupDuration.add(rdbtnCustomDuration);
		rdbtnBeatDuration.setSelected(true);
		ButtonGroup groupNeedle = new ButtonGroup();
		groupNeedle.add(rdbtnProportional);
		groupNeedle.add(rdbtnGoofy);
		groupNeedle.add(rdbtnCustomScale);
		rdbtnProportional.setSelected(true);
		// The three document listeners behave the same way: any insert, removal or attribute
		// change in the beats, divisor or BPM field recomputes the millisecond field, unless
		// refresh is running.
		textFieldBeats.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				if (!refreshing) {
					refreshBeatDuration();
				}
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				if (!refreshing) {
					refreshBeatDuration();
				}
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				if (!refreshing) {
					refreshBeatDuration();
				}
			}
		});
		textFieldBeatDivisor.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				if (!refreshing) {
					refreshBeatDuration();
				}
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				if (!refreshing) {
					refreshBeatDuration();
				}
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				if (!refreshing) {
					refreshBeatDuration();
				}
			}
		});
		textFieldBPM.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				if (!refreshing) {
					refreshBeatDuration();
				}
			}
			@Override
			public void insertUpdate(DocumentEvent e) {
				if (!refreshing) {
					refreshBeatDuration();
				}
			}
			@Override
			public void changedUpdate(DocumentEvent e) {
				if (!refreshing) {
					refreshBeatDuration();
				}
			}
		});
		// Each setText fires the listeners, so the duration reads NaN until all three values are
		// in. With 1 beat, divisor 4 and 100 BPM it ends as 60000 * 1 / 100 / 4 = 150.
		textFieldBeats.setText("1");
		textFieldBeatDivisor.setText("4");
		textFieldBPM.setText("100");
		textFieldNeedleScale.setText("1.0");
	}
	
	/**
	 * The flag is cleared in finally, so an exception here cannot leave the duration listeners
	 * muted for good.
	 */
	protected void refresh() {
		try {
			refreshing = true;
			// The old selection is read before the model is swapped, because JList.setModel clears
			// the selection.
			ScratchPattern selPattern = getSelectedScratchPattern();
			DefaultListModel listModel = new DefaultListModel();
			int selIndex = -1;
			ScratchPattern[] patterns = getScratchPatterns();
			if (patterns != null) {
				for (int i=0; i<patterns.length; i++) {
					ScratchPattern pattern = patterns[i];
					if (pattern != null) {
						// Matched by identity, so a pattern that is equal but a different object
						// is not reselected. The index is taken before adding, so skipped nulls do
						// not shift it.
						if (pattern == selPattern) {
							selIndex = listModel.getSize();
						}
						listModel.addElement(pattern);
					}
				}
			}
			this.getListPattern().setModel(listModel);
			// If the old selection is gone, the first pattern is selected. An empty list leaves
			// nothing selected.
			if (selIndex < 0 && !listModel.isEmpty()) {
				selIndex = 0;
			}
			if (selIndex >= 0) { // restore selection or set default selection
				this.getListPattern().setSelectedIndex(selIndex);
			}
		}
		finally {
			refreshing = false;
		}
	}
	
	public ScratchPattern getSelectedScratchPattern() {
		Object obj = this.getListPattern().getSelectedValue();
		// The instanceof test also rejects null, so a list with no selection returns null.
		if (obj != null && obj instanceof ScratchPattern) {
			return (ScratchPattern)obj;
		}
		return null;
	}

	public boolean isBeatDurationSelected() {
		return rdbtnBeatDuration.isSelected();
	}

	/**
	 * These getters trim and parse their field and let NumberFormatException escape.
	 * refreshBeatDuration swallows it, but actionCreate does not.
	 */
	public double getBeats() throws NumberFormatException {
		String sBeats = textFieldBeats.getText().trim();
		return Double.parseDouble(sBeats);
	}
	
	public double getBeatDivisor() throws NumberFormatException {
		String sDiv = textFieldBeatDivisor.getText().trim();
		return Double.parseDouble(sDiv);
	}

	public double getBPM() throws NumberFormatException {
		String sBPM = textFieldBPM.getText().trim();
		return Double.parseDouble(sBPM);
	}

	public double getDurationMillis() throws NumberFormatException {
		String sMillis = textFieldDuration.getText().trim();
		return Double.parseDouble(sMillis);
	}

	public boolean isNeedleProportionalSelected() {
		return rdbtnProportional.isSelected();
	}

	public boolean isNeedleGoofyPawSelected() {
		return rdbtnGoofy.isSelected();
	}

	public double getNeedleScaleFactor() throws NumberFormatException {
		String sFactor = textFieldNeedleScale.getText().trim();
		return Double.parseDouble(sFactor);
	}

	public boolean isAutoConnect() {
		return chckbxAutoConnect.isSelected();
	}

	/**
	 * Converts a note length to milliseconds: 60000 / bpm is one beat in ms, and beats / div is
	 * the fraction of a beat. For 2 beats, divisor 8 and 120 BPM this gives 60000 * 2 / 120 / 8 =
	 * 125. Any zero, negative or NaN input fails the positive test and returns NaN.
	 */
	public double computeMillis(double beats, double div, double bpm) {
		if (beats > 0 && div > 0 && bpm > 0) {
			return 60000 * beats / bpm / div;
		}
		return Double.NaN;
	}

	protected void refreshScratchPatternDetails() {
		ScratchPattern pattern = getSelectedScratchPattern();
		getBtnGenerate().setEnabled(pattern != null);
		if (pattern != null) {
			// A negative beat length leaves the beats field as it is. Otherwise a whole value
			// loses its .0 suffix, so 2.0 shows as 2 while 1.5 stays 1.5. When refresh is not
			// running, the field's document listener then recomputes the duration.
			double beatLen = pattern.getBeatLength();
			if (beatLen >= 0) {
				String sBeats = String.valueOf(beatLen);
				if (sBeats.endsWith(".0")) {
					sBeats = sBeats.substring(0, sBeats.length() - 2);
				}
				getTextFieldBeats().setText(sBeats);
			}
		}
	}
	/**
	 * Fields that cannot be parsed stay NaN, and computeMillis passes that through, so the
	 * duration field then shows the text NaN. A whole result such as 150.0 is trimmed to 150.
	 */
	protected void refreshBeatDuration() {
		double beats = Double.NaN;
		double div = Double.NaN;
		double bpm = Double.NaN;
		try { beats=getBeats(); } catch (NumberFormatException e) { }
		try { div=getBeatDivisor(); } catch (NumberFormatException e) { }
		try { bpm=getBPM(); } catch (NumberFormatException e) { }
		double millis = computeMillis(beats, div, bpm);
		String sMillis = String.valueOf(millis);
		if (sMillis.endsWith(".0")) {
			sMillis = sMillis.substring(0, sMillis.length() - 2);
		}
		textFieldDuration.setText(sMillis);
	}
	/**
	 * Enables only the inputs of the selected option in each group. The beats, divisor and BPM
	 * fields follow the beat radio, and the scale field can be edited only under the custom scale.
	 */
	protected void checkEnable() {
		textFieldBeats.setEnabled(rdbtnBeatDuration.isSelected());
		textFieldBeatDivisor.setEnabled(rdbtnBeatDuration.isSelected());
		textFieldBPM.setEnabled(rdbtnBeatDuration.isSelected());

		textFieldDuration.setEnabled(rdbtnCustomDuration.isSelected());

		textFieldNeedleScale.setEnabled(rdbtnCustomScale.isSelected());
	}

	/**
	 * These protected accessors return the live components held in the fields.
	 */
	protected JList getListPattern() {
		return listPattern;
	}
	protected JTextField getTextFieldBeats() {
		return textFieldBeats;
	}
	protected JTextField getTextFieldBPM() {
		return textFieldBPM;
	}
	protected JTextField getTextFieldDuration() {
		return textFieldDuration;
	}

	protected JRadioButton getRdbtnBeatDuration() {
		return rdbtnBeatDuration;
	}
	protected JRadioButton getRdbtnCustomDuration() {
		return rdbtnCustomDuration;
	}
	protected JRadioButton getRdbtnProportional() {
		return rdbtnProportional;
	}
	protected JRadioButton getRdbtnCustomScale() {
		return rdbtnCustomScale;
	}

	protected JTextField getTextFieldNeedleScale() {
		return textFieldNeedleScale;
	}
	protected JCheckBox getChckbxAutoConnect() {
		return chckbxAutoConnect;
	}
	protected JTextField getTextFieldBeatDivisor() {
		return textFieldBeatDivisor;
	}
	protected JRadioButton getRdbtnGoofy() {
		return rdbtnGoofy;
	}

	/**
	 * Each step that cannot give a usable result returns quietly: no selected pattern, a NaN beat
	 * duration, a null model, or a model with no positive length.
	 */
	protected void actionCreate() {
		ScratchPattern scratchPattern = getSelectedScratchPattern();
		if (scratchPattern == null) {
			return;
		}
		double beats = -1.0;
		double div = -1.0;
		double bpm = -1.0;
		double millis = -1.0;
		// In beat mode the duration is recomputed from the fields rather than read from the
		// displayed milliseconds. In custom mode the typed milliseconds are used as typed.
		if (isBeatDurationSelected()) {
			beats = getBeats();
			div = getBeatDivisor();
			bpm = getBPM();
			millis = computeMillis(beats, div, bpm);
			if (Double.isNaN(millis)) {
				return;
			}
		}
		else {
			millis = getDurationMillis();
		}
		double needleFactor = 1.0;
		// The factor ends as -1 for Goofy. In every other case it comes from the scale field,
		// which the Proportional listener has set to 1.0, so this first branch does not settle the
		// final value.
		if (isNeedleProportionalSelected()) {
			needleFactor = 1.0;
		}
		if (isNeedleGoofyPawSelected()) {
			needleFactor = -1.0;
		}
		else {
			needleFactor = getNeedleScaleFactor();
		}
		boolean autoConnect = isAutoConnect();
		ScratchEditorModel model = scratchPattern.createScratchEditorModel();
		if (model == null) {
			return;
		}
		double modelMillis = model.getTimeLength();
		if (modelMillis <= 0) {
			return;
		}
		// Both axes are stretched by the same time ratio, so the needle covers distance in step
		// with time. Example: a 400 ms pattern generated at 150 ms gives 0.375 for time and 0.375
		// for the needle, or -0.375 under Goofy.
		double timeFactor = millis / modelMillis;
		needleFactor *= timeFactor;
		ScratchEditorModel scaledModel = model.createCopy(timeFactor, needleFactor);
		WaxEditorItem item = null;
		WaxEditorItem theItem = this.targetWaxEditorItem;
		// Appending needs the previous model's last needle value before the wrapper changes that
		// model, and an empty model counts as ending at 0. If the wrapper reports failure, item
		// stays null and a new item is inserted instead.
		if (chckbxAppendExisting.isSelected() && (theItem != null)) {
			ScratchEditorModel prevModel = theItem.getModel();
			int pn = prevModel.getTimecodePointCount();
			double prevEnd = (pn > 0) ? prevModel.getTimecodePointValueAt(pn - 1) : 0.0;
			if (editorLineWrapper.appendScratchEditorModel(theItem, scaledModel)) {
				item = theItem;
				// The needle already stands at the item's previous end, so only the growth is added.
				insertNeedlePosition -= prevEnd;
				// From here on the item's whole combined model takes the place of the scaled one,
				// so the cursor below moves to the end of the combined item. Example: cursor 10,
				// previous end 3 and combined end 5 give 10 - 3 + 5 = 12.
				scaledModel = theItem.getModel();
			}
			theItem = null;
		}
		// A new item starts at the insert cursor and becomes the append target for the next
		// Generate click.
		if (item == null) {
			item = new DefaultWaxEditorItem(scaledModel);
			item.setStartTime(insertTimePosition);
			item.setStartValue(insertNeedlePosition);
			item.setAutoConnect(autoConnect);
			editorLineWrapper.insertWaxEditorItem(item, targetWaxEditorModel);
			this.targetWaxEditorItem = item;
		}
		// Time moves to the item's end. The needle adds the model's last timecode point value, so
		// the next item continues from where this one left the needle.
		insertTimePosition = item.getStartTime() + scaledModel.getTimeLength();
		int tn = scaledModel.getTimecodePointCount();
		if (tn > 0) {
			insertNeedlePosition += scaledModel.getTimecodePointValueAt(tn - 1);
		}
	}
	
	/**
	 * Only closes the dialog. The insert cursor and the target item keep whatever Generate left in
	 * them.
	 */
	protected void actionCancel() {
		if (this.dialog != null) {
			this.dialog.dispose();
		}
	}

	public WaxEditorModel getTargetWaxEditorModel() {
		return targetWaxEditorModel;
	}

	public void setTargetWaxEditorModel(WaxEditorModel targetWaxEditorModel) {
		this.targetWaxEditorModel = targetWaxEditorModel;
	}

	public double getInsertTimePosition() {
		return insertTimePosition;
	}

	/**
	 * The first generated item is placed here, and actionCreate overwrites the value after each
	 * generation.
	 */
	public void setInsertTimePosition(double insertTimePosition) {
		this.insertTimePosition = insertTimePosition;
	}
	
	public double getInsertNeedlePosition() {
		return insertNeedlePosition;
	}

	/**
	 * Base needle value for the next new item. actionCreate adds each generated model's last point
	 * value to it.
	 */
	public void setInsertNeedlePosition(double insertNeedlePosition) {
		this.insertNeedlePosition = insertNeedlePosition;
	}

	public EditorLineWrapper getEditorLineWrapper() {
		return editorLineWrapper;
	}

	public void setEditorLineWrapper(EditorLineWrapper editorLineWrapper) {
		this.editorLineWrapper = editorLineWrapper;
	}

	protected JButton getBtnGenerate() {
		return btnGenerate;
	}
	protected JButton getBtnCancel() {
		return btnCancel;
	}

	public JDialog getDialog() {
		return dialog;
	}

	public void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}
	protected JCheckBox getChckbxAppendExisting() {
		return chckbxAppendExisting;
	}

	public WaxEditorItem getTargetWaxEditorItem() {
		return targetWaxEditorItem;
	}

	/**
	 * Setting null makes the next Generate insert a new item, even with the append box checked.
	 */
	public void setTargetWaxEditorItem(WaxEditorItem targetWaxEditorItem) {
		this.targetWaxEditorItem = targetWaxEditorItem;
	}
}
