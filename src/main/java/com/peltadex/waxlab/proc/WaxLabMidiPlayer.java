/*
 * Plays a MIDI track in real time on a pool thread, sending each event through a filter to a
 * target processor once its position is reached. The thread loop idles while not playing; while
 * playing it repeatedly has the reader feed nodes to consume, which dispatches events that are due
 * and records how long to sleep until the next one. play, stop, setStopLineOfs and shutdown only
 * set flags and wake the reader, so the loop notices them on its next pass. When a stop is seen,
 * note-offs go out through SendAllNotesOff before playback ends. startup must run first, since it
 * starts the loop thread.
 */
package com.peltadex.waxlab.proc;

import com.dravivik.util.Clock;
import com.dravivik.util.Platform;
import com.dravivik.util.midi.MidiFilter;
import com.dravivik.util.midi.model.MidiNode;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.TrackNode;
import com.dravivik.util.thread.ThreadPool;
import com.dravivik.util.thread.Work;
import com.peltadex.midi.MidiProcessor;
import com.peltadex.midi.common.SysexMidiMsg;
import com.peltadex.model.LineUtil;
import com.peltadex.model.impl.MidiTrackReader;
import com.peltadex.studio.SyncClock;
import com.peltadex.waxlab.impl.MidiPlayer;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WaxLabMidiPlayer implements MidiPlayer, NodeConsumer {
	private static final Logger logger = Platform.getLogger(WaxLabMidiPlayer.class);

	protected class Player implements Runnable {
		public void run() {
			loop();
		}
	}

	/**
	 * Turns each node the reader reports into a note-off stamped with this object's time field,
	 * and returns true for every node.
	 */
	protected class SendAllNotesOff implements NodeConsumer {
		protected long time;

		public boolean consume(Node node) {
			final TrackNode tn = (TrackNode) node;
			int status = tn.getStatus();
			switch (status & 0xF0) {
			case 0x90:
				// A note-on with velocity 0 already acts as a note-off in MIDI, so only nonzero
				// velocities need one.
				if (tn.getData2() != 0)
					sendNoteOff(time, tn, status);
				break;
			case 0xA0:
				sendNoteOff(time, tn, status);
				break;
			}
			return true;
		}

	}

	private static final long WAIT_NANOS = -129542144L;

	protected ThreadPool threadPool;
	protected Work work;
	protected Thread thread;
	protected volatile boolean loop;
	protected volatile boolean play;
	/**
	 * Nanosecond position at or past which playback stops; Long.MAX_VALUE means no limit, and
	 * Long.MIN_VALUE from shutdown makes the next node stop at once.
	 */
	protected volatile long stopLineOfs;
	protected volatile boolean stop;
	/**
	 * Nanoseconds until the next pending event, set by consume and used by loop; when it stays
	 * Long.MAX_VALUE the reader sleeps until woken.
	 */
	protected long sleep;
	protected final MidiTrackReader reader;
	protected final float tickRate;
	protected final MidiProcessor target;
	protected final Clock clock;

	protected long time;

	protected final SyncClock syncClock;

	/**
	 * Subtracted from the synced clock to get the current playback position in nanoseconds.
	 */
	protected long startTimeBase;
	protected MidiFilter midiFilter;
	private final Player player = new Player();
	private final SendAllNotesOff sendAllNotesOff = new SendAllNotesOff();

	public WaxLabMidiPlayer(MidiTrackReader reader, MidiFilter midiFilter, MidiProcessor target, Clock clock,
			SyncClock syncClock, ThreadPool threadPool) throws InterruptedException {
		this.threadPool = threadPool;
		this.reader = reader;
		this.tickRate = reader.getTickRate();
		this.target = target;
		this.clock = clock;
		this.syncClock = syncClock;
		this.stopLineOfs = Long.MAX_VALUE;
		setMidiFilter(midiFilter);
	}

	public long getStartTimeBase() {
		return startTimeBase;
	}

	public void setStartTimeBase(long startTimeBase) {
		this.startTimeBase = startTimeBase;
	}

	public MidiFilter getMidiFilter() {
		return midiFilter;
	}

	public void setMidiFilter(MidiFilter midiFilter) {
		if (midiFilter == null)
			throw new NullPointerException("midiFilter");
		this.midiFilter = midiFilter;
	}

	public synchronized boolean isRunning() {
		return loop;
	}

	public void startup() throws InterruptedException {
		// Setting loop under the lock makes a second startup return early; if the pool fails to
		// start the thread, the finally resets loop so startup can be tried again.
		synchronized (this) {
			if (loop)
				return;
			loop = true;
		}
		boolean success = false;
		try {
			this.work = threadPool.start(this.player);
			this.thread = threadPool.getThread(this.work);
			success = true;
		} finally {
			if (!success)
				synchronized (this) {
					loop = false;
				}
		}
	}

	public void shutdown() {
		// Clears play and sets stop plus a minimum stop offset, then wakes the reader so a
		// sleeping loop sends note-offs and exits.
		synchronized (this) {
			if (!loop)
				return;
			loop = false;
			play = false;
			stop = true;
			stopLineOfs = Long.MIN_VALUE;
		}
		reader.wakeup();
	}

	public void play() {
		// Clears any pending stop before enabling play, then wakes the reader out of its idle
		// sleep.
		stop = false;
		play = true;
		reader.wakeup();
	}

	public void stop() {
		play = false;
		stop = true;
		reader.wakeup();
	}

	public long getStopLineOfs() {
		return stopLineOfs;
	}

	public void setStopLineOfs(long stopLineOfs) {
		synchronized (this) {
			this.stopLineOfs = stopLineOfs;
		}
		// Waking the reader makes the loop read nodes again against the new limit.
		reader.wakeup();
	}

	protected void loop() {
		try {
			if (logger.isLoggable(Level.FINE))
				logger.fine("WaxLabMidiPlayer thread started: " + this);
			boolean finer = logger.isLoggable(Level.FINER);
			while (loop) {
				if (!play) {
					if (finer) {
						logger.finer("Waiting to start playback...");

					}
					try {
						// While idle the thread sleeps on the reader; play, stop, setStopLineOfs
						// and shutdown wake it so the loop rechecks its flags. Interruption is
						// ignored.
						reader.sleep(WAIT_NANOS);
					} catch (InterruptedException e) {
					}
					continue;
				}
				if (finer) {
					logger.finer("Midi playback started: " + this);
				}
				outer: while (true) {
					// Reset before each read so a wait from the previous pass is not reused.
					sleep = Long.MAX_VALUE;
					reader.read(this);

					// stop can come from stop(), shutdown() or consume reaching stopLineOfs; both
					// flags are cleared, note-offs are sent, and control returns to the outer
					// loop, which idles or exits once loop is false.
					if (stop) {
						if (finer)
							logger.finer("Midi playback stopping: " + this);
						stop = false;
						play = false;
						reader.getAllNotesOff(sendAllNotesOff);
						if (finer)
							logger.finer("Midi playback stopped: " + this);
						break outer;
					}

					try {
						reader.sleep(sleep);
					} catch (InterruptedException ignore) {
					}
				}
			}
		} catch (Throwable e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		} finally {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("WaxLabMidiPlayer thread stopped: " + this);
			}
		}
	}

	public boolean consume(Node node) {
		final MidiNode tn = (MidiNode) node;
		long tick = tn.getTick();
		// Node position in nanoseconds, from its tick and the reader's tick rate.
		long p = LineUtil.getNanoOfs(tick, tickRate);
		if (p >= stopLineOfs) {
			stop = true;
			return false;
		}
		long time = clock.nanos();
		// t is the current playback position; an event is due once p <= t.
		long t = syncClock.nanoSync(time) - startTimeBase;
		// Future event: store the wait and return false to end this pass. With p at 5,000,000 and
		// t at 3,000,000 the sleep is 2,000,000 ns.
		if (p > t) {
			sleep = p - t;
			return false;
		}
		int len = tn.getLength(), status, data1, data2;
		switch (len) {
		case 3:
			status = tn.getStatus();
			data1 = tn.getData1();
			data2 = tn.getData2();
			if (midiFilter.accept(status, data1, data2))
				target.process(time + p - t, status, data1, data2);
			break;
		case 2:
			status = tn.getStatus();
			data1 = tn.getData1();
			if (midiFilter.accept(status, data1))
				target.process(time + p - t, status, data1);
			break;
		case 1:
			status = tn.getStatus();
			if (midiFilter.accept(status))
				target.process(time + p - t, status);
			break;
		// Only status 0xF0 with a positive length, 4 or more since 1 to 3 are handled above, is
		// sent here as a copy of its bytes; other nodes are skipped but still return true.
		default:
			switch (tn.getStatus()) {
			case 0xF0:
				if (len > 0) {
					byte[] data = new byte[len];
					tn.read(0, data, 0, len);
					final SysexMidiMsg sxm = new SysexMidiMsg(data);
					if (midiFilter.accept(sxm))
						target.process(time + p - t, sxm);
				}
			}
		}
		return true;
	}

	protected void sendNoteOff(long time, MidiNode node, int status) {
		// Keeps the channel nibble and builds a note-off with velocity 0, so status 0x93 becomes
		// 0x83.
		final int channel = status & 0xF;
		final int noteIdx = node.getData1();
		status = 0x80 | channel;
		target.process(time, status, noteIdx, 0);
	}

}
