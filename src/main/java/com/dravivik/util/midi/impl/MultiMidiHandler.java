/*
 * Forwards every message, in array order, to each listener in an array. Each add or remove builds
 * a new array instead of editing the old one in place.
 */
package com.dravivik.util.midi.impl;

import com.dravivik.util.midi.MidiListener;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;

public class MultiMidiHandler implements MidiListener {

	// design

	private MidiListener[] listeners;

	// construction

	public MultiMidiHandler(MidiListener[] listeners) {
		// The array is stored as given, not copied, so changes the caller makes to it reach this
		// handler until the first add or remove replaces it.
		this.listeners = listeners;
	}

	// interface

	@Override
	public void send(MidiEvent event) {
		for (MidiListener listener : listeners) {
			listener.send(event);
		}
	}

	@Override
	public void send(MidiMessage message, long time) {
		for (MidiListener listener : listeners) {
			listener.send(message, time);
		}
	}

	// access

	public int getListenerCount() {
		return listeners.length;
	}

	// modification

	public void addMidiListener(MidiListener listener) {
		if (listener == null) {
			return;
		}
		MidiListener[] old = this.listeners;
		MidiListener[] arr = new MidiListener[old.length + 1];
		System.arraycopy(old, 0, arr, 0, old.length);
		arr[old.length] = listener;
		listeners = arr;
	}

	public void removeMidiListener(MidiListener listener) {
		if (listener == null) {
			return;
		}
		// find
		MidiListener[] old = this.listeners;
		// Removes only the first identical entry: [A, B, A] minus A gives [B, A], and an absent
		// listener leaves the array unchanged.
		int idx = -1;
		for (int i = 0; i < old.length; i++) {
			MidiListener candidate = old[i];
			if (candidate == listener) {
				idx = i;
				break;
			}
		}
		if (idx < 0) {
			return;
		}
		// remove
		MidiListener[] arr = new MidiListener[old.length - 1];
		System.arraycopy(old, 0, arr, 0, idx);
		System.arraycopy(old, idx + 1, arr, idx, old.length - idx - 1);
		listeners = arr;
	}

}
