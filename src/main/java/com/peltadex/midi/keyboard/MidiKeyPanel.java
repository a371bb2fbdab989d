/*
 * Draws a horizontal piano keyboard and turns left-button mouse presses on it into note-on and
 * note-off calls on a MidiKeyboardDevice. refresh() rebuilds the key array from firstKeyNote and
 * keyCount, doLayout() gives each key its rectangle, and paintComponent and getMidiKeyAt both read
 * those rectangles. Mouse handlers route through pressKey and releaseKey, which keep at most one
 * pressedKey and send the matching events to the device when one is set. Layout must run after
 * refresh before hit tests or painting see real key positions.
 */
package com.peltadex.midi.keyboard;

import com.dravivik.util.midi.MidiFormatter;
import com.dravivik.util.midi.impl.DefaultMidiFormatter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public class MidiKeyPanel extends JPanel {
	private static final long serialVersionUID = 8217911224186318364L;
	/**
	 * Indexed by note % 12 and true at 1, 3, 6, 8 and 10, so note 36 (36 % 12 = 0) is white and
	 * note 37 is black.
	 */
	private static final boolean BLACK_NOTE[] = { false, true, false, true,
			false, false, true, false, true, false, true, false };
	/**
	 * Defaults of 36 and 60 give notes 36 to 95, five octaves holding 35 white keys.
	 */
	private int firstKeyNote = 36;
	private int keyCount = 60;
	private Color whiteKeyColor = new Color(1.0f, 1.0f, 1.0f);
	private Color whiteKeyPressedColor = new Color(0.8f, 0.8f, 0.8f);
	private Color whiteKeySeparatorColor = new Color(0.6f, 0.6f, 0.6f);
	private Color blackKeyColor = new Color(0.0f, 0.0f, 0.0f);
	private Color blackKeyPressedColor = new Color(0.4f, 0.4f, 0.4f);
	private Color blackKeySeparatorColor = new Color(0.4f, 0.4f, 0.4f);
	private MidiFormatter midiFormatter;
	private MidiKey[] midiKeys;
	/**
	 * The single key currently held down by the mouse, or null, kept in step with each MidiKey's
	 * pressed flag by pressKey and releaseKey.
	 */
	private MidiKey pressedKey;
	/**
	 * When null, presses and releases still change key state and repaint but send no events.
	 */
	private MidiKeyboardDevice device;
	private int channel = 0;
	/**
	 * Both velocities are passed unchanged to the device, so they are expected to lie in the MIDI
	 * data range 0 to 127.
	 */
	private int attackVelocity = 64;
	private int releaseVelocity = 64;

	/**
	 * Holds one key's note, colour class, pressed state and the rectangle assigned by doLayout,
	 * used for both hit testing and painting.
	 */
	protected class MidiKey {
		private final int note;
		private final boolean black;
		private Rectangle bounds;
		private boolean pressed;

		public MidiKey(int note, boolean black, Rectangle bounds) {
			this.note = note;
			this.black = black;
			this.bounds = bounds;
		}

		/**
		 * @return the note
		 */
		public final int getNote() {
			return note;
		}

		/**
		 * @return the black
		 */
		public boolean isBlack() {
			return black;
		}

		/**
		 * @return the bounds
		 */
		public Rectangle getBounds() {
			return bounds;
		}

		/**
		 * @param bounds
		 *            the bounds to set
		 */
		public void setBounds(Rectangle bounds) {
			this.bounds = bounds;
		}

		/**
		 * @return the pressed
		 */
		public boolean isPressed() {
			return pressed;
		}

		/**
		 * @param pressed
		 *            the pressed to set
		 */
		public void setPressed(boolean pressed) {
			this.pressed = pressed;
		}

	}

	/**
	 * Forwards presses and releases to the panel's overridable handle methods after the adapter's
	 * default behaviour.
	 */
	protected class MouseHandler extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			super.mousePressed(e);
			handleMousePressed(e);
		}

		/**
		 * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent e) {
			super.mouseReleased(e);
			handleMouseReleased(e);
		}
	}

	/**
	 * Forwards motion and drag events to handleMouseMoved and handleMouseDragged.
	 */
	protected class MouseMotionHandler extends MouseMotionAdapter {
		/**
		 * @see java.awt.event.MouseMotionAdapter#mouseMoved(java.awt.event.MouseEvent)
		 */
		public void mouseMoved(MouseEvent e) {
			super.mouseMoved(e);
			handleMouseMoved(e);
		}

		/**
		 * @see java.awt.event.MouseMotionAdapter#mouseDragged(java.awt.event.MouseEvent)
		 */
		public void mouseDragged(MouseEvent e) {
			super.mouseDragged(e);
			handleMouseDragged(e);
		}
	}

	public MidiKeyPanel() {
		addMouseListener(new MouseHandler());
		addMouseMotionListener(new MouseMotionHandler());
		// Registering with the shared ToolTipManager makes Swing call getToolTipText(MouseEvent)
		// as the pointer moves, so each key shows its own note name.
		ToolTipManager.sharedInstance().registerComponent(this);
		setPreferredSize(new Dimension(500, 80));
		// Builds the initial key array from the default note range before the panel is first laid
		// out.
		refresh();
	}

	/**
	 * Test
	 */
	public static void main(String[] args) {
		MidiKeyPanel panel = new MidiKeyPanel();
		JFrame frame = new JFrame("MidiKeyPanel");
		frame.setContentPane(panel);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * @return the firstKeyNote
	 */
	public int getFirstKeyNote() {
		return firstKeyNote;
	}

	/**
	 * @param firstKeyNote
	 *            the firstKeyNote to set
	 */
	public void setFirstKeyNote(int firstKeyNote) {
		this.firstKeyNote = firstKeyNote;
		refresh();
	}

	/**
	 * @return the keyCount
	 */
	public int getKeyCount() {
		return keyCount;
	}

	/**
	 * @param keyCount
	 *            the keyCount to set
	 */
	public void setKeyCount(int keyCount) {
		this.keyCount = keyCount;
		refresh();
	}

	/**
	 * @return the midiFormatter
	 */
	public MidiFormatter getMidiFormatter() {
		// Created lazily on first use, falling back to the library's shared default formatter.
		if (midiFormatter == null) {
			midiFormatter = DefaultMidiFormatter.getSharedInstance();
		}
		return midiFormatter;
	}

	/**
	 * @param midiFormatter
	 *            the midiFormatter to set
	 */
	public void setMidiFormatter(MidiFormatter midiFormatter) {
		this.midiFormatter = midiFormatter;
	}

	/**
	 * Reinitializes the key data.
	 */
	public synchronized void refresh() {
		// Builds a complete new array and assigns it in one step, so doLayout, paintComponent and
		// getMidiKeyAt, which copy the field into a local, always see either the old or the new
		// keys. New keys start with empty rectangles and get real bounds only in doLayout.
		MidiKey newMidiKeys[] = new MidiKey[keyCount];
		for (int i = 0; i < keyCount; i++) {
			int note = firstKeyNote + i;
			boolean black = isBlackNote(note);
			newMidiKeys[i] = new MidiKey(note, black, new Rectangle());
		}
		midiKeys = newMidiKeys;
		validate();
		repaint();
	}

	/**
	 * @see java.awt.Container#doLayout()
	 */
	public void doLayout() {
		super.doLayout();
		MidiKey keys[] = midiKeys;
		int width = getWidth();
		int height = getHeight();
		// Only white keys take horizontal space; black keys sit between them.
		int whiteKeyCount = 0;
		for (int i = 0; i < keys.length; i++) {
			int note = firstKeyNote + i;
			if (!isBlackNote(note)) {
				whiteKeyCount++;
			}
		}
		// At the preferred 500x80 with 35 white keys, whiteKeyWidth = 500 / 35 = 14, blackKeyWidth
		// = 28 / 3 = 9 and blackKeyHeight = 160 / 3 = 53; integer division can leave a few pixels
		// unused at the right edge.
		int whiteKeyWidth = width / whiteKeyCount;
		int blackKeyWidth = (whiteKeyWidth * 2) / 3;
		int whiteKeyHeight = height;
		int blackKeyHeight = (height * 2) / 3;
		int nextX = 0;
		for (int i = 0; i < keys.length; i++) {
			MidiKey key = keys[i];
			boolean black = key.isBlack();
			int x, y, w, h;
			if (black) {
				// A black key is centred on the boundary where the previous white key ended: after
				// note 36 at x 0, nextX is 14, so note 37 gets x = 14 - 4 = 10 and spans 10 to 19.
				x = nextX - (blackKeyWidth / 2);
				y = 0;
				w = blackKeyWidth;
				h = blackKeyHeight;
			} else {
				x = nextX;
				y = 0;
				w = whiteKeyWidth;
				h = whiteKeyHeight;
			}
			key.setBounds(new Rectangle(x, y, w, h));
			// Only white keys advance the x position, so black keys overlap their white
			// neighbours.
			if (!black) {
				nextX += whiteKeyWidth;
			}
		}
	}

	/**
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		MidiKey keys[] = midiKeys;
		// Draw all white keys
		for (int i = 0; i < keys.length; i++) {
			MidiKey key = keys[i];
			if (!key.isBlack()) {
				Rectangle rect = key.getBounds();
				if (key.isPressed()) {
					g.setColor(whiteKeyPressedColor);
				} else {
					g.setColor(whiteKeyColor);
				}
				// Each white key is filled, then given a one-pixel line at its right edge that
				// separates it from the next white key.
				g.fillRect(rect.x, rect.y, rect.width, rect.height);
				g.setColor(whiteKeySeparatorColor);
				g.drawLine(rect.x + rect.width - 1, rect.y, rect.x + rect.width
						- 1, rect.y + rect.height);
			}
		}
		// Draw all black keys over white keys
		for (int i = 0; i < keys.length; i++) {
			MidiKey key = keys[i];
			if (key.isBlack()) {
				Rectangle rect = key.getBounds();
				if (key.isPressed()) {
					g.setColor(blackKeyPressedColor);
				} else {
					g.setColor(blackKeyColor);
				}
				// Black keys are painted in a second pass so they cover the white keys they
				// overlap, the same stacking getMidiKeyAt follows.
				g.fillRect(rect.x, rect.y, rect.width, rect.height);
				g.setColor(blackKeySeparatorColor);
				g.drawRect(rect.x, rect.y, rect.width, rect.height);
			}
		}
	}

	/**
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	public String getToolTipText(MouseEvent event) {
		// Returns the formatter's name for the key under the pointer, or the panel's ordinary
		// tooltip when no key is hit.
		int x = event.getX();
		int y = event.getY();
		MidiKey key = getMidiKeyAt(x, y);
		if (key != null) {
			return getMidiFormatter().getNoteKeyName(key.getNote());
		}
		return super.getToolTipText(event);
	}

	public boolean isBlackNote(int note) {
		return BLACK_NOTE[note % 12];
	}

	protected MidiKey getMidiKeyAt(int x, int y) {
		// Black keys are tested first because they lie on top of white keys; testing white keys
		// first would send every black-key click to the white key beneath it.
		MidiKey keys[] = midiKeys;
		// Check if a black key was selected
		for (int i = 0; i < keys.length; i++) {
			MidiKey key = keys[i];
			if (key.isBlack()) {
				Rectangle rect = key.getBounds();
				if (rect.contains(x, y)) {
					return key;
				}
			}
		}
		// Check if a white key was selected
		for (int i = 0; i < keys.length; i++) {
			MidiKey key = keys[i];
			if (!key.isBlack()) {
				Rectangle rect = key.getBounds();
				if (rect.contains(x, y)) {
					return key;
				}
			}
		}
		return null;
	}

	protected void handleMousePressed(MouseEvent ev) {
		// Only the left button plays notes; other buttons are ignored entirely.
		if (ev.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		MidiKey key = getMidiKeyAt(ev.getX(), ev.getY());
		if (pressedKey != null) {
			// A second press on the already held key does nothing, so no repeated note-on is sent.
			if (pressedKey == key) {
				return;
			}
			releaseKey(pressedKey);
		}
		if (key != null) {
			pressKey(key);
		}
	}

	protected void handleMouseReleased(MouseEvent ev) {
		if (ev.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		MidiKey key = getMidiKeyAt(ev.getX(), ev.getY());
		// Releases the key under the pointer, then any key still held, so a release outside every
		// key or over a different key still ends the held note.
		if (key != null && key.isPressed()) {
			releaseKey(key);
		}
		if (pressedKey != null) {
			releaseKey(pressedKey);
		}
		// Relayout and repaint ensure the released state is drawn even when neither release call
		// ran.
		validate();
		repaint();
	}

	protected void handleMouseMoved(MouseEvent ev) {
		if (pressedKey == null) {
			return;
		}
		MidiKey key = getMidiKeyAt(ev.getX(), ev.getY());
		if (key == null || key == pressedKey) {
			return;
		}
	}

	protected void handleMouseDragged(MouseEvent ev) {
		if (pressedKey == null) {
			return;
		}
		MidiKey key = getMidiKeyAt(ev.getX(), ev.getY());
		if (key == null || key == pressedKey) {
			return;
		}
	}

	/**
	 * Ignores a key already pressed. Any other held key is cleared first and gets a note-off
	 * unless it carries the same note, so the device sees at most one held note from this panel.
	 */
	protected synchronized void pressKey(MidiKey key) {
		if (key.isPressed()) {
			return;
		}
		if (pressedKey != null && pressedKey != key) {
			int oldNote = pressedKey.getNote();
			pressedKey.setPressed(false);
			pressedKey = null;
			if (oldNote != key.getNote()) {
				MidiKeyboardDevice dev = device;
				if (dev != null) {
					dev.fireNoteOff(channel, oldNote, releaseVelocity);
				}
			}
		}
		key.setPressed(true);
		pressedKey = key;
		MidiKeyboardDevice dev = device;
		if (dev != null) {
			dev.fireNoteOn(channel, key.getNote(), attackVelocity);
		}
		validate();
		repaint();
	}

	protected synchronized void releaseKey(MidiKey key) {
		// Proceeds when the key is either flagged pressed or is pressedKey, so a key in either
		// state still sends its note-off.
		if (!key.isPressed() && key != pressedKey) {
			return;
		}
		key.setPressed(false);
		if (pressedKey == key) {
			pressedKey = null;
		}
		MidiKeyboardDevice dev = device;
		if (dev != null) {
			dev.fireNoteOff(channel, key.getNote(), releaseVelocity);
		}
		validate();
		repaint();
	}

	/**
	 * @return the channel
	 */
	public int getChannel() {
		return channel;
	}

	/**
	 * @param channel
	 *            the channel to set
	 */
	public void setChannel(int channel) {
		this.channel = channel;
	}

	/**
	 * @return the attackVelocity
	 */
	public int getAttackVelocity() {
		return attackVelocity;
	}

	/**
	 * @param attackVelocity
	 *            the attackVelocity to set
	 */
	public void setAttackVelocity(int attackVelocity) {
		this.attackVelocity = attackVelocity;
	}

	/**
	 * @return the releaseVelocity
	 */
	public int getReleaseVelocity() {
		return releaseVelocity;
	}

	/**
	 * @param releaseVelocity
	 *            the releaseVelocity to set
	 */
	public void setReleaseVelocity(int releaseVelocity) {
		this.releaseVelocity = releaseVelocity;
	}

	/**
	 * @return the whiteKeyColor
	 */
	public Color getWhiteKeyColor() {
		// The colour setters only store the value; it is used on the next repaint.
		return whiteKeyColor;
	}

	/**
	 * @param whiteKeyColor
	 *            the whiteKeyColor to set
	 */
	public void setWhiteKeyColor(Color whiteKeyColor) {
		this.whiteKeyColor = whiteKeyColor;
	}

	/**
	 * @return the whiteKeyPressedColor
	 */
	public Color getWhiteKeyPressedColor() {
		return whiteKeyPressedColor;
	}

	/**
	 * @param whiteKeyPressedColor
	 *            the whiteKeyPressedColor to set
	 */
	public void setWhiteKeyPressedColor(Color whiteKeyPressedColor) {
		this.whiteKeyPressedColor = whiteKeyPressedColor;
	}

	/**
	 * @return the whiteKeySeparatorColor
	 */
	public Color getWhiteKeySeparatorColor() {
		return whiteKeySeparatorColor;
	}

	/**
	 * @param whiteKeySeparatorColor
	 *            the whiteKeySeparatorColor to set
	 */
	public void setWhiteKeySeparatorColor(Color whiteKeySeparatorColor) {
		this.whiteKeySeparatorColor = whiteKeySeparatorColor;
	}

	/**
	 * @return the blackKeyColor
	 */
	public Color getBlackKeyColor() {
		return blackKeyColor;
	}

	/**
	 * @param blackKeyColor
	 *            the blackKeyColor to set
	 */
	public void setBlackKeyColor(Color blackKeyColor) {
		this.blackKeyColor = blackKeyColor;
	}

	/**
	 * @return the blackKeyPressedColor
	 */
	public Color getBlackKeyPressedColor() {
		return blackKeyPressedColor;
	}

	/**
	 * @param blackKeyPressedColor
	 *            the blackKeyPressedColor to set
	 */
	public void setBlackKeyPressedColor(Color blackKeyPressedColor) {
		this.blackKeyPressedColor = blackKeyPressedColor;
	}

	/**
	 * @return the blackKeySeparatorColor
	 */
	public Color getBlackKeySeparatorColor() {
		return blackKeySeparatorColor;
	}

	/**
	 * @param blackKeySeparatorColor
	 *            the blackKeySeparatorColor to set
	 */
	public void setBlackKeySeparatorColor(Color blackKeySeparatorColor) {
		this.blackKeySeparatorColor = blackKeySeparatorColor;
	}

	/**
	 * @return the device
	 */
	public MidiKeyboardDevice getDevice() {
		return device;
	}

	/**
	 * @param device
	 *            the device to set
	 */
	public void setDevice(MidiKeyboardDevice device) {
		// Key presses reach the device through its fireNoteOn and fireNoteOff methods, called from
		// pressKey and releaseKey.
		this.device = device;
	}

}
