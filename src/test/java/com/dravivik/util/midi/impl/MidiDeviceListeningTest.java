/*
 * Checks how a MIDI manager opens an input device and hands its messages to listeners. Each test
 * takes the first port named "Loopback" that has both a transmitter and a receiver, sends messages
 * into its receiver and waits for them on Collector queues. A listener tied to a device gets
 * MidiDeviceEvents naming that device, and a listener given a channel gets only that channel's
 * voice messages. Two managers can open one device, which stays open until both have closed it or
 * closed themselves, and a closing manager detaches its own listeners.
 */
package com.dravivik.util.midi.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.midi.MidiListener;
import com.dravivik.util.midi.MidiManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Opening a MIDI input through a manager and listening to it (MIDI Logger, learn dialog, Java
 * Sound MIDI device). The machine's MIDI port is the loopback port of the stand-in provider.
 */
@Timeout(30)
class MidiDeviceListeningTest {

	/**
	 * Queues every message a listener gets, so the test thread can wait for events that may arrive
	 * after send has returned.
	 */
	static class Collector implements MidiListener {
		final BlockingQueue<MidiEvent> events = new LinkedBlockingQueue<MidiEvent>();

		public void send(MidiMessage msg, long timeStamp) {
			// The two-argument form is wrapped in a MidiEvent, so both forms land in the same
			// queue.
			events.add(new MidiEvent(msg, timeStamp));
		}

		public void send(MidiEvent midiEvent) {
			events.add(midiEvent);
		}

		int nextStatus() throws InterruptedException {
			// Waits up to five seconds and then fails the test instead of blocking forever.
			MidiEvent e = events.poll(5, TimeUnit.SECONDS);
			assertNotNull(e, "no MIDI event arrived");
			return e.getMessage().getStatus();
		}
	}

	private static MidiDevice loopback(MidiManager manager) throws Exception {
		for (MidiDevice.Info info : manager.getMidiDeviceInfo()) {
			MidiDevice dev = manager.getMidiDevice(info);
			// A receiver is needed to send messages in, and a transmitter for them to come back
			// out to the manager's listeners.
			if (dev.getMaxTransmitters() != 0 && dev.getMaxReceivers() != 0 && info.getName().contains("Loopback")) {
				return dev;
			}
		}
		throw new AssertionError("no loopback MIDI port");
	}

	@Test
	void listenersReceiveTheMessagesOfAnOpenedDevice() throws Exception {
		MidiManager manager = DefaultMidiFactory.getInstance().createMidiManager();
		MidiDevice device = loopback(manager);
		Collector omni = new Collector();
		Collector channel3 = new Collector();
		manager.addMidiListener(omni, device);
		// The channel argument is zero-based: 2 means channel 3, whose note-on status is 0x92.
		manager.addMidiListener(channel3, device, 2);
		manager.openMidiDevice(device);
		try {
			assertTrue(device.isOpen());
			Receiver out = device.getReceiver();
			// A timestamp of -1 means the message carries no time stamp.
			out.send(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 100), -1);
			out.send(new ShortMessage(ShortMessage.NOTE_ON, 2, 62, 100), -1);
			out.send(new ShortMessage(ShortMessage.TIMING_CLOCK), -1);

			MidiEvent first = omni.events.poll(5, TimeUnit.SECONDS);
			assertTrue(first instanceof MidiDeviceEvent);
			assertSame(device, ((MidiDeviceEvent) first).getDevice());
			// 0x90 is the channel 1 note-on sent first; the omni listener gets every message in
			// sending order.
			assertEquals(0x90, first.getMessage().getStatus());
			assertEquals(0x92, omni.nextStatus());
			assertEquals(0xF8, omni.nextStatus());
			// the channel listener gets its channel only; system messages reach omni alone
			assertEquals(0x92, channel3.nextStatus());
			// The 200 ms wait shows the channel listener got neither the channel 1 note nor the
			// clock.
			assertNull(channel3.events.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			manager.close();
		}
		// Closing the manager also closed the device it had opened.
		assertFalse(device.isOpen());
	}

	@Test
	void aDeviceSharedByTwoManagersStaysOpenUntilBothCloseIt() throws Exception {
		MidiManager a = DefaultMidiFactory.getInstance().createMidiManager();
		MidiManager b = DefaultMidiFactory.getInstance().createMidiManager();
		MidiDevice device = loopback(a);
		Collector la = new Collector();
		Collector lb = new Collector();
		// Without a device argument, a listener hears every device its manager opens.
		a.addMidiListener(la);
		b.addMidiListener(lb);
		a.openMidiDevice(device);
		b.openMidiDevice(device);
		try {
			device.getReceiver().send(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 7, 64), -1);
			assertEquals(0xB0, la.nextStatus());
			assertEquals(0xB0, lb.nextStatus());

			// Opening is counted per manager: the device stays open for b, but a's listener stops
			// receiving.
			a.closeMidiDevice(device);
			assertTrue(device.isOpen(), "b still uses the device");
			device.getReceiver().send(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 7, 0), -1);
			assertEquals(0xB0, lb.nextStatus());
			assertNull(la.events.poll(200, TimeUnit.MILLISECONDS), "a's listener was detached");
		} finally {
			a.close();
			b.close();
		}
		// Only after b closes as well is the device closed.
		assertFalse(device.isOpen());
	}

	@Test
	void aClosedManagerStopsListeningWhileAnotherManagerKeepsTheDeviceOpen() throws Exception {
		MidiManager a = DefaultMidiFactory.getInstance().createMidiManager();
		MidiManager b = DefaultMidiFactory.getInstance().createMidiManager();
		MidiDevice device = loopback(a);
		Collector la = new Collector();
		Collector lb = new Collector();
		a.addMidiListener(la, device);
		b.addMidiListener(lb);
		a.openMidiDevice(device);
		b.openMidiDevice(device);
		try {
			// Closing the whole manager, not only the device, also detaches a's device-bound
			// listener.
			a.close();
			assertTrue(device.isOpen(), "b still uses the device");
			device.getReceiver().send(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, 7, 0), -1);
			assertEquals(0xB0, lb.nextStatus());
			assertNull(la.events.poll(200, TimeUnit.MILLISECONDS), "a's listener was detached");
		} finally {
			b.close();
		}
		assertFalse(device.isOpen());
	}
}
