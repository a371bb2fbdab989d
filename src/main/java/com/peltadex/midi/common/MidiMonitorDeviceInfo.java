/*
 * Describes a MidiMonitorDevice: the constructor hands the device name and the fixed text "MIDI
 * Tools" to DeviceInfo, sets the tooltip, and keeps one icon for later lookups.
 */
package com.peltadex.midi.common;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

/**
 * The {@link DeviceInfo} for a {@link MidiMonitorDevice}.
 */
public class MidiMonitorDeviceInfo extends DeviceInfo {

	// ------------------------------
	// - Fields -
	// ------------------------------

	private Icon iconColor16;

	/**
	 * Constructor.
	 */
	public MidiMonitorDeviceInfo(final String deviceName, final String tooltip, final Icon iconColor16) {
		super(deviceName, "MIDI Tools");
		this.iconColor16 = iconColor16;
		setTooltip(tooltip);
	}

	// ------------------------------
	// - Icons -
	// ------------------------------

	@Override
	public Icon getIcon(int iconKind) {
		// Every iconKind gets this same icon, which is null if none was passed in.
		return iconColor16;
	}
}
