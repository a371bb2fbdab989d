/*
 * Offers the host exactly one device type, a SoundFont player, registered when the provider is
 * constructed, and builds a SoundFontPlayerDevice when the host passes back that device info. Port
 * type names are resolved against the audio port types first and then the MIDI ones.
 */
package com.peltadex.sf2player;

import com.dravivik.util.Tools;
import com.peltadex.audio.AudioPortType;
import com.peltadex.midi.MidiPortType;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import javax.swing.Icon;

public class SoundFontDeviceProvider extends DeviceProvider
{
    public static final String PROVIDER_NAME = "SF2DeviceProvider";
    public static final String DEVICE_CATEGORY_NAME = "Audio Players";

    public SoundFontDeviceProvider()
    {
        super(PROVIDER_NAME);
	// Runs after the superclass is set up, so the player's device info is already listed as soon
	// as the provider exists.
	initSF2DeviceProvider();
    }

    protected void initSF2DeviceProvider()
    {
        String name = "SoundFont Player";
        String tooltip = "Sound-Font player";
        // The icon is loaded as a classpath resource relative to this class and is stored in the
        // device info.
        Icon sf2PlayerIcon = Tools.getIcon(SoundFontDeviceProvider.class, "/com/peltadex/sf2player/icons/dravivik_sf2player_icon16.png");
        SoundFontPlayerDeviceInfo sf2Player = new SoundFontPlayerDeviceInfo(name, tooltip, sf2PlayerIcon);
        addDeviceInfo(sf2Player);
    }

    public void refreshDeviceInfo()
    {
        // nothing to do
    }

    @Override
    public Device createDevice(DeviceInfo info) throws StudioException
    {
        if(info == null)
            return null;
        String name = info.getDeviceName();
        // color 16x16 icon
        Icon iconColor16 = info.getIcon(1);
        // Only this provider's own device info type produces a device; any other kind, like a null
        // argument, gives null rather than an exception.
        if(info instanceof SoundFontPlayerDeviceInfo)
        {
            return new SoundFontPlayerDevice(this, name, iconColor16);
        }
        // unknown device info
        return null;
    }

    @Override
    public PortType getPortType(String typeName)
    {
        PortType portType;
        portType = AudioPortType.getAudioPortType(typeName);
        // A name known to both kinds resolves to the audio port type, and a name known to neither
        // returns null.
        if(portType == null)
        {
            portType = MidiPortType.getMidiPortType(typeName);
        }
        return portType;
    }
}
