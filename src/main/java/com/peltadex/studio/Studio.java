package com.peltadex.studio;

import com.dravivik.util.Clock;
import com.dravivik.util.ListenerList;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.Timer;
import com.dravivik.util.media.control.Control;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.undo.UndoManager;

/**
 * Base of a studio that owns its devices, connections, invalid connections, presets and layouts.
 * Subclasses supply the registries, clock, timers and the handle hooks. Changes go through
 * synchronized methods and are reported to StudioListener.
 */
public abstract class Studio {
    private static final Logger logger = Logger.getLogger(Studio.class.getName());



    // Constants
    /** The prefix for automatically generated layout IDs */
    private static final String LAYOUT_ID_PREFIX = "layout";

    /** The ID of the default layout */
    private static final String DEFAULT_LAYOUT_ID = LAYOUT_ID_PREFIX + "1";

    /** The name of the default layout */
    private static final String DEFAULT_LAYOUT_NAME = "Layout 1";

    /** The maximum number of errors per device */
    private static final int MAX_ERRORS_PER_DEVICE = 100;



    // Members
    /** Studio lifecycle state (0 = stopped, 1 = started) */
    private volatile int state = 0;

    /** The list of registered listeners */
    private ListenerList<StudioListener> listeners = new ListenerList(StudioListener.class);

    /** The directory of the containing document (or <code>null</code> if the document is not contained). */
    private File directory;

    /** The list of devices in this studio */
    private List devices = new ArrayList();

    /** The list of connections in this studio */
    private List conns = new ArrayList();

    /** The list of <em>invalid</em> connections in this studio */
    private List invalidConns = new ArrayList();

    /** The list of presets in this studio */
    private List presets = new ArrayList();

    /** A user comment on this studio */
    private String comment;

    /** The viewing bounds */
    private Rectangle viewBounds;

    /** The list of layouts in this studio */
    private List layouts = new ArrayList();

    /** The currently active layout */
    private Layout layout = new Layout("Layout 1");



    /**
     * Creates a new studio.
     */
    public Studio() {
        // Add default layout
        layout.setId(DEFAULT_LAYOUT_ID);
        // The studio always starts with one layout, with the ID layout1, which is also the active
        // layout. generateLayoutId therefore begins at layout2 for the next one.
        layouts.add(layout);
    }



    /**
     * Returns the device registry.
     *
     * @return the device registry
     */
    public abstract DeviceRegistry getDeviceRegistry();


    /**
     * Returns the preset registry.
     *
     * @return the preset registry
     */
    public abstract PresetRegistry getPresetRegistry();


    /**
     * Returns the preset store.
     *
     * @return the preset store
     */
    public abstract PresetStore getPresetStore();


    /**
     * Returns the current time (e.g. to sync different devices and clocks).
     *
     * @return the current time
     */
    public abstract long getTime();


    /**
     * Returns the clock.
     *
     * @return the clock
     */
    public abstract Clock getClock();


    /**
     * Returns the thread manager.
     *
     * @return the thread manager
     */
    public abstract ThreadManager getThreadManager();



    /**
     * Returns the lifecycle state of this studio (0 = stopped, 1 = started).
     *
     * @return the lifecycle state of this studio
     */
    public final int getState() {
        return state;
    }


    /**
     * Returns <code>true</code> if this studio is currently running.
     *
     * @return <code>true</code> if this studio is currently running
     */
    public final boolean isStarted() {
        return (state == 1);
    }


    /**
     * Starts this studio.
     *
     * Clears the error logs of all devices and activates every enabled device that has at least one connection.
     * Errors while activating a device are logged and added to that device.
     *
     * @throws StudioException if an error occurs while setting up the audio processing and routing
     */
    public final synchronized void start() throws StudioException {
        // Starting an already started studio does nothing, so repeated calls neither clear the
        // error logs nor fire a second state event.
        if (state == 1) return;

        // clear all error logs
        Device[] devices = getDevices();
        // All error logs are cleared before any device is activated, so errors added during
        // activation below stay on the device after start returns.
        for (int i = 0; i < devices.length; i++) {
            Device device = devices[i];
            device.clearErrors();
        }

        // (re-)activate devices
        for (int i = 0; i < devices.length; i++) {
            Device device = devices[i];

            // Ignore disabled devices
            if (!device.isEnabled()) continue;

            // Ignore devices without connections
            Connection[] conns = device.getConnections();
            // A device is activated only when it is enabled and has at least one connection;
            // connect and disconnect keep the same rule while the studio is started.
            if (conns.length < 1) continue;

            // activate device
            try {
                // A failure on one device is logged and stored on that device but never aborts the
                // loop, so the other devices still get activated.
                activateDevice(device);
            }
            catch (Throwable e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                try {
                    device.addError(e);
                }
                catch (Throwable x) {
                    logger.log(Level.SEVERE, x.getMessage(), x);
                }
            }
        }

        // The state becomes started even when some devices failed to activate. The field is
        // volatile because getState and isStarted read it without the lock.
        state = 1;

        // fire studio state changed
        fireStudioStateChanged(1);
    }


    /**
     * Stops this studio.
     *
     * @throws StudioException if an error occurs while stopping the audio processing and routing
     */
    public final synchronized void stop() throws StudioException {
        // Stopping a stopped studio does nothing and fires no event.
        if (state == 0) return;

        // deactivate devices
        Device[] devices = getDevices();
        // Only active devices are deactivated. As in start, a failure is logged and stored on the
        // device, and the studio still ends up stopped.
        for (int i = 0; i < devices.length; i++) {
            Device device = devices[i];
            if (device.isActive()) {
                try {
                    deactivateDevice(device);
                }
                catch (Throwable e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                    try {
                        device.addError(e);
                    }
                    catch (Throwable x) {
                        logger.log(Level.SEVERE, x.getMessage(), x);
                    }
                }
            }
        }

        state = 0;

        // fire studio state changed
        fireStudioStateChanged(0);
    }


    public synchronized void addStudioListener(StudioListener l) {
        if (l == null) return;

        listeners.add(l);
    }


    public synchronized void removeStudioListener(StudioListener l) {
        if (l == null) return;

        listeners.remove(l);
    }


    // Devices

    /**
     * Returns all audio devices in this studio.
     *
     * @return all audio devices in this studio
     */
    public synchronized Device[] getDevices() {
        return (Device[])devices.toArray(new Device[devices.size()]);
    }


    /**
     * Adds the specified device to this studio.
     *
     * If adding fails, the device is unregistered again.
     *
     * @param device the device to add
     *
     * @throws StudioException if the device cannot be added
     */
    public synchronized void addDevice(Device device) throws StudioException {
        if (device == null) return;
        // A null device or one already in the list is ignored, so the list never holds the same
        // device twice.
        if (devices.contains(device)) return;

        // The flag is set only after both registration and the subclass hook succeed. If either
        // throws, the finally block unregisters the device and the exception still reaches the
        // caller.
        boolean success = false;
        try {
            // register and add the new device
            registerDevice(device);

            // add device
            handleDeviceAdded(device);

            success = true;
        }
        finally {
            // The added event fires only on success. A listener that throws here leaves the device
            // registered and handled, and the exception still reaches the caller.
            if (success) {
                // fire device added
                fireDeviceAdded(device);
            }
            else {
                // unregister device
                unregisterDevice(device);
            }
        }
    }


    /**
     * Removes the specified device from this studio.
     *
     * The device is disconnected before it is removed.
     *
     * @param device the device to remove
     *
     * @throws StudioException if the device cannot be removed
     */
    public synchronized void removeDevice(Device device) throws StudioException {
        if (device == null) return;

        // Devices that belong to another studio, or to none, are ignored without an error.
        Studio studio = device.getStudio();
        if (studio != this) return;

        // disconnect device
        disconnect(device);

        // unregister device
        unregisterDevice(device);

        // remove device
        handleDeviceRemoved(device);

        // fire device removed
        fireDeviceRemoved(device);
    }


    public synchronized void validateDevice(Device device) throws StudioException {
        if (device == null) return;

        Studio studio = device.getStudio();
        // Only devices that belong to this studio are validated. Others are ignored without an
        // error.
        if (studio != this) return;

        // validate device
        device.validate();
    }


    // Connections

    /**
     * Returns all connections between devices in this studio.
     *
     * @return the connections between devices
     */
    public synchronized Connection[] getConnections() {
        return (Connection[])conns.toArray(new Connection[conns.size()]);
    }


    /**
     * Returns all connections between ports on the specified device.
     *
     * @param device the device from which the connections are returned
     * @return an array containing all connections of the specified device
     */
    public synchronized Connection[] getConnections(Device device) {
        return device.getConnections();
    }


    /**
     * Returns an array of all connections between the specified port and any
     * other ports in this studio.
     *
     * @param port the port from which the connections are returned
     * @return an array of all connections between the specified port and any other ports
     */
    public synchronized Connection[] getConnections(Port port) {
        return port.getConnections();
    }


    /**
     * Returns <code>true</code> if <code>source</code> and <code>target</code> can be connected.
     *
     * @param source the source port of the connection
     * @param target the target port of the connection
     *
     * @return <code>true</code> if <code>source</code> and <code>target</code> can be connected
     */
    public synchronized boolean isConnectable(Port source, Port target) {
        if (source == null) return false;
        if (target == null) return false;
        if (source == target) return false;

        // check devices
        Device sourceDevice = source.getDevice();
        if (sourceDevice == null) return false;
        Device targetDevice = target.getDevice();
        if (targetDevice == null) return false;

        // check devices
        if (sourceDevice.getStudio() != this) return false;
        if (targetDevice.getStudio() != this) return false;

        // check port types
        PortType sourceType = source.getType();
        PortType targetType = target.getType();
        // Both directions are checked because a type may accept a partner that does not accept it
        // back. Both must agree.
        if (!sourceType.isConnectable(targetType)) return false;
        if (!targetType.isConnectable(sourceType)) return false;

        // check ports
        if (!source.isConnectable(target)) return false;
        if (!target.isConnectable(source)) return false;

        return true;
    }


    /**
     * Connects two ports (i.e. creates a connection between the two ports).
     *
     * @param source the source port of the connection
     * @param target the target port of the connection
     *
     * @return the created connection
     *
     * @throws StudioException if <code>source</code> and <code>target</code> cannot be connected
     */
    public synchronized Connection connect(Port source, Port target) throws StudioException {
        if (source == target) throw new StudioException("Cannot connect Port to itself: " + source);

        // check devices
        Device sourceDevice = source.getDevice();
        if (sourceDevice == null) throw new StudioException("Port is not installed: " + source);
        Device targetDevice = target.getDevice();
        if (targetDevice == null) throw new StudioException("Port is not installed: " + target);

        // check devices
        if (sourceDevice.getStudio() != this) throw new StudioException("Device is not installed: " + sourceDevice);
        if (targetDevice.getStudio() != this) throw new StudioException("Device is not installed: " + targetDevice);

        // check port types
        PortType sourceType = source.getType();
        PortType targetType = target.getType();
        if (!sourceType.isConnectable(targetType)) throw new StudioException("Ports types are not compatible: port=" + source + ", partner=" + target);
        if (!targetType.isConnectable(sourceType)) throw new StudioException("Ports types are not compatible: port=" + source + ", partner=" + target);

        // check ports
        if (!source.isConnectable(target)) throw new StudioException("Ports are not connectable: port=" + source + ", partner=" + target);
        if (!target.isConnectable(source)) throw new StudioException("Ports are not connectable: port=" + target + ", partner=" + source);

        // create the connection
        Connection conn = new Connection(source, target);

        // add connection
        this.conns.add(conn);

        // connect ports
        source.addConnection(conn);
        target.addConnection(conn);

        // connect devices
        sourceDevice.addConnection(conn);
        // When both ports are on the same device, the connection is added to that device only
        // once.
        if (targetDevice != sourceDevice) {
            targetDevice.addConnection(conn);
        }

        // fire connection added
        fireConnectionAdded(conn);


        // Devices are auto-activated only while the studio is started. The connection was already
        // added above, so each device has at least one connection here.
        if (isStarted()) {
            // activate source device, if necessary
            if (sourceDevice != null && !sourceDevice.isActive() && sourceDevice.isEnabled()) {
                // Get connection count
                Connection[] conns = sourceDevice.getConnections();
                int connCount = conns == null ? 0 : conns.length;
                if (connCount > 0) {
                    // activate device
                    activateDevice(sourceDevice);
                }
            }
            // activate target device, if necessary
            if (targetDevice != null && !targetDevice.isActive() && targetDevice.isEnabled()) {
                // Get connection count
                Connection[] conns = targetDevice.getConnections();
                int connCount = conns == null ? 0 : conns.length;
                if (connCount > 0) {
                    // activate device
                    activateDevice(targetDevice);
                }
            }
        }


        return conn;
    }


    /**
     * Disconnects two ports (i.e. removes the connection between the two ports).
     *
     * Unknown connections are ignored; invalid connections are removed from the invalid connections.
     *
     * @param conn the connection to disconnect
     *
     * @throws StudioException if an error occurs
     */
    public synchronized void disconnect(Connection conn) throws StudioException {
        // remove connection
        if (!this.conns.remove(conn)) {
            if (invalidConns.contains(conn)) {
                // remove invalid connection
                removeInvalidConnection(conn);
            }
            return;
        }

        Port source = conn.getSource();
        Port target = conn.getTarget();
        Device sourceDevice = null;
        Device targetDevice = null;

        // disconnect source port
        if (source != null) {
            source.removeConnection(conn);
            sourceDevice = source.getDevice();
            if (sourceDevice != null) sourceDevice.removeConnection(conn);
        }

        // disconnect target port
        if (target != null) {
            target.removeConnection(conn);
            targetDevice = target.getDevice();
            // The target device is skipped when it is the source device, so a connection within
            // one device is removed only once.
            if (targetDevice != null && targetDevice != sourceDevice) targetDevice.removeConnection(conn);
        }


        // fire connection removed
        fireConnectionRemoved(conn);


        // deactivate source device, if necessary
        if (sourceDevice != null && sourceDevice.isActive()) {
            // Get connection count
            Connection[] conns = sourceDevice.getConnections();
            int connCount = conns == null ? 0 : conns.length;
            if (connCount < 1) {
                // deactivate device
                deactivateDevice(sourceDevice);
            }
        }

        // deactivate target device, if necessary
        if (targetDevice != null && targetDevice.isActive()) {
            // Get connection count
            Connection[] conns = targetDevice.getConnections();
            int connCount = conns == null ? 0 : conns.length;
            if (connCount < 1) {
                // deactivate device
                deactivateDevice(targetDevice);
            }
        }
    }


    /**
     * Removes all specified connections from this studio.
     *
     * @param arr the connections to be removed
     *
     * @throws StudioException if an error occurs
     */
    public synchronized void disconnect(Connection[] arr) throws StudioException {
        // Connections are removed one by one in array order. If one throws, the rest of the array
        // is not processed.
        for (int i = 0, n = arr.length; i < n; i++) {
            disconnect(arr[i]);
        }
    }


    /**
     * Removes all connections from this port.
     *
     * @param port the port from which all connections are removed
     *
     * @return the removed connections
     *
     * @throws StudioException if an error occurs
     */
    public synchronized Connection[] disconnect(Port port) throws StudioException {
        // The array is taken before disconnecting, so it still lists the removed connections when
        // it is returned.
        Connection[] arr = getConnections(port);

        disconnect(arr);

        return arr;
    }


    /**
     * Removes all connections from this device.
     *
     * @param device the device from which all connections are removed
     *
     * @throws StudioException if an error occurs
     */
    public synchronized void disconnect(Device device) throws StudioException {
        // disconnect all connections
        Connection[] arr = getConnections(device);
        if (arr != null) disconnect(arr);

        // disconnect all invalid connections
        arr = getInvalidConnections(device);
        if (arr != null) disconnect(arr);
    }


    public synchronized void enableDevice(Device device) throws StudioException {
        // check studio
        if (device.getStudio() != this) return;

        // enable device
        device.setEnabled(true);
    }


    public synchronized void disableDevice(Device device) throws StudioException {
        // check studio
        if (device.getStudio() != this) return;

        // disable device
        device.setEnabled(false);
    }


    /**
     * Activates the specified device.
     *
     * @param device the device to activate
     *
     * @throws StudioException if the device cannot be activated.
     */
    protected synchronized void activateDevice(Device device) throws StudioException {
        // Activating an active device does nothing, so callers need not check first.
        if (!device.isActive()) {
            // The level check avoids building the message string when FINE logging is off.
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Activating device: " + device);
            }

            // set device active
            device.setActive(true);
        }
    }


    /**
     * Deactivates the specified device.
     *
     * @param device the device to deactivate
     *
     * @throws StudioException if the device cannot be deactivated.
     */
    protected synchronized void deactivateDevice(Device device) throws StudioException {
        // Deactivating an inactive device does nothing.
        if (device.isActive()) {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Deactivating device: " + device);
            }

            // set device inactive
            device.setActive(false);
        }
    }



    // Listeners

    private void fireStudioStateChanged(int state) {
        // Listeners are called one after another on the caller's thread. One that throws stops the
        // rest and passes the exception to the method that fired the event.
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.studioStateChanged(state);
        }
    }


    private void fireLayoutChanged(Layout layout) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.layoutChanged(layout);
        }
    }


    private void fireLayoutsChanged() {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.layoutsChanged();
        }
    }


    private void fireErrorReported(Device device, LogRecord error) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.errorReported(device, error);
        }
    }


    private void fireErrorResolved(Device device, LogRecord error) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.errorResolved(device, error);
        }
    }


    private void fireDeviceAdded(Device device) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.deviceAdded(device);
        }
    }


    private void fireDeviceRemoved(Device device) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.deviceRemoved(device);
        }
    }


    private void fireDeviceRenamed(Device device) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.deviceRenamed(device);
        }
    }


    private void fireDeviceTitleChanged(Device device) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.deviceTitleChanged(device);
        }
    }


    private void fireDeviceEnabled(Device device) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.deviceEnabled(device);
        }
    }


    private void fireDeviceDisabled(Device device) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.deviceDisabled(device);
        }
    }


    private void firePortAdded(Port port, Device device) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.portAdded(port, device);
        }
    }


    private void firePortRemoved(Port port, Device device) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.portRemoved(port, device);
        }
    }


    private void firePortRenamed(Port port) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.portRenamed(port);
        }
    }


    private void fireConnectionAdded(Connection conn) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.connectionAdded(conn);
        }
    }


    private void fireConnectionRemoved(Connection conn) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.connectionRemoved(conn);
        }
    }


    private void fireControlAdded(Control control, int index, Device device) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.controlAdded(control, index, device);
        }
    }


    private void fireControlRemoved(Control control, int index, Device device) {
        StudioListener[] arr = listeners.array();
        for (StudioListener l : arr) {
            l.controlRemoved(control, index, device);
        }
    }


    /**
     * Informs this studio that the specified device was enabled.
     *
     * @param device the enabled device
     */
    final void deviceEnabled(Device device) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("deviceEnabled: " + device);
        }

        // handle event
        handleDeviceEnabled(device);

        // fire event
        fireDeviceEnabled(device);
    }


    /**
     * Informs this studio that the specified device was disabled.
     *
     * @param device the disabled device
     */
    final void deviceDisabled(Device device) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("deviceDisabled: " + device);
        }

        // handle event
        handleDeviceDisabled(device);

        // fire event
        fireDeviceDisabled(device);
    }


    final void deviceRenamed(Device device, String name) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("deviceRenamed: device=" + device + ", name=" + name);
        }

        // handle event
        handleDeviceRenamed(device, name);

        // fire event
        fireDeviceRenamed(device);
    }


    final void deviceTitleChanged(Device device, String title) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("deviceTitleChanged: device=" + device + ", title=" + title);
        }

        // handle event
        handleDeviceTitleChanged(device, title);

        // fire event
        fireDeviceTitleChanged(device);
    }


    final void portAdded(Port port, Device device) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("portAdded: port=" + port + ", device=" + device);
        }

        // handle event
        handlePortAdded(port, device);

        // fire event
        firePortAdded(port, device);
    }


    final void portRemoved(Port port, Device device) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("portRemoved: port=" + port + ", device=" + device);
        }

        // handle event
        handlePortRemoved(port, device);

        // fire event
        firePortRemoved(port, device);
    }


    final void portRenamed(Port port, Device device) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("portRenamed: port=" + port + ", device=" + device);
        }

        // handle event
        handlePortRenamed(port);

        // fire event
        firePortRenamed(port);
    }


    final void controlAdded(Control control, int index, Device device) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("controlAdded: control=" + control + ", device=" + device);
        }

        // handle event
        handleControlAdded(control, index, device);

        // fire event
        fireControlAdded(control, index, device);
    }


    final void controlRemoved(Control control, int index, Device device) {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("controlRemoved: control=" + control + ", device=" + device);
        }

        // handle event
        handleControlRemoved(control, index, device);

        // fire event
        fireControlRemoved(control, index, device);
    }


    final void errorReported(Device device, LogRecord error) {
        if (error == null) return; // paranoia mode
        if (device == null) return; // paranoia mode
        // Each device keeps at most MAX_ERRORS_PER_DEVICE errors. With 100 stored, the 101st is
        // only logged at FINER and fires no event, until an error is resolved and the count drops.
        if (device.getErrorCount() < MAX_ERRORS_PER_DEVICE) {
            device.addErrorInternal(error);
            fireErrorReported(device, error);
        }
        else {
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Suppressing device error: " + error + ", device=" + device);
            }
        }
    }


    final void errorResolved(Device device, LogRecord error) {
        if (error == null) return; // paranoia mode
        if (device == null) return; // paranoia mode
        // The resolved event fires even if the device did not hold this error.
        device.removeErrorInternal(error);
        fireErrorResolved(device, error);
    }


    protected void reportDeviceError(Device device, LogRecord error) {
        errorReported(device, error);
    }



    // Implementation methods
    protected abstract void handleDeviceAdded(Device device);


    protected abstract void handleDeviceRemoved(Device device);


    protected abstract void handleDeviceRenamed(Device device, String name);


    protected abstract void handleDeviceTitleChanged(Device device, String title);


    protected abstract void handleDeviceEnabled(Device device);


    protected abstract void handleDeviceDisabled(Device device);


    protected abstract void handlePortAdded(Port port, Device device);


    protected abstract void handlePortRemoved(Port port, Device device);


    protected abstract void handlePortRenamed(Port port);


    protected abstract void handleConnectionAdded(Connection conn);


    protected abstract void handleConnectionRemoved(Connection conn);


    protected abstract void handleControlAdded(Control control, int index, Device device);


    protected abstract void handleControlRemoved(Control control, int index, Device device);


    /**
     * Registers the specified device with this studio.
     * The device is added to this studio's device list and its studio is set to this studio.
     *
     * @param device the device to register
     */
    protected synchronized void registerDevice(final Device device) {
        // register device
        devices.add(device);

        // set device's studio
        device.setStudio(this);
    }


    /**
     * Unregisters the specified device from this studio.
     * If the device is still added to this studio, the device is removed.
     *
     * @param device the device to unregister
     */
    protected synchronized void unregisterDevice(Device device) {
        // The device's studio is reset only if the device was really in the list. This lets
        // addDevice call it after a failed register without touching a device that was never
        // added.
        if (devices.remove(device)) {
            // unset device's studio
            device.setStudio(null);
        }
    }


    /**
     * Returns the unique ID of the specified port.
     *
     * @param port the port
     *
     * @return the unique ID
     */
    public synchronized String getPortId(Port port) {
        return port.getId();
    }


    /**
     * Sets the unique ID of the specified port.
     *
     * Care must be taken when using this method for ID change! It must be ensured that the new port ID does not collide
     * with any IDs in the same document.
     *
     * @param port the port
     * @param id the unique ID
     */
    protected void setPortId(Port port, String id) {
        port.setId(id);
    }


    /**
     * Returns the ID of the specified device.
     *
     * @param device the device
     *
     * @return the unique ID
     */
    public synchronized String getDeviceId(Device device) {
        return device.getId();
    }


    /**
     * Sets the ID of the specified device.
     *
     * Care must be taken when using this method for ID change! It must be ensured that the new device ID does not collide
     * with any IDs in the same document.
     *
     * @param device the device
     * @param id the unique ID
     */
    protected void setDeviceId(Device device, String id) {
        device.setId(id);
    }


    /**
     * Sets the position of the specified device.
     *
     * @param device the device
     * @param x the x-position
     * @param y the y-position
     */
    public void setDevicePosition(Device device, int x, int y) {
        // A new Point is created on each call, so the device never shares a position object with
        // the caller.
        device.setPosition(new Point(x, y));
    }



    // Missing entries

    /**
     * Creates a {@link PortType} for a missing link.
     *
     * @param className the class name of the corresponding {@link Port} or {@link Control} that is missing
     * @param id the persistent identifier of the corresponding {@link Port} or {@link Control} that is missing
     * @param constraints the type-constraints of the {@link PortType} to create
     *
     * @return the {@link PortType} for the missing link
     *
     * @throws StudioException if an error occurs
     */
    public abstract PortType createMissingPortType(String className, String id, Object constraints) throws StudioException;


    /**
     * Creates a {@link Port} for a missing link.
     *
     * @param device the device in which the created {@link Port} is installed
     * @param type the type of the {@link Port} to create
     * @param className the class name of the {@link Port} to create
     * @param id the persistent identifier of the {@link Port} to create
     * @param iconName the icon name of the {@link Port} to create
     *
     * @return the created {@link Port}
     *
     * @throws StudioException if an error occurs
     */
    public abstract Port createMissingPort(Device device, PortType type, String className, String id, String iconName) throws StudioException;


    /**
     * Adds the specified {@link Port} to the specified {@link Device}.
     *
     * @param port the {@link Port} to add
     * @param device the {@link Device} to which the port is added
     *
     * @throws StudioException if the port cannot be added
     */
    protected void addMissingPort(Port port, Device device) throws StudioException {
        device.addMissingPort(port);
    }


    /**
     * Removes the specified {@link Port} from the specified {@link Device}.
     *
     * @param port the {@link Port} to remove
     * @param device the {@link Device} from which the port is removed
     *
     * @throws StudioException if the port cannot be removed
     */
    protected void removeMissingPort(Port port, Device device) throws StudioException {
        device.removeMissingPort(port);
    }


    /**
     * Returns all invalid connections between devices in this studio.
     *
     * @return the connections between invalid devices
     */
    public synchronized Connection[] getInvalidConnections() {
        return (Connection[])invalidConns.toArray(new Connection[invalidConns.size()]);
    }


    /**
     * Returns all invalid connections between ports on the specified device.
     *
     * @param device the device from which the connections are returned
     * @return an array containing all invalid connections of the specified device
     */
    public synchronized Connection[] getInvalidConnections(Device device) {
        return device.getInvalidConnections();
    }


    public synchronized boolean isInvalidConnection(Connection conn) {
        return invalidConns.contains(conn);
    }


    /**
     * Adds the specified invalid connection.
     *
     * @param conn the invalid connection to add
     * @throws StudioException if an error occurs
     */
    protected synchronized void addInvalidConnection(Connection conn) throws StudioException {
        if (conn == null) return;

        // A connection already in the invalid list is ignored, so it is never added to the devices
        // twice.
        if (invalidConns.contains(conn)) return;

        Port source = conn.getSource();
        Port target = conn.getTarget();
        // Connections with a missing port or a port without a device are dropped without an error
        // or event.
        if (source == null) return;
        if (target == null) return;

        Device sourceDev = source.getDevice();
        Device targetDev = target.getDevice();
        if (sourceDev == null) return; // paranoia mode...
        if (targetDev == null) return; // paranoia mode...

        // Add invalid connection
        sourceDev.addInvalidConnection(conn);
        if (targetDev != sourceDev) {
            targetDev.addInvalidConnection(conn);
        }
        // The invalid connection fires the same added event as a live connection. Listeners tell
        // them apart with isInvalidConnection.
        invalidConns.add(conn);

        // Fire connection added
        fireConnectionAdded(conn);
    }


    /**
     * Adds an invalid connection between the specified {@link Port}s (a corresponding {@link Connection} is created).
     *
     * @param source the source {@link Port} of the {@link Connection} to create
     * @param target the target {@link Port} of the {@link Connection} to create
     *
     * @return the created {@link Connection}
     *
     * @throws StudioException if an error occurs
     */
    public abstract Connection addInvalidConnection(Port source, Port target) throws StudioException;


    /**
     * Removes the specified invalid connection.
     *
     * @param conn the invalid connection to remove
     * @throws StudioException if an error occurs
     */
    public synchronized void removeInvalidConnection(Connection conn) throws StudioException {
        if (conn == null) return;

        // The connection leaves the studio list first. If a port or device is missing afterwards,
        // the method returns without updating the devices or firing an event.
        if (!invalidConns.remove(conn)) return;

        Port source = conn.getSource();
        Port target = conn.getTarget();
        if (source == null) return;
        if (target == null) return;

        Device sourceDev = source.getDevice();
        Device targetDev = target.getDevice();
        if (sourceDev == null) return; // paranoia mode...
        if (targetDev == null) return; // paranoia mode...

        // remove invalid connection
        sourceDev.removeInvalidConnection(conn);
        if (targetDev != sourceDev) {
            targetDev.removeInvalidConnection(conn);
        }

        // fire connection removed
        fireConnectionRemoved(conn);
    }


    /**
     * Adds the specified {@link Control} to the specified {@link Device}.
     * A <code>null</code> control is ignored.
     *
     * @param control the {@link Control} to add
     * @param device the {@link Device} to which the control is added
     */
    protected void addMissingControl(Control control, Device device) {
        // A null control is ignored, so the device is never asked to add one.
        if (control == null) return;

        device.addControl(control);
    }


    /**
     * Removes the specified {@link Control} from the specified {@link Device}.
     *
     * @param control the {@link Control} to remove
     * @param device the {@link Device} from which the control is removed
     */
    protected void removeMissingControl(Control control, Device device) {
        device.removeControl(control);
    }


    /**
     * Returns the user comment on this studio.
     *
     * @return a user comment on this studio
     */
    public String getComment() {
        return comment;
    }


    /**
     * Sets a user comment on this studio.
     *
     * @param comment a user comment on this studio
     */
    public void setComment(String comment) {
        this.comment = comment;
    }


    /**
     * Returns the view bounds.
     * @return the view bounds
     */
    public Rectangle getViewBounds() {
        return viewBounds;
    }


    /**
     * Sets the view bounds.
     * @param viewBounds the view bounds
     */
    public void setViewBounds(Rectangle viewBounds) {
        this.viewBounds = viewBounds;
    }


    /**
     * Tries to resolve all invalid connections in the studio.
     *
     * @return the resolved connections
     *
     * @throws StudioException if an error occurs
     */
    public synchronized Connection[] resolveInvalidConnections() throws StudioException {
        // getInvalidConnections returns a new array, so changes to the invalid list while
        // resolving do not affect which connections are tried.
        return resolveInvalidConnections(getInvalidConnections());
    }


    /**
     * Tries to resolve all invalid connections for the specified device.
     *
     * @param device the device whose invalid connections to resolve
     *
     * @return the resolved connections
     *
     * @throws StudioException if an error occurs
     */
    public synchronized Connection[] resolveInvalidConnections(Device device) throws StudioException {
        return resolveInvalidConnections(device.getInvalidConnections());
    }


    /**
     * Tries to resolve the specified invalid connections.
     *
     * @param conns the connections to resolve
     *
     * @return the resolved connections
     *
     * @throws StudioException if an error occurs
     */
    public synchronized Connection[] resolveInvalidConnections(Connection[] conns) throws StudioException {
        // The list is created only when something resolves. The result is never null: an empty
        // array is returned when nothing resolves.
        LinkedList resolvedConns = null;
        for (int i = 0, num = conns.length; i < num; i++) {
            Connection conn = resolveInvalidConnection(conns[i]);
            if (conn != null) {
                if (resolvedConns == null) {
                    resolvedConns = new LinkedList();
                }
                resolvedConns.add(conn);
            }
        }

        if (resolvedConns == null) return new Connection[0];
        return (Connection[])resolvedConns.toArray(new Connection[resolvedConns.size()]);
    }



    /**
     * Tries to resolve the specified invalid connection.
     *
     * @param conn the invalid connection to resolve
     *
     * @return the resolved connection or <code>null</code>, if the connection could not be resolved
     *
     * @throws StudioException if an error occurs
     */
    public abstract Connection resolveInvalidConnection(Connection conn) throws StudioException;


    /**
     * Removes all ports with non-existing device links from the specified device.
     *
     * @param device the device whose dangling invalid ports to cleanup
     *
     * @throws StudioException if an error occurs
     */
    public synchronized void cleanupMissingPorts(Device device) throws StudioException {
        device.cleanupMissingPorts();
    }



    // Undo support

    /**
     * Returns the global undo manager.
     *
     * @return the undo manager
     */
    public abstract UndoManager getUndoManager();



    // Timers

    /**
     * Creates a timer for the specified task.
     *
     * @param task the timer task to be executed
     * @param delay the timer delay
     *
     * @return the newly created timer
     */
    public abstract Timer createTimer(Runnable task, int delay);


    /**
     * Creates a timer for the specified task.
     *
     * @param task the timer task to be executed
     *
     * @return the newly created timer
     */
    public abstract Timer createTimer(Runnable task);



    // Presets

    /**
     * Returns the number of presets.
     *
     * @return the number of presets
     */
    public synchronized int getPresetCount() {
        return presets.size();
    }


    /**
     * Returns the preset at the specified index.
     *
     * @param index the index of the preset
     *
     * @return the preset at the specified index
     */
    public synchronized Preset getPresetAt(int index) {
        return (Preset)presets.get(index);
    }


    /**
     * Returns the index of the specified preset.
     *
     * @param preset the preset whose index to return
     *
     * @return the index of the preset
     */
    public synchronized int getPresetIndex(Preset preset) {
        return presets.indexOf(preset);
    }


    /**
     * Returns all presets.
     *
     * @return all presets
     */
    public synchronized Preset[] getPresets() {
        return (Preset[])presets.toArray(new Preset[presets.size()]);
    }


    /**
     * Adds the specified preset.
     *
     * @param preset the preset to add
     *
     * @return <code>true</code> if the preset was added, otherwise <code>false</code>
     */
    public synchronized boolean addPreset(Preset preset) {
        // A null preset returns false here, while insertPresetAt throws for null.
        if (preset == null) return false;

        insertPresetAt(preset, presets.size());
        return true;
    }


    /**
     * Inserts the specified preset at the specified index in this studio.
     *
     * @param preset the preset to insert
     * @param index the index at which to insert the preset
     */
    public synchronized void insertPresetAt(Preset preset, int index) {
        if (preset == null) throw new NullPointerException("preset");

        // The index must be between 0 and the size inclusive, or the list throws. The same preset
        // may be added more than once.
        presets.add(index, preset);
    }


    /**
     * Removes the specified preset from this studio.
     *
     * @param preset the preset to remove
     *
     * @return <code>true</code> if the preset was removed, <code>false</code> if this studio did not contain the preset
     */
    public synchronized boolean removePreset(Preset preset) {
        // Only the first occurrence of a duplicated preset is removed.
        int index = presets.indexOf(preset);
        if (index < 0) return false;

        removePresetAt(index);
        return true;
    }


    /**
     * Removes the preset at the specified index in this studio's preset list.
     *
     * @param index the index at which to remove the preset
     */
    public synchronized void removePresetAt(int index) {
        presets.remove(index);
    }



    // Layouts

    /**
     * Returns the number of layouts.
     *
     * @return the number of layouts
     */
    public synchronized int getLayoutCount() {
        return layouts.size();
    }


    /**
     * Returns the layout at the specified index.
     *
     * @param index the index of the layout
     *
     * @return the layout at the specified index
     */
    public synchronized Layout getLayoutAt(int index) {
        return (Layout)layouts.get(index);
    }


    /**
     * Returns the index of the specified layout.
     *
     * @param layout the layout whose index to return
     *
     * @return the index of the layout
     */
    public synchronized int getLayoutIndex(Layout layout) {
        return layouts.indexOf(layout);
    }


    /**
     * Returns all layouts.
     *
     * @return all layouts
     */
    public synchronized Layout[] getLayouts() {
        return (Layout[])layouts.toArray(new Layout[layouts.size()]);
    }


    /**
     * Adds the specified layout.
     *
     * @param layout the layout to add
     *
     * @return always <code>true</code>
     */
    public synchronized boolean addLayout(Layout layout) {
        // Appends at the end, so the ID rules of insertLayoutAt apply and the layouts changed
        // event fires.
        insertLayoutAt(layout, layouts.size());
        return true;
    }


    /**
     * Inserts the specified layout at the specified index in this studio.
     *
     * @param layout the layout to insert
     * @param index the index at which to insert the layout
     */
    public synchronized void insertLayoutAt(Layout layout, int index) {
        if (layout == null) throw new NullPointerException("layout");

        String id = layout.getId();
        // A taken ID is not kept. The layout gets a fresh generated ID instead, and this changes
        // the layout object itself.
        if ((id != null) && (getLayoutForId(id) != null)) {
            id = null; // ID is already used
        }

        // generate id for layout, if none is set
        if (id == null) {
            id = generateLayoutId();
            layout.setId(id);
        }

        // add layout
        layouts.add(index, layout);

        // fire layouts changed
        fireLayoutsChanged();
    }


    /**
     * Removes the specified layout from this studio.
     *
     * @param layout the layout to remove
     *
     * @return <code>true</code> if the layout was removed, <code>false</code> if this studio did not contain the layout
     */
    public synchronized boolean removeLayout(Layout layout) {
        int index = layouts.indexOf(layout);
        if (index < 0) return false;

        removeLayoutAt(index);
        return true;
    }


    /**
     * Removes the layout at the specified index in this studio's layout list.
     *
     * @param index the index at which to remove the layout
     */
    public synchronized void removeLayoutAt(int index) {
        // remove layout
        layouts.remove(index);

        // fire layouts changed
        fireLayoutsChanged();
    }


    protected synchronized String generateLayoutId() {
        // start at layout count + 1 and count up until an unused ID is found
        int num = layouts.size() + 1;
        for (;;) {
            String id = LAYOUT_ID_PREFIX + num;
            if (getLayoutForId(id) == null) return id;
            num++;
        }
    }


    public synchronized Layout getLayoutForId(String id) {
        if (id == null) return null;

        // find layout with the specified ID
        for (int i = 0, num = layouts.size(); i < num; i++) {
            Layout layout = (Layout)layouts.get(i);

            // Null entries are skipped, and a layout without an ID never matches.
            if ((layout != null) && (id.equals(layout.getId()))) {
                return layout;
            }
        }

        return null;
    }


    public synchronized Layout getLayout() {
        return layout;
    }


    public synchronized void setLayout(Layout layout) {
        if (layout == null) throw new NullPointerException("layout");
        // Setting the same instance again fires no event. The layout does not have to be in the
        // layout list.
        if (this.layout == layout) return;

        // set layout
        this.layout = layout;

        // fire layout changed
        fireLayoutChanged(layout);
    }


    public String getLayoutId(Layout layout) {
        return layout.getId();
    }


    protected void setLayoutId(Layout layout, String id) {
        layout.setId(id);
    }



    // File Management
    public File getDirectory() {
        return directory;
    }


    protected void setDirectory(File directory) {
        this.directory = directory;
    }

}
