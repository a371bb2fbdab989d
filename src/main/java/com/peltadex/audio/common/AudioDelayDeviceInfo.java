/*
 * Describes the delay device to the studio's device catalog under the "Audio Tools" category, with
 * a tooltip and one 16-pixel color icon returned for every requested icon kind.
 */
package com.peltadex.audio.common;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

/**
 * Device information for {@link AudioDelayDevice}s.
 */
public class AudioDelayDeviceInfo extends DeviceInfo {

    private Icon iconColor16;

    // CONSTRUCTORS

    public AudioDelayDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
        super(deviceName, "Audio Tools");
        this.iconColor16 = iconColor16;
        setTooltip(tooltip);
    }

    // DeviceInfo impl

    /**
     * @see com.peltadex.studio.DeviceInfo#getIcon(int)
     */
    @Override
    public Icon getIcon(int iconKind) {
        return iconColor16;
    }

}
