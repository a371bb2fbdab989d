/*
 * Callback that receives the AudioDevice passed to fireAudioDeviceChanged.
 */
package com.peltadex.audio.device;

import java.util.EventListener;

public interface AudioDeviceListener extends EventListener {

    public void audioDeviceChanged(AudioDevice audioDevice);
}
