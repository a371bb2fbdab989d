package com.peltadex.audio.device;

import javax.swing.Icon;

public class AudioTargetDevice extends AudioPartDevice {

	private AudioDevice registeredAudioDevice;

	/**
	 * Create a new audio target device.
	 * @param provider The device provider.
	 * @param name The audio part name.
	 * @param iconColor16 The icon.
	 * @param info The audio part device information.
	 */
	public AudioTargetDevice(AudioDeviceProvider provider, String name, Icon iconColor16, AudioPartDeviceInfo info) {
		super(provider, name, iconColor16, info);
	}//end of constructor

	/** {@inheritDoc} */
	@Override
	protected synchronized boolean checkUpdateAudioDevice(final AudioDevice audioDevice) {
		// Registers this part as the only target on the given AudioDevice. The same device is a
		// no-op, and null just releases the current one. The old device is released first, so a
		// false return (the device already has another target) leaves this part with none
		// registered.
		final AudioDevice oldAudioDevice = registeredAudioDevice;
		if (audioDevice == oldAudioDevice) {
			return true;
		}// end if

		if (registeredAudioDevice != null) {
			registeredAudioDevice.setAudioTargetDevice(null);
			registeredAudioDevice = null;
		}// end if

		if (audioDevice != null) {
			AudioTargetDevice otherTarget = audioDevice.getAudioTargetDevice();
			if (otherTarget != null && otherTarget != this) {
				return false;
			}// end if
		}// end if

		registeredAudioDevice = audioDevice;
		if (registeredAudioDevice != null) {
			registeredAudioDevice.setAudioTargetDevice(this);
		}// end if

		return true;
	}// end of checkUpdateAudioDevice

}//end of class AudioTargetDevice
