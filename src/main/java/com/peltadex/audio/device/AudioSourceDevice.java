package com.peltadex.audio.device;

import javax.swing.Icon;

public class AudioSourceDevice extends AudioPartDevice {

	private AudioDevice registeredAudioDevice;

	/**
	 * Create a new source audio device.
	 * @param provider Device provider.
	 * @param name Audio part device name.
	 * @param iconColor16 Audio device icon.
	 * @param info Audio part device information.
	 */
	public AudioSourceDevice(AudioDeviceProvider provider, String name, Icon iconColor16, AudioPartDeviceInfo info) {
		super(provider, name, iconColor16, info);
	}//end of constructor

	/** {@inheritDoc} */
	@Override
	protected synchronized boolean checkUpdateAudioDevice(final AudioDevice audioDevice) {
		// Registers this part as the only source on the given AudioDevice. The same device is a
		// no-op, and null just releases the current one. The old device is released first, so a
		// false return (the device already has another source) leaves this part with none
		// registered.
		final AudioDevice oldAudioDevice = registeredAudioDevice;
		if (audioDevice == oldAudioDevice) {
			return true;
		}// end if

		if (registeredAudioDevice != null) {
			registeredAudioDevice.setAudioSourceDevice(null);
			registeredAudioDevice = null;
		}// end if

		if (audioDevice != null) {
			AudioSourceDevice otherSource = audioDevice.getAudioSourceDevice();
			if (otherSource != null && otherSource != this) {
				return false;
			}// end if
		}// end if

		registeredAudioDevice = audioDevice;
		if (registeredAudioDevice != null) {
			registeredAudioDevice.setAudioSourceDevice(this);
		}// end if
		
		return true;
	}// end of checkUpdateAudioDevice

}//end of class AudioSourceDevice
