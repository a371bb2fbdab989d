/*
 * Device descriptor placed in the "Audio Tools" category with a tooltip, whose getIcon returns the
 * one stored icon for any requested kind.
 */
package com.peltadex.audio.common;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class AudioMonitorDeviceInfo extends DeviceInfo {

    private Icon iconColor16;

    public AudioMonitorDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
        super(deviceName, "Audio Tools");
        this.iconColor16 = iconColor16;
        setTooltip(tooltip);
    }

    public Icon getIcon(int iconKind) {
        return iconColor16;
    }

}
