/*
 * Describes the media manager device type to the studio under the category "Media Tools", with a
 * tooltip and one 16-pixel colour icon.
 */
package com.peltadex.media.manager;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class MediaManagerDeviceInfo extends DeviceInfo {

    public static final String MEDIA_MANAGER_DEVICE_NAME = "Media Manager";
    public static final String MEDIA_MANAGER_MIDIMAPPING_DEVICE_NAME = "MediaManager-MidiMapping";

    private Icon iconColor16;

    public MediaManagerDeviceInfo(String deviceName, String tooltip, Icon iconColor16) {
        super(deviceName, "Media Tools");
        this.iconColor16 = iconColor16;
        setTooltip(tooltip);
    }
    
    /**
     * The same icon is returned for every requested icon kind.
     */
    public Icon getIcon(int iconKind) {
        return this.iconColor16;
    }
}
