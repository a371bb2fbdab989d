/*
 * Edits scratch-analyzer and fader-interpreter settings in a Swing form with three titled
 * sections: timecode analysis, fader analysis and fader-move interpretation. The settings live in
 * plain fields and in a PeltaDexFaderMoveInterpreterConfig. refresh copies them into the widgets,
 * and apply reads the widgets back into them whenever an item listener fires. The refreshing flag
 * is raised during each programmatic update, so the listeners skip apply and cannot overwrite the
 * fields with half-updated widget state. checkEnable then greys out controls according to
 * faderEnabled, faderSelected and faderInterSelected.
 */
package com.peltadex.waxlab.view;

import com.peltadex.editor.impl.PeltaDexFaderMoveInterpreterConfig;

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
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Controls analyzer and interpreter settings.
 */
public class ScratchAnalyzerPanel extends JPanel {

    private static final long serialVersionUID = 2611124764887945179L;

    /**
     * Labels of the click-detection choices. refresh adds these same String objects to the combo
     * box, and apply compares the selected item against them with ==, so the items must come from
     * these constants.
     */
    private static final String ITEM_OFF_CLICKS_FIRST = "Off-Clicks First";
    private static final String ITEM_ON_CLICKS_FIRST = "On-Clicks First";
    private static final String ITEM_OFF_CLICKS_ONLY = "Off-Clicks Only";
    private static final String ITEM_ON_CLICKS_ONLY = "On-Clicks Only";
    private static final String ITEM_NONE_CLICKS = "None";

    /**
     * Timecode limits in average points per second and, per the unit label, milliseconds. The
     * defaults 50 and 2.0 equal preset items, so the first refresh selects a preset rather than
     * appending a new item.
     */
    private double maxTimecodePoints = 50.0;
    private double maxTimecodeErrorRate = 2.0;

    /**
     * faderEnabled decides whether fader analysis can be switched on at all, while faderSelected
     * is the user's choice. The analyzer box is shown checked only when both are true.
     */
    private boolean faderEnabled = true;
    private boolean faderSelected = true;

    /**
     * Text and icon for the info label beside the fader Enable box. This class only stores and
     * displays them.
     */
    private String faderInfoText;
    private Icon faderInfoIcon;
    /**
     * Fader limits. The error rate is shown in percent, so the default 0.5 selects the "0.5"
     * preset.
     */
    private double maxFaderPoints = 50.0;
    private double maxFaderErrorRate = 0.5;
    /**
     * Remembered interpreter choice. apply updates it only while fader analysis is selected, so
     * switching the analyzer off and on again restores the interpreter box to its earlier state.
     */
    private boolean faderInterSelected = true;
    /**
     * Created in initScratchAnalyzerPanel and replaceable only with a non-null instance, because
     * refresh and apply read it without a null check.
     */
    private PeltaDexFaderMoveInterpreterConfig faderMoveInterpreterConfig;

    /**
     * Raised by initScratchAnalyzerPanel and refresh while they change widgets. Every item
     * listener returns early while it is set.
     */
    private boolean refreshing;
    private JLabel jLabel = null;
    private JLabel jLabel1 = null;
    private JComboBox jComboBoxTimecodePoints = null;
    private JComboBox jComboBoxTimecodeError = null;
    private JPanel panelFaderAnalyzer;
    private JPanel panelTimecode;
    private JLabel lblFaderPoints;
    private JLabel lblFaderError;
    private JComboBox comboBoxFaderPoints;
    private JComboBox comboBoxFaderError;
    private JLabel lblFaderPercent;
    private JLabel lblMillis;
    private JLabel lblNewLabel;
    private JLabel lblFaderMaxPoints;
    private JCheckBox chckbxAnalyzeFader;
    private JLabel lblFaderInfo;
    private JComboBox comboBoxDetectFaderClicks;
    private JPanel panelFaderInterpreter;
    private JLabel lblSimplifyTolerance;
    private JCheckBox chckbxFaderInterpreter;
    private JLabel lblFaderClickDetection;
    private JComboBox comboBoxFaderSimplifyTolerance;
    private JLabel lblFaderSimpUnit;

    /**
     * CTOR
     */
    public ScratchAnalyzerPanel() {
        // Order matters. initialize builds every component, then initScratchAnalyzerPanel fills
        // the combo boxes and calls refresh, which touches all of them.
        initialize();
        initScratchAnalyzerPanel();
    }

    /**
     * Manually initializes panel components, listeners, and properties.
     */
    private void initialize() {

        // Outer grid with one column and three rows. It holds the timecode, fader analyzer and
        // fader interpreter sections at gridy 0, 1 and 2.
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.columnWidths = new int[] { 0 };
        gridBagLayout.rowHeights = new int[] { 0, 0, 0 };
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
        gridBagLayout.columnWeights = new double[] { 0.0 };
        this.setLayout(gridBagLayout);
        this.setSize(new Dimension(456, 416));
        panelTimecode = new JPanel();
        panelTimecode.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Scratch Analyzer", TitledBorder.LEADING, TitledBorder.TOP, null, null));

        // Only this section sets weightx, which lets the single outer column take extra width. The
        // other two sections stretch across that column through fill BOTH.
        GridBagConstraints gbc_panelTimecode = new GridBagConstraints();
        gbc_panelTimecode.insets = new Insets(4, 4, 5, 4);
        gbc_panelTimecode.weightx = 1.0;
        gbc_panelTimecode.fill = GridBagConstraints.BOTH;
        gbc_panelTimecode.gridx = 0;
        gbc_panelTimecode.gridy = 0;
        add(panelTimecode, gbc_panelTimecode);
        GridBagLayout gbl_panelTimecode = new GridBagLayout();
        gbl_panelTimecode.columnWidths = new int[] { 0, 0, 0, 0 };
        gbl_panelTimecode.rowHeights = new int[] { 0, 0, 0 };
        gbl_panelTimecode.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
        gbl_panelTimecode.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
        panelTimecode.setLayout(gbl_panelTimecode);
        jLabel1 = new JLabel();

        GridBagConstraints gbc_jLabel1 = new GridBagConstraints();
        gbc_jLabel1.anchor = GridBagConstraints.WEST;
        gbc_jLabel1.insets = new Insets(4, 4, 4, 5);
        gbc_jLabel1.gridx = 0;
        gbc_jLabel1.gridy = 0;
        panelTimecode.add(jLabel1, gbc_jLabel1);
        jLabel1.setText("Target Precision:");

        GridBagConstraints gbc_jComboBoxTimecodeError = new GridBagConstraints();
        gbc_jComboBoxTimecodeError.insets = new Insets(4, 4, 4, 5);
        gbc_jComboBoxTimecodeError.gridx = 1;
        gbc_jComboBoxTimecodeError.gridy = 0;
        // The getter creates the combo box on first use, so this call also attaches its item
        // listener.
        panelTimecode.add(getJComboBoxTimecodeError(), gbc_jComboBoxTimecodeError);

        lblMillis = new JLabel("Milliseconds");
        GridBagConstraints gbc_lblMillis = new GridBagConstraints();
        gbc_lblMillis.insets = new Insets(0, 4, 0, 0);
        gbc_lblMillis.anchor = GridBagConstraints.WEST;
        gbc_lblMillis.gridx = 2;
        gbc_lblMillis.gridy = 0;
        panelTimecode.add(lblMillis, gbc_lblMillis);
        jLabel = new JLabel();

        GridBagConstraints gbc_jLabel = new GridBagConstraints();
        gbc_jLabel.anchor = GridBagConstraints.WEST;
        gbc_jLabel.insets = new Insets(4, 4, 4, 5);
        gbc_jLabel.gridx = 0;
        gbc_jLabel.gridy = 1;
        panelTimecode.add(jLabel, gbc_jLabel);
        jLabel.setText("Interpolation Limit:");

        GridBagConstraints gbc_jComboBoxTimecodePoints = new GridBagConstraints();
        gbc_jComboBoxTimecodePoints.insets = new Insets(4, 4, 4, 5);
        gbc_jComboBoxTimecodePoints.gridx = 1;
        gbc_jComboBoxTimecodePoints.gridy = 1;
        panelTimecode.add(getJComboBoxTimecodePoints(), gbc_jComboBoxTimecodePoints);

        // weightx 1.0 on the unit column sends spare width to the right of the units, so labels
        // and combo boxes keep their preferred widths.
        lblNewLabel = new JLabel("Average points / second");
        GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
        gbc_lblNewLabel.weightx = 1.0;
        gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
        gbc_lblNewLabel.insets = new Insets(0, 4, 0, 4);
        gbc_lblNewLabel.gridx = 2;
        gbc_lblNewLabel.gridy = 1;
        panelTimecode.add(lblNewLabel, gbc_lblNewLabel);

        panelFaderAnalyzer = new JPanel();
        panelFaderAnalyzer.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Fader Analyzer", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbc_panelFaderAnalyzer = new GridBagConstraints();
        gbc_panelFaderAnalyzer.insets = new Insets(4, 4, 5, 4);
        gbc_panelFaderAnalyzer.fill = GridBagConstraints.BOTH;
        gbc_panelFaderAnalyzer.gridx = 0;
        gbc_panelFaderAnalyzer.gridy = 1;
        add(panelFaderAnalyzer, gbc_panelFaderAnalyzer);
        GridBagLayout gbl_panelFaderAnalyzer = new GridBagLayout();
        gbl_panelFaderAnalyzer.columnWidths = new int[] { 0, 0, 0, 0 };
        gbl_panelFaderAnalyzer.rowHeights = new int[] { 0, 0, 0, 0, 0 };
        gbl_panelFaderAnalyzer.columnWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
        // Row 3 has weight 1.0 and holds no components, so extra height in this section collects
        // below the three used rows.
        gbl_panelFaderAnalyzer.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE };
        panelFaderAnalyzer.setLayout(gbl_panelFaderAnalyzer);

        // setOpaque(false) on the controls lets the section background show through.
        chckbxAnalyzeFader = new JCheckBox("Enable");
        chckbxAnalyzeFader.setToolTipText("Analyze fader movement (optional)");
        chckbxAnalyzeFader.setOpaque(false);
        // When the user toggles Enable, the interpreter box is forced off, or back to the
        // remembered faderInterSelected. Because refreshing is false, that setSelected fires the
        // interpreter box's listener whenever it changes the box's state, and that listener runs
        // apply before this one does. apply already sees the analyzer box in its new state. So
        // when analysis is switched off, faderSelected becomes false and faderInterSelected is
        // left untouched.
        chckbxAnalyzeFader.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!refreshing) {
                    chckbxFaderInterpreter.setSelected(chckbxAnalyzeFader.isSelected() && faderInterSelected);
                    apply();
                    checkEnable();
                }
            }
        });
        GridBagConstraints gbc_chckbxAnalyzeFader = new GridBagConstraints();
        gbc_chckbxAnalyzeFader.anchor = GridBagConstraints.WEST;
        gbc_chckbxAnalyzeFader.insets = new Insets(4, 0, 5, 5);
        gbc_chckbxAnalyzeFader.gridx = 0;
        gbc_chckbxAnalyzeFader.gridy = 0;
        panelFaderAnalyzer.add(chckbxAnalyzeFader, gbc_chckbxAnalyzeFader);

        lblFaderInfo = new JLabel("Info");
        GridBagConstraints gbc_lblFaderInfo = new GridBagConstraints();
        gbc_lblFaderInfo.gridwidth = 2;
        gbc_lblFaderInfo.fill = GridBagConstraints.BOTH;
        gbc_lblFaderInfo.anchor = GridBagConstraints.WEST;
        gbc_lblFaderInfo.insets = new Insets(4, 4, 5, 4);
        gbc_lblFaderInfo.gridx = 1;
        gbc_lblFaderInfo.gridy = 0;
        panelFaderAnalyzer.add(lblFaderInfo, gbc_lblFaderInfo);

        lblFaderError = new JLabel("Target Precision:");
        GridBagConstraints gbc_lblFaderError = new GridBagConstraints();
        gbc_lblFaderError.insets = new Insets(4, 4, 5, 5);
        gbc_lblFaderError.anchor = GridBagConstraints.WEST;
        gbc_lblFaderError.gridx = 0;
        gbc_lblFaderError.gridy = 1;
        panelFaderAnalyzer.add(lblFaderError, gbc_lblFaderError);

        comboBoxFaderError = new JComboBox();
        // These edits only update fields through apply. Enablement does not depend on them, so
        // this listener does not call checkEnable.
        comboBoxFaderError.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!refreshing) {
                    apply();
                }
            }
        });
        comboBoxFaderError.setToolTipText("Maximum target error rate in percent (lower is more precise)");
        comboBoxFaderError.setOpaque(false);
        // Editable, so values outside the presets can be typed in; apply parses whatever text is
        // selected.
        comboBoxFaderError.setEditable(true);
        GridBagConstraints gbc_comboBoxFaderError = new GridBagConstraints();
        gbc_comboBoxFaderError.insets = new Insets(4, 4, 5, 5);
        gbc_comboBoxFaderError.fill = GridBagConstraints.HORIZONTAL;
        gbc_comboBoxFaderError.gridx = 1;
        gbc_comboBoxFaderError.gridy = 1;
        panelFaderAnalyzer.add(comboBoxFaderError, gbc_comboBoxFaderError);

        lblFaderPercent = new JLabel("Percent %");
        GridBagConstraints gbc_lblFaderPercent = new GridBagConstraints();
        gbc_lblFaderPercent.insets = new Insets(0, 4, 5, 0);
        gbc_lblFaderPercent.anchor = GridBagConstraints.WEST;
        gbc_lblFaderPercent.gridx = 2;
        gbc_lblFaderPercent.gridy = 1;
        panelFaderAnalyzer.add(lblFaderPercent, gbc_lblFaderPercent);

        lblFaderPoints = new JLabel("Interpolation Limit:");
        GridBagConstraints gbc_lblFaderPoints = new GridBagConstraints();
        gbc_lblFaderPoints.anchor = GridBagConstraints.WEST;
        gbc_lblFaderPoints.insets = new Insets(4, 4, 5, 5);
        gbc_lblFaderPoints.gridx = 0;
        gbc_lblFaderPoints.gridy = 2;
        panelFaderAnalyzer.add(lblFaderPoints, gbc_lblFaderPoints);

        comboBoxFaderPoints = new JComboBox();
        comboBoxFaderPoints.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!refreshing) {
                    apply();
                }
            }
        });
        comboBoxFaderPoints.setToolTipText("Max. average number of points per second (higher is more precise)");
        comboBoxFaderPoints.setOpaque(false);
        comboBoxFaderPoints.setEditable(true);
        GridBagConstraints gbc_comboBoxFaderPoints = new GridBagConstraints();
        gbc_comboBoxFaderPoints.insets = new Insets(4, 4, 5, 5);
        gbc_comboBoxFaderPoints.fill = GridBagConstraints.HORIZONTAL;
        gbc_comboBoxFaderPoints.gridx = 1;
        gbc_comboBoxFaderPoints.gridy = 2;
        panelFaderAnalyzer.add(comboBoxFaderPoints, gbc_comboBoxFaderPoints);

        lblFaderMaxPoints = new JLabel("Average points / second");
        GridBagConstraints gbc_lblFaderMaxPoints = new GridBagConstraints();
        gbc_lblFaderMaxPoints.weightx = 1.0;
        gbc_lblFaderMaxPoints.anchor = GridBagConstraints.WEST;
        gbc_lblFaderMaxPoints.insets = new Insets(0, 4, 5, 4);
        gbc_lblFaderMaxPoints.gridx = 2;
        gbc_lblFaderMaxPoints.gridy = 2;
        panelFaderAnalyzer.add(lblFaderMaxPoints, gbc_lblFaderMaxPoints);

        panelFaderInterpreter = new JPanel();
        panelFaderInterpreter.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null), "Fader Interpreter", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        GridBagConstraints gbc_panelFaderInterpreter = new GridBagConstraints();
        gbc_panelFaderInterpreter.insets = new Insets(4, 4, 5, 4);
        gbc_panelFaderInterpreter.fill = GridBagConstraints.BOTH;
        gbc_panelFaderInterpreter.gridx = 0;
        gbc_panelFaderInterpreter.gridy = 2;
        add(panelFaderInterpreter, gbc_panelFaderInterpreter);
        GridBagLayout gbl_panelFaderInterpreter = new GridBagLayout();
        gbl_panelFaderInterpreter.columnWidths = new int[] { 0, 0, 0, 0 };
        gbl_panelFaderInterpreter.rowHeights = new int[] { 0, 0, 0, 0 };
        gbl_panelFaderInterpreter.columnWeights = new double[] { 0.0, 1.0, 0.0, Double.MIN_VALUE };
        gbl_panelFaderInterpreter.rowWeights = new double[] { 0.0, 0.0, 0.0, Double.MIN_VALUE };
        panelFaderInterpreter.setLayout(gbl_panelFaderInterpreter);

        chckbxFaderInterpreter = new JCheckBox("Enable");
        chckbxFaderInterpreter.setToolTipText("Interpret fader moves (optional)");
        // Toggling the interpreter also changes which detail controls are enabled, so checkEnable
        // runs after apply.
        chckbxFaderInterpreter.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!refreshing) {
                    apply();
                    checkEnable();
                }
            }
        });
        GridBagConstraints gbc_chckbxFaderInterpreter = new GridBagConstraints();
        gbc_chckbxFaderInterpreter.anchor = GridBagConstraints.WEST;
        gbc_chckbxFaderInterpreter.insets = new Insets(4, 0, 5, 5);
        gbc_chckbxFaderInterpreter.gridx = 0;
        gbc_chckbxFaderInterpreter.gridy = 0;
        panelFaderInterpreter.add(chckbxFaderInterpreter, gbc_chckbxFaderInterpreter);

        lblSimplifyTolerance = new JLabel("Linear-Fade Tolerance:");
        GridBagConstraints gbc_lblSimplifyTolerance = new GridBagConstraints();
        gbc_lblSimplifyTolerance.anchor = GridBagConstraints.EAST;
        gbc_lblSimplifyTolerance.insets = new Insets(4, 4, 5, 5);
        gbc_lblSimplifyTolerance.gridx = 0;
        gbc_lblSimplifyTolerance.gridy = 1;
        panelFaderInterpreter.add(lblSimplifyTolerance, gbc_lblSimplifyTolerance);

        // Created here but added to the layout further down, after the tolerance row, so it sits
        // in row 2.
        comboBoxDetectFaderClicks = new JComboBox();
        comboBoxDetectFaderClicks.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!refreshing) {
                    apply();
                }
            }
        });

        // Values are entered in percent. apply divides them by 100 before storing them in the
        // interpreter config.
        comboBoxFaderSimplifyTolerance = new JComboBox();
        comboBoxFaderSimplifyTolerance.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (!refreshing) {
                    apply();
                }
            }
        });
        comboBoxFaderSimplifyTolerance.setOpaque(false);
        comboBoxFaderSimplifyTolerance.setEditable(true);
        GridBagConstraints gbc_comboBoxFaderSimplifyTolerance = new GridBagConstraints();
        gbc_comboBoxFaderSimplifyTolerance.fill = GridBagConstraints.HORIZONTAL;
        gbc_comboBoxFaderSimplifyTolerance.anchor = GridBagConstraints.WEST;
        gbc_comboBoxFaderSimplifyTolerance.insets = new Insets(4, 4, 5, 5);
        gbc_comboBoxFaderSimplifyTolerance.gridx = 1;
        gbc_comboBoxFaderSimplifyTolerance.gridy = 1;
        panelFaderInterpreter.add(comboBoxFaderSimplifyTolerance, gbc_comboBoxFaderSimplifyTolerance);

        lblFaderSimpUnit = new JLabel("Percent %");
        GridBagConstraints gbc_lblFaderSimpUnit = new GridBagConstraints();
        gbc_lblFaderSimpUnit.anchor = GridBagConstraints.WEST;
        gbc_lblFaderSimpUnit.weightx = 1.0;
        gbc_lblFaderSimpUnit.insets = new Insets(4, 4, 5, 0);
        gbc_lblFaderSimpUnit.gridx = 2;
        gbc_lblFaderSimpUnit.gridy = 1;
        panelFaderInterpreter.add(lblFaderSimpUnit, gbc_lblFaderSimpUnit);

        lblFaderClickDetection = new JLabel("Fader-Click Detection:");
        GridBagConstraints gbc_lblFaderClickDetection = new GridBagConstraints();
        gbc_lblFaderClickDetection.insets = new Insets(4, 4, 4, 5);
        gbc_lblFaderClickDetection.anchor = GridBagConstraints.WEST;
        gbc_lblFaderClickDetection.gridx = 0;
        gbc_lblFaderClickDetection.gridy = 2;
        panelFaderInterpreter.add(lblFaderClickDetection, gbc_lblFaderClickDetection);
        GridBagConstraints gbc_comboBoxDetectFaderClicks = new GridBagConstraints();
        // Spans columns 1 and 2 because this row has no unit label.
        gbc_comboBoxDetectFaderClicks.gridwidth = 2;
        gbc_comboBoxDetectFaderClicks.anchor = GridBagConstraints.WEST;
        gbc_comboBoxDetectFaderClicks.insets = new Insets(4, 4, 4, 5);
        gbc_comboBoxDetectFaderClicks.gridx = 1;
        gbc_comboBoxDetectFaderClicks.gridy = 2;
        panelFaderInterpreter.add(comboBoxDetectFaderClicks, gbc_comboBoxDetectFaderClicks);

        comboBoxDetectFaderClicks.setOpaque(false);
    }

    /**
     * Lazy getter that builds the combo box once, with its listener. initialize calls it while
     * laying out the panel, and apply reads the box through it afterwards.
     */
    private JComboBox getJComboBoxTimecodePoints() {

        if (jComboBoxTimecodePoints == null) {
            jComboBoxTimecodePoints = new JComboBox();
            jComboBoxTimecodePoints.setOpaque(false);
            jComboBoxTimecodePoints.setToolTipText("Max. average number of points per second (higher is more precise)");
            jComboBoxTimecodePoints.setEditable(true);
            jComboBoxTimecodePoints.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (!refreshing) {
                        apply();
                    }
                }
            });
        }
        return jComboBoxTimecodePoints;
    }

    /**
     * Same lazy pattern as the points getter, for the timecode precision box.
     */
    private JComboBox getJComboBoxTimecodeError() {

        if (jComboBoxTimecodeError == null) {
            jComboBoxTimecodeError = new JComboBox();
            jComboBoxTimecodeError.setOpaque(false);
            jComboBoxTimecodeError.setToolTipText("Maximum target error rate in milliseconds (lower is more precise)");
            jComboBoxTimecodeError.setEditable(true);
            jComboBoxTimecodeError.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (!refreshing) {
                        apply();
                    }
                }
            });
        }
        return jComboBoxTimecodeError;
    }

    /**
     * Fills the numeric combo boxes with preset strings under the refreshing guard, then calls
     * refresh to select the entries that match the current fields. The click-detection box is not
     * filled here because refresh rebuilds it on every call. The finally block clears the flag
     * even if filling throws, so the listeners are not left silenced.
     */
    protected void initScratchAnalyzerPanel() {
        // Must exist before refresh below, which reads the simplify tolerance and click flags from
        // it.
        faderMoveInterpreterConfig = new PeltaDexFaderMoveInterpreterConfig();
        try {
            refreshing = true;
            jComboBoxTimecodePoints.removeAllItems();
            jComboBoxTimecodePoints.addItem("10");
            jComboBoxTimecodePoints.addItem("25");
            jComboBoxTimecodePoints.addItem("50");
            jComboBoxTimecodePoints.addItem("75");
            jComboBoxTimecodePoints.addItem("100");
            jComboBoxTimecodeError.removeAllItems();
            jComboBoxTimecodeError.addItem("10.0");
            jComboBoxTimecodeError.addItem("5.0");
            jComboBoxTimecodeError.addItem("2.0");
            jComboBoxTimecodeError.addItem("1.0");
            jComboBoxTimecodeError.addItem("0.5");
            comboBoxFaderPoints.removeAllItems();
            comboBoxFaderPoints.addItem("10");
            comboBoxFaderPoints.addItem("25");
            comboBoxFaderPoints.addItem("50");
            comboBoxFaderPoints.addItem("75");
            comboBoxFaderPoints.addItem("100");
            comboBoxFaderError.removeAllItems();
            comboBoxFaderError.addItem("2.0");
            comboBoxFaderError.addItem("1.0");
            comboBoxFaderError.addItem("0.5");
            comboBoxFaderError.addItem("0.2");
            comboBoxFaderError.addItem("0.1");
            comboBoxFaderSimplifyTolerance.removeAllItems();
            comboBoxFaderSimplifyTolerance.addItem("2.0");
            comboBoxFaderSimplifyTolerance.addItem("1.0");
            comboBoxFaderSimplifyTolerance.addItem("0.5");
            comboBoxFaderSimplifyTolerance.addItem("0.2");
            comboBoxFaderSimplifyTolerance.addItem("0.1");
        }
        finally {
            refreshing = false;
        }

        refresh();
    }

    /**
     * Derives enablement from the stored fields, not from the checkboxes. faderEnabled gates the
     * analyzer section and its Enable box. faderSelected gates the fader limits and the
     * interpreter Enable box. The interpreter details need faderSelected and faderInterSelected
     * together. For example, with faderSelected true and faderInterSelected false, the tolerance
     * and click-detection controls are greyed out while the interpreter box stays clickable.
     */
    protected void checkEnable() {

        panelFaderAnalyzer.setEnabled(faderEnabled);
        chckbxAnalyzeFader.setEnabled(faderEnabled);
        lblFaderPoints.setEnabled(faderSelected);
        comboBoxFaderPoints.setEnabled(faderSelected);
        lblFaderMaxPoints.setEnabled(faderSelected);
        lblFaderError.setEnabled(faderSelected);
        comboBoxFaderError.setEnabled(faderSelected);
        lblFaderPercent.setEnabled(faderSelected);

        panelFaderInterpreter.setEnabled(faderSelected);
        chckbxFaderInterpreter.setEnabled(faderSelected);

        boolean faderInter = faderSelected && faderInterSelected;
        lblSimplifyTolerance.setEnabled(faderInter);
        comboBoxFaderSimplifyTolerance.setEnabled(faderInter);
        lblFaderClickDetection.setEnabled(faderInter);
        comboBoxDetectFaderClicks.setEnabled(faderInter);
        lblFaderSimpUnit.setEnabled(faderInter);
    }

    /**
     * Pushes every field and the interpreter config into the widgets under the refreshing guard,
     * then calls checkEnable. The public setters call this after storing a value. It does not call
     * apply, and the guard keeps the listeners from calling it either.
     */
    protected void refresh() {
        try {
            refreshing = true;
            setComboDouble(jComboBoxTimecodePoints, maxTimecodePoints);
            setComboDouble(jComboBoxTimecodeError, maxTimecodeErrorRate);

            setComboDouble(comboBoxFaderPoints, maxFaderPoints);
            setComboDouble(comboBoxFaderError, maxFaderErrorRate);

            // A box shows checked only when every flag that gates it is true. With faderEnabled
            // false, both boxes show unchecked while faderSelected and faderInterSelected keep
            // their stored values.
            chckbxAnalyzeFader.setSelected(faderSelected && faderEnabled);
            chckbxFaderInterpreter.setSelected(faderInterSelected && faderSelected && faderEnabled);

            // The config keeps a fraction and the combo box shows percent, so a tolerance of 0.01
            // is displayed as 1 percent.
            double faderSimplifyPercent = faderMoveInterpreterConfig.getSimplifyTolerance() * 100.0;
            setComboDouble(comboBoxFaderSimplifyTolerance, faderSimplifyPercent);

            // The items are rebuilt on each refresh, so the selected entry is one of the constants
            // that apply compares against.
            comboBoxDetectFaderClicks.removeAllItems();
            comboBoxDetectFaderClicks.addItem(ITEM_OFF_CLICKS_FIRST);
            comboBoxDetectFaderClicks.addItem(ITEM_ON_CLICKS_FIRST);
            comboBoxDetectFaderClicks.addItem(ITEM_OFF_CLICKS_ONLY);
            comboBoxDetectFaderClicks.addItem(ITEM_ON_CLICKS_ONLY);
            comboBoxDetectFaderClicks.addItem(ITEM_NONE_CLICKS);

            // Maps the three config flags to one choice. Off and on together, with off first,
            // gives Off-Clicks First; off and on otherwise gives On-Clicks First. Only off or only
            // on gives the matching Only item. Neither gives None, and the off-first flag is then
            // ignored.
            Object clickItem = ITEM_NONE_CLICKS;
            if (faderMoveInterpreterConfig.isDetectFaderOffClicks()) {
                if (faderMoveInterpreterConfig.isDetectFaderOnClicks()) {
                    if (faderMoveInterpreterConfig.isDetectFaderOffClicksFirst()) {
                        clickItem = ITEM_OFF_CLICKS_FIRST;
                    }
                    else {
                        clickItem = ITEM_ON_CLICKS_FIRST;
                    }
                }
                else {
                    clickItem = ITEM_OFF_CLICKS_ONLY;
                }
            }
            else if (faderMoveInterpreterConfig.isDetectFaderOnClicks()) {
                clickItem = ITEM_ON_CLICKS_ONLY;
            }
            comboBoxDetectFaderClicks.setSelectedItem(clickItem);

            checkEnable();
        }
        finally {
            refreshing = false;
        }
    }

    /**
     * Selects the first item whose numeric value equals the given value, or
     * appends the value as a new item and selects it.
     */
    private void setComboDouble(JComboBox box, double value) {

        int num = box.getItemCount();
        for (int i = 0; i < num; i++) {
            // String.valueOf turns a null item into the text "null", which fails parsing and is
            // skipped like any non-numeric item.
            String s = String.valueOf(box.getItemAt(i));
            try {
                double v = Double.parseDouble(s.trim());
                // Uses exact double equality, so the value 50 matches the item "50" because both
                // parse to 50.0.
                if (v != value) {
                    continue;
                }
                box.setSelectedIndex(i);
                return;
            }
            catch (NumberFormatException e) {
            }
        }
        // No numeric match was found. num is the old item count, so it is also the index of the
        // appended item. For example, with items 10, 25, 50, 75, 100 and value 30, nothing
        // matches, so "30.0" becomes index 5 and is selected. The next call with 30 finds it there
        // instead of adding another copy.
        box.addItem(String.valueOf(value));
        box.setSelectedIndex(num);
    }

    /**
     * Reads each widget back into its field or into the config. Each numeric parse sits in its own
     * try, so text that does not parse leaves only that one setting at its previous value. For
     * example, typing "abc" as the timecode error keeps maxTimecodeErrorRate as it was, while the
     * other settings still update.
     */
    protected void apply() {
        try {
            String s = String.valueOf(getJComboBoxTimecodePoints().getSelectedItem());
            maxTimecodePoints = Double.parseDouble(s.trim());
        }
        catch (NumberFormatException e) {
        }
        try {
            String s = String.valueOf(getJComboBoxTimecodeError().getSelectedItem());
            maxTimecodeErrorRate = Double.parseDouble(s.trim());
        }
        catch (NumberFormatException e) {
        }

        // Read before faderInterSelected below, which depends on it.
        faderSelected = chckbxAnalyzeFader.isSelected();

        try {
            String s = String.valueOf(getComboBoxFaderPoints().getSelectedItem());
            maxFaderPoints = Double.parseDouble(s.trim());
        }
        catch (NumberFormatException e) {
        }
        try {
            String s = String.valueOf(getComboBoxFaderError().getSelectedItem());
            maxFaderErrorRate = Double.parseDouble(s.trim());
        }
        catch (NumberFormatException e) {
        }
        // Skipped when analysis is off, because the analyzer listener then forces the interpreter
        // box off. Recording that state would lose the user's interpreter choice.
        if (faderSelected) {
            faderInterSelected = chckbxFaderInterpreter.isSelected();
        }

        try {
            String s = String.valueOf(comboBoxFaderSimplifyTolerance.getSelectedItem());
            double simplifyPercent = Double.parseDouble(s.trim());
            // Converts percent to a fraction: choosing "2.0" stores 0.02 in the config.
            double simplifyTolerance = simplifyPercent / 100.0;
            faderMoveInterpreterConfig.setSimplifyTolerance(simplifyTolerance);
        }
        catch (NumberFormatException e) {
        }

        Object clickItem = comboBoxDetectFaderClicks.getSelectedItem();
        // Null when the box is empty, in which case the config's click flags are left unchanged.
        if (clickItem != null) {
            boolean detectOnClicks = false;
            boolean detectOffClicks = false;
            boolean detectOffFirst = false;
            // Any other item, which here means None, leaves all three flags false.
            if (clickItem == ITEM_OFF_CLICKS_FIRST) {
                detectOnClicks = true;
                detectOffClicks = true;
                detectOffFirst = true;
            }
            else if (clickItem == ITEM_ON_CLICKS_FIRST) {
                detectOnClicks = true;
                detectOffClicks = true;
            }
            else if (clickItem == ITEM_OFF_CLICKS_ONLY) {
                detectOffClicks = true;
            }
            else if (clickItem == ITEM_ON_CLICKS_ONLY) {
                detectOnClicks = true;
            }
            faderMoveInterpreterConfig.setDetectFaderOnClicks(detectOnClicks);
            faderMoveInterpreterConfig.setDetectFaderOffClicks(detectOffClicks);
            faderMoveInterpreterConfig.setDetectFaderOffClicksFirst(detectOffFirst);
        }
    }

    /**
     * Accessors for the child widgets, limited to subclasses and the package.
     */
    protected JPanel getPanelFader() {
        return panelFaderAnalyzer;
    }

    protected JPanel getPanelTimecode() {
        return panelTimecode;
    }

    protected JLabel getLblFaderPoints() {
        return lblFaderPoints;
    }

    protected JLabel getLblFaderError() {
        return lblFaderError;
    }

    protected JComboBox getComboBoxFaderPoints() {
        return comboBoxFaderPoints;
    }

    protected JComboBox getComboBoxFaderError() {
        return comboBoxFaderError;
    }

    protected JLabel getLblFaderPercent() {
        return lblFaderPercent;
    }

    public double getMaxTimecodePoints() {
        return maxTimecodePoints;
    }

    /**
     * Each public setter stores the value and calls refresh, so the widgets and enablement follow
     * at once without apply being triggered.
     */
    public void setMaxTimecodePoints(double maxTimecodePoints) {
        this.maxTimecodePoints = maxTimecodePoints;
        refresh();
    }

    public double getMaxTimecodeErrorRate() {
        return maxTimecodeErrorRate;
    }

    public void setMaxTimecodeErrorRate(double maxTimecodeErrorRate) {
        this.maxTimecodeErrorRate = maxTimecodeErrorRate;
        refresh();
    }

    public double getMaxFaderPoints() {
        return maxFaderPoints;
    }

    public void setMaxFaderPoints(double maxFaderPoints) {
        this.maxFaderPoints = maxFaderPoints;
        refresh();
    }

    public double getMaxFaderErrorRate() {
        return maxFaderErrorRate;
    }

    public void setMaxFaderErrorRate(double maxFaderErrorRate) {
        this.maxFaderErrorRate = maxFaderErrorRate;
        refresh();
    }

    public boolean isFaderEnabled() {
        return faderEnabled;
    }

    /**
     * Does not change faderSelected. It only changes what the Enable box shows and whether the
     * analyzer controls can be used.
     */
    public void setFaderEnabled(boolean faderEnabled) {
        this.faderEnabled = faderEnabled;
        refresh();
    }

    protected JCheckBox getChckbxAnalyzeFader() {
        return chckbxAnalyzeFader;
    }

    protected JLabel getLblFaderMaxPoints() {
        return lblFaderMaxPoints;
    }

    public boolean isFaderSelected() {
        return faderSelected;
    }

    public void setFaderSelected(boolean faderSelected) {
        this.faderSelected = faderSelected;
        refresh();
    }

    protected JLabel getLblFaderInfo() {
        return lblFaderInfo;
    }

    public String getFaderInfoText() {
        return faderInfoText;
    }

    /**
     * Updates the label directly. No refresh is needed because no other widget depends on the info
     * text.
     */
    public void setFaderInfoText(String faderInfoText) {
        this.faderInfoText = faderInfoText;
        lblFaderInfo.setText(faderInfoText);
    }

    public Icon getFaderInfoIcon() {
        return faderInfoIcon;
    }

    /**
     * Updates the label directly, like the info text setter.
     */
    public void setFaderInfoIcon(Icon faderInfoIcon) {
        this.faderInfoIcon = faderInfoIcon;
        lblFaderInfo.setIcon(faderInfoIcon);
    }

    protected JComboBox getComboBoxDetectFaderClicks() {
        return comboBoxDetectFaderClicks;
    }

    protected JCheckBox getChckbxFaderInterpreter() {
        return chckbxFaderInterpreter;
    }

    protected JComboBox getComboBoxFaderSimplifyTolerance() {
        return comboBoxFaderSimplifyTolerance;
    }

    public boolean isFaderInterSelected() {
        return faderInterSelected;
    }

    /**
     * Shows in the interpreter box only while faderSelected and faderEnabled are both true.
     */
    public void setFaderInterSelected(boolean faderInterSelected) {
        this.faderInterSelected = faderInterSelected;
        refresh();
    }

    protected JPanel getPanelFaderInterpreter() {
        return panelFaderInterpreter;
    }

    protected JLabel getLblSimplifyTolerance() {
        return lblSimplifyTolerance;
    }

    protected JLabel getLblFaderClickDetection() {
        return lblFaderClickDetection;
    }

    protected JLabel getLblFaderSimpUnit() {
        return lblFaderSimpUnit;
    }

    /**
     * Returns the object that apply writes into, so callers see later edits made in the panel.
     */
    public PeltaDexFaderMoveInterpreterConfig getFaderMoveInterpreterConfig() {
        return faderMoveInterpreterConfig;
    }

    /**
     * Rejects null because refresh and apply dereference the config. The panel then reads and
     * writes the object passed in, and refresh shows its values at once.
     */
    public void setFaderMoveInterpreterConfig(PeltaDexFaderMoveInterpreterConfig faderMoveInterpreterConfig) {

        if (faderMoveInterpreterConfig == null) {
            throw new IllegalArgumentException("faderMoveInterpreterConfig=" + faderMoveInterpreterConfig);
        }

        this.faderMoveInterpreterConfig = faderMoveInterpreterConfig;
        refresh();
    }
}
