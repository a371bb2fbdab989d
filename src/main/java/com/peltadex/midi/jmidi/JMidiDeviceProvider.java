/*
 * Registers two device kinds, a MIDI source and a MIDI destination, and builds devices from them.
 * A source device gets one output port and a destination device gets one input port, each with its
 * own JMidiSupport built from the shared engine config. Activation gathers the sync groups of a
 * device's MIDI ports and asks each group's engine to activate or deactivate the device. The MIDI
 * factory is created lazily and shared by every device this provider creates.
 */
package com.peltadex.midi.jmidi;

import com.dravivik.util.Tools;
import com.dravivik.util.midi.MidiFactory;
import com.dravivik.util.midi.impl.DefaultMidiFactory;
import com.peltadex.midi.MidiInputPortType;
import com.peltadex.midi.MidiOutputPortType;
import com.peltadex.midi.MidiPortType;
import com.peltadex.midi.impl.MidiEngineConfig;
import com.peltadex.studio.Device;
import com.peltadex.studio.DeviceInfo;
import com.peltadex.studio.DeviceProvider;
import com.peltadex.studio.Port;
import com.peltadex.studio.PortType;
import com.peltadex.studio.StudioException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

public class JMidiDeviceProvider extends DeviceProvider {
	public static final String PROVIDER_NAME = "JMidiDeviceProvider";
	public static final String DEVICE_CATEGORY_NAME = "MIDI Devices";
	
	private static final Logger logger = Logger.getLogger(JMidiDeviceProvider.class.getName());
	private static final String CLASS_NAME = JMidiDeviceProvider.class.getName();
	
	/**
	 * The same config object is given to every JMidiSupport created later. Replacing it through
	 * setConfig affects only devices created after the change.
	 */
	private MidiEngineConfig config = new MidiEngineConfig();

	/**
	 * Volatile, so the double-checked creation in getMidiFactory publishes a fully built factory
	 * to other threads.
	 */
	private volatile MidiFactory midiFactory;
	
	public JMidiDeviceProvider() {
		super(PROVIDER_NAME);
		initJMidiDeviceProvider();
	}

	protected void initJMidiDeviceProvider() {
		// DeviceInfo list initialisation:
		
		String name = "MIDI Device-Source";
		String tooltip = "MIDI Device (Source)";
		Icon icon = Tools.getIcon(JMidiDeviceProvider.class, "/com/peltadex/midi/impl/icons/midi_source_icon16.png");
		JMidiDeviceInfo sourceInfo = new JMidiDeviceInfo(name, JMidiDeviceInfo.TYPE_SOURCE, tooltip, icon);
		addDeviceInfo(sourceInfo);
		
		name = "MIDI Device-Dest";
		tooltip = "MIDI Device (Dest.)";
		icon = Tools.getIcon(JMidiDeviceProvider.class, "/com/peltadex/midi/impl/icons/midi_dest_icon16.png");
		JMidiDeviceInfo destInfo = new JMidiDeviceInfo(name, JMidiDeviceInfo.TYPE_DEST,tooltip, icon);
		addDeviceInfo(destInfo);
	}
	

	public synchronized void refreshDeviceInfo() {
	}
	
	public Device createDevice(DeviceInfo info) throws StudioException {
		if (logger.isLoggable(Level.FINER))
			logger.entering(CLASS_NAME, "createDevice", info);
		// Only infos made by this provider can be turned into devices; anything else, including
		// null, is rejected.
		if (info == null || !(info instanceof JMidiDeviceInfo))
			throw new StudioException("Invalid DeviceInfo: " + info);

		JMidiDeviceInfo devInfo = (JMidiDeviceInfo)info;
		String devName = devInfo.getDeviceName();
		
		// JMidiDeviceInfo returns its one icon whatever kind is asked for.
		Icon iconColor16 = info.getIcon(1);
		
		JMidiDevice dev = new JMidiDevice(this, devName, iconColor16, devInfo, getMidiFactory());
		String title = "MIDI Device";
		String subtitle = null;
		
		// By default, the device contains one port src or one port sink.
		int type = devInfo.getType();
		
		if (type == JMidiDeviceInfo.TYPE_SOURCE) {
			subtitle = "(Source)";
			// Each port gets its own support object bound to the device and the shared config.
			JMidiSupport midiSupport = new JMidiSupport(devName, dev, config);
			JMidiOutputPort outputPort = new JMidiOutputPort("MIDI-Out", MidiOutputPortType.TYPE,
					midiSupport);
			dev.addMidiPort(outputPort);
		}
			
		if (type == JMidiDeviceInfo.TYPE_DEST) {
			subtitle = "(Dest.)";
			JMidiSupport midiSupport = new JMidiSupport(devName, dev, config);
			JMidiInputPort inputPort = new JMidiInputPort("MIDI-In", MidiInputPortType.TYPE, 
					midiSupport);
			dev.addMidiPort(inputPort);
		}

		dev.setTitle(title);
		dev.setSubtitle(subtitle);
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(CLASS_NAME, "createDevice", dev);
		return dev;
	}
	
	protected MidiFactory getMidiFactory() {
		// Checks a second time under the lock so that concurrent first calls create the default
		// factory only once.
		if (midiFactory == null) {
			synchronized(this) {
				if (midiFactory == null) {
					setMidiFactory(DefaultMidiFactory.getInstance());
				}
			}
		}
		return midiFactory;
	}
	
	protected void setMidiFactory(MidiFactory midiFactory) {
		this.midiFactory = midiFactory;
	}

	public PortType getPortType(String typeName) {
	    return MidiPortType.getMidiPortType(typeName);
	}
	

	/**
	 * Collects groups into a set so that an engine is called once per distinct sync group, even
	 * when several ports share one. Ports of other classes are ignored.
	 */
	protected synchronized void activate(JMidiDevice device) throws StudioException {
		Set groups = new HashSet();
		Port[] ports = device.getPorts();
		for (int i=0; i<ports.length; i++) {
			Port port = ports[i];
			if (port instanceof JMidiInputPort) {
				JMidiInputPort inputPort = (JMidiInputPort)port;
				JMidiSupport support = inputPort.getJMidiSupport();
				groups.add(support.getJMidiSyncGroup());
			}
			else if (port instanceof JMidiOutputPort) {
				JMidiOutputPort outputPort = (JMidiOutputPort)port;
				JMidiSupport support = outputPort.getJMidiSupport();
				groups.add(support.getJMidiSyncGroup());
			}
		}
		Iterator i = groups.iterator();
		while(i.hasNext()) {
			JMidiSyncGroup group = (JMidiSyncGroup)i.next();
			group.getJMidiEngine().activateJMidiDevice(device, group);
		}
	}

	/**
	 * Mirrors activate: each distinct sync group of the device's MIDI ports is asked once to
	 * deactivate it.
	 */
	protected synchronized void deactivate(JMidiDevice device) throws StudioException {
		Set groups = new HashSet();
		Port[] ports = device.getPorts();
		for (int i=0; i<ports.length; i++) {
			Port port = ports[i];
			if (port instanceof JMidiInputPort) {
				JMidiInputPort inputPort = (JMidiInputPort)port;
				JMidiSupport support = inputPort.getJMidiSupport();
				groups.add(support.getJMidiSyncGroup());
			}
			else if (port instanceof JMidiOutputPort) {
				JMidiOutputPort outputPort = (JMidiOutputPort)port;
				JMidiSupport support = outputPort.getJMidiSupport();
				groups.add(support.getJMidiSyncGroup());
			}
		}
		Iterator i = groups.iterator();
		while(i.hasNext()) {
			JMidiSyncGroup group = (JMidiSyncGroup)i.next();
			group.getJMidiEngine().deactivateJMidiDevice(device, group);
		}
	}

	public MidiEngineConfig getConfig() {
		return config;
	}

	public void setConfig(MidiEngineConfig config) {
		this.config = config;
	}

}
