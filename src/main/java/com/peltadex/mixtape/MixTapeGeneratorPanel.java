/*
 * Shows a Swing form for editing a MixTapeGeneratorOptions object and writes each change into that
 * object as it happens. setMixTapeGeneratorOptions stores the object and calls refresh, which
 * copies its values into the controls while the refreshing flag is set, so the control listeners
 * skip apply. After that, each edit to the name, shuffle, tempo, append, iteration or timeout
 * controls runs apply, which reads the controls back into the same object. checkEnable keeps each
 * BPM box enabled only while its tempo checkbox is checked. showMixTapeGeneratorDialog places the
 * panel in a modal OK/Cancel dialog; with no options set, edits made there go nowhere.
 */
package com.peltadex.mixtape;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MixTapeGeneratorPanel extends JPanel
{

   private static final long serialVersionUID = -7869906123669032095L;

   /**
    * The object that edits are written into; it is changed in place, and while it is null both
    * apply and refresh return without doing anything.
    */
   private MixTapeGeneratorOptions mixTapeGeneratorOptions;

   /**
    * True only inside refresh's try block. Setting a control from code fires the same listeners as
    * a user edit. Without this flag, textFieldName.setText alone would fire a remove event and an
    * insert event, each running apply and writing the checkbox and combo states that have not been
    * refreshed yet back over the options.
    */
   private boolean refreshing;

   private JTextField textFieldName;
   private JCheckBox chckbxShuffle;
   private JCheckBox chckbxStartTempo;
   private JCheckBox chckbxEndTempo;
   private JCheckBox chckbxAppendUnusedEntries;
   private JComboBox comboBoxStartBpm;
   private JComboBox comboBoxEndBpm;
   private JSlider sliderBpmWeight;
   private JSlider sliderVolumeWeight;
   private JComboBox comboBoxIterations;
   private JComboBox comboBoxTimeout;

   /**
    * Create the panel.
    */
   public MixTapeGeneratorPanel()
   {
      // The outer grid has a single cell, which the options panel below fills with weight 1.0 in
      // both directions, so the form grows with the dialog.
      GridBagLayout gridBagLayout = new GridBagLayout();
      gridBagLayout.columnWidths = new int[]
      { 0, 0 };
      gridBagLayout.rowHeights = new int[]
      { 0, 0 };
      gridBagLayout.columnWeights = new double[]
      { 0.0, Double.MIN_VALUE };
      gridBagLayout.rowWeights = new double[]
      { 0.0, Double.MIN_VALUE };
      setLayout(gridBagLayout);

      JPanel panelOptions = new JPanel();
      GridBagConstraints gbc_panelOptions = new GridBagConstraints();
      gbc_panelOptions.weighty = 1.0;
      gbc_panelOptions.weightx = 1.0;
      gbc_panelOptions.fill = GridBagConstraints.BOTH;
      gbc_panelOptions.gridx = 0;
      gbc_panelOptions.gridy = 0;
      add(panelOptions, gbc_panelOptions);
      // In the inner grid, column 0 holds labels and checkboxes, column 1 the inputs and column 2
      // the unit labels. Rows 0 to 8 each hold one setting, from the name down to the append
      // checkbox.
      GridBagLayout gbl_panelOptions = new GridBagLayout();
      gbl_panelOptions.columnWidths = new int[]
      { 0, 0, 0, 0 };
      gbl_panelOptions.rowHeights = new int[]
      { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
      gbl_panelOptions.columnWeights = new double[]
      { 0.0, 0.0, 0.0, Double.MIN_VALUE };
      gbl_panelOptions.rowWeights = new double[]
      { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE };
      panelOptions.setLayout(gbl_panelOptions);

      JLabel lblMixTapeName = new JLabel("Mix Tape Name:");
      GridBagConstraints gbc_lblMixTapeName = new GridBagConstraints();
      gbc_lblMixTapeName.anchor = GridBagConstraints.WEST;
      gbc_lblMixTapeName.insets = new Insets(4, 4, 5, 5);
      gbc_lblMixTapeName.gridx = 0;
      gbc_lblMixTapeName.gridy = 0;
      panelOptions.add(lblMixTapeName, gbc_lblMixTapeName);

      textFieldName = new JTextField();
      GridBagConstraints gbc_textFieldName = new GridBagConstraints();
      gbc_textFieldName.gridwidth = 2;
      gbc_textFieldName.insets = new Insets(4, 4, 5, 0);
      gbc_textFieldName.fill = GridBagConstraints.BOTH;
      gbc_textFieldName.gridx = 1;
      gbc_textFieldName.gridy = 0;
      panelOptions.add(textFieldName, gbc_textFieldName);
      textFieldName.setColumns(10);

      chckbxShuffle = new JCheckBox("Initial Shuffle");
      // Item events also fire when refresh calls setSelected, which is why apply is skipped while
      // refreshing.
      chckbxShuffle.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent e)
         {
            if (!refreshing)
            {
               apply();
            }
         }
      });
      chckbxShuffle.setToolTipText("Initial shuffle entries");
      GridBagConstraints gbc_chckbxShuffle = new GridBagConstraints();
      gbc_chckbxShuffle.gridwidth = 2;
      gbc_chckbxShuffle.anchor = GridBagConstraints.WEST;
      gbc_chckbxShuffle.insets = new Insets(0, 0, 5, 5);
      gbc_chckbxShuffle.gridx = 0;
      gbc_chckbxShuffle.gridy = 1;
      panelOptions.add(chckbxShuffle, gbc_chckbxShuffle);

      chckbxStartTempo = new JCheckBox("Start Tempo:");
      // Unlike the plain checkboxes, this listener also runs checkEnable on every change, even
      // during refresh, so the start BPM box follows the checkbox no matter what changed it.
      chckbxStartTempo.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent e)
         {
            if (!refreshing)
            {
               apply();
            }

            checkEnable();
         }
      });
      chckbxStartTempo.setToolTipText("Preferred start tempo (BPM)");
      GridBagConstraints gbc_chckbxStartTempo = new GridBagConstraints();
      gbc_chckbxStartTempo.anchor = GridBagConstraints.WEST;
      gbc_chckbxStartTempo.insets = new Insets(0, 0, 5, 5);
      gbc_chckbxStartTempo.gridx = 0;
      gbc_chckbxStartTempo.gridy = 2;
      panelOptions.add(chckbxStartTempo, gbc_chckbxStartTempo);

      comboBoxStartBpm = new JComboBox();
      comboBoxStartBpm.setToolTipText("Preferred start tempo (BPM)");
      // Editable so that a BPM can be typed in rather than only picked from a list.
      comboBoxStartBpm.setEditable(true);
      GridBagConstraints gbc_comboBoxStartBpm = new GridBagConstraints();
      gbc_comboBoxStartBpm.weightx = 1.0;
      gbc_comboBoxStartBpm.insets = new Insets(4, 4, 5, 5);
      gbc_comboBoxStartBpm.fill = GridBagConstraints.HORIZONTAL;
      gbc_comboBoxStartBpm.gridx = 1;
      gbc_comboBoxStartBpm.gridy = 2;
      panelOptions.add(comboBoxStartBpm, gbc_comboBoxStartBpm);

      JLabel lblBpm = new JLabel("BPM");
      GridBagConstraints gbc_lblBpm = new GridBagConstraints();
      gbc_lblBpm.insets = new Insets(4, 4, 5, 0);
      gbc_lblBpm.gridx = 2;
      gbc_lblBpm.gridy = 2;
      panelOptions.add(lblBpm, gbc_lblBpm);

      chckbxEndTempo = new JCheckBox("End Tempo:");
      // Follows the start tempo pattern: apply unless refreshing, then checkEnable, here driving
      // the end BPM box.
      chckbxEndTempo.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent e)
         {
            if (!refreshing)
            {
               apply();
            }

            checkEnable();
         }
      });
      chckbxEndTempo.setToolTipText("Preferred end tempo (BPM)");
      GridBagConstraints gbc_chckbxEndTempo = new GridBagConstraints();
      gbc_chckbxEndTempo.anchor = GridBagConstraints.WEST;
      gbc_chckbxEndTempo.insets = new Insets(0, 0, 5, 5);
      gbc_chckbxEndTempo.gridx = 0;
      gbc_chckbxEndTempo.gridy = 3;
      panelOptions.add(chckbxEndTempo, gbc_chckbxEndTempo);

      comboBoxEndBpm = new JComboBox();
      comboBoxEndBpm.setToolTipText("Preferred end tempo (BPM)");
      comboBoxEndBpm.setEditable(true);
      GridBagConstraints gbc_comboBoxEndBpm = new GridBagConstraints();
      gbc_comboBoxEndBpm.weightx = 1.0;
      gbc_comboBoxEndBpm.insets = new Insets(4, 4, 5, 5);
      gbc_comboBoxEndBpm.fill = GridBagConstraints.HORIZONTAL;
      gbc_comboBoxEndBpm.gridx = 1;
      gbc_comboBoxEndBpm.gridy = 3;
      panelOptions.add(comboBoxEndBpm, gbc_comboBoxEndBpm);

      JLabel lblBpm_1 = new JLabel("BPM");
      GridBagConstraints gbc_lblBpm_1 = new GridBagConstraints();
      gbc_lblBpm_1.insets = new Insets(4, 4, 5, 0);
      gbc_lblBpm_1.gridx = 2;
      gbc_lblBpm_1.gridy = 3;
      panelOptions.add(lblBpm_1, gbc_lblBpm_1);

      JLabel lblTempoWeight = new JLabel("Tempo Weight:");
      lblTempoWeight.setToolTipText("Tempo optimization weight");
      GridBagConstraints gbc_lblTempoWeight = new GridBagConstraints();
      gbc_lblTempoWeight.anchor = GridBagConstraints.WEST;
      gbc_lblTempoWeight.insets = new Insets(4, 4, 5, 5);
      gbc_lblTempoWeight.gridx = 0;
      gbc_lblTempoWeight.gridy = 4;
      panelOptions.add(lblTempoWeight, gbc_lblTempoWeight);

      sliderBpmWeight = new JSlider();
      GridBagConstraints gbc_sliderBpmWeight = new GridBagConstraints();
      gbc_sliderBpmWeight.weightx = 1.0;
      gbc_sliderBpmWeight.fill = GridBagConstraints.HORIZONTAL;
      gbc_sliderBpmWeight.insets = new Insets(4, 4, 5, 5);
      gbc_sliderBpmWeight.gridx = 1;
      gbc_sliderBpmWeight.gridy = 4;
      panelOptions.add(sliderBpmWeight, gbc_sliderBpmWeight);

      JLabel lblVolumeWeight = new JLabel("Volume Weight:");
      lblVolumeWeight.setToolTipText("Volume optimization weight");
      GridBagConstraints gbc_lblVolumeWeight = new GridBagConstraints();
      gbc_lblVolumeWeight.anchor = GridBagConstraints.WEST;
      gbc_lblVolumeWeight.insets = new Insets(4, 4, 5, 5);
      gbc_lblVolumeWeight.gridx = 0;
      gbc_lblVolumeWeight.gridy = 5;
      panelOptions.add(lblVolumeWeight, gbc_lblVolumeWeight);

      sliderVolumeWeight = new JSlider();
      GridBagConstraints gbc_sliderVolumeWeight = new GridBagConstraints();
      gbc_sliderVolumeWeight.weightx = 1.0;
      gbc_sliderVolumeWeight.fill = GridBagConstraints.HORIZONTAL;
      gbc_sliderVolumeWeight.insets = new Insets(4, 4, 5, 5);
      gbc_sliderVolumeWeight.gridx = 1;
      gbc_sliderVolumeWeight.gridy = 5;
      panelOptions.add(sliderVolumeWeight, gbc_sliderVolumeWeight);

      JLabel lblIterations = new JLabel("Opt. Iterations:");
      lblIterations.setToolTipText("Maximum optimization iterations");
      GridBagConstraints gbc_lblIterations = new GridBagConstraints();
      gbc_lblIterations.anchor = GridBagConstraints.WEST;
      gbc_lblIterations.insets = new Insets(4, 4, 5, 5);
      gbc_lblIterations.gridx = 0;
      gbc_lblIterations.gridy = 6;
      panelOptions.add(lblIterations, gbc_lblIterations);

      comboBoxIterations = new JComboBox();
      // Item events also fire when the first preset is added in initMixTapeGeneratorPanel; the
      // options are still null at that point, so apply returns early.
      comboBoxIterations.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent e)
         {
            if (!refreshing)
            {
               apply();
            }
         }
      });
      // Editable, so counts outside the preset list can be entered; apply parses whatever text is
      // selected.
      comboBoxIterations.setEditable(true);
      comboBoxIterations.setToolTipText("Maximum optimization iterations");
      GridBagConstraints gbc_comboBoxIterations = new GridBagConstraints();
      gbc_comboBoxIterations.insets = new Insets(4, 4, 5, 5);
      gbc_comboBoxIterations.fill = GridBagConstraints.HORIZONTAL;
      gbc_comboBoxIterations.gridx = 1;
      gbc_comboBoxIterations.gridy = 6;
      panelOptions.add(comboBoxIterations, gbc_comboBoxIterations);

      JLabel lblTimeout = new JLabel("Opt. Timeout:");
      lblTimeout.setToolTipText("Maximum optimization time in minutes");
      GridBagConstraints gbc_lblTimeout = new GridBagConstraints();
      gbc_lblTimeout.anchor = GridBagConstraints.WEST;
      gbc_lblTimeout.insets = new Insets(4, 4, 5, 5);
      gbc_lblTimeout.gridx = 0;
      gbc_lblTimeout.gridy = 7;
      panelOptions.add(lblTimeout, gbc_lblTimeout);

      comboBoxTimeout = new JComboBox();
      comboBoxTimeout.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent e)
         {
            if (!refreshing)
            {
               apply();
            }
         }
      });
      comboBoxTimeout.setToolTipText("Maximum optimization time (minutes)");
      comboBoxTimeout.setEditable(true);
      GridBagConstraints gbc_comboBoxTimeout = new GridBagConstraints();
      gbc_comboBoxTimeout.insets = new Insets(4, 4, 5, 5);
      gbc_comboBoxTimeout.fill = GridBagConstraints.HORIZONTAL;
      gbc_comboBoxTimeout.gridx = 1;
      gbc_comboBoxTimeout.gridy = 7;
      panelOptions.add(comboBoxTimeout, gbc_comboBoxTimeout);

      JLabel lblSec = new JLabel("Min.");
      GridBagConstraints gbc_lblSec = new GridBagConstraints();
      gbc_lblSec.insets = new Insets(4, 4, 5, 0);
      gbc_lblSec.gridx = 2;
      gbc_lblSec.gridy = 7;
      panelOptions.add(lblSec, gbc_lblSec);

      chckbxAppendUnusedEntries = new JCheckBox("Append Unused Entries");
      chckbxAppendUnusedEntries.addItemListener(new ItemListener()
      {
         @Override
         public void itemStateChanged(ItemEvent e)
         {
            if (!refreshing)
            {
               apply();
            }
         }
      });
      chckbxAppendUnusedEntries.setToolTipText("Append or ignore unused entries ?");
      GridBagConstraints gbc_chckbxAppendUnusedEntries = new GridBagConstraints();
      gbc_chckbxAppendUnusedEntries.anchor = GridBagConstraints.WEST;
      gbc_chckbxAppendUnusedEntries.gridwidth = 2;
      gbc_chckbxAppendUnusedEntries.insets = new Insets(4, 0, 0, 5);
      gbc_chckbxAppendUnusedEntries.gridx = 0;
      gbc_chckbxAppendUnusedEntries.gridy = 8;
      panelOptions.add(chckbxAppendUnusedEntries, gbc_chckbxAppendUnusedEntries);

      // Listeners and preset items are added only after every component exists, since the document
      // listener needs textFieldName and the presets need both combo boxes.
      initMixTapeGeneratorPanel();
   }

   protected void initMixTapeGeneratorPanel()
   {
      // Each kind of document change (typing, deleting or an attribute change) writes the name
      // through apply, unless refresh is the one changing the text.
      textFieldName.getDocument().addDocumentListener(new DocumentListener()
      {
         @Override
         public void removeUpdate(DocumentEvent e)
         {
            if (!refreshing)
            {
               apply();
            }
         }

         @Override
         public void insertUpdate(DocumentEvent e)
         {
            if (!refreshing)
            {
               apply();
            }
         }

         @Override
         public void changedUpdate(DocumentEvent e)
         {
            if (!refreshing)
            {
               apply();
            }
         }
      });

      // The presets are strings, matching the String.valueOf text that refresh selects and the
      // text that apply parses.
      comboBoxIterations.addItem("100");
      comboBoxIterations.addItem("200");
      comboBoxIterations.addItem("500");

      comboBoxTimeout.addItem("1");
      comboBoxTimeout.addItem("2");
      comboBoxTimeout.addItem("5");
      comboBoxTimeout.addItem("10");
      comboBoxTimeout.addItem("30");
      comboBoxTimeout.addItem("60");

   }

   public boolean showMixTapeGeneratorDialog(Component parent)
   {
      String title = "Mix Tape Generator";
      int optionType = JOptionPane.OK_CANCEL_OPTION;
      int messageType = JOptionPane.PLAIN_MESSAGE;

      // The panel itself is the dialog's message, and the call blocks until the dialog closes. The
      // listeners have already written edits into the options object, so Cancel or closing the
      // window returns false without undoing them.
      int rc = JOptionPane.showConfirmDialog(parent, this, title, optionType, messageType);
      return rc == JOptionPane.OK_OPTION;
   }

   public MixTapeGeneratorOptions getMixTapeGeneratorOptions()
   {
      return mixTapeGeneratorOptions;
   }

   public void setMixTapeGeneratorOptions(MixTapeGeneratorOptions mixTapeGeneratorOptions)
   {
      this.mixTapeGeneratorOptions = mixTapeGeneratorOptions;
      // Refreshing right away makes the controls show the new object's values instead of whatever
      // the previous object left in them.
      refresh();
   }

   protected void refresh()
   {
      MixTapeGeneratorOptions options = getMixTapeGeneratorOptions();
      if (options == null)
      {
         return;
      }

      try
      {
         // The flag is set inside the try block so the finally always clears it. A flag left true
         // by an exception would stop every later edit from reaching the options.
         refreshing = true;

         String name = options.getName();
         if (name == null)
         {
            // A null name is only shown as this default. Because apply is skipped here, the
            // options keep null until some control change runs apply and copies the field's text.
            name = "New Mix Tape";
         }
         textFieldName.setText(name);

         chckbxShuffle.setSelected(options.isShuffleEntries());

         chckbxAppendUnusedEntries.setSelected(options.isAppendUnusedEntries());

         // The timeout is shown in whole minutes, as apply reads it.
         comboBoxIterations.setSelectedItem(String.valueOf(options.getMaxIterations()));
         // Because the combo box is editable, a value missing from the presets still shows: 180000
         // ms gives "3", which is not in the list but is displayed as the selected item.
         comboBoxTimeout.setSelectedItem(String.valueOf(options.getTimeoutMillis() / 60000));
      }
      finally
      {
         refreshing = false;
      }

      // Runs outside the try block, once all values are set, so the BPM boxes' enabled state
      // matches the checkboxes.
      checkEnable();
   }

   protected void apply()
   {
      MixTapeGeneratorOptions options = getMixTapeGeneratorOptions();
      if (options == null)
      {
         return;
      }

      // apply writes every field on each call, not just the one that changed, so any single edit
      // copies the whole form into the options.
      options.setName(textFieldName.getText());
      options.setShuffleEntries(chckbxShuffle.isSelected());

      options.setAppendUnusedEntries(chckbxAppendUnusedEntries.isSelected());

      // These start tempo values are written to the options as they stand: NaN for the tempo and
      // 0.0 for its weight.
      double startBpm = Double.NaN;
      double startBpmWeight = 0.0;

      if (chckbxStartTempo.isSelected())
      {
      }
      options.setStartBpm(startBpm);
      options.setStartBpmWheight(startBpmWeight);

      double endBpm = Double.NaN;
      double endBpmWeight = 0.0;
      if (chckbxEndTempo.isSelected())
      {
      }
      options.setEndBpm(endBpm);
      options.setEndBpmWheight(endBpmWeight);

      // Text that is empty or is not an integer leaves the stored count unchanged. Counts below 1
      // are stored as 1, so "0" or "-5" both give 1.
      String sIters = String.valueOf(comboBoxIterations.getSelectedItem());
      if (sIters != null)
      {
         sIters = sIters.trim();
         if (sIters.length() > 0)
         {
            try
            {
               int maxIters = Integer.parseInt(sIters);
               if (maxIters < 1)
               {
                  maxIters = 1;
               }

               options.setMaxIterations(maxIters);
            }

            catch (NumberFormatException e)
            {
            }
         }
      }

      String sTimeout = String.valueOf(comboBoxTimeout.getSelectedItem());
      if (sTimeout != null)
      {
         sTimeout = sTimeout.trim();
         if (sTimeout.length() > 0)
         {

            try
            {
               // Minutes become milliseconds, so "5" gives 300000. A result below 1, as from "0"
               // or "-2", is stored as 1 ms, and unparsable text leaves the stored timeout
               // unchanged.
               int timeoutMillis = Integer.parseInt(sTimeout) * 60000;
               if (timeoutMillis < 1)
               {
                  timeoutMillis = 1;
               }

               options.setTimeoutMillis(timeoutMillis);
            }

            catch (NumberFormatException e)
            {
            }
         }
      }

   }

   /**
    * Only the two BPM boxes depend on another control; every other input keeps its enabled state.
    */
   protected void checkEnable()
   {
      comboBoxStartBpm.setEnabled(chckbxStartTempo.isSelected());
      comboBoxEndBpm.setEnabled(chckbxEndTempo.isSelected());
   }

   /**
    * These accessors return the live components, so a subclass that changes them fires the same
    * listeners, and therefore apply, as a user edit does.
    */
   protected JCheckBox getChckbxShuffle()
   {
      return chckbxShuffle;
   }

   protected JCheckBox getChckbxStartTempo()
   {
      return chckbxStartTempo;
   }

   protected JCheckBox getChckbxEndTempo()
   {
      return chckbxEndTempo;
   }

   protected JCheckBox getChckbxAppendUnusedEntries()
   {
      return chckbxAppendUnusedEntries;
   }

   protected JTextField getTextFieldName()
   {
      return textFieldName;
   }

   protected JComboBox getComboBoxStartBpm()
   {
      return comboBoxStartBpm;
   }

   protected JComboBox getComboBoxEndBpm()
   {
      return comboBoxEndBpm;
   }

   protected JSlider getSliderBpmWeight()
   {
      return sliderBpmWeight;
   }

   protected JSlider getSliderVolumeWeight()
   {
      return sliderVolumeWeight;
   }

   protected JComboBox getComboBoxIterations()
   {
      return comboBoxIterations;
   }

   protected JComboBox getComboBoxTimeout()
   {
      return comboBoxTimeout;
   }
}
