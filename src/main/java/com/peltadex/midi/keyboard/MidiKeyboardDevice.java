/*
 * Presents an on-screen keyboard as a studio device with one MIDI output port and sends its note
 * events to whatever processor that port is connected to. fireNoteOn and fireNoteOff build MIDI
 * status bytes and pass them, stamped with the studio clock's nanos, to targetProcessor.
 * MidiSupportImpl lazily creates one SyncGroupImpl with its own EngineImpl; activate() prepares
 * and then starts that engine, and deactivate() stops it and resets the support. targetProcessor
 * and clock are set either by setTargetMidiProcessors or when the engine starts, and are always
 * assigned clock first.
 */
package com.peltadex.midi.keyboard;

import com.dravivik.util.Clock;
import com.peltadex.midi.MidiContext;
import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.MidiPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.midi.impl.AbstractMidiEngine;
import com.peltadex.midi.impl.MidiContextImpl;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.midi.impl.MidiProcessorProxy;
import com.peltadex.midi.impl.Wrapper;
import com.peltadex.midi.impl.WrapperOutputPort;
import com.peltadex.studio.Device;
import com.peltadex.studio.Studio;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class MidiKeyboardDevice extends Device {
	private static final Logger logger = Logger
			.getLogger(MidiKeyboardDevice.class.getName());
	/**
	 * Shared by the output port and the engine; the engine uses its identity to tell which
	 * keyboard owns it.
	 */
	private final MidiSupportImpl support = new MidiSupportImpl();
	private final MidiKeyboardDeviceProvider keyboardDeviceProvider;
	private MidiOutputPort outputPort;
	private Clock clock;
	/**
	 * Read once into a local by fireNoteOn and fireNoteOff, so a concurrent reset cannot null it
	 * between the check and the call.
	 */
	private MidiProcessor targetProcessor;
	private MidiKeyboardPanel midiKeyboardPanel;

	protected class MidiSupportImpl extends MidiSupport {
		SyncGroupImpl syncGroup;

		/**
		 * Drops the target and the sync group, so the next getSyncGroupImpl builds a fresh group
		 * and engine.
		 */
		public synchronized void reset() {
			if (targetProcessor != null) {
				targetProcessor = null;
			}
			if (syncGroup != null) {
				syncGroup = null;
			}
		}

		public MidiSyncGroup getMidiSyncGroup(MidiPort port) {
			return getSyncGroupImpl();
		}

		/**
		 * Builds the group on first call with a new engine from the provider's config and this
		 * device's single output port; later calls return the same group until reset().
		 */
		protected synchronized SyncGroupImpl getSyncGroupImpl() {
			if (syncGroup == null) {
				MidiEngineConfig config = keyboardDeviceProvider.getConfig();
				EngineImpl midiEngine = new EngineImpl(config);
				syncGroup = new SyncGroupImpl(MidiKeyboardDevice.this.getName(), outputPort,
						midiEngine);
			}
			return syncGroup;
		}
	}

	protected class SyncGroupImpl extends MidiSyncGroup {
		private final EngineImpl engineImpl;

		public SyncGroupImpl(String theName, MidiOutputPort outputPort,
				EngineImpl engine) {
			// The group has no input ports and exactly one output port, the keyboard's MIDI-Out.
			super(theName, new MidiInputPort[0],
					new MidiOutputPort[] { outputPort }, engine);
			this.engineImpl = engine;
		}

		/**
		 * @see com.peltadex.midi.MidiSyncGroup#setTargetMidiProcessors(com.peltadex.midi.MidiProcessor[])
		 */
		public void setTargetMidiProcessors(MidiProcessor[] targets)
				throws MidiException {
			// Exactly one target is accepted because the keyboard has one output port; for
			// example, two targets throw "Invalid number of target processors: 2 != 1".
			if (targets.length != 1) {
				throw new MidiException("Invalid number of target processors: "
						+ targets.length + " != 1");
			}
			// Clock is assigned before targetProcessor so fireNoteOn never finds a target without
			// a clock.
			clock = MidiKeyboardDevice.this.getStudio().getClock();
			targetProcessor = targets[0];
		}

		/**
		 * @see com.peltadex.midi.MidiSyncGroup#createMidiProcessor(com.peltadex.midi.MidiInputPort)
		 */
		public synchronized MidiProcessor createMidiProcessor(MidiInputPort port)
				throws MidiException {
			// Returns null; the group was built with no input ports for a processor to serve.
			return null;
		}

		/**
		 * @return the engineImpl
		 */
		protected final EngineImpl getEngineImpl() {
			return engineImpl;
		}

	}

	protected class EngineImpl extends AbstractMidiEngine {
		/**
		 * These four fields record which support, group, context and wrapper the engine is
		 * prepared for; all are set or cleared together under the engine's lock, except
		 * theWrapper, which is set after the group is prepared.
		 */
		private MidiSupportImpl theSupport;
		private SyncGroupImpl theGroup;
		private MidiContextImpl theContext;
		private Wrapper theWrapper;

		public EngineImpl(MidiEngineConfig config) {
			super(config);
		}

		/**
		 * @see com.peltadex.midi.impl.AbstractMidiEngine#prepare(com.peltadex.midi.MidiSyncGroup,
		 *      com.peltadex.midi.MidiContext)
		 */
		public void prepare(MidiSyncGroup group, MidiContext context)
				throws MidiException {
			// Get an instance for the context we are called to prepare for
			MidiContextImpl syncGroupContext = getMidiContextImpl(context);
			// Prepare the MIDI keyboard
			prepareMidiKeyboard(MidiKeyboardDevice.this.support, syncGroupContext);
		}

		/**
		 * @see com.peltadex.midi.impl.AbstractMidiEngine#start()
		 */
		public void start() throws MidiException {
			// Throws unless prepare ran first and the wrapper is not yet started.
			startMidiKeyboard();
		}

		/**
		 * Builds a new context from the device's studio and starts the engine only when this call
		 * did the preparing, so activating twice does not start twice.
		 */
		final void activateMidiKeyboardDevice(MidiKeyboardDevice device,
				SyncGroupImpl group) throws StudioException {
			Studio studio = device.getStudio();
			if (studio == null) {
				throw new StudioException(
						"Device is not assigned to a studio: " + device);
			}
			// Get a new context
			MidiContextImpl midiContext = createMidiContextImpl(studio);
			// Prepare the MIDI keyboard
			boolean prepared = prepareMidiKeyboard(MidiKeyboardDevice.this.support, midiContext);
			// Check need for starting the sync group engine
			if (prepared) {
				// Starts the MIDI keyboard
				startMidiKeyboard();
			}
		}

		/**
		 * Stops only through the device's own support, which stopMidiKeyboard checks against the
		 * one the engine holds.
		 */
		final void deactivateMidiKeyboardDevice(MidiKeyboardDevice device,
				SyncGroupImpl group) throws StudioException {
			// Get current midi support instance
			MidiSupportImpl support = device.support;
			if (support == null) {
				return;
			}
			// Stops the keyboard
			stopMidiKeyboard(support);
		}

		protected boolean prepareMidiKeyboard(MidiSupportImpl support,
				MidiContextImpl midiContext) throws MidiException {
			SyncGroupImpl syncGroup;
			synchronized (this) {
				// Returns false when this support or this group is already prepared, and throws
				// when a different support owns the engine or the group belongs to another engine.
				// Ownership is claimed inside the lock, so a second caller sees it at once.
				if (theSupport == support) {
					return false;
				}
				// Check that we can get a sync group for this keyboard
				syncGroup = support.getSyncGroupImpl();
				if (syncGroup == null) {
					throw new MidiException("No MidiSyncGroup available: "
							+ support);
				}
				// Check that engine is not already prepared
				if (theGroup == syncGroup) {
					return false;
				}
				if (theSupport != null) {
					throw new MidiException(
							"MidiEngine is already activated: " + this);
				}
				// Check for valid MIDI engine
				EngineImpl engine = syncGroup.getEngineImpl();
				if (engine != this) {
					throw new MidiException("Invalid MidiEngine: " + engine
							+ " != " + this);
				}
				// Prepare support instance
				theSupport = support;
				// Prepare MIDI sync group
				theGroup = syncGroup;
				// Prepare MIDI sync group context
				theContext = midiContext;
			}
			// The wrapper lookup and group preparation run outside the lock; if either throws, the
			// finally block clears the claimed fields so a later prepare can try again.
			boolean done = false;
			try {
				// Get the wrapper for the sync group
				Wrapper wrapper = midiContext.getGroupWrapper(syncGroup);
				// Prepare the MIDI sync group
				prepareMidiSyncGroup(syncGroup, midiContext);
				synchronized (this) {
					theWrapper = wrapper;
				}
				done = true;
			} finally {
				if (!done) {
					synchronized (this) {
						theContext = null;
						theGroup = null;
						theSupport = null;
					}
				}
			}
			if (MidiKeyboardDevice.logger.isLoggable(Level.FINE)) {
				MidiKeyboardDevice.logger.fine("MIDI keyboard engine prepared: "
						+ MidiKeyboardDevice.this);
			}
			// True tells activateMidiKeyboardDevice that this call prepared the engine and it
			// should start it.
			return true;
		}

		protected void startMidiKeyboard() throws MidiException {
			// Check that engine is properly prepared
			synchronized (this) {
				MidiSupportImpl support = theSupport;
				if (support == null || theWrapper == null) {
					throw new MidiException("MidiEngine is not prepared: "
							+ this);
				}
			}
			// Check whether engine is already started
			if (theWrapper.isStarted()) {
				throw new MidiException("MidiEngine is already started: "
						+ this);
			}
			// Check that we have a connection for the keyboard output
			if (theWrapper.getOutputPortCount() > 0) {
				WrapperOutputPort outPort = theWrapper.getOutputPortAt(0);
				if (outPort != null) {
					MidiProcessorProxy proxy = outPort.getOutputProxy();
					if (proxy != null) {
						Studio studio = theContext.getStudio();
						MidiKeyboardDevice.this.clock = studio.getClock();
						MidiKeyboardDevice.this.targetProcessor = proxy;
					}
				}
			}
			// Start the sync group engine
			theWrapper.setStarted(true);
			if (MidiKeyboardDevice.logger.isLoggable(Level.FINE)) {
				MidiKeyboardDevice.logger.fine("MIDI keyboard engine started: "
						+ MidiKeyboardDevice.this);
			}
			// Start all required MIDI engines
			startMidiEngines(theContext);
		}

		/**
		 * @param support
		 *            the MIDI support instance to stop
		 */
		protected void stopMidiKeyboard(MidiSupportImpl support)
				throws MidiException {
			// Check that the engine is started
			synchronized (this) {
				// Returns quietly when nothing is prepared, or when a different support owns the
				// engine, which is logged at FINER.
				if (theGroup == null && theSupport == null) {
					return;
				}
				if (support != theSupport) {
					if (MidiKeyboardDevice.logger.isLoggable(Level.FINER)) {
						MidiKeyboardDevice.logger.finer("Ignored invalid MidiSupport: " + support
								+ " != " + theSupport);
					}
					return;
				}
			}
			// Stop all midi processors
			MidiContextImpl midiContext = theContext;
			if (midiContext != null) {
				shutdownMidiProcessors(midiContext);
			}
			// Clear references
			synchronized (this) {
				theContext = null;
				theGroup = null;
				theSupport = null;
				theWrapper = null;
			}
			// Clear midi support instance
			if (support != null) {
				// Resetting the support drops targetProcessor, so note events stop, and discards
				// the group so the next activation creates a new one.
				support.reset();
			}
			if (MidiKeyboardDevice.logger.isLoggable(Level.FINE)) {
				MidiKeyboardDevice.logger.fine("MIDI keyboard engine stopped: "
						+ MidiKeyboardDevice.this);
			}
		}

	}

	public MidiKeyboardDevice(MidiKeyboardDeviceProvider keyboardDeviceProvider, String name, Icon iconColor16)
			throws StudioException {
		super(keyboardDeviceProvider, name);
		setIconColor16(iconColor16);
		this.keyboardDeviceProvider = keyboardDeviceProvider;
		// The port is given the support instance so it shares this device's sync group.
		outputPort = new MidiOutputPort("MIDI-Out", MidiOutputPortType.TYPE,
				support);
		addPort(outputPort);
	}

	/**
	 * @return the targetProcessor
	 */
	protected MidiProcessor getTargetMidiProcessor() {
		return targetProcessor;
	}

	/**
	 * Fires a NOTE ON.
	 */
	protected void fireNoteOn(int channel, int note, int velocity) {
		MidiProcessor proc = targetProcessor;
		if (proc != null) {
			// OR-ing the channel into the low nibble of status 0x90 gives a MIDI note-on; channel
			// 3 yields 0x93.
			proc.process(clock.nanos(), 0x90 | channel, note, velocity);
		}
	}

	/**
	 * Fires a NOTE OFF.
	 */
	protected void fireNoteOff(int channel, int note, int velocity) {
		MidiProcessor proc = targetProcessor;
		if (proc != null) {
			// Status 0x80 with the channel in the low nibble is a MIDI note-off; channel 0 yields
			// 0x80.
			proc.process(clock.nanos(), 0x80 | channel, note, velocity);
		}
	}

	/**
	 * @see com.peltadex.studio.Device#getCustomizer()
	 */
	public synchronized Component getCustomizer() {
		// Created once on first request and reused, wired back to this device so its key presses
		// call fireNoteOn and fireNoteOff.
		if (midiKeyboardPanel == null) {
			midiKeyboardPanel = new MidiKeyboardPanel();
			midiKeyboardPanel.setOpaque(false);
			midiKeyboardPanel.setDevice(this);
		}
		return midiKeyboardPanel;
	}

	/**
	 * @see com.peltadex.studio.Device#activate()
	 */
	protected synchronized void activate() throws StudioException {
		// Get MIDI Sync Group
		SyncGroupImpl group = support.getSyncGroupImpl();
		// Hands activation to the group's engine, which prepares and starts it for this device's
		// studio.
		if (group == null) {
			return;
		}
		EngineImpl engine = group.getEngineImpl();
		if (engine == null) {
			return;
		}
		// Activate MIDI Keyboard
		engine.activateMidiKeyboardDevice(this, group);
	}

	/**
	 * @see com.peltadex.studio.Device#deactivate()
	 */
	protected synchronized void deactivate() throws StudioException {
		// Get Midi Sync Group
		SyncGroupImpl group = support.getSyncGroupImpl();
		if (group == null) {
			return;
		}
		EngineImpl engine = group.getEngineImpl();
		if (engine == null) {
			return;
		}
		// Deactivate MIDI Keyboard
		engine.deactivateMidiKeyboardDevice(this, group);
	}

	/**
	 * @see com.peltadex.studio.Device#applyProperty(java.lang.String,
	 *      java.lang.String)
	 */
	protected void applyProperty(String key, String value) {
	}

}
