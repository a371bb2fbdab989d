package com.peltadex.audio.common;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class RmsMeterDeviceInfo extends DeviceInfo {

    /** Handle to the color icon */
    private Icon iconColor16;

    /**
     * Creates a new RmsMeterDeviceInfo
     * @param deviceName the name of the device
     * @param tooltip the tooltip
     * @param iconColor16 (optional) for the toolbar
     */
    public RmsMeterDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
        // Filed under the same category as the other devices of CommonAudioDeviceProvider.
        super(deviceName, CommonAudioDeviceProvider.DEVICE_CATEGORY_NAME);

        this.iconColor16 = iconColor16;
        setTooltip(tooltip);
    }

    /** {@inheritDoc} */
    @Override
    public Icon getIcon(int iconID) {
        // The same icon is returned for every id, and it is null if none was given.
        return iconColor16;
    }

}
