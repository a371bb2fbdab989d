/*
 * Gives one client its own view of the shared devices: it asks DefaultMidiFactory to open or
 * release devices and keeps its own listener registrations, which it copies onto a device's
 * MidiDeviceHandler while that device is open here. Listeners can be registered before a device is
 * opened; they are stored per device and per channel, applied when openMidiDevice succeeds, and
 * detached again in closeMidiDevice. Every map and set is guarded by this manager's lock, while
 * calls into the factory happen outside it.
 */
package com.dravivik.util.midi.impl;

import com.dravivik.util.Data;
import com.dravivik.util.midi.MidiConst;
import com.dravivik.util.midi.MidiListener;
import com.dravivik.util.midi.MidiManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;

/**
 * MIDI менеджер. 
 * Реализация паттерна Facade для доступа к объекту MidiDeviceHandler.
 *
 */
public class DefaultMidiManager implements MidiManager {

	/**
	 * Set to null by close.
	 */
	private DefaultMidiFactory midiFactory;
	
	/** Ассоциации между открытым устройством и используемым им обработчиком. */
	private Map deviceHandlerMap;
	
	/** Ассоциации между получателями событий MIDI и используемыми ими устройствами. */
	private Map deviceListeners;
	
	/**
	 * Listeners added without a device; they are attached to every handler this manager has open.
	 */
	private Set globalListeners;
	  
	public DefaultMidiManager(DefaultMidiFactory midiFactory) {
		this.midiFactory = midiFactory;
		deviceHandlerMap = new HashMap();
		deviceListeners = new HashMap();
		globalListeners = new HashSet();
	}
	
	public MidiDevice.Info[] getMidiDeviceInfo() {
		return midiFactory.getMidiDeviceInfo();
	}

	/**
	 * Looks the device up through MidiSystem directly; nothing is opened or recorded here.
	 */
	public MidiDevice getMidiDevice(MidiDevice.Info deviceInfo) throws MidiUnavailableException {
		return MidiSystem.getMidiDevice(deviceInfo);
	}

	public void refreshMidiDeviceInfo() {
		midiFactory.refreshMidiDeviceInfo();
	}
	
	/**
	 * A null device, or one already open in this manager, does nothing.
	 */
	public void openMidiDevice(MidiDevice midiDevice) throws MidiUnavailableException {
		if (midiDevice == null) {
			return;
		}
		synchronized (this) {
			if (deviceHandlerMap.containsKey(midiDevice)) {
				return;
			}
		}
		// Called outside the manager lock, so this manager never holds its own lock while taking
		// the factory lock.
		MidiDeviceHandler handler = midiFactory.openMidiDevice(midiDevice, this);
		boolean success;
		// Checks again because another thread may have opened the same device between the two
		// locked sections; the factory keeps one shared handler either way.
		synchronized (this) {
			if (deviceHandlerMap.containsKey(midiDevice)) {
				success = true;
			}
			else {
				deviceHandlerMap.put(midiDevice, handler);
				Iterator i = globalListeners.iterator();
				while (i.hasNext()) {
					MidiListener listener = (MidiListener)i.next();
					handler.addMidiListener(listener);
				}
				// Replays device-specific registrations; a negative channel key is the omni entry
				// and attaches the listener for all channels.
				Map m = (Map)deviceListeners.get(midiDevice);
				if (m != null) {
					for (i = m.entrySet().iterator(); i.hasNext();) {
						Map.Entry me = (Map.Entry)i.next();
						int channel = ((Integer)me.getKey()).intValue();
						Set s = (Set)me.getValue();
						Iterator k = s.iterator();
						while (k.hasNext()) {
							MidiListener listener = (MidiListener)k.next();
							if (channel < 0) {
								handler.addMidiListener(listener);								
							}
							else {
								handler.addMidiListener(listener, channel);
							}
						}
					}			
				}
				success = true;				
			}
		}
		if (!success) {
			midiFactory.closeMidiDevice(midiDevice, this);			
		}
	}
	
	/**
	 * Mirrors openMidiDevice. Under the lock it drops the handler and detaches this manager's
	 * global and device listeners from it, keeping the stored registrations for a later reopen,
	 * then releases its hold through the factory.
	 */
	public void closeMidiDevice(MidiDevice midiDevice) {
		if (midiDevice == null) {
			return;
		}
		synchronized (this) {
			MidiDeviceHandler handler = (MidiDeviceHandler)deviceHandlerMap.remove(midiDevice);
			if (handler == null) {
				return;				
			}
			Iterator i = globalListeners.iterator();
			while (i.hasNext()) {
				MidiListener listener = (MidiListener)i.next();
				handler.removeMidiListener(listener);
			}
			Map m = (Map)deviceListeners.get(midiDevice);
			if (m != null) {
				for (i = m.entrySet().iterator(); i.hasNext();) {
					Map.Entry me = (Map.Entry)i.next();
					int channel = ((Integer)me.getKey()).intValue();
					Set s = (Set)me.getValue();
					Iterator k = s.iterator();
					while (k.hasNext()) {
						MidiListener listener = (MidiListener)k.next();
						if (channel < 0) {
							handler.removeMidiListener(listener);								
						}
						else {
							handler.removeMidiListener(listener, channel);
						}
					}
				}			
			}
		}
		midiFactory.closeMidiDevice(midiDevice, this);			
	}	
	
	/**
	 * Takes a snapshot under the lock, then closes each device outside it.
	 */
	public void closeAllMidiDevices() {		
		// Copies the keys because closeMidiDevice removes entries from deviceHandlerMap during the
		// loop.
		List midiDeviceList = null;
		synchronized (this) {			
    	    if (!deviceHandlerMap.isEmpty()) {
    	        midiDeviceList = new LinkedList();
    	        midiDeviceList.addAll(deviceHandlerMap.keySet());
    	    }						
		}
		if (midiDeviceList != null) {
	        for (Iterator i = midiDeviceList.iterator(); i.hasNext();) {
	            MidiDevice midiDevice = (MidiDevice)i.next();
	    		closeMidiDevice(midiDevice);			
	        }			
		}
	}
	
	/**
	 * After this, midiFactory is null, so any later call that reaches it throws
	 * NullPointerException.
	 */
	public void close() {
		closeAllMidiDevices();
		this.midiFactory = null;		
	}

	public void addMidiListener(MidiListener listener, MidiDevice device, int channel) {
		if (listener == null) {
			return;
		}
		// Accepts -1 (omni) through 15; with MIDI_CHANNELS = 16, channel 16 or -2 throws.
		if (channel < MidiConst.OMNI_CHANNEL || channel > MidiConst.MIDI_CHANNELS-1) {
			throw new IllegalArgumentException("Invalid midi channel: "+channel);
		}
		Integer ch = Data.toInteger(channel);
		synchronized (this) {			
			// The device need not be open; the registration is kept and applied when the device
			// opens. HashMap also accepts a null device as a key.
			Map m = (Map)deviceListeners.get(device);
			if (m == null) {
				m = new HashMap();				
				deviceListeners.put(device, m);
			}
			Set s = (Set)m.get(ch);
			if (s == null) {
				s = new HashSet();
				m.put(ch, s);
			}
			// Only a newly added listener is forwarded, so a duplicate add does not attach it
			// twice.
			if (s.add(listener)) {
				MidiDeviceHandler handler = (MidiDeviceHandler)deviceHandlerMap.get(device);
				if (handler != null) {
					if (channel < 0) {
						handler.addMidiListener(listener);
					}
					else {
						handler.addMidiListener(listener, channel);
					}
				}
			}			
		}
	}
	
	public void addMidiListener(MidiListener listener, MidiDevice device) {
		addMidiListener(listener, device, MidiConst.OMNI_CHANNEL);
	}
	
	/**
	 * Attaches to every device that is open now; openMidiDevice attaches it to devices opened
	 * later.
	 */
	public void addMidiListener(MidiListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (this) {
			if (globalListeners.add(listener)) {
				for (Iterator i = deviceHandlerMap.values().iterator(); i.hasNext();) {
					MidiDeviceHandler handler = (MidiDeviceHandler)i.next();
					handler.addMidiListener(listener);
				}				
			}
		}
	}
	
	/**
	 * The channel is not range-checked here; an unknown channel finds no set and nothing happens.
	 * Emptied sets and maps stay in place.
	 */
	public void removeMidiListener(MidiListener listener, MidiDevice device, int channel) {
		if (listener == null) {
			return;
		}
		synchronized (this) {
			Map m = (Map)deviceListeners.get(device);
			if (m != null) {
				Set s = (Set)m.get(Data.toInteger(channel));
				if (s != null && s.remove(listener)) {
					MidiDeviceHandler handler = (MidiDeviceHandler)deviceHandlerMap.get(device);
					if (handler != null) {
						if (channel < 0) {
							handler.removeMidiListener(listener);
						}
						else {
							handler.removeMidiListener(listener, channel);
						}
					}
				}
			}			
		}
	}
	
	public void removeMidiListener(MidiListener listener, MidiDevice device) {
		removeMidiListener(listener, device, MidiConst.OMNI_CHANNEL);
	}
	
	public void removeMidiListener(MidiListener listener) {			
		if (listener == null) {
			return;
		}		
		synchronized (this) {			
			if (globalListeners.remove(listener)) {
				for (Iterator i = deviceHandlerMap.values().iterator(); i.hasNext();) {
					MidiDeviceHandler handler = (MidiDeviceHandler)i.next();
					handler.removeMidiListener(listener);
				}				
			}
		}		
	}	
}
