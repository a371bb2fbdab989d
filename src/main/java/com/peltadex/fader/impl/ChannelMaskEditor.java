/*
 * PropertyEditor for an integer channel mask. It acts as its own custom editor and shows one
 * checkbox per channel in a single row. A cleared bit means the channel is selected: a change to
 * the mask updates the boxes, and a box toggle rebuilds the mask. The refreshing flag blocks the
 * box listener while refresh sets the boxes. Text values go through setValue, and getValue returns
 * the mask as decimal text.
 */
package com.peltadex.fader.impl;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditor;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The Channel Mask Editor
 */
public class ChannelMaskEditor extends JPanel implements PropertyEditor {

	private static final long serialVersionUID = -9049327106972285618L;

	private static final String PROPERTY_CHANNEL_MASK = "channelMask";

	/**
	 * Turns each checkbox toggle made outside refresh into a new mask through apply.
	 */
	protected class BoxHandler implements ItemListener {
		public void itemStateChanged(final ItemEvent e) {
			if (!refreshing) {
				apply();
			}
		}
	}

	private final BoxHandler boxHandler = new BoxHandler();
	private int channelMask;
	private int channelCount;
	private String[] channelNames;
	private String[] channelTips;
	private boolean refreshing;
	private JCheckBox[] checkboxes;
	/**
	 * Cleared whenever the count, names, tips or insets change. The next refresh then rebuilds the
	 * boxes.
	 */
	private boolean boxesValid;
	private Insets boxInsets = new Insets(0, 0, 0, 4);

	public ChannelMaskEditor() {
		super();
		setLayout(new GridBagLayout());
	}

	public int getChannelCount() {
		return channelCount;
	}

	/**
	 * Negative counts are treated as 0. An unchanged count returns early, so the boxes are not
	 * rebuilt.
	 */
	public void setChannelCount(int channelCount) {
		if (channelCount < 0) {
			channelCount = 0;
		}
		if (this.channelCount == channelCount) {
			return;
		}
		this.channelCount = channelCount;
		boxesValid = false;
		refresh();
	}

	public String[] getChannelNames() {
		return channelNames;
	}

	/**
	 * Only marks the boxes for rebuilding. The new labels appear at the next refresh, which runs
	 * on the next setChannelMask or channel count change.
	 */
	public void setChannelNames(final String[] channelNames) {
		this.channelNames = channelNames;
		boxesValid = false;
	}

	public String[] getChannelTips() {
		return channelTips;
	}

	public void setChannelTips(final String[] channelTips) {
		this.channelTips = channelTips;
		boxesValid = false;
	}

	public Insets getBoxInsets() {
		return boxInsets;
	}

	public void setBoxInsets(final Insets boxInsets) {
		if (boxInsets == null) {
			return;
		}
		this.boxInsets = boxInsets;
		boxesValid = false;
	}

	public int getChannelMask() {
		return channelMask;
	}

	/**
	 * Boxes are updated before the event is sent. Component.firePropertyChange sends nothing when
	 * the old and new masks are equal.
	 */
	public synchronized void setChannelMask(final int channelMask) {
		final int oldMask = this.channelMask;
		this.channelMask = channelMask;
		refresh();
		firePropertyChange(PROPERTY_CHANNEL_MASK, oldMask, channelMask);
	}

	/**
	 * Null, unsupported types and text that does not parse as an integer all give mask 0.
	 */
	public void setValue(final Object value) {
		int mask = 0;
		if (value != null) {
			if (value instanceof String) {
				final String s = (String) value;
				try {
					mask = Integer.parseInt(s);
				} catch (final NumberFormatException e) {
					// Do nothing.
				}
			} else if (value instanceof Number) {
				final Number n = (Number) value;
				mask = n.intValue();
			}
		}
		setChannelMask(mask);
	}

	/**
	 * Returns a String rather than an Integer.
	 */
	public Object getValue() {
		return String.valueOf(channelMask);
	}

	public String getJavaInitializationString() {
		return String.valueOf(channelMask);
	}

	public String getAsText() {
		return String.valueOf(channelMask);
	}

	public void setAsText(final String text) throws IllegalArgumentException {
		setValue(text);
	}

	public boolean isPaintable() {
		return false;
	}

	public void paintValue(final Graphics gfx, final Rectangle box) {
		// Do nothing.
	}

	public String[] getTags() {
		return null;
	}

	public boolean supportsCustomEditor() {
		return true;
	}

	public Component getCustomEditor() {
		return this;
	}

	/**
	 * Boxes created later pick up the state through isEnabled in refresh.
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		final JCheckBox[] boxes = checkboxes;
		final int num = boxes == null ? 0 : boxes.length;
		for (int i = 0; i < num; i++) {
			boxes[i].setEnabled(enabled);
		}
	}

	protected synchronized void refresh() {
		try {
			refreshing = true;
			final int newMask = channelMask;
			JCheckBox[] boxes = checkboxes;
			int num = boxes == null ? 0 : boxes.length;
			if (num > channelCount) {
				num = channelCount;
			}
			// Rebuilds when the boxes are invalid or there are fewer boxes than channels. Existing
			// boxes are reused in order and keep their listener. Only new boxes get boxHandler,
			// and boxes beyond the new count are dropped by removeAll.
			if (!boxesValid || num != channelCount) {
				removeAll();
				final JCheckBox[] arr = new JCheckBox[channelCount];
				for (int i = 0; i < channelCount; i++) {
					JCheckBox box = i < num ? boxes[i] : null;
					if (box == null) {
						box = new JCheckBox();
						box.addItemListener(boxHandler);
					}
					box.setEnabled(isEnabled());
					String name = channelNames != null
					        && i < channelNames.length ? channelNames[i] : null;
					if (name == null) {
						name = "";
					}
					box.setText(name);
					String tip = channelTips != null && channelTips.length > i ? channelTips[i]
					        : null;
					if (tip == null) {
						// Tooltips without a given text are numbered from 1, so box 0 shows
						// "Channel 1".
						tip = "Channel " + (i + 1);
					}
					box.setToolTipText(tip);
					final GridBagConstraints gbc = new GridBagConstraints();
					// All boxes share row 0, one column each, left to right.
					gbc.gridx = i;
					gbc.gridy = 0;
					gbc.insets = boxInsets;
					add(box, gbc);
					arr[i] = box;
				}
				boxes = arr;
				checkboxes = boxes;
				boxesValid = true;
				num = channelCount;
				validate();
				repaint();
			}
			// A cleared bit in the mask means the channel is selected.
			int mask = 1;
			// Box i reflects bit i. Once i reaches 32 the int shift has made mask 0, so any box
			// from the 33rd on shows as selected.
			for (int i = 0; i < num; i++) {
				final boolean sel = (newMask & mask) == 0;
				if (boxes[i].isSelected() != sel) {
					boxes[i].setSelected(sel);
				}
				mask <<= 1;
			}
		} finally {
			refreshing = false;
		}
	}

	/**
	 * Bits past the last box keep their old values. Example: three boxes selected, not selected,
	 * selected with an old mask of 24 give 26, because bits 0 and 2 are cleared and bit 1 is set.
	 */
	protected void apply() {
		int newMask = channelMask;
		final JCheckBox[] boxes = checkboxes;
		int num = boxes == null ? 0 : boxes.length;
		if (num > channelCount) {
			num = channelCount;
		}
		int mask = 1;
		for (int i = 0; i < num; i++) {
			// Sets the bit first, then clears it again if the box is selected, so the result does
			// not depend on the bit's old value.
			newMask |= mask;
			if (boxes[i].isSelected()) {
				newMask ^= mask;
			}
			mask <<= 1;
		}
		setChannelMask(newMask);
	}
}
