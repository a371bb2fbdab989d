/*
 * Describes the Memo device, listed under the "Other Tools" category with a tooltip and a single
 * 16-pixel icon.
 */
package com.peltadex.other.tools;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class MemoDeviceInfo extends DeviceInfo {

	private Icon iconColor16;

	// constructor
	public MemoDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
		super(deviceName, OtherToolsDeviceProvider.DEVICE_CATEGORY_NAME);
		this.iconColor16 = iconColor16;
		setTooltip(tooltip);
	}

	@Override
	public Icon getIcon(int iconKind) {
		// Returns the same icon whatever icon kind is requested.
		return iconColor16;
	}

}
