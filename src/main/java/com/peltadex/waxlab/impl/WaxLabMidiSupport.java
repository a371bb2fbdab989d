/*
 * Builds sync groups lazily for each WaxLab MIDI port of one device, on the first lookup or
 * activation, and keeps them in port order and by port. An input port's group gets a named action
 * processor and no engine. An output port's group gets its own engine, built from a config fetched
 * once per build. Activation and deactivation walk the groups in order and drive only those with
 * an engine. Reset discards every group so the next use rebuilds them. All state is guarded by the
 * instance lock.
 */
package com.peltadex.waxlab.impl;

import com.peltadex.midi.MidiPort;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.midi.common.MidiActionProcessor;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.studio.Port;
import com.peltadex.studio.StudioException;
import com.peltadex.waxlab.WaxLab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An implementation of MidiSupport specifically for use by WaxLab.
 */
public class WaxLabMidiSupport extends MidiSupport {
	private final WaxLabDevice waxLabDevice;
	/**
	 * True once a build has run. It stays true even when the device had no WaxLab and no group was
	 * built, so lookups return null until reset.
	 */
	private boolean active;
	/**
	 * The list gives activation order; the map answers lookups by port.
	 */
	private final List syncGroupList;
	private final Map syncGroupMap;
	
	/**
	 * Creates a new WaxLabMidiSupport.
	 * 
	 * @param waxLabDevice The WaxLabDevice this WaxLabMidiSupport is associated with.
	 */
	public WaxLabMidiSupport(WaxLabDevice waxLabDevice) {
		this.waxLabDevice = waxLabDevice;
		syncGroupList = new ArrayList();
		syncGroupMap = new HashMap();
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiSupport#reset()
	 */
	public synchronized void reset() {
		// Clears only a built state; the next lookup or activation rebuilds from the device's
		// current ports.
		if (active) {
			syncGroupList.clear();
			syncGroupMap.clear();
			active = false;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiSupport#getMidiSyncGroup(com.peltadex.midi.MidiPort)
	 */
	public synchronized MidiSyncGroup getMidiSyncGroup(MidiPort port) {
		if (!active) {
			active = true;
			createMidiSyncGroups();
		}
		
		// Gives null for null ports, ports of other types and ports of another device.
		return (MidiSyncGroup) syncGroupMap.get(port);
	}
	
	protected synchronized void createMidiSyncGroups() {
		WaxLab waxLab = waxLabDevice.getWaxLab();
		if (waxLab == null) {
			return;
		}
		
		// Each group is named from this plus '/' and the port name, e.g. "Deck/Out" for device
		// "Deck" and port "Out".
		String deviceTitleOrName = waxLabDevice.getTitleOrName();
		// Fetched on the first output port only and shared by every output engine of this build.
		MidiEngineConfig midiEngineConfig = null;
		Port[] ports = waxLabDevice.getPorts();
		for (int i = 0; i < ports.length; i++) {
			Port port = ports[i];
			if (port == null) {
				continue;
			} else if (port instanceof WaxLabMidiInputPort) {
				WaxLabMidiInputPort inputPort = (WaxLabMidiInputPort) port;
				String groupName = deviceTitleOrName + '/' + inputPort.getName();
				// With no engine, input groups are skipped by activation and deactivation.
				WaxLabMidiEngine midiEngine = null;
				MidiActionProcessor actionProc = new MidiActionProcessor(groupName);
				SyncMediator syncMediator = waxLabDevice.getSyncMediator();
				WaxLabMidiSyncGroup group = new WaxLabMidiSyncGroup(groupName, new WaxLabMidiInputPort[] { inputPort }, new WaxLabMidiOutputPort[0], midiEngine, actionProc, waxLabDevice, this, syncMediator);
				syncGroupList.add(group);
				syncGroupMap.put(inputPort, group);
			} else if (port instanceof WaxLabMidiOutputPort) {
				WaxLabMidiOutputPort outputPort = (WaxLabMidiOutputPort) port;
				String groupName = deviceTitleOrName + '/' + outputPort.getName();
				if (midiEngineConfig == null) {
					midiEngineConfig = waxLabDevice.getMidiEngineConfig();
				}
				// Each output port gets its own engine, so each output group can be claimed on its
				// own.
				WaxLabMidiEngine midiEngine = new WaxLabMidiEngine(midiEngineConfig);
				MidiActionProcessor actionProc = null;
				SyncMediator syncMediator = waxLabDevice.getSyncMediator();
				WaxLabMidiSyncGroup group = new WaxLabMidiSyncGroup(groupName, new WaxLabMidiInputPort[0], new WaxLabMidiOutputPort[] { outputPort }, midiEngine, actionProc, waxLabDevice, this, syncMediator);
				syncGroupList.add(group);
				syncGroupMap.put(outputPort, group);
			}
		}
	}
	
	/**
	 * The device must be the one this support was created for. Each engine is prepared and started
	 * for its group; an exception stops the loop, leaving later groups inactive.
	 */
	protected synchronized void activateWaxLabMidiEngines(WaxLabDevice device) throws StudioException {
		if (device != waxLabDevice) {
			throw new StudioException("Invalid device: " + device + " != " + waxLabDevice);
		}
		
		if (!active) {
			active = true;
			createMidiSyncGroups();
		}
		
		for (Iterator i = syncGroupList.iterator(); i.hasNext();) {
			WaxLabMidiSyncGroup group = (WaxLabMidiSyncGroup) i.next();
			WaxLabMidiEngine engine = group.getLabMidiEngine();
			if (engine == null) {
				continue;
			} else {
				engine.activateWaxLabMidiSyncGroup(device, group);
			}
		}
	}
	
	protected synchronized void deactivateWaxLabMidiEngines(WaxLabDevice device) throws StudioException {
		if (device != waxLabDevice) {
			throw new StudioException("Invalid device: " + device + " != " + waxLabDevice);
		}
		
		// Nothing has been built, so there is nothing to stop.
		if (!active) {
			return;
		}
		
		for (Iterator i = syncGroupList.iterator(); i.hasNext();) {
			WaxLabMidiSyncGroup group = (WaxLabMidiSyncGroup) i.next();
			WaxLabMidiEngine engine = group.getLabMidiEngine();
			if (engine == null) {
				continue;
			} else {
				engine.deactivateWaxLabMidiSyncGroup(device, group);
			}
		}
	}
}
