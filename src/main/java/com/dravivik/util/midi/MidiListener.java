package com.dravivik.util.midi;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

/**
 * Интерфейс для получения информации от MIDI-устройств.
 *
 */
public interface MidiListener {
	
	/**
	 * Receives one message together with its time stamp.
	 */
	public void send(MidiMessage msg, long timeStamp);
	
	/**
	 * Receives a message packed with its tick position.
	 */
	public void send(MidiEvent midiEvent);
		
}
