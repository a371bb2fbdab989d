/*
 * Binds Swing panels to controls and checks both directions: a fader and a text field share one
 * double control, an audio format panel edits one field of a format, and a combo box works over an
 * enum control. Widget edits are read back from the control at once, but control changes are
 * checked in the widget only after the event dispatch thread has run its queued tasks.
 */
package com.dravivik.util.media.control;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.sound.sampled.AudioFormat;
import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Settings edited through Swing widgets bound to a control: the widget writes the control, and a
 * change of the control shows in the widget.
 */
@Timeout(30)
class ControlPanelsTest {

	/**
	 * The range is -60 to 0 and starts at the minimum; applyDouble keeps the last value handed to
	 * it, so the test can see that a widget edit reached the control.
	 */
	static class Gain extends AbstractDoubleControl {
		double applied = Double.NaN;

		Gain() {
			setName("gain");
			setMinimum(-60);
			setMaximum(0);
			setDouble(-60);
		}

		protected void applyDouble(double v) {
			applied = v;
		}
	}

	static class Mode extends AbstractEnumControl {
		Mode() {
			setValues(new Object[] { "mono", "stereo", "surround" });
			setValue("stereo");
		}

		protected void applyValue(Object value) {
		}
	}

	@Test
	void faderAndTextFieldFollowOneControl() throws Exception {
		Gain gain = new Gain();
		FaderControlPanel fader = new FaderControlPanel();
		fader.setMaxSliderValue(1024);
		fader.setControl(gain);
		TextFieldControlPanel text = new TextFieldControlPanel();
		text.setControl(gain);
		// Each panel's first child is its widget, so the casts fail if the panel layout changes.
		JSlider slider = (JSlider) fader.getComponent(0);
		JTextField field = (JTextField) text.getComponent(0);
		assertEquals(0, slider.getValue());
		assertEquals("-60.0", field.getText());

		// 768 of 1024 is three quarters of the 60-wide range: -60 + 0.75 * 60 = -15.
		slider.setValue(768);
		assertEquals(-15.0, gain.getDouble(), 1e-9);
		assertEquals(-15.0, gain.applied, 1e-9);
		// An empty task passed to invokeAndWait returns only after the tasks queued before it on
		// the event thread, so the field's update has run by then.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("-15.0", field.getText());

		field.setText("-6");
		assertEquals(-6.0, gain.getDouble());
		// 12 is above the maximum and ends at 0; the unparsable text after it leaves 0, which the
		// slider then shows as its top value, 1024.
		field.setText("12");
		assertEquals(0.0, gain.getDouble());
		field.setText("loud");
		assertEquals(0.0, gain.getDouble());
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(1024, slider.getValue());
	}

	@Test
	void formatSettingsKeepUnlistedChannelsAndBits() throws Exception {
		AudioFormatSettingsPanel panel = new AudioFormatSettingsPanel();
		// Six channels of 8 bits, frame size 6 bytes, little-endian; only the byte order is
		// changed below, and the other fields must come back as set.
		panel.setAudioFormat(new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100, 8, 6, 6, 44100, false));
		panel.getComboBoxByteOrder().setSelectedItem(AudioFormatSettingsPanel.ORDER_BIG_ENDIAN);
		AudioFormat edited = panel.getAudioFormat();
		assertEquals(6, edited.getChannels());
		assertEquals(8, edited.getSampleSizeInBits());
		assertEquals(true, edited.isBigEndian());
	}

	@Test
	void comboBoxSelectsTheEnumValue() throws Exception {
		Mode mode = new Mode();
		ComboBoxControlPanel panel = new ComboBoxControlPanel();
		panel.setControl(mode);
		JComboBox combo = (JComboBox) panel.getComponent(0);
		assertEquals(3, combo.getItemCount());
		assertEquals("stereo", combo.getSelectedItem());

		combo.setSelectedIndex(2);
		assertEquals("surround", mode.getValue());
		mode.setValue("mono");
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("mono", combo.getSelectedItem());
	}
}
