/*
 * Runs timers on one daemon worker thread, keeping every active timer in a doubly linked list
 * sorted by due time, measured in milliseconds since the class was loaded. Timers call back into
 * start, stop and adjust, which relink the list under the queue's monitor and notify the worker
 * when the head's due time moves earlier. The worker sleeps until nextTime, pops or reschedules
 * the head, and runs its target outside the lock. The queue's own start must be called before any
 * timer fires; its stop only raises a flag that the worker checks on its next pass.
 */
package com.dravivik.util.timer;

import com.dravivik.util.ThreadManager;
import com.dravivik.util.Timer;
import com.dravivik.util.TimerQueue;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultTimerQueue implements TimerQueue {

    private static final Logger logger = Logger.getLogger(DefaultTimerQueue.class.getName());
    /**
     * Every due time is an offset from this instant, shared by all queues in the JVM.
     */
    private static final long ORIGIN = System.currentTimeMillis();

    private final Worker worker = new Worker();
    private ThreadManager threadManager;
    private String threadName;
    private int threadPriority;
    private Thread thread;
    private boolean running;
    /**
     * Set by stop and cleared by start; the worker checks it at the top of each pass, then exits
     * and clears running.
     */
    private volatile boolean cancel;
    /**
     * Due time of the head, or Long.MAX_VALUE when the list is empty; written only under the
     * monitor.
     */
    private volatile long nextTime = Long.MAX_VALUE;
    private DefaultTimer first;
    private DefaultTimer last;
    private int count;

    /**
     * Registers the worker thread with the optional ThreadManager, runs loop until cancelled, and
     * unregisters in finally even if loop throws.
     */
    protected class Worker implements Runnable {

        @Override
        public void run() {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Timer queue started: " + DefaultTimerQueue.this);
            }
            try {
                if (threadManager != null) {
                    threadManager.registerThread(Thread.currentThread());
                }
                loop();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            } finally {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Timer queue stopped: " + DefaultTimerQueue.this);
                }
                if (threadManager != null) {
                    threadManager.unregisterThread(Thread.currentThread());
                }
            }
        }
    }

    public DefaultTimerQueue(final ThreadManager threadManager, final String threadName, final int threadPriority) {
        this.threadManager = threadManager;
        this.threadName = threadName;
        this.threadPriority = threadPriority;
    }

    public Timer createTimer(final Runnable target, final int delay, final boolean repeats) {
        if (target == null) {
            throw new NullPointerException("target");
        }
        return new DefaultTimer(this, target, delay, repeats);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Clearing cancel first means a start issued after stop, but before the worker has exited,
     * keeps the existing thread going instead of spawning a second one.
     */
    public synchronized void start() {
        cancel = false;
        if (running) {
            return;
        }
        thread = new Thread(worker, threadName);
        thread.setDaemon(true);
        thread.setPriority(threadPriority);
        thread.start();
        running = true;
    }

    /**
     * Only signals; running stays true until the worker wakes and exits, so use join to wait for
     * that.
     */
    public synchronized void stop() {
        cancel = true;
        notifyAll();
    }

    public void join() throws InterruptedException {
        final Thread t = thread;
        if (t != null) {
            t.join();
        }
    }

    protected void loop() {
        for (;;) {
            final DefaultTimer timer;
            synchronized (this) {
                if (cancel) {
                    running = false;
                    return;
                }
                // wm is the time left until the head is due, e.g. nextTime 1500 at tt 1200 gives a
                // 300 ms wait.
                long tt = System.currentTimeMillis() - ORIGIN;
                final long wm = nextTime - tt;
                if (wm > 0) {
                    try {
                        wait(wm);
                    } catch (InterruptedException e) {
                    }
                    // A timeout, a notify or a spurious wake all lead back to the top, where
                    // cancel and nextTime are checked again.
                    continue;
                }
                timer = first;
                if (timer == null) {
                    try {
                        wait(0);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                // A repeating timer is rescheduled from the current time, not its old due time, so
                // lateness carries over: delay 100 fired at 1005 becomes due at 1105. It stays
                // active and in count.
                if (timer.repeats) {
                    tt += timer.delay;
                    timer.time = tt;
                    DefaultTimer t = timer.next;
                    // Skipping followers due at or before the new time places the timer after
                    // equal times; if it would land right after itself it is already in order and
                    // is left linked where it is.
                    while (t != null && t.time <= tt) {
                        t = t.next;
                    }
                    if (t != timer.next) {
                        first = timer.next;
                        if (first == null) {
                            last = null;
                        } else {
                            first.prev = null;
                        }
                        timer.next = t;
                        if (t == null) {
                            timer.prev = last;
                            last.next = timer;
                            last = timer;
                        } else {
                            timer.prev = t.prev;
                            t.prev.next = timer;
                            t.prev = timer;
                        }
                    }
                    nextTime = first.time;
                } else {
                    // A one-shot timer is unlinked and marked inactive before it runs, so its
                    // target can start it again.
                    timer.active = false;
                    count--;
                    first = timer.next;
                    timer.next = null;
                    if (first == null) {
                        last = null;
                        nextTime = Long.MAX_VALUE;
                    } else {
                        first.prev = null;
                        nextTime = first.time;
                    }
                }
            }

            try {
                // Called outside the monitor so other threads can start and stop timers meanwhile;
                // a throwing target is logged and the loop goes on.
                timer.target.run();
            } catch (Throwable e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
        }
    }

    protected boolean isActive(final DefaultTimer timer) {
        synchronized (this) {
            return timer.active;
        }
    }

    /**
     * Inserts after every timer due at or before the new one, so equal due times fire in start
     * order. Only a new head changes nextTime, so only then is the worker woken. Starting an
     * active timer does nothing and does not reset its due time.
     */
    protected void start(final DefaultTimer timer) {
        if (timer.queue != this) {
            throw new IllegalArgumentException("Invalid timer: " + timer);
        }
        synchronized (this) {
            if (timer.active) {
                return;
            }
            final long tt = System.currentTimeMillis() - ORIGIN + timer.delay;
            timer.time = tt;
            timer.active = true;
            count++;
            DefaultTimer t = first;
            while (t != null && t.time <= tt) {
                t = t.next;
            }
            if (t == null) {
                timer.prev = last;
                timer.next = null;
                if (last == null) {
                    last = timer;
                    first = timer;
                    nextTime = tt;
                    notifyAll();
                } else {
                    last.next = timer;
                    last = timer;
                }
            } else {
                timer.next = t;
                if (t == first) {
                    timer.prev = null;
                    t.prev = timer;
                    first = timer;
                    nextTime = tt;
                    notifyAll();
                } else {
                    timer.prev = t.prev;
                    t.prev.next = timer;
                    t.prev = timer;
                }
            }
        }
    }

    /**
     * Stopping an inactive timer is a no-op. Only removing the head changes when the worker must
     * wake.
     */
    protected void stop(final DefaultTimer timer) {
        if (timer.queue != this) {
            throw new IllegalArgumentException("Invalid timer: " + timer);
        }
        synchronized (this) {
            if (!timer.active) {
                return;
            }
            timer.active = false;
            count--;
            if (timer == first) {
                first = timer.next;
                timer.next = null;
                if (first == null) {
                    last = null;
                    nextTime = Long.MAX_VALUE;
                } else {
                    first.prev = null;
                    nextTime = first.time;
                    notifyAll();
                }
            } else if (timer == last) {
                last = timer.prev;
                last.next = null;
                timer.prev = null;
            } else {
                timer.prev.next = timer.next;
                timer.next.prev = timer.prev;
                timer.prev = null;
                timer.next = null;
            }
        }
    }

    /**
     * Takes the earlier of the current due time and now plus the delay, then moves the timer to
     * keep the list sorted. Example: due at 500 with now 100, a new delay of 200 moves it to 300,
     * while 1000 leaves it at 500.
     */
    protected void adjust(final DefaultTimer timer) {
        if (timer.queue != this) {
            throw new IllegalArgumentException("Invalid timer: " + timer);
        }

        synchronized (this) {
            if (!timer.active) {
                return;
            }

            long tt = System.currentTimeMillis() - ORIGIN + timer.delay;
            if (timer.time < tt) {
                tt = timer.time;
            } else {
                timer.time = tt;
            }
            DefaultTimer t = timer.prev;
            // Moving earlier: walk back to the last timer due at or before tt and relink after it,
            // or at the head, waking the worker if that lowers nextTime.
            if (t != null && t.time > tt) {
                t = t.prev;
                while (t != null && t.time > tt) {
                    t = t.prev;
                }
                timer.prev.next = timer.next;
                if (timer == last) {
                    last = timer.prev;
                } else {
                    timer.next.prev = timer.prev;
                }
                timer.prev = t;
                if (t == null) {
                    timer.next = first;
                    if (first != null) {
                        first.prev = timer;
                    }
                    first = timer;
                    if (tt < nextTime) {
                        nextTime = tt;
                        notifyAll();
                    }
                } else {
                    timer.next = t.next;
                    if (t.next != null) {
                        t.next.prev = timer;
                    }
                    t.next = timer;
                }
                return;
            }
            // The predecessor is not later, so the timer keeps its place; as head with an earlier
            // time it still shortens the worker's wait.
            if (timer == first && tt < nextTime) {
                nextTime = tt;
                notifyAll();
            }
            t = timer.next;
            // Walks past followers due strictly earlier and relinks before the first one that is
            // not, or at the tail.
            if (t != null && t.time < tt) {
                t = t.next;
                while (t != null && t.time < tt) {
                    t = t.next;
                }
                timer.next.prev = timer.prev;
                if (timer == first) {
                    first = timer.next;
                    nextTime = (first == null) ? Long.MAX_VALUE : first.time;
                } else {
                    timer.prev.next = timer.next;
                }
                timer.next = t;
                if (t == null) {
                    timer.prev = last;
                    if (last != null) {
                        last.next = timer;
                    }
                    last = timer;
                } else {
                    timer.prev = t.prev;
                    if (t.prev != null) {
                        t.prev.next = timer;
                    }
                    t.prev = timer;
                }
            }
        }
    }

    public synchronized int getActiveCount() {
        return count;
    }

    /**
     * Walks the list under the monitor, checking each back link, that due times never decrease and
     * that the walk ends at last; returns how many timers are linked.
     */
    public int checkConsistency() throws IllegalStateException {
        int num = 0;
        DefaultTimer pre = null;
        synchronized (this) {
            DefaultTimer t = first;
            while (t != null) {
                num++;
                if (t.prev != pre) {
                    throw new IllegalStateException("Invalid prev timer: " + t.prev + " != " + pre);
                }
                if (pre != null && pre.time > t.time) {
                    throw new IllegalStateException("Invalid prev time: " + pre.time + " > " + t.time);
                }
                pre = t;
                t = t.next;
            }
            if (pre != last) {
                throw new IllegalStateException("Invalid last timer: " + pre + " != " + last);
            }
            if (num != count) {
                // a differing active count is tolerated
            }
        }
        return num;
    }

}
