/*
 * Shares physical MIDI devices among several DefaultMidiManager instances by counting their users.
 * The first manager to open a device really opens it and wires its transmitter to a
 * MidiDeviceReceiver that feeds a MidiDeviceHandler; later managers reuse that handler, and the
 * device closes only when its last manager releases it. A JVM shutdown hook closes whatever is
 * still open and is removed again once no devices remain. The device info list from MidiSystem is
 * cached until refreshMidiDeviceInfo clears it.
 */
package com.dravivik.util.midi.impl;

import com.dravivik.util.midi.MidiFactory;
import com.dravivik.util.midi.MidiManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;

/**
 * Фабрика для создания MIDI-менеджеров, позволяющих использовать одно и тоже MIDI-устройство 
 * для разных целей. Позволяет добавлять разные получатели событий MIDI.
 */
public class DefaultMidiFactory implements MidiFactory {
	
	private static final Logger logger = Logger.getLogger(DefaultMidiFactory.class.getName());
	
	/** Фабрика для создания MIDI-менеджеров. */
	private static volatile MidiFactory instance;
	/** Информация об устройствах MIDI. */
	private MidiDevice.Info[] midiDeviceInfo;
	
	/** Информация о загруженном MIDI-устройстве. */
	protected static class DevInfo {
		/** Открытое MIDI-устройство. */
		MidiDevice device;
		/** Параметры MIDI-устройства. */
		MidiDeviceHandler handler;
		/** Источник MIDI-сообщений. */
		Transmitter trans;
		/** Набор MIDI-менеджеров, использующие данное устройство. */
		Set managers;
		
		/**
		 * Starts with an empty manager set; openMidiDevice adds the first manager right after
		 * creating it.
		 */
		public DevInfo(MidiDevice device, MidiDeviceHandler handler, Transmitter trans) {
			this.device = device;
			this.handler = handler;
			this.trans = trans;
			managers = new HashSet();
		}
	}
	
	/**
	 * Карта MIDI-устройств и их параметров.
	 * Данные структура нужна, чтобы не открывать одно и то же MIDI-устройство несколько раз.
	 */
	private Map devInfoMap = new HashMap();
	
	/** Обработчик события завершения приложения */
	private boolean shutdownHookInstalled;
	/**
	 * Created once on first install and reused, so adding the hook again after removal registers
	 * the same Thread object.
	 */
	private Thread shutdownHook;
	
	/**
	 * Double-checked lazy creation; the volatile field makes the fully built instance visible to
	 * threads that skip the lock.
	 */
	public static MidiFactory getInstance() {
	    if (instance == null) {
	        synchronized (DefaultMidiFactory.class) {
		        if (instance == null) {
		            instance = new DefaultMidiFactory();
		        }
	        }
	    }
		return instance;
	}

	/**
	 * Возвращает информацию о MIDI устройствах.
	 */
	public MidiDevice.Info[] getMidiDeviceInfo() {
		// Reads the field once into a local, so a refresh on another thread between the null check
		// and the copy does not leave array null.
		MidiDevice.Info[] array = midiDeviceInfo;
		if (array == null) {
			array = MidiSystem.getMidiDeviceInfo();
			midiDeviceInfo = array;			
		}
		MidiDevice.Info[] copy = new MidiDevice.Info[array.length];
		System.arraycopy(array, 0, copy, 0, array.length);
		return copy;
	}

	/**
	 * Обновляет массив сведений об устройствах MIDI.
	 */
	public void refreshMidiDeviceInfo() {
		// Only drops the cache; the next getMidiDeviceInfo queries MidiSystem again.
		midiDeviceInfo = null;		
	}

    /**
     * Создает MIDI-менеджер.
     */
	public MidiManager createMidiManager() {
		return new DefaultMidiManager(this);
	}
	
	protected Receiver createReceiver(MidiDeviceHandler handler) {
		MidiDevice device = handler.getDevice();
		return new MidiDeviceReceiver(device, handler);
	}
	
	/**
	 * Synchronized on the factory, so two managers opening the same device at once end up with one
	 * DevInfo. Each call returns the shared handler and records the caller, and the manager set
	 * ignores a repeated registration.
	 */
	protected synchronized MidiDeviceHandler openMidiDevice(MidiDevice device, DefaultMidiManager manager) 
		throws MidiUnavailableException 
	{
		DevInfo info = (DevInfo)devInfoMap.get(device);
		if (info == null) {	
			if (!shutdownHookInstalled) {
				if (shutdownHook == null) {
					shutdownHook = new Thread(new Runnable(){
						public void run() {
							closeAllMidiDevices();
						}
					});					
				}
				Runtime.getRuntime().addShutdownHook(shutdownHook);
				shutdownHookInstalled = true;
			}			
			MidiDeviceHandler handler = new MidiDeviceHandler(device);
			Transmitter trans = null;
			// Java Sound reports 0 when a device has no transmitters and -1 when they are
			// unlimited, so only devices that cannot transmit skip the receiver wiring.
			if (device.getMaxTransmitters() != 0) {
				trans = device.getTransmitter();				
				if (trans != null) {
					Receiver receiver = createReceiver(handler);
					trans.setReceiver(receiver);				
				}
			}
			// If opening fails, the transmitter obtained above is closed and nothing is stored, so
			// a later call starts over from scratch.
			try {
				device.open();
			} catch (MidiUnavailableException ex) {
				if (trans != null) {
					trans.close();
				}
				throw ex;
			}
			info = new DevInfo(device, handler, trans);
			devInfoMap.put(device, info);			
		}
		info.managers.add(manager);
		return info.handler;
	}
	
	/**
	 * Releases one manager's hold, returning quietly when the device is unknown or this manager
	 * never held it. The map entry is removed under the lock, but the device close runs after the
	 * lock is released.
	 */
	protected void closeMidiDevice(MidiDevice device, DefaultMidiManager manager) {		
		DevInfo info = null;
		boolean closeDevice = false;
		synchronized (this) {						
			info = (DevInfo)devInfoMap.get(device);
			if (info == null) {
				return;				
			}
			if (!info.managers.remove(manager)) {
				return;
			}
			if (info.managers.isEmpty()) {
				closeDevice = true;
				devInfoMap.remove(device);
				// With no devices left, the shutdown hook is no longer needed.
				if (devInfoMap.isEmpty() && shutdownHookInstalled) {
					removeShutdownHook();
				}
			}			
		}
		if (closeDevice && info != null) {
			closeMidiDevice(info);			
		}
	}
		
	/**
	 * Copies the entries under the lock, then closes each device outside it, so device close calls
	 * do not hold the factory lock; the shutdown hook runs this method.
	 */
	protected void closeAllMidiDevices() {
		DevInfo[] devInfos = null;
		synchronized (this) {						
			int devCount = devInfoMap.size();
			if (devCount > 0) {
				devInfos = (DevInfo[])devInfoMap.values().toArray(new DevInfo[devCount]);
			}
		}
		if (devInfos != null) {
			int devCount = devInfos.length;
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Closing MidiDevice(s): "+devCount);
			}
			for (int i = 0; i < devCount; i++) {
				DevInfo info = devInfos[i];
				if (info == null) {
					continue;
				}
				closeMidiDevice(info);
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Closed MidiDevice(s).");
			}
		}		
		synchronized (this) {			
			if (devInfoMap.isEmpty() && shutdownHookInstalled) {
				removeShutdownHook();
			}			
		}
	}
		
	/**
	 * Closes the transmitter before the device it came from; the info string is captured first so
	 * both log lines name the same device.
	 */
	protected void closeMidiDevice(DevInfo info) {
		Transmitter trans = info.trans;
		if (trans != null) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Closing MidiTransmitter: "+trans);
			}
			trans.close();
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("MidiTransmitter closed: "+trans);
			}
		}
		MidiDevice device = info.device;
		if (device != null) {
			MidiDevice.Info devInfo = device.getDeviceInfo();
			String devInfoString = String.valueOf(devInfo);
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Closing MidiDevice: "+device+" -> "+devInfoString);
			}				
			device.close();
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("MidiDevice closed: "+device+" -> "+devInfoString);
			}				
		}		
	}
	
	private void removeShutdownHook() {
    	if (!shutdownHookInstalled) {
    		return;    		
    	}
    	// Runtime.removeShutdownHook throws IllegalStateException once the JVM is shutting down,
    	// as when this runs from the hook itself; the flag then stays set.
    	try {
    		Runtime.getRuntime().removeShutdownHook(shutdownHook);
    		shutdownHookInstalled = false;
    	}
    	catch (IllegalStateException ex) {    	
    	}		
	}

}
