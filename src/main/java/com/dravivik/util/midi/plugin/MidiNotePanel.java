/*
 * Shows one MIDI note as a single row: a selection checkbox, a read-only note field, a "Velocity:"
 * label and a read-only velocity field. setNote and setVelocity store the value and rewrite the
 * matching field. When a formatter is set, setNote appends a key name to the note number. Channel
 * and device are only stored and returned, never shown. isSelected and setSelected delegate to the
 * checkbox.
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
import javax.swing.JTextField;

public class MidiNotePanel extends JPanel {
	private static final long serialVersionUID = -8777423100760953541L;

	/**
	 * Optional; while it is null, setNote shows only the note number.
	 */
	private MidiFormatter midiFormatter;
	/**
	 * Stored for callers; nothing in this panel reads it.
	 */
	private MidiDevice device;
	private int channel;
	private int note;
	private int velocity;
	
	private JCheckBox jCheckBoxSelected = null;
	private JTextField jTextFieldNote = null;
	private JLabel jLabelVelocity = null;
	private JTextField jTextFieldVelocity = null;

	public MidiNotePanel() {
		super();
		initialize();
	}
	
	private void initialize() {
		final GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.gridy = 0;
		gridBagConstraints3.weightx = 0.0;
		gridBagConstraints3.insets = new Insets(4, 4, 4, 4);
		// Column 3 holds the velocity field with weight 0, so its width comes from its 4 columns.
		gridBagConstraints3.gridx = 3;
		final GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 2;
		gridBagConstraints2.insets = new Insets(4, 4, 4, 0);
		gridBagConstraints2.gridy = 0;
		jLabelVelocity = new JLabel();
		jLabelVelocity.setText("Velocity:");
		final GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridy = 0;
		// The note field is the only component with weightx 1.0, so it absorbs all extra row
		// width.
		gridBagConstraints1.weightx = 1.0;
		gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
		gridBagConstraints1.gridx = 1;
		final GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(310, 165));
		this.add(getJCheckBoxSelected(), gridBagConstraints);
		this.add(getJTextFieldNote(), gridBagConstraints1);
		this.add(jLabelVelocity, gridBagConstraints2);
		this.add(getJTextFieldVelocity(), gridBagConstraints3);
	}

	public int getNote() {
		return note;
	}
	public void setNote(int note) {
		this.note = note;
		// Note 60 with a formatter that returns name N shows "#60 (N)"; with no formatter, or a
		// null name, it shows "#60".
		String text = "#" + note;
		if (midiFormatter != null) {
			// The formatter is consulted only here, so setting a formatter later does not change
			// text already shown.
			String name = midiFormatter.getNoteKeyName(note);
			if (name != null) {
				text += " (" + name + ")";
			}
		}
		this.getJTextFieldNote().setText(text);
	}
	
	public int getVelocity() {
		return velocity;
	}
	public void setVelocity(int velocity) {
		this.velocity = velocity;
		// Only the display changes; the field is not editable, so getVelocity always returns the
		// last value passed in here.
		this.getJTextFieldVelocity().setText(String.valueOf(velocity));
	}
	
	/**
	 * @return Returns the jCheckBoxSelected.
	 */
	public JCheckBox getJCheckBoxSelected() {
		// Public, unlike the text field getters, so callers get the checkbox itself.
		if (jCheckBoxSelected == null) {
			jCheckBoxSelected = new JCheckBox();
		}
		return jCheckBoxSelected;
	}
	/**
	 * @return Returns the jTextFieldNote.
	 */
	private JTextField getJTextFieldNote() {
		if (jTextFieldNote == null) {
			jTextFieldNote = new JTextField();
			jTextFieldNote.setOpaque(false);
			// Display only: text in this field never flows back into the note value.
			jTextFieldNote.setEditable(false);
		}
		return jTextFieldNote;
	}
	/**
	 * @return Returns the jTextFieldVelocity.
	 */
	private JTextField getJTextFieldVelocity() {
		if (jTextFieldVelocity == null) {
			jTextFieldVelocity = new JTextField();
			jTextFieldVelocity.setColumns(4);
			jTextFieldVelocity.setOpaque(false);
			jTextFieldVelocity.setEditable(false);
		}
		return jTextFieldVelocity;
	}

	public boolean isSelected() {
		// Reads the field directly; initialize has already created the checkbox through its
		// getter.
		return jCheckBoxSelected.isSelected();
	}
	public void setSelected(boolean selected) {
		jCheckBoxSelected.setSelected(selected);
	}

	public MidiFormatter getMidiFormatter() {
		return this.midiFormatter;
	}
	public void setMidiFormatter(MidiFormatter midiFormatter) {
		this.midiFormatter = midiFormatter;
	}

	public int getChannel() {
		return channel;
	}
	public void setChannel(int channel) {
		this.channel = channel;
	}

	public MidiDevice getDevice() {
		return device;
	}
	public void setDevice(MidiDevice device) {
		this.device = device;
	}

}
