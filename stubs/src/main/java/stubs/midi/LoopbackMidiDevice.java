// Stand-in for a MIDI interface (none on this machine): the loopback MIDI port.
package stubs.midi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Transmitter;

/**
 * Stand-in for a MIDI interface port, which this machine lacks: a MIDI device with both inputs and
 * outputs, wired to itself. A message sent to one of its receivers is queued and, on the port's own
 * delivery thread, a copy of it arrives at every transmitter's receiver, stamped with the port's
 * time in microseconds since it was opened, as input from a cable would be. The port moves
 * messages only while open.
 */
public class LoopbackMidiDevice implements MidiDevice {

	private static final Logger logger = Logger.getLogger(LoopbackMidiDevice.class.getName());

	/** The port's device info. */
	static class Info extends MidiDevice.Info {
		Info(String name, String vendor, String description, String version) {
			super(name, vendor, description, version);
		}
	}

	private final Info info;
	private final List<Receiver> receivers = new ArrayList<Receiver>();
	private final List<Transmitter> transmitters = new ArrayList<Transmitter>();
	private final LinkedBlockingQueue<MidiMessage> queue = new LinkedBlockingQueue<MidiMessage>();

	private volatile boolean open;
	private long openNanos;
	private Thread delivery;

	LoopbackMidiDevice(Info info) {
		this.info = info;
	}

	public MidiDevice.Info getDeviceInfo() {
		return info;
	}

	public synchronized void open() {
		if (open) {
			return;
		}
		queue.clear();
		openNanos = System.nanoTime();
		open = true;
		delivery = new Thread(new Runnable() {
			public void run() {
				deliver();
			}
		}, "MIDI-Loopback");
		delivery.setDaemon(true);
		delivery.start();
	}

	/** Closes the port with its receivers and transmitters; queued messages are dropped. */
	public void close() {
		Thread t;
		List<Object> ends;
		synchronized (this) {
			if (!open) {
				return;
			}
			open = false;
			t = delivery;
			delivery = null;
			ends = new ArrayList<Object>(receivers);
			ends.addAll(transmitters);
		}
		t.interrupt();
		if (t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		queue.clear();
		for (Object end : ends) {
			if (end instanceof Receiver) {
				((Receiver) end).close();
			} else {
				((Transmitter) end).close();
			}
		}
	}

	public boolean isOpen() {
		return open;
	}

	public synchronized long getMicrosecondPosition() {
		return open ? (System.nanoTime() - openNanos) / 1000L : -1L;
	}

	public int getMaxReceivers() {
		return -1;
	}

	public int getMaxTransmitters() {
		return -1;
	}

	public synchronized Receiver getReceiver() {
		Receiver r = new PortReceiver();
		receivers.add(r);
		return r;
	}

	public synchronized List<Receiver> getReceivers() {
		return new ArrayList<Receiver>(receivers);
	}

	public synchronized Transmitter getTransmitter() {
		Transmitter t = new PortTransmitter();
		transmitters.add(t);
		return t;
	}

	public synchronized List<Transmitter> getTransmitters() {
		return new ArrayList<Transmitter>(transmitters);
	}

	private void deliver() {
		try {
			while (open) {
				MidiMessage msg = queue.take();
				long stamp = getMicrosecondPosition();
				Transmitter[] ts;
				synchronized (this) {
					ts = transmitters.toArray(new Transmitter[transmitters.size()]);
				}
				for (Transmitter t : ts) {
					Receiver r = t.getReceiver();
					if (r == null) {
						continue;
					}
					try {
						r.send((MidiMessage) msg.clone(), stamp);
					} catch (RuntimeException e) {
						logger.log(Level.SEVERE, e.getMessage(), e);
					}
				}
			}
		} catch (InterruptedException e) {
			// closed
		}
	}

	/** The port's output: what it is sent goes to the port's input. */
	private class PortReceiver implements Receiver {
		private volatile boolean closed;

		public void send(MidiMessage message, long timeStamp) {
			if (closed) {
				throw new IllegalStateException("Receiver is closed");
			}
			if (!open) {
				throw new IllegalStateException("MIDI port is not open: " + info.getName());
			}
			queue.add((MidiMessage) message.clone());
		}

		public void close() {
			closed = true;
			synchronized (LoopbackMidiDevice.this) {
				receivers.remove(this);
			}
		}
	}

	/** The port's input: hands what arrives to the receiver set on it. */
	private class PortTransmitter implements Transmitter {
		private volatile Receiver receiver;

		public void setReceiver(Receiver receiver) {
			this.receiver = receiver;
		}

		public Receiver getReceiver() {
			return receiver;
		}

		public void close() {
			receiver = null;
			synchronized (LoopbackMidiDevice.this) {
				transmitters.remove(this);
			}
		}
	}

	@Override
	public String toString() {
		return "LoopbackMidiDevice[" + info.getName() + "]";
	}
}
