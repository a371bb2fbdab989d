/*
 * Studio device that mirrors part of another AudioDevice's ports: output ports for a source-type
 * part, input ports for a target-type part, as set by AudioPartDeviceInfo. The selection is kept
 * both as an object and as a studio device id. The id is saved under the "audioDeviceId" property.
 * It is resolved back to a device by handleAudioDevicesChanged when the studio changes or when a
 * studio device is added, removed, renamed or retitled. Selecting a device subscribes to its
 * changes, and each change reruns handleAudioDeviceChanged. That method asks the subclass through
 * checkUpdateAudioDevice whether the device is free, then replaces this device's ports by name.
 */
package com.peltadex.audio.device;

import com.peltadex.audio.AudioInputPort;
import com.peltadex.audio.AudioOutputPort;
import com.peltadex.audio.AudioPort;
import com.peltadex.studio.Device;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioAdapter;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public abstract class AudioPartDevice extends Device {

    private static final Logger logger = Logger.getLogger(AudioPartDevice.class.getName());

    /**
     * Shared empty array. handleAudioDeviceChanged falls back to it, so it never stores null ports
     * itself.
     */
    private static final AudioPort[] NO_AUDIO_PORTS = new AudioPort[0];

    /**
     * getProperties stores the selected device's studio id under this key, and applyProperty reads
     * it back.
     */
    private static final String KEY_AUDIO_DEVICE_ID = "audioDeviceId";

    private final AudioDeviceProvider provider;
    private final AudioPartDeviceInfo info;

    /**
     * Studio that studioHandler is registered on. It is tracked so studioChanged can unregister
     * from the old studio before registering on a new one.
     */
    private Studio currentStudio;

    private final StudioHandler studioHandler = new StudioHandler();
    private final AudioDeviceHandler audioDeviceHandler = new AudioDeviceHandler();

    private AudioPartDevicePanel audioPartDevicePanel;
    /**
     * Can be non-null while selectedAudioDevice is null. An id loaded from properties, or kept
     * across a studio change, waits here until handleAudioDevicesChanged finds a device with that
     * id.
     */
    private String selectedAudioDeviceId;

    /**
     * Set from the result of checkUpdateAudioDevice. While true, this part exposes no ports and
     * getProperties leaves the id out.
     */
    private boolean selectedAudioDeviceAlreadyInUse;
    private AudioDevice selectedAudioDevice;

    private AudioPort[] audioPorts;

    // ===========================================================================
    // StudioHandler

    protected class StudioHandler extends StudioAdapter {

        @Override
        public void deviceAdded(Device device) {
            super.deviceAdded(device);
            handleRefresh(device);
        }

        @Override
        public void deviceRemoved(Device device) {
            super.deviceRemoved(device);
            handleRefresh(device);
        }

        @Override
        public void deviceRenamed(Device device) {
            super.deviceRenamed(device);
            handleRefresh(device);
        }

        @Override
        public void deviceTitleChanged(Device device) {
            super.deviceTitleChanged(device);
            handleRefresh(device);
        }

        protected void handleRefresh(Device device) {
            // Only changes to AudioDevice instances trigger a new lookup. Other studio devices are
            // ignored.
            if (device == null || !(device instanceof AudioDevice)) {
                return;
            }
            handleAudioDevicesChanged();
        }
    }

    // ===========================================================================
    // AudioDeviceHandler

    protected class AudioDeviceHandler implements AudioDeviceListener {

        @Override
        public void audioDeviceChanged(AudioDevice audioDevice) {
            handleAudioDeviceChanged(audioDevice);
        }
    }

    // ===========================================================================
    // AudioPartDevice

    public AudioPartDevice(AudioDeviceProvider provider, String name, Icon iconColor16, AudioPartDeviceInfo info) {
        super(provider, name);
        setIconColor16(iconColor16);
        this.provider = provider;
        this.info = info;
    }

    public final AudioDeviceProvider getAudioDeviceProvider() {
        return provider;
    }

    public final AudioPartDeviceInfo getAudioDeviceInfo() {
        return info;
    }

    @Override
    protected void activate() throws StudioException {
        AudioDevice audioDevice = getSelectedAudioDevice();
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("activate: " + this + " -> audioDevice=" + audioDevice);
        }
        if (audioDevice != null) {
            // The finally block refreshes the panel even if activation throws; the exception still
            // propagates. The panel is read into a local so a concurrent
            // setAudioPartDevicePanel(null) cannot slip in between the check and the call.
            try {
                audioDevice.activate();
            }
            finally {
                AudioPartDevicePanel panel = audioPartDevicePanel;
                if (panel != null) {
                    panel.refreshStatusInfoLater();
                }
            }
        }
    }

    @Override
    protected void deactivate() throws StudioException {
        AudioDevice audioDevice = getSelectedAudioDevice();
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("deactivate: " + this + " -> audioDevice=" + audioDevice);
        }
        if (audioDevice != null) {
            // Same pattern as activate: the status refresh happens whether or not deactivation
            // throws.
            try {

                audioDevice.deactivate();
            }
            finally {
                AudioPartDevicePanel panel = audioPartDevicePanel;
                if (panel != null) {
                    panel.refreshStatusInfoLater();
                }
            }
        }
    }

    @Override
    public synchronized Component getCustomizer() {
        // The panel is created lazily on the first call and then reused. The method is
        // synchronized so concurrent callers get the same instance.
        if (audioPartDevicePanel == null) {
            audioPartDevicePanel = new AudioPartDevicePanel();
            audioPartDevicePanel.setOpaque(false);
            audioPartDevicePanel.setPartAudioDevice(this);
        }
        return audioPartDevicePanel;
    }

    protected AudioPartDevicePanel getAudioPartDevicePanel() {
        return audioPartDevicePanel;
    }

    protected void setAudioPartDevicePanel(AudioPartDevicePanel audioPartDevicePanel) {
        this.audioPartDevicePanel = audioPartDevicePanel;
    }

    /**
     * The id of the currently selected audio-device.<br>
     * Will be <code>null</code> if no {@link AudioDevice} is selected.
     */
    public String getSelectedAudioDeviceId() {
        return selectedAudioDeviceId;
    }

    protected void setSelectedAudioDeviceId(String selectedAudioDeviceId) {
        this.selectedAudioDeviceId = selectedAudioDeviceId;
    }

    /**
     * @return true if the currently selected {@link AudioDevice} is already in use by another part-device
     */
    public boolean isSelectedAudioDeviceAlreadyInUse() {
        return selectedAudioDeviceAlreadyInUse;
    }

    protected void setSelectedAudioDeviceAlreadyInUse(boolean selectedAudioDeviceAlreadyInUse) {
        this.selectedAudioDeviceAlreadyInUse = selectedAudioDeviceAlreadyInUse;
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    public synchronized void setSelectedAudioDevice(AudioDevice newAudioDevice) {
        // Selecting the current device again does nothing, so the handler is never registered
        // twice on the same device.
        if (selectedAudioDevice == newAudioDevice) {
            return;
        }
        // Moves the change listener from the old device to the new one before the id and the ports
        // are recomputed.
        if (selectedAudioDevice != null) {
            selectedAudioDevice.removeAudioDeviceListener(audioDeviceHandler);
        }
        selectedAudioDevice = newAudioDevice;
        if (selectedAudioDevice != null) {
            selectedAudioDevice.addAudioDeviceListener(audioDeviceHandler);
        }
        // The id comes from this part's studio. With no studio, or a null device, the id becomes
        // null.
        String selDevId = null;
        if (newAudioDevice != null) {
            Studio studio = getStudio();
            if (studio != null) {
                selDevId = studio.getDeviceId(newAudioDevice);
            }
        }
        setSelectedAudioDeviceId(selDevId);
        // Recomputes ports at once. A null selection ends with NO_AUDIO_PORTS.
        handleAudioDeviceChanged(newAudioDevice);
    }

    @Override
    public synchronized Properties getProperties() {
        Properties props = super.getProperties();
        // Prefers the stored id. If it is null, falls back to asking the selected device's own
        // studio.
        String audioDeviceId = selectedAudioDeviceId;
        if (audioDeviceId == null) {
            AudioDevice audioDevice = getSelectedAudioDevice();
            if (audioDevice != null) {
                Studio studio = audioDevice.getStudio();
                if (studio != null) {
                    audioDeviceId = studio.getDeviceId(audioDevice);
                }
            }
        }
        // A device that another part already uses is not saved, so reloading the properties does
        // not make this part claim it.
        if (isSelectedAudioDeviceAlreadyInUse()) {
            audioDeviceId = null;
        }
        if (audioDeviceId != null) {
            props.setProperty(KEY_AUDIO_DEVICE_ID, audioDeviceId);
        } else {
            props.remove(KEY_AUDIO_DEVICE_ID);
        }
        return props;
    }

    @Override
    protected void applyProperty(String key, String value) {
        // Only records the id; other keys are ignored. The device itself is resolved later by
        // handleAudioDevicesChanged, once a studio is present.
        if (KEY_AUDIO_DEVICE_ID.equals(key)) {
            setSelectedAudioDeviceId(value);
            return;
        }
    }

    @Override
    protected void studioChanged(Studio studio) {
        super.studioChanged(studio);

        // The lock on studioHandler guards the listener swap. Returning early for the same studio
        // also skips the refresh at the end of this method.
        synchronized (studioHandler) {
            if (currentStudio == studio) {
                return;
            }
            if (currentStudio != null) {
                currentStudio.removeStudioListener(studioHandler);
            }
            currentStudio = studio;
            if (currentStudio != null) {
                currentStudio.addStudioListener(studioHandler);
            }
        }

        if (studio == null) {
            // keep the id so the device can be found again in a later studio
            String selDevId = getSelectedAudioDeviceId();
            // setSelectedAudioDevice(null) also unsubscribes and sets the id to null, which is why
            // the id is saved before and restored after.
            setSelectedAudioDevice(null);
            setSelectedAudioDeviceId(selDevId);
        }

        handleAudioDevicesChanged();
    }

    protected void handleAudioDevicesChanged() {
        // Looks up a device only when nothing is selected but an id is known. If no studio device
        // matches, selAudioDevice stays null and setSelectedAudioDevice returns at once, leaving
        // the id pending for a later event.
        if (selectedAudioDevice == null && selectedAudioDeviceId != null) {
            AudioDevice selAudioDevice = null;
            Studio studio = getStudio();
            if (studio != null) {
                Device[] devices = studio.getDevices();
                int num = devices.length;
                for (int i = 0; i < num; i++) {
                    Device device = devices[i];
                    if (device == null || !(device instanceof AudioDevice)) {
                        continue;
                    }
                    AudioDevice audioDev = (AudioDevice) device;
                    String audioDevId = studio.getDeviceId(audioDev);
                    // Cannot throw a NullPointerException here because the outer condition ensures
                    // the id is non-null. The first match wins.
                    if (selectedAudioDeviceId.equals(audioDevId)) {
                        selAudioDevice = audioDev;
                        break;
                    }
                }
            }
            setSelectedAudioDevice(selAudioDevice);
        }
        // The panel is refreshed whether or not a device was resolved.
        AudioPartDevicePanel panel = audioPartDevicePanel;
        if (panel != null) {
            panel.refreshLater();
        }
    }

    protected void handleAudioDeviceChanged(AudioDevice audioDevice) {
        AudioDevice selAudioDevice = getSelectedAudioDevice();
        // Ignores notifications from any device other than the current selection.
        if (audioDevice != selAudioDevice) {
            return;
        }
        AudioPartDeviceInfo info = getAudioDeviceInfo();

        // The current ports are captured before filtering and passed to replacePortsByName as the
        // old set.
        Object[] ports = getPorts();
        if (ports == null) {
            ports = NO_AUDIO_PORTS;
        }

        AudioPort[] newPorts = null;
        if (selAudioDevice != null && info != null) {
            int type = info.getType();
            AudioPort[] portArray = null;
            // Any Throwable from the device's port getter is logged and treated as no ports.
            try {

                portArray = selAudioDevice.getAudioPorts();
            }
            catch (Throwable e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            if (portArray != null) {
                int totalPorts = portArray.length;
                if (totalPorts > 0) {
                    AudioPort[] newArray = new AudioPort[totalPorts];
                    int newCount = 0;
                    for (int i = 0; i < totalPorts; i++) {
                        AudioPort audioPort = portArray[i];
                        if (audioPort == null) {
                            continue;
                        }
                        // Example: device ports [output A, input B, null, output C] with
                        // TYPE_SOURCE give newArray of length 4 and newCount 2, which is then
                        // copied into [A, C]. A type matching neither case keeps nothing, so the
                        // ports become empty.
                        switch (type) {
                            case AudioPartDeviceInfo.TYPE_SOURCE: {
                                if (audioPort instanceof AudioOutputPort) {
                                    newArray[newCount++] = audioPort;
                                }
                            }
                            break;
                            case AudioPartDeviceInfo.TYPE_TARGET: {
                                if (audioPort instanceof AudioInputPort) {
                                    newArray[newCount++] = audioPort;
                                }
                            }
                            break;
                        }
                    }
                    if (newCount > 0) {
                        // When every port was kept, the array is used as is, with no copy.
                        if (newCount == newArray.length) {
                            newPorts = newArray;
                        } else {
                            newPorts = new AudioPort[newCount];
                            System.arraycopy(newArray, 0, newPorts, 0, newCount);
                        }
                    }
                }
            }
        }
        if (newPorts == null) {
            newPorts = NO_AUDIO_PORTS;
        }

        // Also called when nothing is selected. A false result forces empty ports even if the
        // filtering found some.
        boolean audioDeviceUpdated = checkUpdateAudioDevice(selAudioDevice);

        if (audioDeviceUpdated == false) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Audio-Device is already used by another part-device: selAudioDevice=" + selAudioDevice);
            }
            // set no ports
            newPorts = NO_AUDIO_PORTS;
        }

        setSelectedAudioDeviceAlreadyInUse(audioDeviceUpdated == false);

        setAudioPorts(newPorts);

        try {
            // audioPorts is already updated at this point. If the replacement throws, the failure
            // is only logged, and the studio's ports may then differ from audioPorts.
            replacePortsByName((Port[]) ports, newPorts);
        }
        catch (Throwable e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    /**
     * @return {@link AudioPort} 's hold by this {@link AudioPartDevice}. Will be <code>null</code> or may be empty when there are not known or available.
     */
    protected AudioPort[] getAudioPorts() {
        return audioPorts;
    }

    /**
     * @param audioPorts the {@link AudioPort}s to set
     */
    protected void setAudioPorts(AudioPort[] audioPorts) {
        this.audioPorts = audioPorts;
    }

    /**
     * @return true if {@link AudioDevice} could be updated. False if the {@link AudioDevice} is already used by another part-device.
     */
    protected abstract boolean checkUpdateAudioDevice(AudioDevice selAudioDevice);
}
