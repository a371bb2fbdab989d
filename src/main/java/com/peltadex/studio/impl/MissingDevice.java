/*
 * Device that cannot be activated: activate always throws UnsupportedOperationException,
 * deactivate does nothing, and applyProperty ignores every property set on it.
 */
package com.peltadex.studio.impl;

import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.StudioException;

public class MissingDevice extends Device {
	public MissingDevice(DeviceProvider provider, String name) {
		super(provider, name);
	}

	protected void activate() throws StudioException {
		throw new UnsupportedOperationException("Cannot activate missing device: " + this);
	}

	protected void deactivate() throws StudioException {
		// deactivation is allowed for missing devices
	}

	protected void applyProperty(String key, String value) {
	}
}
