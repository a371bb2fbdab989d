package com.peltadex.midi.keyboard;

import com.peltadex.studio.Device;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Test fixture: mouse events on the on-screen keys of a MIDI Keyboard device, as the user clicks
 * them. White key 0 is note 36 (C2), white key 1 note 38 (D2).
 */
public final class TestKeyboard {

	private TestKeyboard() {
	}

	/** Dispatches the mouse events (MouseEvent.MOUSE_PRESSED, MOUSE_RELEASED) on the white key. */
	public static void click(Device keyboard, int whiteKey, int... ids) throws Exception {
		MidiKeyPanel keys = ((MidiKeyboardPanel) keyboard.getCustomizer()).getMidiKeyPanel();
		SwingUtilities.invokeAndWait(() -> {
			keys.setSize(350, 80);
			keys.doLayout();
			for (int id : ids) {
				keys.dispatchEvent(new MouseEvent(keys, id, 0, 0, whiteKey * 10 + 5, 75, 1, false, MouseEvent.BUTTON1));
			}
		});
	}
}
