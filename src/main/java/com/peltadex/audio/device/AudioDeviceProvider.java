/*
 * Supplies the studio with two audio part devices, one source and one target, and builds them on
 * request. The constructor registers one AudioPartDeviceInfo per side, each with a fixed name,
 * tooltip and icon. createDevice later receives such an info, reads its type and returns the
 * matching AudioSourceDevice or AudioTargetDevice, handing it this provider, the info's device
 * name, its icon and the info itself. Port type names are resolved through AudioPortType.
 */
package com.peltadex.audio.device;

import com.dravivik.util.Tools;
import com.peltadex.audio.AudioPortType;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class AudioDeviceProvider extends DeviceProvider {

    /**
     * Passed to the superclass constructor as this provider's name.
     */
    public static final String PROVIDER_NAME = "AudioDeviceProvider";

    /**
     * Device names of the two infos registered at construction.
     */
    public static final String AUDIO_SOURCE_NAME = "Audio Source";
    public static final String AUDIO_TARGET_NAME = "Audio Target";

    public static final String DEVICE_CATEGORY_NAME = "Audio Devices";

    private static final Logger logger = Logger.getLogger(AudioDeviceProvider.class.getName());
    /**
     * Source class name for the entering and exiting log records in createDevice.
     */
    private static final String CLASS_NAME = AudioDeviceProvider.class.getName();

    public AudioDeviceProvider() {
        super(PROVIDER_NAME);
        // Runs after super(PROVIDER_NAME), so the infos are added to a provider that is already
        // initialised.
        initAudioDeviceProvider();
    }

    /**
     * Registers exactly two infos, one per type. createDevice maps each back to AudioSourceDevice
     * or AudioTargetDevice.
     */
    protected void initAudioDeviceProvider() {
        String sourceTooltip = "Audio Source (Input)";
        // The icon path is a classpath resource looked up relative to this class.
        Icon sourceIcon = Tools.getIcon(AudioDeviceProvider.class, "/com/peltadex/audio/device/icons/audio_source_icon16.png");
        AudioPartDeviceInfo sourceInfo = new AudioPartDeviceInfo(AUDIO_SOURCE_NAME, AudioPartDeviceInfo.TYPE_SOURCE, sourceTooltip, sourceIcon);
        addDeviceInfo(sourceInfo);

        String targetTooltip = "Audio Target (Output)";
        Icon targetIcon = Tools.getIcon(AudioDeviceProvider.class, "/com/peltadex/audio/device/icons/audio_target_icon16.png");
        AudioPartDeviceInfo destInfo = new AudioPartDeviceInfo(AUDIO_TARGET_NAME, AudioPartDeviceInfo.TYPE_TARGET, targetTooltip, targetIcon);
        addDeviceInfo(destInfo);
    }

    /**
     * The two infos are fixed at construction, so there is nothing to rescan.
     */
    @Override
    public void refreshDeviceInfo() {
        // nothing
    }

    @Override
    public synchronized Device createDevice(DeviceInfo info) throws StudioException {
        // The isLoggable check skips building the log record when FINER logging is off.
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(CLASS_NAME, "createDevice", info);
        }
        // Only AudioPartDeviceInfo carries the source/target type the switch below needs. Anything
        // else, including null, is rejected.
        if (info == null || !(info instanceof AudioPartDeviceInfo)) {
            throw new StudioException("Invalid DeviceInfo: " + info);
        }
        AudioPartDeviceInfo audioDeviceInfo = (AudioPartDeviceInfo) info;

        // The type picks the concrete class below. Example: the info registered with TYPE_TARGET
        // yields an AudioTargetDevice.
        int type = audioDeviceInfo.getType();
        String devName = audioDeviceInfo.getDeviceName();
        // AudioPartDeviceInfo ignores the argument and returns its single stored icon.
        Icon iconColor16 = audioDeviceInfo.getIcon(1);

        // Every case either assigns device or throws, so it is always set after the switch.
        Device device;
        switch (type) {
            case AudioPartDeviceInfo.TYPE_SOURCE: {
                AudioSourceDevice dev = new AudioSourceDevice(this, devName, iconColor16, audioDeviceInfo);
                device = dev;
            }
            break;
            case AudioPartDeviceInfo.TYPE_TARGET: {
                AudioTargetDevice dev = new AudioTargetDevice(this, devName, iconColor16, audioDeviceInfo);
                device = dev;
            }
            break;
            // Reached only by an info built with a type other than TYPE_SOURCE or TYPE_TARGET.
            default:
                throw new StudioException("Invalid audio device type: " + type);
        }

        // Not reached when an exception is thrown above, so a failed creation logs an entry but no
        // exit.
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(CLASS_NAME, "createDevice", device);
        }
        return device;
    }

    @Override
    public PortType getPortType(String typeName) {
        // Delegates the lookup by name to AudioPortType; this provider adds no port types of its
        // own.
        return AudioPortType.getAudioPortType(typeName);
    }
}
