/*
 * Concrete studio that holds the registries, preset store, clock, thread manager, timer queue and
 * view passed to its constructor, and hands loading and saving of the configuration to
 * StudioXmlUtil. Before each save it gives every device and every port an id that no other device
 * or port shares. It also builds the placeholder port types, ports and invalid connections that
 * the configuration code works with. Later, resolveInvalidConnection can swap an invalid
 * connection for a real one once same-named ports exist on its devices. The id setters and
 * registration methods only call through to Studio, and the handle methods have empty bodies.
 */
package com.peltadex.studio.impl;

import com.dravivik.util.Clock;
import com.dravivik.util.ThreadManager;
import com.dravivik.util.Timer;
import com.dravivik.util.TimerQueue;
import com.dravivik.util.Tools;
import com.dravivik.util.media.control.Control;
import com.dravivik.util.workbench.Workbench;
import com.peltadex.studio.Connection;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceRegistry;
import com.peltadex.studio.Layout;
import com.peltadex.studio.Port;
import com.peltadex.studio.PortType;
import com.peltadex.studio.PresetRegistry;
import com.peltadex.studio.PresetStore;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;
import com.peltadex.studio.view.StudioView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.undo.UndoManager;

public class DefaultStudio extends Studio {
	private static final Logger logger = Logger.getLogger(DefaultStudio.class.getName());
	
	private final DeviceRegistry deviceRegistry;
	private final PresetRegistry presetRegistry;
	private final PresetStore presetStore;
	private final Clock clock;
	private final ThreadManager threadManager;
	private final TimerQueue timerQueue;
	private final StudioView studioView;
	
	private Icon missingPortTypeIconColor16;
	
	/**
	 * Default period in milliseconds for createTimer(Runnable); it is read only when a timer is
	 * created.
	 */
	private int timerInterval = 100;
	
	public DefaultStudio(DeviceRegistry deviceRegistry, PresetRegistry presetRegistry, PresetStore presetStore, Clock clock, TimerQueue timerQueue, ThreadManager threadManager, StudioView studioView) {
		this.deviceRegistry = deviceRegistry;
		this.presetRegistry = presetRegistry;
		this.presetStore = presetStore;
		this.clock = clock;
		this.timerQueue = timerQueue;
		this.threadManager = threadManager;
		this.studioView = studioView;
		
		// The queue is started once, here; a null queue is accepted and left unstarted.
		if(timerQueue!=null) {
			timerQueue.start();
		}
	}
	
	public final DeviceRegistry getDeviceRegistry() {
		return deviceRegistry;
	}

	public final PresetRegistry getPresetRegistry() {
		return presetRegistry;
	}

	public final PresetStore getPresetStore() {
		return presetStore;
	}
	
	/**
	 * Time comes from the injected clock's nanos(), not from the system clock.
	 */
	public final long getTime() {
		return clock.nanos();
	}

	public final Clock getClock() {
		return clock;
	}

	public final ThreadManager getThreadManager() {
		return threadManager;
	}

	/**
	 * Calls straight through to Studio, as do the other id setters below.
	 */
	@Override
	protected void setPortId(Port port, String id) {
		super.setPortId(port, id);
	}

	@Override
	protected void setDeviceId(Device device, String id) {
		super.setDeviceId(device, id);
	}

	@Override
	protected void setLayoutId(Layout layout, String id) {
		super.setLayoutId(layout, id);
	}

	/**
	 * These handle methods, through handleControlRemoved, have empty bodies, so this class takes
	 * no action of its own on these events.
	 */
	protected void handleConnectionAdded(Connection conn) {
		
	}

	protected void handleConnectionRemoved(Connection conn) {
		
	}

	protected void handleDeviceAdded(Device device) {
		
	}

	protected void handleDeviceRemoved(Device device) {
		
	}

	protected void handleDeviceRenamed(Device device, String name) {
		
	}
	
	protected void handleDeviceTitleChanged(Device device, String title) {
		
	}

	protected void handleDeviceEnabled(Device device) {
		
	}

	protected void handleDeviceDisabled(Device device) {
		
	}

	protected void handlePortAdded(Port port, Device device) {
		
	}

	protected void handlePortRemoved(Port port, Device device) {
		
	}
	
	protected void handlePortRenamed(Port port) {
		
	}

	protected void handleControlAdded(Control control, int index, Device device) {
		
	}

	protected void handleControlRemoved(Control control, int index, Device device) {
		
	}

	@Override
	public void setDirectory(File directory) {
		super.setDirectory(directory);
	}

	public void load(File sourceFile) throws StudioException, IOException {
		load(sourceFile, null);
	}

	/**
	 * The hook may be null; it goes to a new StudioXmlUtil, and that class decides when to run it.
	 */
	public void load(File sourceFile, Runnable postStudioSettingsHook) throws StudioException, IOException {
		StudioXmlUtil util = new StudioXmlUtil(postStudioSettingsHook);
		util.loadStudioConfig(this, sourceFile);
	}
	
	public void load(InputStream sourceStream, Runnable postStudioSettingsHook) throws StudioException, IOException {
		StudioXmlUtil util = new StudioXmlUtil(postStudioSettingsHook);
		util.loadStudioConfig(this, sourceStream);
	}
	
	/**
	 * Saving changes the live model: device and port ids are fixed up first, devices before ports,
	 * and ids that are already unique are kept.
	 */
	public void save(File targetFile) throws StudioException, IOException {
		// ensure all devices have an ID
		generateDeviceIds();
		
		// ensure all ports have an ID
		generatePortIds();
		
		StudioXmlUtil util = new StudioXmlUtil();
		util.saveStudioConfig(this, targetFile);
	}

	/**
	 * Assigns a new and unique id for each port which does not yet have a unique one.
	 * @throws StudioException
	 */
	protected void generatePortIds() throws StudioException {
		// Holds the ids of every port seen so far, across all devices, so port ids end up unique
		// in the whole studio and not just within one device.
		HashSet portIds = new HashSet();
		long nextPortId = 1;
		
		Device[] devices = getDevices();
		for(int i=0; i < devices.length; i++) {
			Device device = devices[i];
			Port[] ports = device.getPorts();
			for(int k=0; k < ports.length; k++) {
				Port port = ports[k];
				String id = getPortId(port);
				// The first port to hold an id keeps it; a null id, or one taken by an earlier
				// port, is replaced. Example: ports A, null, Port#1 become A, Port#1, Port#2,
				// because the third port's id was already taken by the second.
				if(id==null || !portIds.add(id)) {
					do {
						// The counter only rises during the walk, so no generated number is handed
						// out twice, even after a skip.
						id = "Port#" + nextPortId++;
					} while(!portIds.add(id));
					
					setPortId(port, id);
				}
			}
			
			// A device's missing ports come after its present ports and share the same set and
			// counter, so they cannot clash with present ports either.
			ports = device.getMissingPorts();
			for(int k=0; k < ports.length; k++) {
				Port port = ports[k];
				String id = getPortId(port);
				if(id==null || !portIds.add(id)) {
					do {
						id = "Port#" + nextPortId++;
					} while(!portIds.add(id));
					
					setPortId(port, id);
				}
			}
		}
	}

	/**
	 * Assigns a new and unique id for each device which does not yet have a unique one.
	 * @throws StudioException
	 */
	protected void generateDeviceIds() throws StudioException {
		HashSet devIds = new HashSet();
		long nextDevId = 1;
		
		Device[] devices = getDevices();
		for(int i=0; i < devices.length; i++) {
			Device device = devices[i];
			String id = getDeviceId(device);
			// Same rule as for ports. Example: device ids X, null, X become X, Device#1, Device#2.
			if(id==null || !devIds.add(id)) {
				do {
					id = "Device#" + nextDevId++;
				} while(!devIds.add(id));
				
				setDeviceId(device, id);
			}
		}
	}

	@Override
	protected void reportDeviceError(Device device, LogRecord error) {
		super.reportDeviceError(device, error);
	}

	/**
	 * Each call returns a new MissingPortType, but all of them share one lazily loaded icon.
	 */
	public PortType createMissingPortType(String name, String tooltip, Object preferredLayoutConstraint) throws StudioException {
		Icon iconColor16 = getMissingPortTypeIconColor16();
		
		return new MissingPortType(name, tooltip, iconColor16, preferredLayoutConstraint);
	}

	/**
	 * The port is created with the device as its owner, and its title and tooltip are set; this
	 * method does not call addMissingPort.
	 */
	public Port createMissingPort(Device device, PortType type, String name, String title, String tooltip) throws StudioException {
		MissingPort port = new MissingPort(name, type, device);
		port.setTitle(title);
		port.setTooltip(tooltip);
		
		return port;
	}

	@Override
	protected void addMissingPort(Port port, Device device) throws StudioException {
		super.addMissingPort(port, device);
	}

	@Override
	protected void removeMissingPort(Port port, Device device) throws StudioException {
		super.removeMissingPort(port, device);
	}

	@Override
	protected void addMissingControl(Control control, Device device) {
		super.addMissingControl(control, device);
	}

	@Override
	protected void removeMissingControl(Control control, Device device) {
		super.removeMissingControl(control, device);
	}

	/**
	 * No connectability check is made: the pair is wrapped as given, registered through Studio and
	 * returned.
	 */
	public Connection addInvalidConnection(Port source, Port target) throws StudioException {
		InvalidConnection conn = new InvalidConnection(source, target);
		super.addInvalidConnection(conn);
		
		return conn;
	}

	/**
	 * Registration locks this studio, the same lock resolveInvalidConnection holds.
	 */
	@Override
	protected synchronized void registerDevice(Device device) {
		super.registerDevice(device);
	}

	@Override
	protected synchronized void unregisterDevice(Device device) {
		super.unregisterDevice(device);
	}

	/**
	 * The icon is loaded from a class path resource beside StudioXmlUtil and then cached; while
	 * the field is still null, every call tries to load it again.
	 */
	protected Icon getMissingPortTypeIconColor16() {
		if(missingPortTypeIconColor16==null) {
			setMissingPortTypeIconColor16(Tools.getIcon(StudioXmlUtil.class, "/com/peltadex/studio/impl/icons/missing_port_icon16.png"));
		}

		return missingPortTypeIconColor16;
	}

	/**
	 * Setting null makes the next get load the resource again.
	 */
	protected void setMissingPortTypeIconColor16(Icon missingPortTypeIconColor16) {
		this.missingPortTypeIconColor16 = missingPortTypeIconColor16;
	}

	/**
	 * Returns null and changes nothing when conn is null, an end or its device is null, conn is
	 * not registered as invalid, or no missing end has a same-named real port.
	 */
	public synchronized Connection resolveInvalidConnection(Connection conn) throws StudioException {
		if(conn==null) return null;
		
		Port oldSource = conn.getSource();
		Port oldTarget = conn.getTarget();
		if(oldSource==null || oldTarget==null) return null;
		
		Device sourceDev = oldSource.getDevice();
		Device targetDev = oldTarget.getDevice();
		if(sourceDev==null || targetDev==null) return null;
		
		if(!isInvalidConnection(conn)) return null;
		
		Port newSource = null;
		Port newTarget = null;
		
		// Only an end that is a missing port of its device is looked up. The first present port
		// with an equal name wins, and a null name never matches.
		if(sourceDev.isMissingPort(oldSource)) {
			String portName = oldSource.getName();
			if(portName!=null) {
				Port[] ports = sourceDev.getPorts();
				for(int i=0; i < ports.length; i++) {
					Port port = ports[i];
					if(portName.equals(port.getName())) {
						newSource = port;
						break;
					}
				}
			}
		}

		if(targetDev.isMissingPort(oldTarget)) {
			String portName = oldTarget.getName();
			if(portName!=null) {
				Port[] ports = targetDev.getPorts();
				for(int i=0; i < ports.length; i++) {
					Port port = ports[i];
					if(portName.equals(port.getName())) {
						newTarget = port;
						break;
					}
				}
			}
		}

		// An end without a match keeps its old port. Example: if the source has a match and the
		// target does not, the new pair is (newSource, oldTarget).
		Port source = oldSource;
		Port target = oldTarget;
		if(newSource!=null) {
			source = newSource;
			if(newTarget!=null) {
				target = newTarget;
			}
		} else if(newTarget!=null) {
			target = newTarget;
		} else {
			return null;
		}
		
		// first, we try to connect the new ports
		Connection newConnection = null;
		// On success the invalid connection is removed. If connect returns null or throws, the
		// error is only logged and the fallback below runs.
		if(isConnectable(source, target)) {
			try {
				newConnection = connect(source, target);
				if(newConnection!=null) {
					removeInvalidConnection(conn);
				}
			} catch(Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				// will be checked again
			}
		}
		
		// The fallback still moves each matched end to its real port, but keeps the connection
		// invalid.
		if(newConnection==null) {
			// otherwise, remove the old invalid connection and add a new one instead
			removeInvalidConnection(conn);
			newConnection = addInvalidConnection(source, target);
		}

		// cleanupMissingPorts runs on both devices only after the old connection has been removed
		// and replaced.
		if(newConnection!=null) {
			cleanupMissingPorts(sourceDev);
			cleanupMissingPorts(targetDev);
		}

		return newConnection;
	}
	
	/**
	 * Returns null when there is no view or the view has no workbench.
	 */
	public UndoManager getUndoManager() {
		if(studioView!=null) {
			Workbench workbench = studioView.getWorkbench();
			if(workbench!=null) {
				return workbench.getUndoManager();
			}
		}
		
		return null;
	}

	/**
	 * The interval is read now and passed by value, so a later setTimerInterval does not change
	 * this timer; both overloads pass true as the third argument.
	 */
	public Timer createTimer(Runnable target) {
		return timerQueue.createTimer(target, timerInterval, true);
	}
	
	public Timer createTimer(Runnable target, int millis) {
		return timerQueue.createTimer(target, millis, true);
	}
	
	public int getTimerInterval() {
		return timerInterval;
	}

	/**
	 * No range check is made; the value goes unchanged to timers created later.
	 */
	public void setTimerInterval(int timerInterval) {
		this.timerInterval = timerInterval;
	}
}
