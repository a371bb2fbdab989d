/*
 * Describes one kind of MIDI device that can be created, marked as either a source or a
 * destination, with a tooltip and a single 16-pixel icon.
 */
package com.peltadex.midi.jmidi;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class JMidiDeviceInfo extends DeviceInfo {
	/**
	 * A source creates a MIDI output port, and a destination creates a MIDI input port.
	 */
	public static final int TYPE_SOURCE = 0;
	public static final int TYPE_DEST = 1;
	private final int type;
	private Icon iconColor16;
	
	public JMidiDeviceInfo(String deviceName, int type, String tooltip, Icon iconColor16) {
		super(deviceName, JMidiDeviceProvider.DEVICE_CATEGORY_NAME);
		this.type = type;
		this.iconColor16 = iconColor16;
		setTooltip(tooltip);
	}
	public final int getType() {
		return this.type;
	}
	@Override
	public Icon getIcon(int iconKind) {
		return iconColor16;
	}
}
