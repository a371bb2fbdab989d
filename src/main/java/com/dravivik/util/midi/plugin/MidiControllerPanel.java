/*
 * A one-row Swing panel that shows one MIDI controller setting: a checkbox, a read-only field with
 * the controller number and an optional name, a "Value:" label, a read-only numeric value and a
 * slider. The setters store the numbers and push them into the widgets, so the panel only displays
 * values it is given. Channel and device are stored and returned but never displayed.
 * setController reads the formatter when it is called, so setMidiFormatter must come first for a
 * name to appear.
 */
package com.dravivik.util.midi.plugin;

import com.dravivik.util.midi.MidiFormatter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.sound.midi.MidiDevice;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class MidiControllerPanel extends JPanel {

  private static final long serialVersionUID = 4952271886231617056L;

  /**
   * Optional and read only by setController; changing it does not redraw controller text that is
   * already shown.
   */
  private MidiFormatter midiFormatter;

  private MidiDevice device;

  private int channel;

  private int controller;

  private int value;

  private JTextField jTextFieldController = null;
  private JLabel jLabel1 = null;
  private JTextField jTextFieldValue = null;
  private JSlider jSliderValue = null;
  private JCheckBox jCheckBoxSelected = null;

  public MidiControllerPanel() {
    super();
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    // The GridBag cells run left to right on row 0: checkbox at column 1, controller text at 2,
    // label at 3, value text at 4 and slider at 5. The controller text is the only cell with
    // horizontal weight, so it takes any spare width.
    final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 1;
    gridBagConstraints2.gridy = 0;
    final GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints5.gridy = 0;
    gridBagConstraints5.weightx = 0.0;
    gridBagConstraints5.gridx = 5;
    final GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints4.gridy = 0;
    gridBagConstraints4.weightx = 0.0;
    gridBagConstraints4.insets = new Insets(4, 4, 4, 4);
    gridBagConstraints4.gridx = 4;
    final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.gridx = 3;
    gridBagConstraints3.insets = new Insets(4, 4, 4, 0);
    gridBagConstraints3.gridy = 0;
    jLabel1 = new JLabel();
    jLabel1.setText("Value:");
    final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.gridy = 0;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
    gridBagConstraints1.gridx = 2;
    setLayout(new GridBagLayout());
    this.setSize(new Dimension(518, 79));
    this.add(getJTextFieldController(), gridBagConstraints1);
    this.add(jLabel1, gridBagConstraints3);
    this.add(getJTextFieldValue(), gridBagConstraints4);
    this.add(getJSliderValue(), gridBagConstraints5);
    this.add(getJCheckBoxSelected(), gridBagConstraints2);
  }

  public int getController() {
    return controller;
  }

  /**
   * Builds "#" plus the number, then appends the formatter's name in parentheses only when a
   * formatter is set and it returns a non-null name. For example, controller 7 with name "X" shows
   * "#7 (X)", and with no formatter it shows "#7".
   */
  public void setController(final int controller) {
    this.controller = controller;
    String text = "#" + controller;
    final MidiFormatter midiFormatter = this.midiFormatter;
    if (midiFormatter != null) {
      final String name = midiFormatter.getControllerName(controller);
      if (name != null) {
        text += " (" + name + ")";
      }
    }
    getJTextFieldController().setText(text);
  }

  public int getValue() {
    return value;
  }

  /**
   * The stored value and the text field keep the number as given, while the slider's bounded range
   * model clamps it to 0..127. For example, 200 shows "200" in the field with the slider at 127.
   */
  public void setValue(final int value) {
    this.value = value;
    getJTextFieldValue().setText(String.valueOf(value));
    getJSliderValue().setValue(value);
  }

  /**
   * Each lazy getter creates its widget once; initialize calls them first, so later calls from the
   * setters return the same instance.
   */
  private JTextField getJTextFieldController() {
    if (jTextFieldController == null) {
      jTextFieldController = new JTextField();
      jTextFieldController.setEditable(false);
      jTextFieldController.setOpaque(false);
    }
    return jTextFieldController;
  }

  private JTextField getJTextFieldValue() {
    if (jTextFieldValue == null) {
      jTextFieldValue = new JTextField();
      jTextFieldValue.setColumns(4);
      jTextFieldValue.setOpaque(false);
      jTextFieldValue.setEditable(false);
    }
    return jTextFieldValue;
  }

  private JSlider getJSliderValue() {
    if (jSliderValue == null) {
      jSliderValue = new JSlider();
      // The minimum stays at the JSlider default of 0, giving a 0..127 range.
      jSliderValue.setMaximum(127);
      jSliderValue.setOpaque(false);
      jSliderValue.setPreferredSize(new Dimension(128, 16));
    }
    return jSliderValue;
  }

  public JCheckBox getJCheckBoxSelected() {
    if (jCheckBoxSelected == null) {
      jCheckBoxSelected = new JCheckBox();
      jCheckBoxSelected.setText("");
      jCheckBoxSelected.setToolTipText("Selected ?");
    }
    return jCheckBoxSelected;
  }

  /**
   * Reads the checkbox directly; it exists because the constructor's initialize has already
   * created it.
   */
  public boolean isSelected() {
    return jCheckBoxSelected.isSelected();
  }

  public void setSelected(final boolean selected) {
    jCheckBoxSelected.setSelected(selected);
  }

  public MidiFormatter getMidiFormatter() {
    return midiFormatter;
  }

  public void setMidiFormatter(final MidiFormatter midiFormatter) {
    this.midiFormatter = midiFormatter;
  }

  public int getChannel() {
    return channel;
  }

  public void setChannel(final int channel) {
    this.channel = channel;
  }

  public MidiDevice getDevice() {
    return device;
  }

  public void setDevice(final MidiDevice device) {
    this.device = device;
  }

}
