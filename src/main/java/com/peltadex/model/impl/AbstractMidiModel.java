/*
 * MIDI line model over a TrackModel, with node creation forwarded to that track. Time unit, tick
 * rate and tick length are read under a read-write lock, while setTimeUnitImpl and
 * mergeMidiModelImpl take no lock themselves. Merging walks another track's nodes in a range
 * through a Merger, rescales their ticks by the ratio of the two time units, adds them via
 * addNode, and extends tickLen past the last merged tick.
 */
package com.peltadex.model.impl;

import com.dravivik.util.TimeUnit;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.StateModel;
import com.dravivik.util.midi.model.TrackModel;
import com.dravivik.util.midi.model.TrackNode;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MidiModel;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractMidiModel extends AbstractLineModel implements MidiModel {

    private static final Logger logger = Logger.getLogger(AbstractMidiModel.class.getName());

    protected final TrackModel trackModel;
    protected StateModel stateModel;
    protected final LockFactory lockFactory;
    protected final boolean fair;
    protected final ReadWriteLock lock;
    protected TimeUnit timeUnit;
    protected float tickRate;
    protected long tickLen;

    /**
     * NodeConsumer that maps each source node's tick into [ofs, end) of this model and adds a
     * copy. It records how many copies were accepted, the highest tick added, and how many ticks
     * needed rounding.
     */
    protected class Merger implements NodeConsumer {
        
        protected long ofs;
        protected long end;
        protected TrackModel src;
        protected long srcOfs;
        protected long srcEnd;
        protected double factor;
        protected int mergeCount;
        protected long lastTick;
        protected int roundErrors;

        public Merger(long ofs, long end, TrackModel src, long srcOfs, long srcEnd, double factor) {
            this.ofs = ofs;
            this.end = end;
            this.src = src;
            this.srcOfs = srcOfs;
            this.srcEnd = srcEnd;
            this.factor = factor;
            this.mergeCount = 0;
            this.lastTick = Long.MIN_VALUE;
        }

        @Override
        public boolean consume(Node node) {
            final TrackNode n = (TrackNode)node;
            final long t = n.getTick();
            // Nodes outside [srcOfs, srcEnd) are skipped. Returning true keeps the walk going.
            if (t < srcOfs) return true;
            if (t >= srcEnd) return true;
            // Example: srcOfs=100, factor=5 and t=103 give 15. With factor 1.5, t=101 gives 1.5,
            // which Math.round makes 2 and counts as a rounding error.
            final double td = ((t - srcOfs) * factor);
            final long tt = Math.round(td);
            if (tt != td) roundErrors++;
            final long tick = ofs + tt;
            // tt is never negative here (t >= srcOfs, factor > 0), so tick < ofs only happens if
            // ofs + tt overflows. Ticks at or past end are dropped.
            if (tick < ofs) return true;
            if (tick >= end) return true;
            // Only nodes that addNode accepts are counted and can raise lastTick.
            if (addNode(newNode(tick, n))) {
                mergeCount++;
                if (tick > lastTick) lastTick = tick;
            }
            return true;
        }
    }

    public AbstractMidiModel(TrackModel trackModel, StateModel stateModel, LockFactory lockFactory, boolean fair) {
        this.trackModel = trackModel;
        this.stateModel = stateModel;
        this.lockFactory = lockFactory;
        this.fair = fair;
        this.lock = lockFactory.createReadWriteLock(fair);
    }

    protected TrackModel getTrackModel() {
        return trackModel;
    }

    @Override
    public StateModel getStateModel() {
        return stateModel;
    }

    protected void setStateModel(StateModel stateModel) {
        this.stateModel = stateModel;
    }

    @Override
    public TrackNode newNode(long tick, TrackNode node) {
        return trackModel.newNode(tick, node);
    }

    @Override
    public TrackNode newNode(long tick, int status) {
        return trackModel.newNode(tick, status);
    }

    @Override
    public TrackNode newNode(long tick, int status, int data1) {
        return trackModel.newNode(tick, status, data1);
    }

    @Override
    public TrackNode newNode(long tick, int status, int data1, int data2) {
        return trackModel.newNode(tick, status, data1, data2);
    }

    @Override
    public TrackNode newNode(long tick, int status, byte[] data, int off, int len) {
        return trackModel.newNode(tick, status, data, off, len);
    }

    @Override
    public TimeUnit getTimeUnit() {
        try {
            lock.lockRead();
            return timeUnit;
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public float getTickRate() {
        try {
            lock.lockRead();
            return tickRate;
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public long getTickLength() {
        try {
            lock.lockRead();
            return tickLen;
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public long getUnitLength() {
        try {
            lock.lockRead();
            return tickLen;
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public float getUnitRate() {
        return tickRate;
    }

    public double getTimeLength() {
        try {
            lock.lockRead();
            // Length in milliseconds. For example, 960 ticks at 480 ticks per second gives 2000.0.
            // A zero rate gives infinity, or NaN when tickLen is also zero.
            return (tickLen * 1000.0) / tickRate;
        } finally {
            lock.unlockRead();
        }
    }

    public long getNanoLength() {
        try {
            lock.lockRead();
            return (long) Math.ceil(LineUtil.getNanoPos(tickLen, tickRate));
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public void checkIntegrity() throws IllegalStateException {
        try {
            lock.lockRead();
            TrackModel tm = this.trackModel;
            if (tm != null) {
                tm.checkIntegrity();
            }
        } finally {
            lock.unlockRead();
        }
    }

    /* Implementation */
    protected void setTimeUnitImpl(TimeUnit timeUnit) {
        // Sets the unit and its rate without taking the lock.
        final float rate = (float)timeUnit.unitsPerSecond();
        this.timeUnit = timeUnit;
        this.tickRate = rate;
    }

    protected int mergeMidiModelImpl(long ofs, long end, TrackModel src, TimeUnit srcUnit, long srcOfs, long srcEnd) {
        final long srcLen = srcEnd - srcOfs;
        // An empty or inverted source range merges nothing.
        if (srcLen < 1) return 0;
        final TimeUnit dstUnit = getTimeUnit();
        final double srcRate = srcUnit.unitsPerSecond();
        final double dstRate = dstUnit.unitsPerSecond();
        // Example: a source at 96 units per second merged into 480 gives factor 5. A zero source
        // rate makes the factor infinite and 0/0 makes it NaN, so the checks below reject both,
        // along with non-positive factors.
        final double factor = dstRate / srcRate;
        if (factor <= 0) return 0;
        if (Double.isInfinite(factor)) return 0;
        if (Double.isNaN(factor)) return 0;
        final Merger dst = new Merger(ofs, end, src, srcOfs, srcEnd, factor);
        // The source walks its nodes in [srcOfs, srcEnd) and feeds each to the Merger, which
        // checks the bounds again itself.
        src.getNodes(srcOfs, srcEnd, dst);
        final int mergeCount = dst.mergeCount;
        if (mergeCount > 0) {
            final long lastTick = dst.lastTick;
            // tickLen only grows, to one past the last merged tick. For example, lastTick 1015
            // with tickLen 1000 becomes 1016.
            if (lastTick >= tickLen) {
                tickLen = lastTick + 1;
            }
        }
        // The level check avoids building the message when FINER logging is off.
        if (logger.isLoggable(Level.FINER)) {
            logger.finer(
                "mergeMidiModel: mergeCount=" + mergeCount +
                ", tickLen=" + tickLen +
                ", roundErrors=" + dst.roundErrors);
        }
        return mergeCount;
    }

}
