/*
 * Binds one MIDI device, reached through a JMidiSupport and its JMidiSyncGroup, to the processing
 * engine, and moves it through prepare, start and deactivate. prepareJMidiDriver claims the engine
 * under its lock, finds and opens the named javax.sound.midi device, and caches the group wrapper.
 * startJMidiDriver then routes device messages through a JMidiSource into the wrapper's first
 * output proxy. deactivateJMidiDriver undoes both and resets the support. Start throws unless
 * prepare has bound a support, and a prepare with a different support throws until deactivation.
 */
package com.peltadex.midi.jmidi;

import com.dravivik.util.Clock;
import com.dravivik.util.midi.MidiManager;
import com.peltadex.midi.MidiContext;
import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.midi.impl.AbstractMidiEngine;
import com.peltadex.midi.impl.MidiContextImpl;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.midi.impl.MidiProcessorProxy;
import com.peltadex.midi.impl.Wrapper;
import com.peltadex.midi.impl.WrapperOutputPort;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.Receiver;

public class JMidiEngine extends AbstractMidiEngine {
	private static final Logger logger = Logger.getLogger(JMidiEngine.class.getName());
	
	
	private final String name;
	private final Clock clock;
	
	private JMidiSupport jMidiSupport;
	private JMidiSyncGroup jMidiSyncGroup;
	private JMidiDevice jMidiDevice;
	private JMidiDeviceInfo jMidiDeviceInfo;
	private MidiContextImpl midiContext;
	private Wrapper theWrapper;
	private MidiManager midiManager;
	private MidiDevice midiDevice;
	private JMidiSource source;
	private Receiver receiver;

	public JMidiEngine(String name, Clock clock, MidiEngineConfig config) {
		super(config);
		this.name = name;
		this.clock = clock;
	}
	
	@Override
	public String toString() {
		return super.toString() + "[" + name + "]";
	}

	/**
	 * Only a JMidiSyncGroup is accepted; null or any other type throws. This prepares but does not
	 * start, so start() must follow.
	 */
	public void prepare(MidiSyncGroup group, MidiContext context) throws MidiException {
		MidiContextImpl syncGroupContext = getMidiContextImpl(context); 
		
		if (group != null && group instanceof JMidiSyncGroup) {
			JMidiSyncGroup jMidiGroup = (JMidiSyncGroup) group;
			JMidiSupport jMidiSupport = jMidiGroup.getJMidiSupport();
			prepareJMidiDriver(jMidiSupport, syncGroupContext);
		} else {
			throw new MidiException("Invalid MidiSyncGroup: " + group);
		}
	}
	
	public void start() throws MidiException {
		startJMidiDriver();
	}

	
	/**
	 * Starts only when prepare returned true, so a repeat activation with the same support, or a
	 * device with no MIDI device name, leaves the driver unstarted.
	 */
	final void activateJMidiDevice(JMidiDevice device, JMidiSyncGroup syncGroup) throws StudioException {
		Studio studio = device.getStudio();
		if (studio == null) throw new StudioException("Device is not assigned to a studio: " + device);
		JMidiSupport jMidiSupport = syncGroup.getJMidiSupport();
		MidiContextImpl midiContext = createMidiContextImpl(studio);
		boolean prepared = prepareJMidiDriver(jMidiSupport, midiContext);
		if (prepared) {
			startJMidiDriver();
		}
	}
	
	final void deactivateJMidiDevice(JMidiDevice device, JMidiSyncGroup syncGroup) throws StudioException {
		JMidiSupport jMidiSupport = syncGroup.getJMidiSupport();
		deactivateJMidiDriver(jMidiSupport); 
	}

	/**
	 * Returns true only when a device was opened and the wrapper prepared. Returns false when this
	 * support is already bound or the device has no MIDI device name. The fields are claimed under
	 * the lock before any device work, so a concurrent prepare with another support fails at once.
	 * Any failure after the claim runs deactivateJMidiDriver in the finally block, and that call
	 * does the cleanup because jMidiSupport now equals support.
	 */
	protected boolean prepareJMidiDriver(JMidiSupport support, MidiContextImpl context) throws MidiException {		
		boolean success;
		JMidiSyncGroup syncGroup;
		synchronized (this) {
			if (jMidiSupport == support) return false;
			if (jMidiSupport != null)
				throw new MidiException("JMidiEngine is already activated: " + this);
			success = false;
			syncGroup = support.getJMidiSyncGroup();
			if (syncGroup == null)
				throw new MidiException("No JMidiSyncGroup available: " + support);
			JMidiEngine engine = syncGroup.getJMidiEngine();
			if (engine != this)
				throw new MidiException("Invalid JMidiEngine: " + engine + " != " + this);
			this.jMidiSupport = support;
			this.jMidiSyncGroup = syncGroup;
			this.midiContext = context;
		}
		try {
			
			// Determine target name and settings
			this.jMidiDevice = support.getJMidiDevice();
			this.jMidiDeviceInfo = jMidiDevice.getJMidiDeviceInfo();
			int type = jMidiDeviceInfo.getType();
			String midiDevName = jMidiDevice.getMidiDeviceName();
	
			MidiDevice midiDev = null;
			// getMidiDevice either returns a device or throws, so midiDev stays null only when the
			// name is null.
			if (midiDevName != null) {
				this.midiManager = syncGroup.getMidiManager();
				midiDev = getMidiDevice(midiDevName, type, midiManager);
			}
			
			// No target device available? Keep the engine bound without deactivating.
			if (midiDev == null) {
				// Setting success keeps the finally block from deactivating. theWrapper stays
				// null, so a later startJMidiDriver returns without starting anything.
				success = true;
				return false;
			}

			// Open the device
			this.midiDevice = midiDev;
			midiManager.openMidiDevice(midiDevice);

			// Get the receiver of a destination device
			if (type == 1) {
				this.receiver = this.midiDevice.getReceiver();
				if (this.receiver == null)
					throw new MidiException("Target MIDI receiver not available: " + midiDevName);
			}
			
			// Prepare the wrapper context, we should now have the correct midiManager, midiDev and source/receiver for wrapper updates
			Wrapper wrapper = context.getGroupWrapper(syncGroup);
			theWrapper = wrapper;
			prepareMidiSyncGroup(syncGroup, context);

			success = true;
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("JMidi engine prepared: " + this);
			}
			return true;
		}
		catch (MidiException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw e;
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new MidiException(e);
		}
		finally {
			if (!success) {
				try {
					deactivateJMidiDriver(support);
				}
				catch (Exception e) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}
	
	/**
	 * Requires a prepare; if that bound no device, it returns without starting. Only the wrapper's first output port is wired. If there is no port
	 * or proxy, source stays null and no listener is registered.
	 */
	protected void startJMidiDriver() throws MidiException {
		synchronized (this) {
			JMidiSupport support = jMidiSupport;
			if (support == null)
				throw new MidiException("MidiEngine is not prepared: " + this);
			if (theWrapper == null) return;
		}
	
		// theWrapper is read outside the lock here; this check rejects a second start on the same
		// prepared wrapper.
		if (theWrapper.isStarted())
			throw new MidiException("MidiEngine is already started: " + this);
		
		// Wire the MIDI source to the first output port of the wrapper
		if (theWrapper.getOutputPortCount() > 0) {
			WrapperOutputPort outPort = theWrapper.getOutputPortAt(0);
			if (outPort != null) {
				MidiProcessorProxy proxy = outPort.getOutputProxy();
				if (proxy != null) {
					source = new JMidiSource(clock, proxy);
				}
			}
		}

		if (source != null) {
			// From here on, messages from the opened device reach the proxy, each stamped with the
			// engine's clock.
			midiManager.addMidiListener(source, midiDevice);
		}

		// Wrapper is started
		theWrapper.setStarted(true);
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("JMidi engine started: " + jMidiDevice);
		}
		
		// Wrapper I/O is started, let's start the MIDI engines now!
		startMidiEngines(midiContext);
	}
	
	/**
	 * Returns without action when nothing is bound or when a different support asks, so a stale
	 * support cannot tear down another binding. The steps run in a fixed order: remove the
	 * listener, close the receiver, shut down the processors, clear the bound fields under the
	 * lock, then reset the support, which closes the group's MidiManager.
	 */
	protected void deactivateJMidiDriver(JMidiSupport support) throws StudioException {
		synchronized (this) {
			if (jMidiSyncGroup == null && jMidiSupport == null) return;
			if (support != jMidiSupport) {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer("Ignored invalid MidiSupport: " + support + " != " + jMidiSupport);
				}
				return;
			}
		}
		
		if (source != null) {
			midiManager.removeMidiListener(source, midiDevice);
			source = null;
		}
		if (receiver != null) {
			receiver.close();
			receiver = null;
		}
		MidiContextImpl midiContext = this.midiContext;
		if (midiContext != null) {
			shutdownMidiProcessors(midiContext);
		}
		synchronized (this) {
			this.midiContext = null;
			jMidiSyncGroup = null;
			jMidiSupport = null;
			theWrapper = null;
		}
		// reset may block for up to the support's shutdown timeout while the MidiManager closes.
		if (support != null) {
			support.reset();
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("JMIDI engine stopped: " + jMidiDevice);
		}
	}
	
	/**
	 * Keeps devices with transmitters for type 0 or with receivers otherwise, and compares
	 * midiDeviceName against each kept device's name. A repeated name is first made unique: with
	 * two kept devices both named X, the first matches X and the second matches what
	 * generateUniqueMidiDeviceName returns for X. An error on one device is logged and that device
	 * skipped. When nothing matches, this throws a MidiException that names a source or dest
	 * device.
	 */
	protected MidiDevice getMidiDevice(String midiDeviceName, int type, MidiManager mm) throws StudioException {
		if (midiDeviceName == null) return null;
		try {
			Set midiDevNames = new HashSet();
			MidiDevice.Info[] infos = mm.getMidiDeviceInfo();
			for (int i = 0; i < infos.length; i++) {
				MidiDevice.Info info = infos[i];
				if (info != null) {
					try {
						MidiDevice midiDevice = mm.getMidiDevice(info);
						if (midiDevice != null) {
							// Skip devices without transmitters (source) or receivers (destination)
							try {
								if (type == 0) {
									int maxTransmitters = midiDevice.getMaxTransmitters();
									if (maxTransmitters == 0) continue;
								} else {
									int maxReceivers = midiDevice.getMaxReceivers();
									if (maxReceivers == 0) continue;
								}
							} finally {
								// Each candidate is closed after the capability probe;
								// prepareJMidiDriver reopens the returned device through the
								// manager.
								mm.closeMidiDevice(midiDevice);
							}
							String infoName = info.getName();
							if (infoName != null) {
								if (!midiDevNames.add(infoName)) {
									infoName = JMidiDevice.generateUniqueMidiDeviceName(infoName, midiDevNames);
									if (infoName == null) continue;
									midiDevNames.add(infoName);
								}
								if (midiDeviceName.equals(infoName)) {
									return midiDevice;
								}
							}
						}
					} catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
		} catch (Exception e) {
			throw new MidiException(e);
		}
		if (type == 0) {
			throw new MidiException("Midi source device not found: " + midiDeviceName);
		}
		throw new MidiException("Midi dest device not found: " + midiDeviceName);
	}

	/**
	 * Non-null only between a type-1 prepare and deactivation.
	 */
	protected Receiver getReceiver() {
		return receiver;
	}
}
