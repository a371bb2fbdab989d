/*
 * Registers a fixed set of audio tool descriptors with the studio provider framework and turns
 * each descriptor back into a working device on request. Construction passes the provider name to
 * the base class, then fills the provider's descriptor list with eight info objects, each built
 * from a display name, a tooltip and a small icon. When the studio asks for a device, createDevice
 * matches the info's concrete class and builds the corresponding device, handing it this provider,
 * the info's name and an icon taken from the info. Port type lookups by name are delegated to
 * AudioPortType.
 */
package com.peltadex.audio.common;

import com.dravivik.util.Tools;
import com.peltadex.audio.AudioPortType;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import javax.swing.Icon;

/**
 * This provider contains the following common audio devices:
 * <ul>
 *  <li>{@link AudioMonitorDevice}
 *  <li>{@link StereoJoinerDevice}
 *  <li>{@link StereoSplitterDevice}
 *  <li>{@link StereoMixerDevice}
 *  <li>{@link AudioSwitchBoxDevice}
 *  <li>{@link AudioDelayDevice}
 *  <li>{@link AudioDitherDevice}
 *  <li>{@link RmsMeterDevice}
 * </ul>
 *
 */
public class CommonAudioDeviceProvider extends DeviceProvider {

    /////////////////////////////////////////////////////////////////////////////
    // Constants
    //

    public static final String PROVIDER_NAME = "CommonAudioDeviceProvider";
    /**
     * Category label that RmsMeterDeviceInfo passes to the DeviceInfo base class, so descriptors
     * that use it share one category.
     */
    public static final String DEVICE_CATEGORY_NAME = "Audio Tools";

    /////////////////////////////////////////////////////////////////////////////
    // Initialization
    //

    /**
     * Default constructor
     */
    public CommonAudioDeviceProvider() {
        super(PROVIDER_NAME);
        initCommonAudioDeviceProvider();
    }

    /**
     * Invoked from the constructor, so an override runs before any subclass field initializers;
     * each block below builds one info and registers it.
     */
    protected void initCommonAudioDeviceProvider() {

        // Reused scratch variables: each block overwrites all three before constructing its info,
        // so a block that skipped one would inherit the previous device's value.
        String name;
        String tooltip;
        Icon icon;

        /////////////////////////////////////////////////////////////////////////
        // AudioMonitor device info
        name = "Audio Monitor";
        tooltip = "Audio monitor";
        icon = Tools.getIcon(CommonAudioDeviceProvider.class, "/com/peltadex/audio/common/icons/peltadex_audio_monitor_icon16.png");
        AudioMonitorDeviceInfo audioMonitorDeviceInfo = new AudioMonitorDeviceInfo(name, tooltip, icon);
        // Registration makes the info known to the base provider; a new tool needs both an info
        // registered here and a matching instanceof branch in createDevice, or createDevice
        // returns null for it.
        addDeviceInfo(audioMonitorDeviceInfo);

        /////////////////////////////////////////////////////////////////////////
        // StereoJoiner device info
        name = "Stereo Joiner";
        tooltip = "Joins left/right mono input to a stereo output";
        icon = Tools.getIcon(CommonAudioDeviceProvider.class, "/com/peltadex/audio/common/icons/peltadex_stereo_joiner_icon16.png");
        StereoJoinerDeviceInfo stereoJoinerDeviceInfo = new StereoJoinerDeviceInfo(name, tooltip, icon);
        addDeviceInfo(stereoJoinerDeviceInfo);

        /////////////////////////////////////////////////////////////////////////
        // StereoSplitter device info
        name = "Stereo Splitter";
        tooltip = "Splits a stereo input into left/right mono output";
        icon = Tools.getIcon(CommonAudioDeviceProvider.class, "/com/peltadex/audio/common/icons/peltadex_stereo_splitter_icon16.png");
        StereoSplitterDeviceInfo stereoSplitterDeviceInfo = new StereoSplitterDeviceInfo(name, tooltip, icon);
        addDeviceInfo(stereoSplitterDeviceInfo);

        /////////////////////////////////////////////////////////////////////////
        // StereoMixer device info
        name = "Stereo Mixer";
        tooltip = "Stereo mixer for multiple mono inputs";
        icon = Tools.getIcon(CommonAudioDeviceProvider.class, "/com/peltadex/audio/common/icons/peltadex_mixer_icon16.gif");
        StereoMixerDeviceInfo stereoMixerDeviceInfo = new StereoMixerDeviceInfo(name, tooltip, icon);
        addDeviceInfo(stereoMixerDeviceInfo);

        /////////////////////////////////////////////////////////////////////////
        // AudioSwitchBox device info
        name = "Audio Switchbox";
        tooltip = "Switch box for multiple audio inputs/outputs";
        icon = Tools.getIcon(CommonAudioDeviceProvider.class, "/com/peltadex/audio/common/icons/peltadex_switchbox_icon16.png");
        AudioSwitchBoxDeviceInfo audioSwitchBoxDeviceInfo = new AudioSwitchBoxDeviceInfo(name, tooltip, icon);
        addDeviceInfo(audioSwitchBoxDeviceInfo);

        /////////////////////////////////////////////////////////////////////////
        // AudioDelay device info
        name = "Audio Delay";
        tooltip = "Audio delay";
        icon = Tools.getIcon(CommonAudioDeviceProvider.class, "/com/peltadex/audio/common/icons/peltadex_audio_delay_icon16.png");
        AudioDelayDeviceInfo audioDelayDeviceInfo = new AudioDelayDeviceInfo(name, tooltip, icon);
        addDeviceInfo(audioDelayDeviceInfo);

        /////////////////////////////////////////////////////////////////////////
        // AudioDither device info
        name = "Audio Dither";
        tooltip = "Audio dither";
        icon = Tools.getIcon(CommonAudioDeviceProvider.class, "/com/peltadex/audio/common/icons/peltadex_audio_dither_icon16.png");
        AudioDitherDeviceInfo audioDitherDeviceInfo = new AudioDitherDeviceInfo(name, tooltip, icon);
        addDeviceInfo(audioDitherDeviceInfo);

        /////////////////////////////////////////////////////////////////////////
        // RMS Meter device info
        name = "RMS Meter";
        tooltip = "RMS Meter";
        // RmsMeterDeviceInfo keeps this icon and returns it for any id, so the RMS meter device
        // created later receives exactly this icon.
        icon = Tools.getIcon(CommonAudioDeviceProvider.class, "/com/peltadex/audio/common/icons/peltadex_rms_meter_icon16.png");
        // RmsMeterDeviceInfo files itself under DEVICE_CATEGORY_NAME.
        RmsMeterDeviceInfo rmsMeterDeviceInfo = new RmsMeterDeviceInfo(name, tooltip, icon);
        addDeviceInfo(rmsMeterDeviceInfo);

    }

    /////////////////////////////////////////////////////////////////////////////
    // DeviceProvider
    //

    /** {@inheritDoc} */
    public void refreshDeviceInfo() {
    }

    /** {@inheritDoc} */
    public Device createDevice(DeviceInfo deviceInfo) throws StudioException {
        // A null descriptor yields null rather than an exception, so callers must check the
        // result.
        if (deviceInfo == null) {
            return null;
        }

        // The name comes from the descriptor rather than from a constant, so each device carries
        // the display name it was registered with, e.g. "RMS Meter".
        String deviceName = deviceInfo.getDeviceName();
        // The descriptor is asked for icon id 1; RmsMeterDeviceInfo ignores the id and returns its
        // stored icon.
        Icon iconColor16 = deviceInfo.getIcon(1);

        // instanceof also matches subclasses, so an info derived from one of these classes creates
        // that class's device.
        if (deviceInfo instanceof AudioMonitorDeviceInfo) {
            return new AudioMonitorDevice(this, deviceName, iconColor16);
        } else if (deviceInfo instanceof StereoJoinerDeviceInfo) {
            return new StereoJoinerDevice(this, deviceName, iconColor16);
        } else if (deviceInfo instanceof StereoSplitterDeviceInfo) {
            return new StereoSplitterDevice(this, deviceName, iconColor16);
        } else if (deviceInfo instanceof StereoMixerDeviceInfo) {
            return new StereoMixerDevice(this, deviceName, iconColor16);
        } else if (deviceInfo instanceof AudioSwitchBoxDeviceInfo) {
            return new AudioSwitchBoxDevice(this, deviceName, iconColor16);
        } else if (deviceInfo instanceof AudioDelayDeviceInfo) {
            return new AudioDelayDevice(this, deviceName, iconColor16);
        } else if (deviceInfo instanceof AudioDitherDeviceInfo) {
            return new AudioDitherDevice(this, deviceName, iconColor16);
        } else if (deviceInfo instanceof RmsMeterDeviceInfo) {
            // The three-argument RmsMeterDevice constructor gives the device two input ports.
            return new RmsMeterDevice(this, deviceName, iconColor16);
        }

        // Any other DeviceInfo type falls through to null; no exception is thrown here.
        return null;
    }

    /** {@inheritDoc} */
    public PortType getPortType(String portTypeName) {
        // Port type names are resolved by AudioPortType alone; this provider adds no types of its
        // own.
        return AudioPortType.getAudioPortType(portTypeName);
    }

}
