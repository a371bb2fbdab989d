package com.peltadex.midi.common;

import com.peltadex.midi.MidiException;
import com.peltadex.midi.MidiInputPort;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiOutputPort;
import com.peltadex.midi.MidiPort;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.MidiSupport;
import com.peltadex.midi.MidiSyncGroup;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.Properties;

import javax.swing.Icon;

/**
 * An "artificial" midi device to show some info about midi events
 */
public class MidiMonitorDevice extends Device {
	// ------------------------------
	// - Implementation -
	// ------------------------------

	/**
	 * Our {@link MidiSupport} implementation.
	 */
	protected class MidiSupportImpl extends MidiSupport {

		private MidiSyncGroup syncGroup;

		/**
		 * Dropping the monitor makes the next createMidiProcessor build a fresh one with zeroed
		 * counters. Meanwhile the panel is detached.
		 */
		public synchronized void reset() {
			if (syncGroup != null) {
				syncGroup = null;
			}
			if (midiMonitor != null) {
				midiMonitor = null;
			}
			final MidiMonitorPanel mmp = midiMonitorPanel;

			if (mmp != null)
				mmp.setMonitor(null);
		}

		/**
		 * The sync group is built on first request and kept until reset().
		 */
		public synchronized MidiSyncGroup getMidiSyncGroup(final MidiPort port) {
			// We only have one MIDI port, so ignoring the argument is fine...
			if (syncGroup == null)
				syncGroup = new SyncGroupImpl(MidiMonitorDevice.this.getName(), new MidiInputPort[] { inputPort }, new MidiOutputPort[0]);
			return syncGroup;
		}
	}

	protected class SyncGroupImpl extends MidiSyncGroup {
		public SyncGroupImpl(final String name, final MidiInputPort[] inputPorts, final MidiOutputPort[] outputPorts) {
			super(name, inputPorts, outputPorts);
		}

		public void setTargetMidiProcessors(final MidiProcessor[] targets) throws MidiException {
			// We have no outgoing MIDI data...
		}

		/**
		 * The device has one MidiMonitor, returned for every call. A newly created monitor is
		 * handed to an open panel.
		 */
		public MidiProcessor createMidiProcessor(final MidiInputPort port) throws MidiException {
			synchronized (MidiMonitorDevice.this) {
				if (midiMonitor == null) {
					midiMonitor = new MidiMonitor();
					final MidiMonitorPanel mmp = midiMonitorPanel;

					if (mmp != null)
						mmp.setMonitor(midiMonitor);
				}
				return midiMonitor;
			}
		}
	}

	private final MidiSupportImpl support = new MidiSupportImpl();

	// The MIDI input port
	private MidiInputPort inputPort;

	// The panel of the customizer
	private MidiMonitorPanel midiMonitorPanel;

	// The associated MIDI handler
	private MidiMonitor midiMonitor;

	/**
	 * Constructor.
	 */
	public MidiMonitorDevice(final DeviceProvider provider, final String name, final Icon iconColor16) throws StudioException {
		super(provider, name);
		setIconColor16(iconColor16);

		// This is the device's only port. The sync group lists it as the sole input, with no
		// outputs.
		inputPort = new MidiInputPort("MIDI-In", MidiInputPortType.TYPE, support);
		addPort(inputPort);
	}

	// ------------------------------
	// - Lifecycle -
	// ------------------------------

	protected void activate() throws StudioException {
	}

	protected void deactivate() throws StudioException {
		// Deactivation drops the monitor and sync group and detaches the panel.
		support.reset();
	}

	// ------------------------------
	// - GUI Customizer -
	// ------------------------------

	/**
	 * Returns the customizer panel, which is created on first use.
	 * 
	 * @return The customizer instance.
	 */
	public synchronized Component getCustomizer() {
		if (midiMonitorPanel == null) {
			midiMonitorPanel = new MidiMonitorPanel();
			midiMonitorPanel.setOpaque(false);
			midiMonitorPanel.setDevice(this);
			// midiMonitor may still be null here. createMidiProcessor attaches the monitor once it
			// exists.
			midiMonitorPanel.setMonitor(midiMonitor);
		}
		return midiMonitorPanel;
	}

	// ------------------------------
	// - Properties (serializable) -
	// ------------------------------

	@Override
	public synchronized Properties getProperties() {
		final Properties props = super.getProperties();
		// We have no custom properties
		return props;
	}

	protected void applyProperty(final String key, final String value) {
		// We have no custom properties
	}
}
