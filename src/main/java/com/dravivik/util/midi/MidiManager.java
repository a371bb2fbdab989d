/*
 * Contract for finding MIDI devices, opening and closing them, and attaching MidiListener
 * receivers to every open device, to one device, or to one channel of one device. In
 * DefaultMidiManager the channel form takes -1 (MidiConst.OMNI_CHANNEL) through 15, and the
 * two-argument forms use the omni channel.
 */
package com.dravivik.util.midi;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;

/**
 * Интерфейс для управления и использования MIDI-устройств.
 *
 */
public interface MidiManager {
	
	public void refreshMidiDeviceInfo();
	
    public MidiDevice.Info[] getMidiDeviceInfo();

    public MidiDevice getMidiDevice(MidiDevice.Info deviceInfo) throws MidiUnavailableException;

	public void openMidiDevice(MidiDevice midiDevice) throws MidiUnavailableException;

    public void closeMidiDevice(MidiDevice midiDevice);

    public void closeAllMidiDevices();

    public void close();

	public void addMidiListener(MidiListener listener);

	public void addMidiListener(MidiListener listener, MidiDevice midiDevice);

	public void addMidiListener(MidiListener listener, MidiDevice midiDevice, int channel);
	
	public void removeMidiListener(MidiListener listener);
	
	public void removeMidiListener(MidiListener listener, MidiDevice midiDevice);
	
	public void removeMidiListener(MidiListener listener, MidiDevice midiDevice, int channel);

}
