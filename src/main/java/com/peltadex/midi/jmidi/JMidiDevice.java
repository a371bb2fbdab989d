/*
 * Represents a studio device that is bound by name to a single system MIDI device, which acts
 * either as a source or as a destination. The provider creates it and supplies its ports, and
 * activation and deactivation are passed back to that provider. The chosen MIDI device name is
 * stored in a field, saved through the properties map, restored through applyProperty, and edited
 * through a customizer panel that is created on first request and then reused. A static helper
 * builds distinct display names, and the panel uses it when several system devices report the same
 * name.
 */
package com.peltadex.midi.jmidi;

import com.dravivik.util.midi.MidiFactory;
import com.dravivik.util.midi.MidiManager;
import com.peltadex.midi.MidiPort;
import com.peltadex.studio.Device;
import com.peltadex.studio.StudioException;

import java.awt.Component;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiDevice;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

public class JMidiDevice extends Device {
	private static final Logger logger = Logger.getLogger(JMidiDevice.class.getName());
	private static final String KEY_MIDI_DEVICE_NAME = "midiDeviceName";
	
	/**
	 * Owns this device's activation: activate and deactivate both delegate to this provider.
	 */
	private final JMidiDeviceProvider midiDeviceProvider;
	/**
	 * Supplies the source or destination type, which decides which system devices can be offered
	 * for this device.
	 */
	private final JMidiDeviceInfo jMidiDeviceInfo;
	private MidiFactory midiFactory;
	
	/**
	 * Null means no MIDI device has been chosen yet.
	 */
	private String midiDeviceName;
	private JMidiDevicePanel jMidiDevicePanel;
	
	public JMidiDevice(JMidiDeviceProvider midiDeviceProvider, String name, Icon iconColor16,
			JMidiDeviceInfo jMidiDeviceInfo, MidiFactory midiFactory) {
		super(midiDeviceProvider, name);
		setIconColor16(iconColor16);
		this.midiDeviceProvider = midiDeviceProvider;
		this.jMidiDeviceInfo = jMidiDeviceInfo;
		this.midiFactory = midiFactory;
	}

	protected synchronized void addMidiPort(MidiPort port) throws StudioException {
		super.addPort(port);
	}
	
	protected void activate() throws StudioException {
		midiDeviceProvider.activate(this);
	}
	
	protected void deactivate() throws StudioException {
		midiDeviceProvider.deactivate(this);
	}
	
	/**
	 * Creates the panel once under the lock, so repeated calls return the same component, already
	 * bound to this device.
	 */
	public synchronized Component getCustomizer() {
		if (jMidiDevicePanel == null) {
			jMidiDevicePanel = new JMidiDevicePanel();
			jMidiDevicePanel.setOpaque(false);
			jMidiDevicePanel.setDevice(this);
		}
		return jMidiDevicePanel;
	}

	@Override
	public synchronized Properties getProperties() {
		// Mirrors midiDeviceName into the map, so a cleared name does not leave a stale entry from
		// an earlier save.
		Properties props = super.getProperties();
		if (midiDeviceName != null) {
			props.setProperty(KEY_MIDI_DEVICE_NAME, midiDeviceName);
		}
		else {
			props.remove(KEY_MIDI_DEVICE_NAME);
		}
		return props;
	}
	
	protected void applyProperty(String key, String value) {
		if (KEY_MIDI_DEVICE_NAME.equals(key)) {
			// Treats the literal text "null" as no device, so a saved "null" does not become a
			// real device name.
			if ("null".equals(value))
				value = null;
			setMidiDeviceName(value);
			return;
		}
	}

	@Override
	protected void setSubtitle(String subtitle) {
		super.setSubtitle(subtitle);
	}

	/**
	 * Picks the first system device that can act as this device's role: a source needs
	 * transmitters and a destination needs receivers. A count of 0 rules a device out. Each
	 * candidate device is closed again in the finally block, even when the loop continues past it.
	 */
	protected void initDefaultMidiDeviceOLD() {
		if (midiDeviceName != null)
			return;
		if (jMidiDeviceInfo == null)
			return;
		
		int type = jMidiDeviceInfo.getType();
		String devName = null;
		try {
			MidiFactory factory = getMidiFactory();
			if (factory == null) {
				return;
			}
			MidiManager manager = factory.createMidiManager();
			try {
				MidiDevice.Info[] infos = manager.getMidiDeviceInfo();
				for (int i=0; i<infos.length; i++) {
					MidiDevice.Info info = infos[i];
					if (info == null)
						continue;
					String infoName = info.getName();
					if (infoName == null)
						continue;
					try {
						MidiDevice midiDev = manager.getMidiDevice(info);
						if (midiDev == null)
							continue;
						try {
							if (type == JMidiDeviceInfo.TYPE_SOURCE) {
								int maxTransmitters = midiDev.getMaxTransmitters();
								if (maxTransmitters == 0) 
									continue;
							}
							else {
								// type == JMidiDeviceInfo.TYPE_DEST
								int maxReceivers = midiDev.getMaxReceivers();
								if (maxReceivers == 0)
									continue;
							}
						}
						finally {
							manager.closeMidiDevice(midiDev);
						}
						// This line is reached only when the role check passed; a device that
						// failed the check already moved on to the next entry.
						devName = infoName;
						break;
					} 
					catch (Exception e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			} finally {
				manager.close();
			}
		}
		catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			return;
		}
		if (devName == null)
			return;


		// The name may have been set while the device scan ran, and a name the user chose is never
		// replaced.
		if (midiDeviceName != null)
			return;
		
		final String defaultMidiDevName = devName;
		// The name is set on the Swing event thread, and it is checked once more there because an
		// earlier queued task may already have set it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (midiDeviceName != null)
					return;
				setMidiDeviceName(defaultMidiDevName);
			}
		});
	}
	
	protected MidiFactory getMidiFactory() {
		return midiFactory;
	}
	
	protected final JMidiDeviceInfo getJMidiDeviceInfo() {
		return jMidiDeviceInfo;
	}

	public String getMidiDeviceName() {
		return midiDeviceName;
	}

	public void setMidiDeviceName(String midiDeviceName) {
		this.midiDeviceName = midiDeviceName;
	}
	
	/**
	 * Tries suffixes " 2" through " 21" in turn. For example, with {"Synth", "Synth 2"} already
	 * present the result is "Synth 3". When all 20 suffixed names are taken, it returns null.
	 */
	protected static String generateUniqueMidiDeviceName(String name, Set names) {
		if (!names.contains(name))
			return name;
		int max = 20;
		for (int i=0; i<max; i++) {
			String unique = name + " " + (2 + i);
			if (!names.contains(unique))
				return unique;
		}
		return null;
	}
}
