/*
 * Describes a kind of audio part device in the audio device category: a name, a tooltip, a
 * 16-pixel icon and a type. AudioPartDevice uses the type to keep output ports for TYPE_SOURCE or
 * input ports for TYPE_TARGET. The type is stored without checks, and getIcon returns the same
 * icon for every iconKind.
 */
package com.peltadex.audio.device;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class AudioPartDeviceInfo extends DeviceInfo {

    public static final int TYPE_SOURCE = 1;
    public static final int TYPE_TARGET = 2;

    private final int type;
    private Icon iconColor16;

    public AudioPartDeviceInfo(String deviceName, int type, String tooltip, Icon iconColor16) {
        super(deviceName, AudioDeviceProvider.DEVICE_CATEGORY_NAME);
        this.type = type;
        this.iconColor16 = iconColor16;
        setTooltip(tooltip);
    }

    public final int getType() {
        return type;
    }

    @Override
    public Icon getIcon(int iconKind) {
        return iconColor16;
    }

    @Override
    public String getTooltip() {
        return super.getTooltip();
    }
}
