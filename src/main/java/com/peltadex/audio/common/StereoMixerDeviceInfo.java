/*
 * Describes the stereo mixer for the device catalog under the "Audio Tools" category, with a
 * tooltip and one icon returned for every requested icon kind.
 */
package com.peltadex.audio.common;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class StereoMixerDeviceInfo extends DeviceInfo {
    private Icon iconColor16;

    public StereoMixerDeviceInfo(String deviceName, String tooltip,
        Icon iconColor16) {
        super(deviceName, "Audio Tools");
        this.iconColor16 = iconColor16;
        
        setTooltip(tooltip);
    }

    public Icon getIcon(int iconKind) {
        return iconColor16;
    }
}
