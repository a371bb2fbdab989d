/*
 * Describes the timecode monitor device under the provider's category; it returns the same
 * 16-pixel icon for every requested icon kind.
 */
package com.peltadex.timecode.debug;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class TimecodeMonitorDeviceInfo extends DeviceInfo {

	private Icon iconColor16;

	public TimecodeMonitorDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
		super(deviceName, TimecodeMonitorDeviceProvider.DEVICE_CATEGORY_NAME);
		this.iconColor16 = iconColor16;
		setTooltip(tooltip);
	}

	@Override
	public Icon getIcon(int iconKind) {
		return iconColor16;
	}

}
