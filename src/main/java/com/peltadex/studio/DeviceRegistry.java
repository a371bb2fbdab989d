/*
 * Contract for a registry that holds DeviceProviders, finds one by DeviceInfo or by name, exposes
 * device info, and refreshes one provider or all of them.
 */
package com.peltadex.studio;

public interface DeviceRegistry {
    public void addDeviceProvider( DeviceProvider devProvider );
    public void removeDeviceProvider( DeviceProvider devProvider );
    public void addDeviceInfoListener( DeviceInfoListener l );
    public void removeDeviceInfoListener( DeviceInfoListener l );
    public void refreshDeviceInfo( DeviceProvider devProvider );
    public void refreshDeviceInfo();
    public DeviceInfo[] getDeviceInfo();
    public DeviceProvider getDeviceProvider( DeviceInfo devInfo );
    public DeviceProvider getDeviceProvider( String name );
}
