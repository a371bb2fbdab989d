/*
 * Describes the audio player device to the studio under the "Audio Players" category, with a
 * tooltip and a single icon.
 */
package com.peltadex.audio.player;

import com.peltadex.studio.DeviceInfo;

import javax.swing.Icon;

public class PeltaDexAudioPlayerDeviceInfo
        extends DeviceInfo
{

    public static final String AUDIO_PLAYER_CONTROL_MIDI_DEVICE_NAME = "AudioPlayerMidiControl";

    private Icon iconColor16;

    public PeltaDexAudioPlayerDeviceInfo(String deviceName, String tooltip,
            Icon iconColor16)
    {
        super(deviceName, "Audio Players");
        this.iconColor16 = iconColor16;
        this.setTooltip(tooltip);
    }

    /**
     * Ignores iconKind and returns the one icon given at construction.
     */
    @Override
    public Icon getIcon(int iconKind)
    {
        return iconColor16;
    }

}
