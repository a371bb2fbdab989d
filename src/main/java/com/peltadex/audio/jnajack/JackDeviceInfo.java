/*
 * Describes a JACK device in the provider's audio-device category, with one icon returned for
 * every requested icon kind.
 */
package com.peltadex.audio.jnajack;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class JackDeviceInfo extends DeviceInfo {
	private Icon iconColor16;

	public JackDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
		super(deviceName, JackDeviceProvider.DEVICE_CATEGORY_NAME);

		this.iconColor16 = iconColor16;

		// set tooltip...
		setTooltip(tooltip);
	}

	@Override
	public Icon getIcon(int iconKind) {
		return iconColor16;
	}

}
