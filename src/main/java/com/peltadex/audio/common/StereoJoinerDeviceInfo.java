/*
 * Describes a device for the "Audio Tools" category with a name and tooltip, returning the same
 * 16-pixel colour icon for every requested icon kind.
 */
package com.peltadex.audio.common;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

/**
 * Stereo Joiner Device Info.
 */
public class StereoJoinerDeviceInfo extends DeviceInfo {
	
	
	private Icon iconColor16;

	
	public StereoJoinerDeviceInfo(
			String deviceName,
			String tooltip,
			Icon iconColor16
			) {

		super(deviceName, "Audio Tools");
		
		this.iconColor16=iconColor16;

		setTooltip(tooltip);
		
	}

	@Override
	public Icon getIcon(int iconKind) {
		return iconColor16;
	}

}
