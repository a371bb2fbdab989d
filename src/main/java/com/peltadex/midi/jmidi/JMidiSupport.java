/*
 * Owns one JMidiDevice and lazily builds the single JMidiSyncGroup, with its JMidiEngine and
 * MidiManager, that runs it. getJMidiSyncGroup creates the group on its first call under the
 * instance lock and then caches it. reset drops the cached group and closes its MidiManager on a
 * separate daemon thread, waiting a bounded time, so a later getJMidiSyncGroup builds a fresh
 * group and engine.
 */
package com.peltadex.midi.jmidi;

import com.dravivik.util.Clock;
import com.dravivik.util.midi.MidiFactory;
import com.dravivik.util.midi.MidiManager;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiPort;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.studio.Port;
import com.peltadex.studio.Studio;

import java.util.logging.Level;
import java.util.logging.Logger;

public class JMidiSupport extends MidiSupport {
	private static final Logger logger = Logger.getLogger(JMidiSupport.class.getName());
	/**
	 * Shared by all instances and incremented under the class lock, so each shutdown thread gets
	 * its own name.
	 */
	private static int shutdownThreadCounter = 0;
	
	
	protected static class MidiManagerShutdown implements Runnable {
		private MidiManager midiManager;
		
		public MidiManagerShutdown(MidiManager midiManager) {
			this.midiManager = midiManager;
		}
		
		@Override
		public void run() {
			try {
				midiManager.close();
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	

	private final String name;
	private final JMidiDevice device;
	private MidiEngineConfig config;
	private JMidiSyncGroup syncGroup;
	private int shutdownTimeoutMillis = 1000;

	public JMidiSupport(String name, JMidiDevice device, MidiEngineConfig config) {
		this.name = name;
		this.device = device;
		this.config = config;
	}
	
	/**
	 * The group is detached under the lock but closed outside it. The close runs on a daemon
	 * thread joined for at most shutdownTimeoutMillis, 1000 ms by default, so a close that never
	 * returns costs the caller one second and a warning, and does not keep the JVM alive.
	 */
	public void reset() {
		MidiManager midiMan = null;
		synchronized (this) {
			if (syncGroup != null) {
				midiMan = syncGroup.getMidiManager();
				syncGroup = null;
			}
		}
		if (midiMan != null) {
			String threadName;
			synchronized (JMidiSupport.class) {
				shutdownThreadCounter++;
				threadName = "MidiManagerShutdown-" + shutdownThreadCounter;
			}
			MidiManagerShutdown mms = new MidiManagerShutdown(midiMan);
			Thread thread = new Thread(mms, threadName);
			thread.setDaemon(true);
			thread.start();
			try {
				thread.join(this.shutdownTimeoutMillis);
				if (thread.isAlive()) {
					logger.warning("MIDI shutdown timeout! Eventually there is a Midi-Driver problem in the native code! Thread: " + thread);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	public synchronized MidiSyncGroup getMidiSyncGroup(MidiPort port) {
		return getJMidiSyncGroup();
	}

	public synchronized JMidiSyncGroup getJMidiSyncGroup() {
		if (syncGroup == null) {
			MidiInputPort inputPort = null;
			MidiOutputPort outputPort = null;
			JMidiDevice dev = device;
			if (dev != null) {
				Port[] ports = dev.getPorts();
				// The loop stops at the first non-null port that is either an output or an input,
				// so the group carries exactly that one port.
				for (int i = 0; i < ports.length; i++) {
					Port p = ports[i];
					if (p != null) {
						if (p instanceof MidiOutputPort) {
							outputPort = (MidiOutputPort) p;
							break;
						}
						if (p instanceof MidiInputPort) {
							inputPort = (MidiInputPort) p;
							break;
						}
					}
				}
			}
			Studio studio = device.getStudio();
			Clock clock = studio.getClock();
			JMidiEngine engine = new JMidiEngine(name, clock, config);
			// When no such port exists, syncGroup stays null and the next call repeats the scan
			// and builds another engine.
			if (inputPort != null) {
				syncGroup = new JMidiSyncGroup(name, inputPort, engine, this, createMidiManager());	
			} else if (outputPort != null) {
				syncGroup = new JMidiSyncGroup(name, outputPort, engine, this, createMidiManager());	
			}
		}
		return syncGroup;
	}

	protected MidiManager createMidiManager() {
		MidiFactory factory = device.getMidiFactory();
		// Null when the device has no factory, in which case the group gets a null manager.
		if (factory == null) return null;
		return factory.createMidiManager();
	}

	protected final JMidiDevice getJMidiDevice() {
		return device;
	}
}
