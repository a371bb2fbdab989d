/*
 * Base class for studio devices that hold audio ports and tell listeners when those ports change.
 * A subclass supplies its ports through setAudioPorts, which fires audioDeviceChanged to the
 * registered listeners only when a different array reference is passed. AudioPartDevice registers
 * such a listener on the device it selects. activate, deactivate and applyProperty do nothing here
 * and exist to be overridden. The source and target device links can be set only from within this
 * package.
 */
package com.peltadex.audio.device;

import com.dravivik.util.ListenerList;
import com.peltadex.audio.AudioPort;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.Properties;

public abstract class AudioDevice extends Device {

    private ListenerList<AudioDeviceListener> audioDeviceListeners = new ListenerList(AudioDeviceListener.class);

    private AudioPort[] audioPorts;

    private AudioSourceDevice audioSourceDevice;
    private AudioTargetDevice audioTargetDevice;

    // ===========================================================================
    // AudioDevice

    public AudioDevice(DeviceProvider provider, String name) {
        super(provider, name);
        // Starts as an empty array rather than null, so getAudioPorts returns non-null until a
        // subclass passes null to setAudioPorts.
        audioPorts = new AudioPort[0];
    }

    protected void activate() throws StudioException {
        // nothing
    }

    protected void deactivate() throws StudioException {
        // nothing
    }

    @Override
    public synchronized Component getCustomizer() {
        return super.getCustomizer();
    }

    @Override
    public synchronized Properties getProperties() {
        return super.getProperties();
    }

    protected void applyProperty(String key, String value) {
        // could be overridden by AudioDevice implementation
    }

    @Override
    protected void setSubtitle(String subtitle) {
        super.setSubtitle(subtitle);
    }

    /**
     * Null listeners are ignored. Adding and removing synchronize on this device.
     */
    public synchronized void addAudioDeviceListener(AudioDeviceListener l) {
        if (l == null) {
            return;
        }
        audioDeviceListeners.add(l);
    }

    public synchronized void removeAudioDeviceListener(AudioDeviceListener l) {
        if (l == null) {
            return;
        }
        audioDeviceListeners.remove(l);
    }

    /**
     * Listeners run on the calling thread. When the call comes from setAudioPorts, they run while
     * this device's monitor is held.
     */
    protected void fireAudioDeviceChanged(AudioDevice audioDevice) {
        for (AudioDeviceListener l : audioDeviceListeners.array()) {
            l.audioDeviceChanged(audioDevice);
        }
    }

    /**
     * {@link AudioPort} 's hold by this {@link AudioDevice}. Will be <code>null</code> or may be empty when there are not known or available.
     *
     * @return audio ports
     */
    protected synchronized AudioPort[] getAudioPorts() {
        return audioPorts;
    }

    /**
     * @param audioPorts the {@link AudioPort}s to set
     */
    protected synchronized void setAudioPorts(AudioPort[] audioPorts) {
        // Compares references only. A new array with the same contents still fires a change, but
        // the same array changed in place does not.
        if (this.audioPorts == audioPorts) {
            return;
        }
        this.audioPorts = audioPorts;
        fireAudioDeviceChanged(this);
    }

    final AudioSourceDevice getAudioSourceDevice() {
        return audioSourceDevice;
    }

    final void setAudioSourceDevice(AudioSourceDevice audioSourceDevice) {
        this.audioSourceDevice = audioSourceDevice;
    }

    final AudioTargetDevice getAudioTargetDevice() {
        return audioTargetDevice;
    }

    final void setAudioTargetDevice(AudioTargetDevice audioTargetDevice) {
        this.audioTargetDevice = audioTargetDevice;
    }

}
