package com.peltadex.studio;

import com.dravivik.util.media.control.Control;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Icon;

/**
 * Abstract device.
 * Device methods do not throw exceptions unless state changes / synchronization with studio are needed.
 *
 *
 */
public abstract class Device
{
    /*========================================
     * Class members
     *========================================*/

    private static final Logger logger = Logger.getLogger(Device.class.getName());

    /*========================================
     * Members
     *========================================*/

    private final DeviceProvider provider;
    /** Device identifier. */
    private String id;
    private String name;
    private Studio studio;
    private Properties properties;
    /**
     * Ordered control list. Index arguments and studio notifications refer to positions in this
     * list.
     */
    private List controlList;
    /**
     * Name lookup for controls. When two controls share a name, the later insert owns the entry.
     */
    private Map controlMap;
    private List ports;
    private List conns;
    /**
     * Ports owned by this device (their getDevice() is this) but kept apart from the regular list.
     * getPorts() never returns them.
     */
    private List missingPorts;
    private List invalidConns;
    private List errors; // contains errors which could not be reported to studio
    private String presetName;
    /**
     * Volatile because isEnabled() and isActive() read these without the lock, while writes happen
     * under it.
     */
    private volatile boolean enabled;
    private volatile boolean active;
    private String title;
    private String subtitle;
    private String tooltip;
    /**
     * Same string value as BorderLayout.CENTER, which the accessor doc names as the default.
     */
    private Object preferredLayoutConstraint = "Center";
    private Icon iconColor16;
    private Point position;

    /*========================================
     * Constructors
     *========================================*/

    /**
     * Creates new device.
     * @param provider the provider.
     * @param name the device name. Cannot be null.
     */
    public Device(DeviceProvider provider, String name)
    {
        this.provider = provider;
        this.name = name;
        this.controlList = new ArrayList();
        this.controlMap = new HashMap();
        this.ports = new LinkedList();
        this.conns = new LinkedList();
        this.missingPorts = new LinkedList();
        this.invalidConns = new LinkedList();
        this.errors = new LinkedList();
        this.enabled = true;
        this.active = false;
    }

    /*========================================
     * Queries
     *========================================*/

    /*----------------------------------------
     * Accessors
     *----------------------------------------*/

    /**
     * Gets device provider.
     * @return device provider.
     */
    public final DeviceProvider getProvider()
    {
        return this.provider;
    }

    /**
     * Gets device identifier.
     * @return identifier. Can be null if device is not associated with any studio.
     */
    final String getId()
    {
        return this.id;
    }

    /**
     * Sets device identifier.
     * @param i identifier. Can be null.
     */
    final void setId(String i)
    {
        this.id = i;
    }

    /**
     * Gets device name.
     * @return device name. Cannot be null.
     */
    public final String getName()
    {
        return this.name;
    }

    /**
     * Sets device name.
     * @param n new device name. Cannot be null.
     */
    final synchronized void setName(String n)
    {
        // Only a reference check. An equal but distinct string is still assigned and reported to
        // the studio.
        if (this.name == n)
        {
            return;
        }

        this.name = n;

        // The studio field is read once into a local, so the null check and the call use the same
        // value even if the field changes meanwhile.
        Studio s = this.studio;
        if (s != null)
        {
            s.deviceRenamed(this, n);
        }
    }

    /**
     * Gets studio associated with this device.
     * @return studio this device is attached to, or null.
     */
    public final Studio getStudio()
    {
        return this.studio;
    }

    /**
     * Sets studio for this device.
     * @param s the studio to associate with this device. Can be null.
     */
    final synchronized void setStudio(Studio s)
    {
        if (this.studio == s)
        {
            return;
        }

        this.studio = s;
        // Runs with this device locked, and only when the studio really changed, including to or
        // from null.
        studioChanged(s);
    }

    /**
     * Called by {@link #setStudio(Studio)} when studio is associated with this device or this device is removed
     * from studio.
     * Default implementation does nothing.
     * @param s new studio associated with this device, or null.
     */
    protected void studioChanged(Studio s)
    {
    }

    /**
     * Validates this device.
     * Default implementation does nothing.
     */
    protected void validate()
    {
    }

    /*----------------------------------------
     * Ports
     *----------------------------------------*/

    /**
     * Gets device ports.
     * @return all device ports. Never null.
     */
    public final synchronized Port[] getPorts()
    {
        // Returns a snapshot. Later changes to the list do not affect the array.
        return (Port[]) this.ports.toArray(new Port[this.ports.size()]);
    }

    /**
     * Adds port at the end of the port list.
     * @param port the port to add. Cannot be null.
     * @throws StudioException if port is already installed on another device.
     */
    protected synchronized void addPort(Port port) throws StudioException
    {
        // -1 is out of range, so the port is appended.
        insertPortAt(port, -1);
    }

    /**
     * Inserts port at the specified index.
     * If index is out of range, the port is appended.
     * @param port the port to insert. Cannot be null.
     * @param index the insertion index.
     * @throws StudioException if port is already installed on another device.
     */
    protected synchronized void insertPortAt(Port port, int index) throws StudioException
    {
        // Index equal to size is the end position. Negative or larger indexes append instead of
        // throwing.
        if (index < 0 || index > this.ports.size())
        {
            index = this.ports.size();
        }

        // If port already registered on this device, then do nothing.
        synchronized (port)
        {
            // Locking the port makes the owner check and set atomic against another device doing
            // the same, so a port has at most one owner. Locks are taken device first, then port.
            Device device = port.getDevice();
            if (device == this)
            {
                // A port this device already owns is left where it is, with no notification. This
                // also covers a port held in missingPorts, which is then not added to the regular
                // list.
                return;
            }
            else if (device != null)
            {
                throw new StudioException("Port is already installed: port=" + port + ", device=" + device);
            }
            else
            {
                port.setDevice(this);
            }
        }

        // Added only after ownership is claimed, so a thrown exception leaves the list unchanged.
        this.ports.add(index, port);

        Studio s = this.studio;
        if (s != null)
        {
            s.portAdded(port, this);
        }
    }

    /**
     * Gets port index.
     * @param port the port.
     * @return the index of <code>port</code>, or -1 if not found.
     */
    protected synchronized int getPortIndex(Port port)
    {
        return this.ports.indexOf(port);
    }

    /**
     * Removes port.
     * @param port the port to remove.
     * @return true if port was removed, else false.
     * @throws StudioException if operation fails.
     */
    protected synchronized boolean removePort(Port port) throws StudioException
    {
        // A port not in the list returns false without touching its owner or notifying the studio.
        // This includes ports held only as missing ports.
        if (!this.ports.remove(port))
        {
            return false;
        }

        synchronized (port)
        {
            // The owner is cleared only if it is still this device.
            if (port.getDevice() == this)
            {
                port.setDevice(null);
            }
        }

        Studio s = this.studio;
        if (s != null)
        {
            s.portRemoved(port, this);
        }
        return true;
    }

    /**
     * Renames port.
     * @param port the port to rename.
     * @param newName the new name. Cannot be null or empty.
     * @return true if port has the new name, else false.
     * @throws StudioException if operation fails.
     */
    protected synchronized boolean renamePort(Port port, String newName) throws StudioException
    {
        if (port == null)
        {
            return false;
        }

        if (newName == null || newName.length() < 1)
        {
            return false;
        }

        if (!this.ports.contains(port))
        {
            return false;
        }

        // Same name means success with no studio event. A null current name falls through to the
        // rename.
        if (newName.equals(port.getName()))
        {
            return true;
        }

        port.setName(newName);

        Studio s = this.studio;
        if (s != null)
        {
            s.portRenamed(port, this);
        }
        return true;
    }

    /*----------------------------------------
     * Connections
     *----------------------------------------*/

    /**
     * Gets device connections.
     * @return all device connections. Never null.
     */
    public final synchronized Connection[] getConnections()
    {
        return (Connection[]) this.conns.toArray(new Connection[this.conns.size()]);
    }

    /**
     * Adds connection.
     * @param conn the new connection.
     */
    final synchronized void addConnection(Connection conn)
    {
        // No duplicate check: adding the same connection twice stores it twice.
        this.conns.add(conn);
    }

    /**
     * Removes connection.
     * @param conn the connection to remove.
     */
    final synchronized void removeConnection(Connection conn)
    {
        // Removes only the first occurrence. Connection does not override equals, so the match is
        // by identity.
        this.conns.remove(conn);
    }

    /*----------------------------------------
     * Error management
     *----------------------------------------*/

    /**
     * Gets errors reported on this device.
     * @return current errors list.
     */
    public final synchronized LogRecord[] getErrors()
    {
        return (LogRecord[]) this.errors.toArray(new LogRecord[this.errors.size()]);
    }

    /**
     * Gets error count.
     * @return the number of errors attached to this device.
     */
    public final synchronized int getErrorCount()
    {
        return this.errors.size();
    }

    /**
     * Internally adds error.
     * If device is attached to studio, then it will <b>not</b> receive event.
     * This method does not synchronize with studio.
     * @param record the log record. Cannot be null.
     */
    final synchronized void addErrorInternal(LogRecord record)
    {
        this.errors.add(record);
    }

    /**
     * Internally removes error.
     * If device is attached to studio, then it will <b>not</b> receive event.
     * This method does not synchronize with studio.
     * @param record the log record. Cannot be null.
     */
    final synchronized void removeErrorInternal(LogRecord record)
    {
        this.errors.remove(record);
    }

    /**
     * Clears error list.
     * If device is attached to studio, the studio will <b>not</b> receive event.
     * This method does not synchronize with studio.
     */
    final synchronized void clearErrors()
    {
        this.errors.clear();
    }

    /**
     * Adds error on this device.
     * Log level is SEVERE, message is error message, error is set in record.
     * If device is associated with studio, studio is automatically notified.
     * @param error the error. If null, this method does nothing.
     * @return the log record generated, or null if error is null.
     */
    protected LogRecord addError(Throwable error)
    {
        if (error == null)
        {
            return null;
        }

        // The message may be null for a throwable without one. The throwable itself is still
        // attached.
        LogRecord record = new LogRecord(Level.SEVERE, error.getMessage());
        record.setThrown(error);
        addError(record);
        return record;
    }

    /**
     * Adds error on this device.
     * If device is associated with studio, studio is automatically notified.
     * @param record the error record. If null, this method does nothing.
     */
    protected void addError(LogRecord record)
    {
        if (record == null)
        {
            return;
        }

        // With a studio attached, the record goes only to the studio. This device's list is
        // changed here only when detached.
        Studio s = this.studio;
        if (s != null)
        {
            s.errorReported(this, record);
        }
        else
        {
            addErrorInternal(record);
        }
    }

    /**
     * Removes error from this device.
     * If device is associated with studio, studio is automatically notified.
     * You should normaly call it with the record you obtained after a call to {@link #addError(LogRecord)} to ensure
     * that the same record is removed (or else you can compare messages, exceptions or use a custom subclass).
     * @param record the error record. If null, this method does nothing.
     */
    protected void removeError(LogRecord record)
    {
        if (record == null)
        {
            return;
        }

        Studio s = this.studio;
        if (s != null)
        {
            s.errorResolved(this, record);
        }
        else
        {
            removeErrorInternal(record);
        }
    }

    /*----------------------------------------
     * Ports
     *----------------------------------------*/

    /**
     * Tells whether {@link #addMissingPort(Port)} has already been called on specified port,
     * without subsequent matching call to {@link #removeMissingPort(Port)}.
     * @param port the port. Can be null.
     * @return true if port was missing, else false.
     */
    public final synchronized boolean isMissingPort(Port port)
    {
        return this.missingPorts.contains(port);
    }

    /**
     * Gets currently missing ports.
     * @return all missing ports. Never null. Ports are not ordered.
     */
    public final synchronized Port[] getMissingPorts()
    {
        return (Port[]) this.missingPorts.toArray(new Port[this.missingPorts.size()]);
    }

    /**
     * Adds missing port.
     * When port can be resolved, method {@link #removeMissingPort(Port)} must be called.
     * @param port the port. Cannot be null.
     * @throws StudioException if port is already installed on another device.
     */
    final synchronized void addMissingPort(Port port) throws StudioException
    {
        // If port already registered on this device, then do nothing.
        synchronized (port)
        {
            // Same ownership rule as insertPortAt. Missing and regular ports share the port's
            // single owner field.
            Device device = port.getDevice();
            if (device == this)
            {
                return;
            }
            else if (device != null)
            {
                throw new StudioException("Port is already installed: port=" + port + ", device=" + device);
            }
            else
            {
                port.setDevice(this);
            }
        }

        // Add port
        this.missingPorts.add(port);

        // Notify studio
        Studio s = this.studio;
        if (s != null)
        {
            s.portAdded(port, this);
        }
    }

    /**
     * Removes missing port.
     * @param port the port to remove. If not a missing port, does nothing.
     */
    final synchronized void removeMissingPort(Port port) throws StudioException
    {
        // A port not in the missing list is ignored.
        if (!this.missingPorts.remove(port))
        {
            return;
        }

        synchronized (port)
        {
            // If another device took the port meanwhile, it is dropped from this list but its
            // owner and the studio are left alone.
            if (port.getDevice() != this)
            {
                return;
            }

            port.setDevice(null);
        }

        Studio s = this.studio;
        if (s != null)
        {
            s.portRemoved(port, this);
        }
    }

    /**
     * Cleans up unused missing ports. The device will not hold references to missing ports which are neither
     * connected nor referenced by an invalid connection.
     * @throws StudioException if operation fails.
     */
    protected final synchronized void cleanupMissingPorts() throws StudioException
    {
        if (this.missingPorts.isEmpty())
        {
            return;
        }

        // Retrieve data
        Connection[] ics = getInvalidConnections();
        // Snapshots, because removeMissingPort changes missingPorts while this loop runs.
        Port[] missingPorts = getMissingPorts();

        // Remove unused ports from device
        for (int i = 0; i < missingPorts.length; i++)
        {
            Port missingPort = missingPorts[i];
            // A missing port with live connections is kept.
            if (missingPort.isConnected())
            {
                // This port is used, do nothing.
                continue;
            }

            // Check if port is referenced by an invalid connection
            boolean connected = false;
            // Identity match against either end of each invalid connection. One reference is
            // enough to keep the port.
            for (int k = 0; k < ics.length; k++)
            {
                Connection ic = ics[k];
                if (ic.getSource() == missingPort)
                {
                    connected = true;
                    break;
                }
                else if (ic.getTarget() == missingPort)
                {
                    connected = true;
                    break;
                }
            }

            // If no conn, then remove port from device.
            if (!connected)
            {
                removeMissingPort(missingPort);
            }
        }
    }

    /*----------------------------------------
     * Invalid connections
     *----------------------------------------*/

    /**
     * Gets device invalid connections.
     * Invalid connections are connections which failed or were invalidated while being loaded, so that they could
     * be resolved later.
     * @return all device invalid connections. Never null.
     */
    public final synchronized Connection[] getInvalidConnections()
    {
        return (Connection[]) this.invalidConns.toArray(new Connection[this.invalidConns.size()]);
    }

    /**
     * Adds invalid connection.
     * @param conn the invalid connection. If null, does nothing.
     * @throws StudioException if operation fails.
     */
    final synchronized void addInvalidConnection(Connection conn) throws StudioException
    {
        if (conn == null)
        {
            return;
        }

        // No duplicate check; the same connection can be stored twice.
        this.invalidConns.add(conn);
    }

    /**
     * Removes resolved invalid connection.
     * @param conn the resolved invalid connection.
     * @throws StudioException if operation fails.
     */
    final synchronized void removeInvalidConnection(Connection conn) throws StudioException
    {
        this.invalidConns.remove(conn);
    }

    /*----------------------------------------
     * Misc
     *----------------------------------------*/

    /**
     * Gets preferred position in graph layout for this device.
     * Default value is BorderLayout.CENTER.
     * @return layout constraint, or <code>null</code>.
     *         The returned value must be understood by the graph layout manager you are using.
     */
    public Object getPreferredLayoutConstraint()
    {
        return this.preferredLayoutConstraint;
    }

    /**
     * Sets the layout constraint.
     * @param preferredLayoutConstraint layout constraint, or null.
     *        The value must be understood by the graph layout manager you are using.
     */
    protected void setPreferredLayoutConstraint(Object preferredLayoutConstraint)
    {
        this.preferredLayoutConstraint = preferredLayoutConstraint;
    }

    /**
     * Gets tooltip used to display information on this device.
     * @return the tooltip, or null.
     */
    public String getTooltip()
    {
        return this.tooltip;
    }

    /**
     * Sets tooltip.
     * @param tooltip new tooltip.
     */
    protected void setTooltip(String tooltip)
    {
        this.tooltip = tooltip;
    }

    /**
     * Gets icon.
     * Default implementation returns the 16x16 color icon for every kind.
     * @param iconKind kind of icon requested.
     * @return device icon.
     */
    public Icon getIcon(int iconKind)
    {
        // iconKind is ignored; every kind gets the same icon, possibly null.
        return this.iconColor16;
    }

    /**
     * Tells whether this device can be used.
     * The flag is initially true.
     * @return true if device not disabled, else false.
     */
    public final boolean isEnabled()
    {
        return this.enabled;
    }

    /**
     * Sets the enabled flag for this device.
     * Disabling an active device deactivates it.
     * @param enabled the new enabled flag.
     * @throws StudioException if deactivation fails.
     * @see #isEnabled()
     */
    final synchronized void setEnabled(boolean enabled) throws StudioException
    {
        if (this.enabled == enabled)
        {
            return;
        }

        // Set before deactivation, so isEnabled() already reads false inside deactivate(). If
        // deactivation throws, the flag stays false and the studio is not notified.
        this.enabled = enabled;

        if (!enabled && this.active)
        {
            setActive(false);
        }

        Studio s = this.studio;
        if (s != null)
        {
            if (enabled)
            {
                s.deviceEnabled(this);
            }
            else
            {
                s.deviceDisabled(this);
            }
        }
    }

    /**
     * Tells whether device is running.
     * This flag is initially false.
     * @return true if running, else false.
     */
    public final boolean isActive()
    {
        return this.active;
    }

    /**
     * Sets device "running" flag.
     * If active flag is changed, then method {@link #activate()} or {@link #deactivate()} is called.
     * @param active the new active flag.
     * @throws StudioException if active==true and device is disabled, or if activation/deactivation fails.
     */
    final synchronized void setActive(boolean active) throws StudioException
    {
        if (this.active == active)
        {
            return;
        }

        if (active)
        {
            // Activation is refused while disabled, before activate() runs.
            if (!this.enabled)
            {
                throw new StudioException("Device is not enabled: " + this);
            }
            activate();
        }
        else
        {
            deactivate();
        }

        // Set only after activate() or deactivate() returns. If either throws, the old value stays
        // and the call can be repeated.
        this.active = active;
    }

    /**
     * Called by {@link #setActive(boolean)} when the device is being activated.
     */
    protected abstract void activate() throws StudioException;

    /**
     * Called by {@link #setActive(boolean)} when the device is being deactivated.
     */
    protected abstract void deactivate() throws StudioException;

    /**
     * Gets the device customizer.
     *
     * @return the device customizer( e.g an gui component),
     * or null if device has not customizer.
     */
    public Component getCustomizer()
    {
        return null;
    }

    /**
     * Gets device position.
     * @return defensive copy of current device position, or null if not previously set.
     */
    public final Point getPosition()
    {
        Point p = this.position;
        // Returns a copy, so callers cannot move the device through the returned point.
        return (p == null ? null : new Point(p));
    }

    /**
     * Sets device position.
     * @param position new device position, or null.
     */
    final void setPosition(Point position)
    {
        // Stored as given, not copied; later changes to the caller's point change the stored
        // position.
        this.position = position;
    }

    /**
     * Gets device title.
     * @return title, may be null.
     */
    public String getTitle()
    {
        return this.title;
    }

    /**
     * Sets device title.
     * @param title new title.
     */
    public synchronized void setTitle(String title)
    {
        // Null-aware comparison. The studio is notified only on a real change, including to or
        // from null.
        if (title == null)
        {
            if (this.title == null)
            {
                return;
            }
        }
        else if (title.equals(this.title))
        {
            return;
        }

        this.title = title;

        Studio s = this.studio;
        if (s != null)
        {
            s.deviceTitleChanged(this, title);
        }
    }

    /**
     * Gets device subtitle.
     * @return subtitle (possibly different for each device included in graph).
     */
    public String getSubtitle()
    {
        return this.subtitle;
    }

    /**
     * Sets device subtitle.
     * @param subtitle new subtitle.
     */
    protected void setSubtitle(String subtitle)
    {
        this.subtitle = subtitle;
    }

    /**
     * Gets 16x16 color icon.
     * @return 16x16 color icon, or null.
     */
    protected Icon getIconColor16()
    {
        return this.iconColor16;
    }

    /**
     * Sets the 16x16 color icon.
     * @param iconColor16 icon.
     */
    protected void setIconColor16(Icon iconColor16)
    {
        this.iconColor16 = iconColor16;
    }

    /*========================================
     * Methods
     *========================================*/

    /*----------------------------------------
     * Ports
     *----------------------------------------*/

    /**
     * Replaces ports by same-named port.
     * If a corresponding port is not found, then
     * {@link Studio#createMissingPort(Device,PortType,String,String,String)}
     * will be called and this newly created port will be selected instead of the current port.
     * This method is usefull when changing dynamically the port set of this device.
     * @param oldPorts the ports to be replaced.
     * @param newPorts the new ports.
     * @throws StudioException if operation fails.
     */
    protected final synchronized void replacePortsByName(Port[] oldPorts, Port[] newPorts) throws StudioException
    {
        // Steps, in order: record and remove connections on the ports being replaced, swap the
        // ports, create missing ports for names with no replacement, reconnect by name, then
        // resolve invalid connections. Both arrays must be non-null; null elements are skipped.
        Studio studio = getStudio();
        int oldCount = oldPorts.length;
        int newCount = newPorts.length;

        // Compute set of ports to be replaced for faster lookups
        Set oldPortSet = new HashSet();
        // Only ports in this set have their connections moved.
        for (int i = 0; i < oldCount; i++)
        {
            Port port = oldPorts[i];
            if (port != null)
            {
                oldPortSet.add(port);
            }
        }

        // Compute map of old/new names
        Map portMap = new HashMap();

        // Add valid ports
        Port[] oldValidPorts = getPorts();
        for (int i = 0; i < oldValidPorts.length; i++)
        {
            Port port = oldValidPorts[i];
            // Ports being replaced are left out, so a name never maps back to a port that is about
            // to go.
            if (oldPortSet.contains(port))
            {
                continue;
            }

            String portName = port.getName();
            if (portName == null)
            {
                continue;
            }

            // First name wins. Remaining valid ports take priority over new ports, and both over
            // existing missing ports. For example, if a kept port and a new port are both named
            // "out", reconnections go to the kept port.
            if (portMap.containsKey(portName))
            {
                continue;
            }

            portMap.put(portName, port);
        }

        // Add new ports
        for (int i = 0; i < newCount; i++)
        {
            Port port = newPorts[i];
            if (port == null)
            {
                continue;
            }

            String portName = port.getName();
            if (portName == null)
            {
                continue;
            }

            if (portMap.containsKey(portName))
            {
                continue;
            }

            portMap.put(portName, port);
        }

        // Add missing ports
        Port[] oldMissingPorts = getMissingPorts();
        for (int i = 0; i < oldMissingPorts.length; i++)
        {
            Port port = oldMissingPorts[i];
            if (port == null)
            {
                continue;
            }

            String portName = port.getName();
            if (portName == null)
            {
                continue;
            }

            if (portMap.containsKey(portName))
            {
                continue;
            }

            portMap.put(portName, port);
        }

        // Create map of port connections.
        Map connMap = new HashMap(oldCount * 2);

        // Create list of ports to be created.
        List missingNewPorts = null;

        // Remove all valid connections
        if (studio != null)
        {
            // Done only with a studio. Without one, no connections are collected and the method
            // only swaps ports.
            Connection[] oldConns = getConnections();
            for (int i = 0; i < oldConns.length; i++)
            {
                Connection conn = oldConns[i];

                Port port = null;
                Port source = conn.getSource();
                Port target = conn.getTarget();
                // The end on this device is chosen, source first. A connection between two ports
                // of this device is keyed under its source only.
                if (source != null && source.getDevice() == this)
                {
                    port = source;
                }
                else if (target != null && target.getDevice() == this)
                {
                    port = target;
                }

                if (port == null)
                {
                    continue;
                }

                if (!oldPortSet.contains(port))
                {
                    continue;
                }

                List list = (List) connMap.get(port);
                if (list == null)
                {
                    list = new LinkedList();
                    connMap.put(port, list);
                }

                // Recorded before disconnecting, so it can later be rebuilt with the same far end.
                list.add(conn);
                studio.disconnect(conn);

                String portName = port.getName();
                if (portName != null)
                {
                    Port newPort = (Port) portMap.get(portName);
                    if (newPort == null)
                    {
                        if (missingNewPorts == null)
                        {
                            missingNewPorts = new LinkedList();
                        }
                        // Each old port whose name has no target is queued once for a missing
                        // port.
                        if (!missingNewPorts.contains(port))
                        {
                            missingNewPorts.add(port);
                        }
                    }
                }
            }

            // Remove all invalid connections
            oldConns = getInvalidConnections();
            // Invalid connections get the same treatment, removed through the studio instead of
            // disconnected.
            for (int i = 0; i < oldConns.length; i++)
            {
                Connection conn = oldConns[i];

                Port port = null;
                Port source = conn.getSource();
                Port target = conn.getTarget();
                if (source != null && source.getDevice() == this)
                {
                    port = source;
                }
                else if (target != null && target.getDevice() == this)
                {
                    port = target;
                }

                if (port == null)
                {
                    continue;
                }

                if (!oldPortSet.contains(port))
                {
                    continue;
                }

                List list = (List) connMap.get(port);
                if (list == null)
                {
                    list = new LinkedList();
                    connMap.put(port, list);
                }

                list.add(conn);
                studio.removeInvalidConnection(conn);

                String portName = port.getName();
                if (portName != null)
                {
                    Port newPort = (Port) portMap.get(portName);
                    if (newPort == null)
                    {
                        if (missingNewPorts == null)
                        {
                            missingNewPorts = new LinkedList();
                        }
                        if (!missingNewPorts.contains(port))
                        {
                            missingNewPorts.add(port);
                        }
                    }
                }
            }
        }

        // Remove old ports, after their connections have been removed.
        for (int i = 0; i < oldCount; i++)
        {
            Port oldPort = oldPorts[i];
            if (oldPort != null)
            {
                // removePort returns false for ports not in the regular list, such as missing
                // ports, which then stay owned here.
                removePort(oldPort);
            }
        }

        // Add new ports.
        for (int i = 0; i < newCount; i++)
        {
            Port newPort = newPorts[i];
            if (newPort != null)
            {
                // Throws if a new port belongs to another device. By then old ports are removed
                // and their connections are not rebuilt.
                addPort(newPort);
            }
        }

        if (studio != null)
        {
            // Create and add missing ports. Do it before reestablishing connections
            if (missingNewPorts != null)
            {
                // Create missing ports from old ports without same-named replacement
                Map missingPortMap = new HashMap();
                Iterator i = missingNewPorts.iterator();
                while (i.hasNext())
                {
                    Port oldPort = (Port) i.next();

                    String portId = oldPort.getId();
                    String portName = oldPort.getName();
                    String portTitle = oldPort.getTitle();
                    // Built from the name even when it is null, giving "Missing port: null".
                    String portTooltip = "Missing port: " + portName;

                    String portTypeName = null;
                    PortType oldPortType = oldPort.getType();
                    if (oldPortType != null)
                    {
                        portTypeName = oldPortType.getName();
                    }

                    Object prefLayoutConstraint = null;
                    if (portTypeName != null)
                    {
                        // Case-insensitive. "input" is tested first, so a type named "InputOutput"
                        // is placed WEST.
                        if (portTypeName.toLowerCase().indexOf("input") >= 0)
                        {
                            prefLayoutConstraint = BorderLayout.WEST;
                        }
                        else if (portTypeName.toLowerCase().indexOf("output") >= 0)
                        {
                            prefLayoutConstraint = BorderLayout.EAST;
                        }
                    }

                    String portTypeTooltip = "Missing port type: " + portTypeName;
                    // A null type name is passed on as is, and the tooltip reads "Missing port
                    // type: null".
                    PortType portType = studio.createMissingPortType(portTypeName, portTypeTooltip, prefLayoutConstraint);

                    Port newPort = studio.createMissingPort(this, portType, portName, portTitle, portTooltip);
                    if (newPort == null)
                    {
                        // Without a created port the name stays unmapped, so the connections of
                        // that port are dropped at the lookup below.
                        continue;
                    }

                    // Keep the old port id
                    newPort.setId(portId);

                    missingPortMap.put(oldPort, newPort);
                    // Added under the old name, so the reconnection loop finds the missing port by
                    // that name.
                    portMap.put(portName, newPort);
                }

                // Add missing ports
                for (int i1 = 0; i1 < oldCount; i1++)
                {
                    // Walks oldPorts so missing ports are added in the caller's order rather than
                    // hash order.
                    Port oldPort = oldPorts[i1];
                    if (oldPort != null)
                    {
                        Port newPort = (Port) missingPortMap.get(oldPort);
                        if (newPort != null)
                        {
                            addMissingPort(newPort);
                        }
                    }
                }
            }

            // Reestablish all connections where port found in same-named new ports
            Iterator iter = connMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                Port oldPort = (Port) entry.getKey();
                List list = (List) entry.getValue();
                if (list.isEmpty())
                {
                    continue;
                }

                String portName = oldPort.getName();
                // Old ports with a null name find nothing here, since no null key is ever stored.
                Port newPort = (Port) portMap.get(portName);
                if (newPort == null)
                {
                    continue;
                }

                Iterator i = list.iterator();
                while (i.hasNext())
                {
                    Connection conn = (Connection) i.next();
                    Port source = conn.getSource();
                    Port target = conn.getTarget();

                    // Only one end is replaced, source first. A connection from a port to itself
                    // keeps its old port as target.
                    if (source == oldPort)
                    {
                        source = newPort;
                    }
                    else if (target == oldPort)
                    {
                        target = newPort;
                    }
                    else
                    {
                        continue;
                    }

                    Connection newConn = null;
                    // A non-connectable pair, or a failed connect, is recorded as an invalid
                    // connection instead. Failures are logged, not thrown, so the rest still run.
                    if (studio.isConnectable(source, target))
                    {
                        try
                        {
                            newConn = studio.connect(source, target);
                        }
                        catch (Exception e)
                        {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                        }
                    }

                    if (newConn == null)
                    {
                        try
                        {
                            studio.addInvalidConnection(source, target);
                        }
                        catch (Exception e)
                        {
                            logger.log(Level.SEVERE, e.getMessage(), e);
                        }
                    }
                }
            }
        }

        if (studio != null)
        {
            // Resolve invalid connections
            try
            {
                // Runs after every reconnection attempt; a failure is logged and the method still
                // returns normally.
                studio.resolveInvalidConnections(this);
            }
            catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    /**
     * Parses integer property.
     * @param key property key, for exception message.
     * @param value property value. Cannot be null.
     * @return integer property.
     * @throws NumberFormatException if property entry is invalid.
     */
    protected int parseIntProperty(String key, String value)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            // The new exception names the key and value. The original exception is not chained.
            throw new NumberFormatException("Invalid property: key=" + key + ", value=" + value);
        }
    }

    /**
     * Parses float property.
     * @param key property key, for exception message.
     * @param value property value. Cannot be null.
     * @return float property.
     * @throws NumberFormatException if property entry is invalid.
     */
    protected float parseFloatProperty(String key, String value)
    {
        try
        {
            return Float.parseFloat(value);
        }
        catch (NumberFormatException e)
        {
            throw new NumberFormatException("Invalid property: key=" + key + ", value=" + value);
        }
    }

    /**
     * Parses double property.
     * @param key property key, for exception message.
     * @param value property value. Cannot be null.
     * @return double property.
     * @throws NumberFormatException if property entry is invalid.
     */
    protected double parseDoubleProperty(String key, String value)
    {
        try
        {
            return Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
            throw new NumberFormatException("Invalid property: key=" + key + ", value=" + value);
        }
    }

    /*----------------------------------------
     * Properties
     *----------------------------------------*/

    /**
     * Gets all device properties.
     * @return a copy of all device properties. Never null.
     * @see #getProperty(String)
     */
    public synchronized Properties getProperties()
    {
        // Returns a copy; edits to it do not change the device.
        Properties props = new Properties();
        if (this.properties != null)
        {
            props.putAll(this.properties);
        }

        return props;
    }

    /**
     * Gets a property.
     * @param key the property key. 
     * @return property value, or null if entry not found.
     */
    public synchronized String getProperty(String key)
    {
        if (this.properties == null)
        {
            return null;
        }

        return this.properties.getProperty(key);
    }

    /**
     * Sets device properties.
     * Properties entries are retrieved from method {@link #getProperties()}.
     * @param newProperties all device properties.
     */
    public synchronized void setProperties(Properties newProperties)
    {
        Properties oldProperties = this.properties;
        // Copied into a fresh object, so the caller's Properties is not held. Keys and values must
        // be Strings or the casts below throw ClassCastException.
        this.properties = new Properties();
        if (newProperties != null)
        {
            this.properties.putAll(newProperties);
        }
        Iterator i = this.properties.entrySet().iterator();
        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry) i.next();

            String key = (String) me.getKey();
            String value = (String) me.getValue();
            // Every entry is applied, even when its value did not change. Order follows the hash
            // table and is not defined.
            applyProperty(key, value);

            if (oldProperties != null)
            {
                // The previous object is no longer referenced by the device, so removing from it
                // is safe. What remains is the set of keys that disappeared.
                oldProperties.remove(key);
            }
        }

        // Remaining properties are removed
        if (oldProperties != null)
        {
            Iterator i1 = oldProperties.keySet().iterator();
            while (i1.hasNext())
            {
                String key = (String) i1.next();
                // Keys present before but absent now are applied with null, which means removal.
                applyProperty(key, null);
            }
        }
    }

    /**
     * Sets device property.
     * If the property did not previously exist, a new property is stored.
     * If property already existed, the old value is simply replaced with the new value.
     * @param key property key.
     * @param value property value. If null, then property is removed.
     */
    public synchronized void setProperty(String key, String value)
    {
        if (key == null)
        {
            // A null key is ignored silently.
            return;
        }

        if (this.properties == null)
        {
            this.properties = new Properties();
        }

        if (value == null)
        {
            this.properties.remove(key);
        }
        else
        {
            this.properties.setProperty(key, value);
        }

        // Applied even when the value is unchanged. Runs while this device is locked.
        applyProperty(key, value);
    }

    /**
     * Applies a property or removal of property.
     * This method is called by {@link #setProperty(String, String)} and {@link #setProperties(Properties)}
     * to apply a property change.
     * @param key key of property to be applied.
     * @param value property value. If null, property is erased.
     */
    protected abstract void applyProperty(String key, String value);

    /*----------------------------------------
     * Controls
     *----------------------------------------*/

    /**
     * Gets control from device.
     * @param name control name.
     * @return control, or null.
     */
    public synchronized Control getControl(String name)
    {
        // Returns the most recently inserted control with that name.
        return (Control) this.controlMap.get(name);
    }

    /**
     * Gets the control count.
     * @return the number of controls attached to this device.
     */
    public synchronized int getControlCount()
    {
        return this.controlList.size();
    }

    /**
     * Gets the control at the specified index.
     *
     * @param controlIndex
     * @return the control at index <code>controlIndex</code>.
     */
    public synchronized Control getControlAt(int controlIndex)
    {
        return (Control) this.controlList.get(controlIndex);
    }

    /**
     * Gets the control index.
     *
     * @param control
     * @return the index of <code>control</code>, or -1 if not attached to this device.
     */
    public synchronized int getControlIndex(Control control)
    {
        return this.controlList.indexOf(control);
    }

    /**
     * Gets the control array.
     *
     * @return an array containing each control  attached to this device.
     */
    public synchronized Control[] getControls()
    {
        return (Control[]) this.controlList.toArray(new Control[this.controlList.size()]);
    }

    /**
     * Adds a control to the end of this device control list.
     *
     * @param control the control to add.
     */
    protected synchronized void addControl(Control control)
    {
        insertControlAt(control, this.controlList.size());
    }

    /**
     * Insert a control to this device control list.
     *
     * @param control the control to insert.
     * @param controlIndex the index where control should be inserted.
     * @throws NullPointerException in control argument is null.
     */
    protected synchronized void insertControlAt(Control control, int controlIndex)
    {
        // Checked before any change, so a null control leaves list and map untouched.
        if (control == null) throw new NullPointerException("control");

        // An out-of-range index throws IndexOutOfBoundsException here, before the map is updated.
        this.controlList.add(controlIndex, control);
        this.controlMap.put(control.getName(), control);

        Studio s = this.studio;
        if (s != null)
        {
            s.controlAdded(control, controlIndex, this);
        }
    }

    /**
     * Removes the specified control from this device control list.
     *
     * @param control the control to remove.
     * @return true if control was removed, else false.
     */
    protected synchronized boolean removeControl(Control control)
    {
        int index = this.controlList.indexOf(control);
        if (index < 0)
        {
            return false;
        }
        removeControlAt(index);
        return true;
    }

    /**
     * Removes the control at <code>controlIndex</code> index from this device.
     *
     * @param controlIndex the index of the control to remove.
     */
    protected synchronized void removeControlAt(int controlIndex)
    {
        Control control = (Control) this.controlList.remove(controlIndex);
        if (control != null)
        {
            // Remove control from map when no more present with same name
            String name = control.getName();
            // The entry is removed only if it points to this control, so a later same-named
            // control keeps its map entry.
            if (this.controlMap.get(name) == control)
            {
                this.controlMap.remove(name);
                // Another control with the same name, if any, takes over the entry.
                for (int i = this.controlList.size() - 1; i >= 0; i--)
                {
                    Control other = (Control) this.controlList.get(i);
                    String otherName = other.getName();
                    if (name == null ? otherName == null : name.equals(otherName))
                    {
                        this.controlMap.put(name, other);
                        break;
                    }
                }
            }

            Studio s = this.studio;
            if (s != null)
            {
                // The studio receives the index the control had before removal.
                s.controlRemoved(control, controlIndex, this);
            }
        }
    }

    /**
     * Creates preset from current device property/contol state and returns it.
     * Only controls existing at the time of the call will be backed up / restored when loading preset.
     * @return preset representing current device and controls state.
     * @throws StudioException if operation failed.
     */
    public synchronized Preset createPreset() throws StudioException
    {
        // Retrieve device data
        String deviceName = getName();
        DeviceProvider provider = getProvider();
        // A null provider gives a null provider name.
        String providerName = (provider == null ? null : provider.getName());
        java.util.Properties properties = getProperties();

        // Retrieve controls map
        Map controlMap = new HashMap();
        Control[] controls = getControls();
        if (controls != null)
        {
            int num = controls.length;
            for (int i = 0; i < num; i++)
            {
                Control control = controls[i];
                if (control == null) continue;

                String controlName = control.getName();
                Object controlValue = control.getValue();
                // Keyed by name. If two controls share a name, the one later in the list wins.
                controlMap.put(controlName, controlValue);
            }
        }

        // Create actual preset and return it
        Preset preset = new Preset();
        preset.setDeviceName(deviceName);
        preset.setProviderName(providerName);
        preset.setProperties(properties);
        preset.setControls(controlMap);
        return preset;
    }

    /**
     * Loads a preset into this device.
     * @param preset the preset to load.
     * @throws StudioException if a control value could not be set.
     * @return true if successful, else false.
     */
    public synchronized boolean loadPreset(Preset preset) throws StudioException
    {
        if (preset == null)
        {
            return false;
        }

        // Check arguments and identifiers
        String devName = getName();
        if (devName == null)
        {
            return false;
        }
        // Only the device name must match; the provider name is not checked.
        if (!devName.equals(preset.getDeviceName()))
        {
            return false;
        }

        // Retrieve properties and controls
        Properties presetProps = preset.getProperties();
        if (presetProps == null)
        {
            return false;
        }
        Map presetControls = preset.getControls();
        if (presetControls == null)
        {
            return false;
        }

        // Load properties (synchronize them with device)
        setPresetName(preset.getPresetName());
        // Preset name and properties are applied before controls, and stay applied even if a
        // control fails below. Properties missing from the preset are applied as removed.
        setProperties(presetProps);

        // Load controls
        int errorCount = 0;
        if (!presetControls.isEmpty())
        {
            // Uses the live list under this device's lock. Only controls present now are restored.
            int num = this.controlList.size();
            for (int i = 0; i < num; i++)
            {
                Control control = (Control) this.controlList.get(i);
                String controlName = control.getName();
                // containsKey tells a stored null value from a missing key, so a null value is
                // still applied.
                if (!presetControls.containsKey(controlName))
                {
                    // If preset does not contain control, then do nothing
                    continue;
                }
                else
                {
                    Object controlValue = presetControls.get(controlName);
                    try
                    {
                        control.setValue(controlValue);
                    }
                    catch (Throwable e)
                    {
                        // Any Throwable is caught so the remaining controls are still tried.
                        logger.log(Level.SEVERE, e.getMessage(), e);
                        errorCount++;
                    }
                }
            }
        }

        // Check all controls were loaded
        if (errorCount > 0)
        {
            // Thrown only after every control was tried. The properties and the controls that
            // succeeded stay applied.
            throw new StudioException("Error loading preset: " + preset);
        }

        return true;
    }

    /*----------------------------------------
     * Misc
     *----------------------------------------*/

    /**
     * Gets preset name.
     * @return preset name. Can be null.
     */
    public final String getPresetName()
    {
        return this.presetName;
    }

    /**
     * Sets preset name.
     * @param n preset name. Can be null.
     */
    public final void setPresetName(String n)
    {
        this.presetName = n;
    }

    /**
     * Gets title, or name if title is null or empty.
     * @return title or name.
     */
    protected String getTitleOrName()
    {
        String s = this.title;
        // An empty title falls back to the name, like null.
        if (s != null && s.length() > 0)
        {
            return s;
        }
        else
        {
            return this.name;
        }
    }

    /*----------------------------------------
     * Object
     *----------------------------------------*/

    public String toString()
    {
        return super.toString() + "[" + getTitleOrName() + "]";
    }
}
