/*
 * Describes the keyboard device under the "MIDI Tools" category with a tooltip, and returns its
 * one stored icon whatever icon kind is asked for.
 */
package com.peltadex.midi.keyboard;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class MidiKeyboardDeviceInfo extends DeviceInfo {
	private Icon iconColor16;

	/**
	 * Constructor
	 */
	public MidiKeyboardDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
		super(deviceName, "MIDI Tools");
		this.iconColor16 = iconColor16;
		setTooltip(tooltip);
	}

	public Icon getIcon(int iconKind) {
		return iconColor16;
	}

}
