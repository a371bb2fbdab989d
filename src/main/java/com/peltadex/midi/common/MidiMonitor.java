package com.peltadex.midi.common;

import com.peltadex.midi.MidiProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * This {@link MidiProcessor} maintains a {@link MidiMonitorPanel} whenever one
 * is open and outputs some information about the MIDI messages to this panel.
 */
public class MidiMonitor implements MidiProcessor {

	// ------------------------------
	// - Logging -
	// ------------------------------

	private static final Logger logger = Logger.getLogger(MidiMonitor.class.getName());

	// ------------------------------
	// - Implementation -
	// ------------------------------

	/**
	 * Data bundle for the last MIDI message.
	 */
	protected static class Info {
		long time;
		int status;
		int data1;
		int data2;
	}

	// The members
	private final Info info1 = new Info();
	/**
	 * The writer fills whichever buffer lastInfo does not point to, then publishes it. A reader
	 * holding lastInfo sees a complete record unless two further events arrive while it reads.
	 */
	private final Info info2 = new Info();

	/**
	 * These fields are volatile so the panel thread sees the latest values without locking.
	 */
	volatile long events;
	volatile Info lastInfo; // Flipflops between info1/info2
	volatile long lastTimingClockTime;
	volatile long lastActiveSensingTime;

	private volatile MidiMonitorPanel panel;

	/**
	 * Constructor.
	 */
	public MidiMonitor() {
		// Starts at info2 so the first reset() fills info1 and publishes it.
		lastInfo = info2;
		reset();
	}

	// ------------------------------
	// - Lifecycle -
	// ------------------------------

	@Override
	public void process(final long time, final int status) {
		switch (status) {
		// Timing Clock (0xF8) and Active Sensing (0xFE) are frequent real-time bytes. They stay
		// out of the count and trigger no panel refresh.
		case ShortMessage.TIMING_CLOCK:
			lastTimingClockTime = time;
			// Only the time is remembered, the message is not logged or counted
			break;
		case ShortMessage.ACTIVE_SENSING:
			lastActiveSensingTime = time;
			// Only the time is remembered, the message is not logged or counted
			break;
		default:
			if (logger.isLoggable(Level.FINER))
				logger.finer("MidiEvent: time=" + time + ", status=" + status);

			// Swap the last info
			final Info info = (lastInfo == info2) ? info1 : info2;
			info.time = time;
			info.status = status;
			// -1 marks a data byte the message does not carry.
			info.data1 = -1;
			info.data2 = -1;
			// lastInfo is assigned only after every field is set. Assigning it earlier would let
			// the panel read a half-filled record.
			lastInfo = info;

			// Just increment the counter...
			events++;

			// Refresh the panel if one is available...
			final MidiMonitorPanel p = panel;
			// The panel is read once into a local so a concurrent setPanel(null) cannot clear it
			// between the check and the call.
			if (p != null)
				p.refreshLater();
			break;
		}
	}

	@Override
	public void process(final long time, final int status, final int data1) {
		if (logger.isLoggable(Level.FINER))
			logger.finer("MidiEvent: time=" + time + ", status=" + status + ", data1=" + data1);

		// Swap the last info
		final Info info = (lastInfo == info2) ? info1 : info2;
		info.time = time;
		info.status = status;
		info.data1 = data1;
		info.data2 = -1;
		lastInfo = info;

		// Just increment the counter...
		events++;

		// Refresh the panel if one is available...
		final MidiMonitorPanel p = panel;
		if (p != null)
			p.refreshLater();
	}

	@Override
	public void process(final long time, final int status, final int data1, final int data2) {
		if (logger.isLoggable(Level.FINER))
			logger.finer("MidiEvent: time=" + time + ", status=" + status + ", data1=" + data1 + ", data2=" + data2);

		// Swap the last info
		final Info info = (lastInfo == info2) ? info1 : info2;
		info.time = time;
		info.status = status;
		info.data1 = data1;
		info.data2 = data2;
		lastInfo = info;

		// Just increment the counter...
		events++;

		// Refresh the panel if one is available...
		final MidiMonitorPanel p = panel;
		if (p != null)
			p.refreshLater();
	}

	@Override
	public void process(final long time, final ShortMessage mc) {
		final int status = mc.getStatus();
		final int len = mc.getLength();

		// Dispatching by length routes one-byte messages through the clock and sensing filter
		// above.
		switch (len) {
		case 1:
			process(time, status);
			break;
		case 2:
			process(time, status, mc.getData1());
			break;
		case 3:
			process(time, status, mc.getData1(), mc.getData2());
			break;
		default:
			if (logger.isLoggable(Level.FINER))
				logger.finer("MidiEvent: time=" + time + ", status=" + status + ", length=" + len + ", message=" + mc);

			// Swap the last info
			final Info info = (lastInfo == info2) ? info1 : info2;
			info.time = time;
			info.status = status;
			info.data1 = mc.getData1();
			info.data2 = mc.getData2();
			lastInfo = info;

			// Just increment the counter...
			events++;

			// Refresh the panel if one is available...
			final MidiMonitorPanel p = panel;
			if (p != null)
				p.refreshLater();
			break;
		}
	}

	@Override
	public void process(final long time, final SysexMessage sm) {
		final int status = sm.getStatus();
		final int len = sm.getLength();
		if (logger.isLoggable(Level.FINER))
			logger.finer("MidiEvent: time=" + time + ", status=" + status + ", length=" + len + ", message=" + sm);

		// Swap the last info
		final Info info = (lastInfo == info2) ? info1 : info2;
		info.time = time;
		info.status = status;
		// Only the SysEx status is kept; its data is not recorded.
		info.data1 = -1;
		info.data2 = -1;
		lastInfo = info;

		// Just increment the counter...
		events++;

		// Refresh the panel if one is available...
		final MidiMonitorPanel p = panel;
		if (p != null)
			p.refreshLater();
	}

	public void shutdown() {
		if (logger.isLoggable(Level.FINE))
			logger.fine("MidiMonitor stopped: events=" + events);
	}

	// ------------------------------
	// - Public -
	// ------------------------------

	public void reset() {
		final Info info = (lastInfo == info2) ? info1 : info2;
		info.time = 0;
		// A status of -1 means no message has been seen since the reset.
		info.status = -1;
		info.data1 = -1;
		info.data2 = -1;
		lastInfo = info;

		lastTimingClockTime = 0;
		lastActiveSensingTime = 0;
		events = 0;

		final MidiMonitorPanel p = panel;
		if (p != null)
			p.refreshLater();
	}

	final MidiMonitorPanel getPanel() {
		return panel;
	}

	final void setPanel(MidiMonitorPanel panel) {
		this.panel = panel;
	}
}
