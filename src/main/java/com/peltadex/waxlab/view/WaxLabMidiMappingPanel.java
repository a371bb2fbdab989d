/*
 * Provides a panel where the user picks one MIDI input port and edits the input mappings for a
 * device. The caller sets the device name, studio, formatter, available actions and current
 * mappings beforehand as plain fields. The Mappings button hands all of these to a
 * MidiMappingManagerPanel dialog together with a copy of the mapping array. The stored array is
 * replaced only when that dialog is confirmed, so the caller reads getMidiMappings and
 * getMidiInputPort afterwards to collect the result. The child components are built by lazy
 * getters, and the constructor calls those getters while it lays the panel out.
 */
package com.peltadex.waxlab.view;

import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.peltadex.midi.MidiAction;
import com.peltadex.midi.MidiMapping;
import com.peltadex.midi.common.MidiMappingManagerPanel;
import com.peltadex.studio.Studio;
import com.peltadex.waxlab.WaxLabPortInfo;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class WaxLabMidiMappingPanel extends JPanel {

  private static final long serialVersionUID = -3518406506760084377L;

  private final static Logger logger = Logger
      .getLogger(WaxLabMidiMappingPanel.class.getName());

  /**
   * These fields are read only when the mapping dialog opens, so they must be set before the
   * button is pressed. Any that are still null are passed to the dialog as null.
   */
  private String deviceName;
  private Studio studio;
  private MidiFormatter midiFormatter;
  private MidiAction[] midiActions;
  private MidiMapping[] midiMappings;

  private JLabel lblMidiInputPort;
  private JLabel lblMidiInputMappings;
  private WaxLabPortChooser waxLabPortChooserMidiInput;
  private JPanel panel_2;
  private JButton btnMidiMappings;

  /**
   * Create the panel.
   */
  public WaxLabMidiMappingPanel() {

    // Two columns: labels go in column 0 and their controls in column 1, one row for the port and
    // one for the mappings.
    GridBagLayout gbl_panelMidiPortsTab = new GridBagLayout();
    gbl_panelMidiPortsTab.columnWidths = new int[] { 0, 0};
    gbl_panelMidiPortsTab.rowHeights = new int[] { 0, 0, 0 };
    gbl_panelMidiPortsTab.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
    gbl_panelMidiPortsTab.rowWeights = new double[] { 0.0, 0.0, Double.MIN_VALUE };
    setLayout(gbl_panelMidiPortsTab);

    GridBagConstraints gbc_lblMidiInputPort = new GridBagConstraints();
    gbc_lblMidiInputPort.anchor = GridBagConstraints.WEST;
    gbc_lblMidiInputPort.insets = new Insets(4, 4, 5, 5);
    gbc_lblMidiInputPort.gridx = 0;
    gbc_lblMidiInputPort.gridy = 0;
    add(getLblMidiInputPort(), gbc_lblMidiInputPort);
    GridBagConstraints gbc_waxLabPortChooserMidiInput = new GridBagConstraints();
    // Only the port chooser has horizontal weight, so it takes any extra width the panel is given.
    gbc_waxLabPortChooserMidiInput.weightx = 1.0;
    gbc_waxLabPortChooserMidiInput.insets = new Insets(4, 4, 5, 5);
    gbc_waxLabPortChooserMidiInput.fill = GridBagConstraints.BOTH;
    gbc_waxLabPortChooserMidiInput.gridx = 1;
    gbc_waxLabPortChooserMidiInput.gridy = 0;
    add(getWaxLabPortChooserMidiInput(), gbc_waxLabPortChooserMidiInput);

    GridBagConstraints gbc_lblMidiInputMappings = new GridBagConstraints();
    gbc_lblMidiInputMappings.anchor = GridBagConstraints.WEST;
    gbc_lblMidiInputMappings.insets = new Insets(4, 4, 5, 5);
    gbc_lblMidiInputMappings.gridx = 0;
    gbc_lblMidiInputMappings.gridy = 1;
    add(getLblMidiInputMappings(), gbc_lblMidiInputMappings);
    GridBagConstraints gbc_panel_2 = new GridBagConstraints();
    gbc_panel_2.insets = new Insets(4, 4, 5, 5);
    gbc_panel_2.fill = GridBagConstraints.BOTH;
    gbc_panel_2.gridx = 1;
    gbc_panel_2.gridy = 1;
    add(getPanel_2(), gbc_panel_2);

  }

  /**
   * Each lazy getter builds its component on the first call only. Because the constructor calls
   * them all, the fields are non-null afterwards, and setAvailablePorts and the port accessors
   * rely on that when they use the chooser field directly.
   */
  private JLabel getLblMidiInputPort() {
    if (lblMidiInputPort == null) {
      lblMidiInputPort = new JLabel("Input Port:");
      lblMidiInputPort.setToolTipText("MIDI input port");
      // The fixed width of 100 sets the width of the label column, since it is wider than the
      // other label's natural size.
      lblMidiInputPort.setPreferredSize(new Dimension(100, 16));
    }
    return lblMidiInputPort;
  }

  private JLabel getLblMidiInputMappings() {
    if (lblMidiInputMappings == null) {
      lblMidiInputMappings = new JLabel("Input Mappings:");
      lblMidiInputMappings.setToolTipText("MIDI input mappings");
    }
    return lblMidiInputMappings;
  }

  private WaxLabPortChooser getWaxLabPortChooserMidiInput() {
    if (waxLabPortChooserMidiInput == null) {
      waxLabPortChooserMidiInput = new WaxLabPortChooser();
      waxLabPortChooserMidiInput.setAudioChannelCount(1);
    }
    return waxLabPortChooserMidiInput;
  }
  private JPanel getPanel_2() {
    if (panel_2 == null) {
      panel_2 = new JPanel();
      GridBagLayout gbl_panel_2 = new GridBagLayout();
      gbl_panel_2.columnWidths = new int[] { 0, 0 };
      gbl_panel_2.rowHeights = new int[] { 0, 0 };
      gbl_panel_2.columnWeights = new double[] { 0.0, Double.MIN_VALUE };
      gbl_panel_2.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
      panel_2.setLayout(gbl_panel_2);
      GridBagConstraints gbc_btnMidiMappings = new GridBagConstraints();
      gbc_btnMidiMappings.anchor = GridBagConstraints.WEST;
      gbc_btnMidiMappings.gridx = 0;
      gbc_btnMidiMappings.gridy = 0;
      panel_2.add(getBtnMidiMappings(), gbc_btnMidiMappings);
    }
    return panel_2;
  }

  private JButton getBtnMidiMappings() {
    if (btnMidiMappings == null) {
      btnMidiMappings = new JButton("Mappings...");
      btnMidiMappings.setToolTipText("Show MIDI input mapping dialog...");
      btnMidiMappings.setOpaque(false);
      btnMidiMappings.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          showMidiMappingDialog();
        }
      });
      btnMidiMappings.setMargin(new Insets(2, 4, 2, 4));
      // The resource path starts with "/", so it is looked up from the classpath root no matter
      // which class's getResource is called.
      btnMidiMappings.setIcon(new ImageIcon(TimecodeLineConfigPanel.class
          .getResource("/com/peltadex/waxlab/view/icons/midi_mapping_icon16.png")));
    }
    return btnMidiMappings;
  }

  protected void showMidiMappingDialog() {
    try {
      MidiMappingManagerPanel panel = new MidiMappingManagerPanel();
      panel.setStudio(studio);
      panel.setDeviceName(deviceName);
      panel.setMidiFactory(DefaultMidiFactory.getInstance());
      panel.setMidiFormatter(midiFormatter);
      panel.setAvailableActions(midiActions);
      MidiMapping[] origMappings = getMidiMappings();
      // A null mapping array is treated as empty, so the dialog always receives an array, never
      // null.
      int origCount = origMappings == null ? 0 : origMappings.length;
      // Only the array is copied, not the objects it holds. With three stored mappings the dialog
      // gets a new length-3 array of the same three objects, so adding or removing entries there
      // leaves the stored array untouched until confirmation.
      MidiMapping[] cloneMappings = new MidiMapping[origCount];
      if (origCount > 0)
        System.arraycopy(origMappings, 0, cloneMappings, 0, origCount);
      panel.setMappings(cloneMappings);

      String title = "MIDI Mappings";
      // A false result means the dialog was not confirmed, and the stored mappings stay exactly as
      // they were.
      if (!panel.showDialog(this, title))
        return;

      MidiMapping[] newMappings = panel.getMappings();
      // The dialog's array replaces the stored reference wholesale; nothing is merged with the old
      // mappings.
      setMidiMappings(newMappings);
    } catch (Exception e) {
      // Any failure is logged and swallowed. If it happens before the assignment above, the stored
      // mappings are left unchanged.
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
  }

  public void setAvailablePorts(WaxLabPortInfo[] midiInputPorts) {
    waxLabPortChooserMidiInput.setAvailablePorts(midiInputPorts);

  }

  public WaxLabPortInfo getMidiInputPort() {
    WaxLabPortInfo[] midiInputPorts = waxLabPortChooserMidiInput
        .getSelectedPorts();
    // Only the first selected port is returned: no selection gives null, and a selection of [A, B]
    // returns A.
    WaxLabPortInfo midiInputPort = midiInputPorts.length < 1 ? null
        : midiInputPorts[0];
    return midiInputPort;
  }

  public void setMidiInputPort(WaxLabPortInfo midiInputPort) {
    // The single port is wrapped in a one-element array because the chooser works with arrays of
    // ports.
    waxLabPortChooserMidiInput.setSelectedPorts(new WaxLabPortInfo[]{midiInputPort});
  }

  public String getDeviceName() {
    return deviceName;
  }

  public void setDeviceName(String deviceName) {
    this.deviceName = deviceName;
  }

  public Studio getStudio() {
    return studio;
  }

  public void setStudio(Studio studio) {
    this.studio = studio;
  }

  public MidiFormatter getMidiFormatter() {
    return midiFormatter;
  }

  public void setMidiFormatter(MidiFormatter midiFormatter) {
    this.midiFormatter = midiFormatter;
  }

  public MidiAction[] getMidiActions() {
    return midiActions;
  }

  public void setMidiActions(MidiAction[] midiActions) {
    this.midiActions = midiActions;
  }

  public MidiMapping[] getMidiMappings() {
    // The stored array itself is returned, so changing its elements changes this panel's mappings.
    return midiMappings;
  }

  public void setMidiMappings(MidiMapping[] midiMappings) {
    this.midiMappings = midiMappings;
  }

}
