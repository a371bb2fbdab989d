/*
 * Device metadata in the "Audio Devices" category that carries a tooltip and a single icon.
 * getIcon returns that icon whatever kind is requested.
 */
package com.peltadex.audio.jsound;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class JSoundDeviceInfo extends DeviceInfo {
	
	private Icon iconColor16;

	public JSoundDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
		super(deviceName, "Audio Devices");
		this.iconColor16 = iconColor16;
		setTooltip(tooltip);
	}
	
	public Icon getIcon(final int iconKind) {
		return iconColor16;
	}
}
