/*
 * Adapts a javax.sound.midi Receiver to a MidiListener. Each received message is wrapped, together
 * with the device and timestamp, in a MidiDeviceEvent and passed to the listener's event form of
 * send.
 */
package com.dravivik.util.midi.impl;

import com.dravivik.util.midi.MidiListener;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;

public class MidiDeviceReceiver implements Receiver {

	// design

	private final MidiDevice device;
	private final MidiListener listener;

	// construction

	public MidiDeviceReceiver(MidiDevice device, MidiListener listener) {
		this.device = device;
		this.listener = listener;
	}

	// interface

	@Override
	public void send(MidiMessage message, long timeStamp) {
		MidiEvent event = new MidiDeviceEvent(device, message, timeStamp);
		listener.send(event);
	}

	@Override
	public void close() {
	}

}
