/*
 * Holds one timer's settings plus its node in the owning queue's sorted list; starting, stopping
 * and each change of delay or repeats is handed to that queue, which reads and relinks these
 * fields under its own monitor.
 */
package com.dravivik.util.timer;

import com.dravivik.util.Timer;

public class DefaultTimer implements Timer {

    protected final DefaultTimerQueue queue;
    protected final Runnable target;
    protected int delay;
    protected boolean repeats;
    protected boolean active;
    /**
     * Due time in milliseconds on the queue's origin scale, set when the timer is started,
     * rescheduled or adjusted.
     */
    protected long time;
    protected DefaultTimer prev;
    protected DefaultTimer next;

    protected DefaultTimer(DefaultTimerQueue queue, Runnable target, int delay, boolean repeats) {
        this.queue = queue;
        this.target = target;
        this.delay = delay;
        this.repeats = repeats;
    }

    @Override
    public String toString() {
        return super.toString() + "[delay=" + delay + ", repeats=" + repeats + ", target=" + target + "]";
    }

    public boolean isActive() {
        return queue.isActive(this);
    }

    public void start() {
        queue.start(this);
    }

    public void stop() {
        queue.stop(this);
    }

    public int getDelay() {
        return delay;
    }

    /**
     * An unchanged value skips adjust; a changed one can only move an active timer's due time
     * earlier, never later.
     */
    public void setDelay(final int delay) {
        if (this.delay == delay) {
            return;
        }
        this.delay = delay;
        queue.adjust(this);
    }

    public boolean isRepeats() {
        return repeats;
    }

    public void setRepeats(final boolean value) {
        if (repeats == value) {
            return;
        }
        repeats = value;
        queue.adjust(this);
    }

}
