/*
 * Base class for a named source of devices. Subclasses find their devices and report each one
 * through addDeviceInfo or removeDeviceInfo, and they build a Device on request. Those two methods
 * keep the list free of duplicates and notify each registered DeviceInfoListener only when the
 * list actually changes. Notification happens while the provider's lock is held, so listeners run
 * on the caller's thread inside that lock.
 */
package com.peltadex.studio;

import com.dravivik.util.ListenerList;

import java.util.LinkedList;
import java.util.List;

public abstract class DeviceProvider {
    private final    String name;
    private          ListenerList<DeviceInfoListener> deviceInfoListeners;
    /**
     * Raw list of DeviceInfo. List.contains uses DeviceInfo.equals, so an entry equal to one
     * already present counts as a duplicate.
     */
    private          List deviceInfo;

    public DeviceProvider( String name ) {
        this.name = name;
        deviceInfoListeners = new ListenerList( DeviceInfoListener.class );
        deviceInfo = new LinkedList();
    }

    public final String getName() {
        return(name);
    }

    public final synchronized void addDeviceInfoListener( DeviceInfoListener l ) {
        if( l == null )
            return;

        deviceInfoListeners.add( l );
    }

    public final synchronized void removeDeviceInfoListener( DeviceInfoListener l ) {
        if( l == null )
            return;

        deviceInfoListeners.remove( l );
    }

    protected synchronized boolean addDeviceInfo( DeviceInfo dev ) {
        // Null, an entry already present, or a failed add returns false with no event. For
        // example, adding the same info twice fires deviceInfoAdded only once.
        if( dev != null && !deviceInfo.contains( dev ) && deviceInfo.add( dev ) ) {
            fireDeviceInfoAdded( dev );
            return(true);
        }
        return(false);
    }

    protected synchronized boolean removeDeviceInfo( DeviceInfo dev ) {
        // Removes the first equal entry. An absent or null entry returns false and notifies no
        // one.
        if( deviceInfo.remove( dev ) ) {
            fireDeviceInfoRemoved( dev );
            return(true);
        }
        return(false);
    }

    private synchronized void fireDeviceInfoAdded( DeviceInfo dev ) {
            DeviceInfoListener[] l = deviceInfoListeners.array();

            for( DeviceInfoListener l1 : l) {
                l1.deviceInfoAdded( dev );
            }
    }

    private synchronized void fireDeviceInfoRemoved( DeviceInfo dev ) {
        DeviceInfoListener[] l = deviceInfoListeners.array();

        for( DeviceInfoListener l1 : l) {
            l1.deviceInfoRemoved( dev );
        }
    }

    public synchronized DeviceInfo[] getDeviceInfo() {
        // Builds a new array sized to the current list, so callers can iterate it while the
        // provider keeps changing. A provider with no devices gives a zero-length array.
        return((DeviceInfo[]) deviceInfo.toArray( new DeviceInfo[deviceInfo.size()] ));
    }

    public abstract void refreshDeviceInfo();

    public abstract Device createDevice( DeviceInfo devInfo ) throws StudioException;

    public abstract PortType getPortType( String qname );
}
