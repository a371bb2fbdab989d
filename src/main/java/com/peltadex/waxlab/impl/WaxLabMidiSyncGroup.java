package com.peltadex.waxlab.impl;

import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.midi.common.MidiActionProcessor;
import com.peltadex.waxlab.WaxLab;

/**
 * An implementation of a MidiSyncGroup used by WaxLab.
 */
public class WaxLabMidiSyncGroup extends MidiSyncGroup {
	protected static final MidiProcessor[] NO_PROCS = new MidiProcessor[0];
	protected static final MidiPlayer[] NO_PLAYERS = new MidiPlayer[0];
	private final WaxLabMidiSupport support;
	private final WaxLabDevice device;
	private final WaxLabMidiInputPort[] waxLabMidiInputPorts;
	private final WaxLabMidiOutputPort[] waxLabMidiOutputPorts;
	private final WaxLabMidiEngine waxLabMidiEngine;
	private final WaxLab waxLab;
	private final SyncMediator syncMediator;
	
	/**
	 * Creates a new WaxLabMidiSyncGroup.
	 * 
	 * @param name The name of the new MidiSyncGroup.
	 * @param inputPorts The input ports of the new MidiSyncGroup.
	 * @param outputPorts The output ports of the new MidiSyncGroup.
	 * @param midiEngine The MidiEngine used with the new MidiSyncGroup.
	 * @param actionProc The MidiActionProcessor used with the new MidiSyncGroup.
	 * @param device The WaxLabDevice instance associated with the new MidiSyncGroup.
	 * @param support The WaxLabMidiSupport instance associated with the new MidiSyncGroup.
	 * @param syncMediator The SyncMediator to use with the new MidiSyncGroup.
	 */
	protected WaxLabMidiSyncGroup(String name, WaxLabMidiInputPort[] inputPorts, WaxLabMidiOutputPort[] outputPorts, WaxLabMidiEngine midiEngine, MidiActionProcessor actionProc, WaxLabDevice device, WaxLabMidiSupport support, SyncMediator syncMediator) {
		super(name, inputPorts, outputPorts, midiEngine);
		this.support = support;
		this.device = device;
		this.waxLabMidiInputPorts = inputPorts;
		this.waxLabMidiOutputPorts = outputPorts;
		this.waxLabMidiEngine = midiEngine;
		// The WaxLab is read once from the device here. device must be non-null, and a later
		// change on the device is not seen.
		this.waxLab = device.getWaxLab();
		this.syncMediator = syncMediator;
	}
	
	/**
	 * Returns the WaxLabDevice instance associated with this MidiSyncGroup.
	 * 
	 * @return The WaxLabDevice instance associated with this MidiSyncGroup.
	 */
	protected final WaxLabDevice getDevice() {
		return device;
	}
	
	/**
	 * Returns the WaxLab instance associated with this MidiSyncGroup.
	 * 
	 * @return The WaxLab instance associated with this MidiSyncGroup.
	 */
	protected final WaxLab getWaxLab() {
		return waxLab;
	}
	
	/**
	 * Returns the support used by this MidiSyncGroup.
	 * 
	 * @return the support used by this MidiSyncGroup.
	 */
	protected final WaxLabMidiSupport getSupport() {
		return support;
	}
	
	/**
	 * Returns the MidiEngine associated with this MidiSyncGroup.
	 * 
	 * @return The MidiEngine associated with this MidiSyncGroup.
	 */
	protected final WaxLabMidiEngine getLabMidiEngine() {
		return waxLabMidiEngine;
	}
	
	/**
	 * Returns the SyncMediator associated with this MidiSyncGroup.
	 * 
	 * @return The SyncMediator associated with this MidiSyncGroup.
	 */
	protected final SyncMediator getSyncMediator() {
		return syncMediator;
	}
	
	/**
	 * Returns the specified MidiInputPort.
	 * 
	 * @param index The index of the MidiInputPort to retrieve.
	 * 
	 * @return The specified MidiInputPort.
	 */
	protected WaxLabMidiInputPort getWaxLabMidiInputPort(int index) {
		return waxLabMidiInputPorts[index];
	}
	
	/**
	 * Returns the specified MidiOutputPort.
	 * 
	 * @param index The index of the MidiOutputPort to retrieve.
	 * 
	 * @return The specified MidiOutputPort.
	 */
	protected WaxLabMidiOutputPort getWaxLabMidiOutputPort(int index) {
		return waxLabMidiOutputPorts[index];
	}
	
	/**
	 * Specifies the MidiProcessors to use with this MidiSyncGroup.
	 * 
	 * @param targets The MidiProcessors to use with this MidiSyncGroup.
	 * 
	 * @throws MidiException If an error occurs.
	 */
	public void setTargetMidiProcessors(MidiProcessor[] targets) throws MidiException {
		// Targets pair with output ports by index; extra entries on either side are ignored. A
		// null array throws NullPointerException.
		for (int i = 0, num = Math.min(targets.length, waxLabMidiOutputPorts.length); i < num; i++) {
			WaxLabMidiOutputPort port = waxLabMidiOutputPorts[i];
			MidiProcessor target = targets[i];
			if (port == null) {
				continue;
			} else {
				// The port lock keeps concurrent target changes for one port in order.
				synchronized (port) {
					MidiProcessor oldTarget = port.getMidiProcessor();
					// Setting the same target again does nothing and sends no notifications.
					if (target != oldTarget) {
						if (oldTarget != null) {
							// The port is deregistered before the swap and registered after it, so
							// the mediator holds it only while it has a non-null target. WaxLab is
							// notified in between.
							syncMediator.removeWaxLabMidiOutputPort(port);
						}
						
						port.setMidiProcessor(target);
						waxLab.handleMidiTargetChanged(port);
						
						if (target != null) {
							syncMediator.addWaxLabMidiOutputPort(port);
						}
					}
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.peltadex.midi.MidiSyncGroup#createMidiProcessor(com.peltadex.midi.MidiInputPort)
	 */
	public MidiProcessor createMidiProcessor(MidiInputPort port) throws MidiException {
		// Ports that are not WaxLab input ports get no processor.
		if (port instanceof WaxLabMidiInputPort) {
			WaxLabMidiInputPort inputPort = (WaxLabMidiInputPort) port;
			WaxLabMidiProcessor midiProc;
			synchronized (inputPort) {
				midiProc = inputPort.getWaxLabMidiProcessor();
				// One processor per port until it is released; a second call throws.
				if (midiProc != null) {
					throw new MidiException("WaxLabMidiProcessor is already initialized for port: " + port);
				}
				midiProc = new WaxLabMidiProcessor(this, inputPort);
				inputPort.setWaxLabMidiProcessor(midiProc);
				MidiActionProcessor waxLabMidiActionProc = inputPort.syncMidiActionProc;
				if (waxLabMidiActionProc != null) {
					// The action processor is installed only if it has mappings. Otherwise the new
					// processor starts with no targets.
					if (waxLabMidiActionProc.getMidiMappingCount() > 0) {
						MidiProcessor[] mp = new MidiProcessor[] { waxLabMidiActionProc };
						midiProc.reset(mp);
					}
				}
			}
			// Registration with the mediator happens after the port lock is released.
			syncMediator.addWaxLabMidiInputPort(inputPort);
			return midiProc;
		} else {
			return null;
		}
	}
	
	/**
	 * A release from a processor that is no longer the port's current one is ignored, so a stale
	 * shutdown cannot detach its replacement.
	 */
	protected void releaseMidiProcessor(WaxLabMidiInputPort inputPort, WaxLabMidiProcessor proc) {
		synchronized (inputPort) {
			if (inputPort.getWaxLabMidiProcessor() != proc) {
				return;
			} else {
				inputPort.setWaxLabMidiProcessor(null);
			}
		}
		syncMediator.removeWaxLabMidiInputPort(inputPort);
	}
}
