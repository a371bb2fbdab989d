/*
 * Describes an ASIO device in the "Audio Devices" category, carrying a tooltip; getIcon returns
 * the one icon given, whatever kind is requested.
 */
package com.peltadex.audio.jasiohost;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class AsioAudioDeviceInfo extends DeviceInfo {

	private Icon iconColor16;
	
	public AsioAudioDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
		super(deviceName, "Audio Devices");
		this.iconColor16 = iconColor16;
		setTooltip(tooltip);
	}
	
	@Override
	public Icon getIcon(int iconKind) {
		return iconColor16;
	}
	

}
