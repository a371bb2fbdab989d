package com.peltadex.studio;

import java.util.EventListener;

/**
 * Device information listener.
 *
 *
 */
public interface DeviceInfoListener extends EventListener
{
    /**
     * Tells listener of an added studio device info.
     * @param deviceInfo added device information.
     */
    public void deviceInfoAdded(DeviceInfo deviceInfo);

    /**
     * Tells listener of a studio device info removal.
     * @param deviceInfo removed device information.
     */
    public void deviceInfoRemoved(DeviceInfo deviceInfo);
}
