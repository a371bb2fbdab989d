package com.peltadex.midi.common;

import com.dravivik.util.ThreadManager;
import com.dravivik.util.lock.Lock;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.LockSupport;
import com.peltadex.midi.MidiProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;

/**
 * Queues incoming short messages under a lock and hands them to the target in arrival order on a
 * single consumer thread. Entries are pooled in a free list to avoid an allocation per event.
 */
public class AsyncMidiProcessor implements MidiProcessor
{
    static private final Logger logger = Logger.getLogger(AsyncMidiProcessor.class.getName());

    protected MidiProcessor target;
    protected final ThreadManager threadManager;
    protected int threadPrio;
    protected String threadName;
    protected final LockSupport lockSupport;
    protected final Lock lock;
    /**
     * first/last form the FIFO queue and free is the entry pool; all three are only read or
     * written while holding lock.
     */
    protected Entry first, last, free;
    protected volatile Thread thread;
    protected volatile boolean active;

    protected class Entry
    {
        protected Entry next;
        protected ShortMessage mc;
        protected long time;
        protected int status;
        protected int data1;
        protected int data2;

        public void fireAndForget()
        {
            // The target is read once, so a concurrent setTarget cannot change it mid-dispatch;
            // with no target the event is dropped.
            final MidiProcessor mp = target;

            if (mp == null) {
                mc = null;
                return;
            }

            if (mc != null) {
                mp.process(time, mc);
                // Cleared because pooled entries are reused by the other process overloads, which
                // never set mc; a stale message here would be sent again instead of their data.
                mc = null;
            } else if (data2 < 0) {
                if (data1 < 0) {
                    mp.process(time, status);
                } else {
                    mp.process(time, status, data1);
                }
            } else {
                mp.process(time, status, data1, data2);
            }
        }
    }

    protected class Proc implements Runnable
    {
        public void run()
        {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("AsyncMidiProcessor thread started: " + AsyncMidiProcessor.this);
            }

            try {
                // The thread manager is optional; with none, the thread is simply not registered.
                if (threadManager != null) threadManager.registerThread(Thread.currentThread());
                asyncLoop();
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            } finally {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("AsyncMidiProcessor thread stopped: " + AsyncMidiProcessor.this);
                }

                if (threadManager != null) threadManager.unregisterThread(Thread.currentThread());
            }
        }
    }

    /**
     * Create new AsyncMidiProcessor
     *
     * @param lockSupport used to park and wake the consumer thread
     * @param lockFactory creates the queue lock
     * @param fair lock fairness
     * @param threadManager optional manager the consumer thread is registered with
     * @param threadPrio consumer thread prio
     * @param threadName consumer thread name
     */
    public AsyncMidiProcessor(
    		final LockSupport lockSupport,
    		final LockFactory lockFactory, final boolean fair,
    		final ThreadManager threadManager,
    		final int threadPrio, final String threadName)
    {
    	this.lockSupport = lockSupport;
        lock = lockFactory.createLock(fair);
        this.threadManager = threadManager;
        this.threadPrio = threadPrio;
        this.threadName = threadName;
    }

    /**
     * Starts the message delivering thread
     */
    public synchronized void start()
    {
    	// Calling start while already running does nothing, so only one consumer thread exists.
    	if (active) return;

    	active = true;
        thread = new Thread(new Proc(), threadName);
        thread.setPriority(threadPrio);
        // Daemon, so a running consumer never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * stops the message delivering thread
     */
    public synchronized void stop()
    {
        active = false;
        // Wakes the consumer if it is parked so it notices active is false and leaves its loop;
        // events still queued are not delivered.
        lockSupport.unpark(thread);
    }

    /**
     * returns a new Enty from pool or creates a new one
     *
     * @return new Entry
     */
    protected Entry newEntry()
    {
        // Callers must hold lock; the free list has no other guard.
        @SuppressWarnings("hiding")
		Entry entry = free;

        if (entry == null) {
            entry = new Entry();
        } else {
            free = entry.next;
            entry.next = null;
        }

        return entry;
    }

    /**
     * called to process a MIDI event
     *
     * @param time
     *            timestamp
     * @param status
     *            MIDI status byte
     */
    public void process(final long time, final int status)
    {
        lock.lock();
        try {
            Entry entry = newEntry();

            entry.time = time;
            entry.status = status;
            // -1 tells fireAndForget that both data bytes are absent.
            entry.data1 = -1;
            entry.data2 = -1;

            if (last == null) {
            	first = entry;
            } else {
            	last.next = entry;
            }

            last = entry;
        } finally {
            lock.unlock();
        }

        // The consumer is woken only after the lock is released, so it can dequeue without waiting
        // on this producer.
        lockSupport.unpark(thread);
    }

    /**
     * called to process a MIDI event
     *
     * @param time
     *            timestamp
     * @param status
     *            MIDI status byte
     * @param data1
     *            first MIDI data byte
     */
    public void process(final long time, final int status, final int data1)
    {
    	lock.lock();
        try {
            Entry entry = newEntry();

            entry.time = time;
            entry.status = status;
            entry.data1 = data1;
            entry.data2 = -1;

            if (last == null) {
            	first = entry;
            } else {
            	last.next = entry;
            }

            last = entry;
        } finally {
            lock.unlock();
        }

        lockSupport.unpark(thread);
    }

    /**
     * called to process a MIDI event
     *
     * @param time
     *            timestamp
     * @param status
     *            MIDI status byte
     * @param data1
     *            first MIDI data byte
     * @param data2
     *            second MIDI data byte
     */
    public void process(final long time, final int status, final int data1,
                        final int data2)
    {
    	lock.lock();
        try {
            Entry entry = newEntry();

            entry.time = time;
            entry.status = status;
            entry.data1 = data1;
            entry.data2 = data2;

            if (last == null) {
            	first = entry;
            } else {
            	last.next = entry;
            }

            last = entry;
        } finally {
            lock.unlock();
        }

        lockSupport.unpark(thread);
    }

    public void process(final long time, final ShortMessage mc)
    {
        lock.lock();
        try {
            Entry entry = newEntry();

            entry.time = time;
            // The data fields keep whatever the pooled entry held before; fireAndForget checks mc
            // first, so they are ignored.
            entry.mc = mc;

            if (last == null) {
            	first = entry;
            } else {
            	last.next = entry;
            }

            last = entry;
        } finally {
            lock.unlock();
        }

        lockSupport.unpark(thread);
    }

    /**
     * System exclusive messages are dropped and never queued.
     */
    public void process(final long time, final SysexMessage sm)
    {
    	// sysex messages are not processed
    }

    public void shutdown()
    {
        stop();
    }

    protected void asyncLoop() throws Exception
    {
		@SuppressWarnings("hiding")
		Entry entry;

		Entry oldChain;
        // active is checked once per pass, so after stop the loop ends at the next pass even if
        // entries remain.
        for (oldChain = null; active;) {
            lock.lock();
            try {
                // return the processed entry to the pool
                if (oldChain != null) {
                    // The entry is recycled here, under the lock, rather than right after
                    // dispatch, so the pool is only touched while locked and fireAndForget runs
                    // with the lock released.
                    oldChain.next = free;
                    free = oldChain;
                }
                // remove first entry from queue
                oldChain = entry = first;
                if (entry != null) {
                	first = entry.next;
                    // remove only entry from queue
                    if (first == null) {
                    	last = null;
                    }
                }
            } finally {
                lock.unlock();
            }

            // Dispatch happens outside the lock, so producers are not blocked by a slow target.
            if (entry != null) {
            	// process entry
                entry.fireAndForget();
            } else {
                // queue is empty, wait for new entries
				lockSupport.park();
            }
        }
    }

	public MidiProcessor getTarget()
	{
		return target;
	}

	public void setTarget(MidiProcessor target)
	{
		this.target = target;
	}
}
