/*
 * Fans out messages from one MidiDevice to an omni listener, which sees every message, and to
 * per-channel listeners, which see only channel messages whose low status nibble matches their
 * slot. Each slot holds null, a single listener, or, once a second listener is added, a
 * MultiMidiHandler. The device is only stored and returned.
 */
package com.dravivik.util.midi.impl;

import com.dravivik.util.midi.MidiListener;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

public class MidiDeviceHandler implements MidiListener {

	private final MidiDevice device;

	// omni listener
	private MidiListener omni;

	// per channel listeners
	private MidiListener[] channels;

	public MidiDeviceHandler(MidiDevice device) {
		this.device = device;
		// initialize 16 midi channels
		channels = new MidiListener[16];
	}

	@Override
	public void send(MidiEvent event) {
		// The omni listener gets each message before any channel listener does.
		MidiListener listener = omni;
		if (listener != null) {
			listener.send(event);
		}
		int status = event.getMessage().getStatus();
		// Only statuses 0x80 to 0xEF are channel messages, and their low nibble is the channel, so
		// 0x9A goes to slot 10. System messages reach only the omni listener.
		if (status < 0xf0 && status >= 0x80) {
			listener = channels[status & 0xf];
			if (listener != null) {
				listener.send(event);
			}
		}
	}

	@Override
	public void send(MidiMessage message, long time) {
		MidiListener listener = omni;
		if (listener != null) {
			listener.send(message, time);
		}
		int status = message.getStatus();
		if (status < 0xf0 && status >= 0x80) {
			listener = channels[status & 0xf];
			if (listener != null) {
				listener.send(message, time);
			}
		}
	}

	public void addMidiListener(MidiListener listener) {
		addMidiListener(listener, -1);
	}

	/**
	 * A negative channel targets the omni slot. Other values index the 16-entry array, so a
	 * channel above 15 throws ArrayIndexOutOfBoundsException. Adding the same listener twice means
	 * it receives each message twice.
	 */
	public void addMidiListener(MidiListener listener, int channel) {
		if (listener == null) {
			return;
		}
		if (channel < 0) {
			MidiListener current = omni;
			if (current == null) {
				omni = listener;
			} else if (current instanceof MultiMidiHandler) {
				MultiMidiHandler multi = (MultiMidiHandler) current;
				multi.addMidiListener(listener);
			} else {
				// A second listener turns the slot into a MultiMidiHandler holding the old and the
				// new listener, in that order.
				omni = new MultiMidiHandler(new MidiListener[] { current, listener });
			}
		} else {
			MidiListener current = channels[channel];
			if (current == null) {
				channels[channel] = listener;
			} else if (current instanceof MultiMidiHandler) {
				MultiMidiHandler multi = (MultiMidiHandler) current;
				multi.addMidiListener(listener);
			} else {
				channels[channel] = new MultiMidiHandler(new MidiListener[] { current,
						listener });
			}
		}
	}

	public void removeMidiListener(MidiListener listener) {
		removeMidiListener(listener, -1);
	}

	public void removeMidiListener(MidiListener listener, int channel) {
		if (listener == null) {
			return;
		}
		if (channel < 0) {
			MidiListener current = omni;
			if (current != null) {
				// Matching is by identity: if the listener is listed twice, only the first entry
				// goes, and a listener found nowhere is ignored.
				if (current == listener) {
					omni = null;
				} else if (current instanceof MultiMidiHandler) {
					MultiMidiHandler multi = (MultiMidiHandler) current;
					multi.removeMidiListener(listener);
				}
			}
		} else {
			MidiListener current = channels[channel];
			if (current != null) {
				if (current == listener) {
					channels[channel] = null;
				} else if (current instanceof MultiMidiHandler) {
					MultiMidiHandler multi = (MultiMidiHandler) current;
					multi.removeMidiListener(listener);
				}
			}
		}
	}

	public MidiDevice getDevice() {
		return device;
	}

}
