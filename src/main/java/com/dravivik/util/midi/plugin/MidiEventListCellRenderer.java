/*
 * Renders each list row that holds a MidiEvent as a single label showing its message, formatted by
 * the shared default MidiFormatter. One renderer component is reused for every row. Each call
 * resets selection and focus state, label text and tooltip before returning itself.
 */
package com.dravivik.util.midi.plugin;

import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.impl.DefaultMidiFormatter;
import com.dravivik.util.swing.AbstractCellRenderer;

import java.awt.Component;
import java.awt.GridLayout;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class MidiEventListCellRenderer extends AbstractCellRenderer
  implements
    ListCellRenderer {

  private static final long serialVersionUID = 4786323153194452903L;

  private JLabel label;

  private MidiFormatter formatter;

  public MidiEventListCellRenderer() {
    super();
    setOpaque(false);
    label = new JLabel();
    label.setFont(getFont());
    setLayout(new GridLayout(1, 1));
    add(label);
    formatter = DefaultMidiFormatter.getSharedInstance();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
   *      java.lang.Object, int, boolean, boolean)
   */
  public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected,
      final boolean cellHasFocus) {
    setSelected(isSelected);
    setFocus(cellHasFocus);
    String tooltip = null;
    String text = null;
    // Null, any value other than a MidiEvent, and a null result from the formatter all give an
    // empty label, so the reused component never shows a previous row's text.
    if (value != null && value instanceof MidiEvent) {
      final MidiEvent event = (MidiEvent)value;
      final MidiMessage message = event.getMessage();
      text = formatter.formatMidiMessage(message);
    }

    if (text == null) {
      text = "";
    }
    label.setText(text);
    setToolTipText(tooltip);
    return this;
  }
}
