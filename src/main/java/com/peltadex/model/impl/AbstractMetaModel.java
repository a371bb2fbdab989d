/*
 * Wraps a ScratchMetaModel behind a read-write lock built from the supplied factory. Node creation
 * and first/last/prev/next navigation are forwarded to the scratch model while holding the read
 * lock. setTimeUnit swaps the time unit and its tick rate together under the write lock. tickLen
 * starts at zero and is not assigned here, so lengths stay zero unless a subclass sets it.
 */
package com.peltadex.model.impl;

import com.dravivik.util.TimeUnit;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.lock.ReadWriteLock;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MetaModel;
import com.peltadex.scratch.ScratchMeta;
import com.peltadex.scratch.ScratchMetaModel;
import com.peltadex.scratch.ScratchMetaNode;

public abstract class AbstractMetaModel extends AbstractLineModel implements MetaModel {

    protected ScratchMetaModel metaModel;
    protected final LockFactory lockFactory;
    protected final boolean fair;
    protected final ReadWriteLock lock;
    protected TimeUnit timeUnit;
    protected float tickRate;
    protected long tickLen;

    public AbstractMetaModel(ScratchMetaModel metaModel, TimeUnit timeUnit, LockFactory lockFactory, boolean fair) {
        this.metaModel = metaModel;
        this.lockFactory = lockFactory;
        this.fair = fair;
        // The lock must exist before setTimeUnit runs, because setTimeUnit takes the write lock.
        this.lock = lockFactory.createReadWriteLock(fair);
        setTimeUnit(timeUnit);
    }

    protected ScratchMetaModel getMetaModel() {
        try {
            lock.lockRead();
            return metaModel;
        } finally {
            lock.unlockRead();
        }
    }

    /**
     * Only the read lock is held, so concurrent callers of these forwarding methods are not
     * excluded from each other.
     */
    public ScratchMetaNode newNode(long tick, ScratchMeta meta) {
        try {
            lock.lockRead();
            return metaModel.newNode(tick, meta);
        } finally {
            lock.unlockRead();
        }
    }

    public ScratchMetaNode scratchFirst() {
        try {
            lock.lockRead();
            return metaModel.scratchFirst();
        } finally {
            lock.unlockRead();
        }
    }

    public ScratchMetaNode scratchLast() {
        try {
            lock.lockRead();
            return metaModel.scratchLast();
        } finally {
            lock.unlockRead();
        }
    }

    public ScratchMetaNode scratchPrev(ScratchMetaNode node) {
        try {
            lock.lockRead();
            return metaModel.scratchPrev(node);
        } finally {
            lock.unlockRead();
        }
    }

    public ScratchMetaNode scratchNext(ScratchMetaNode node) {
        try {
            lock.lockRead();
            return metaModel.scratchNext(node);
        } finally {
            lock.unlockRead();
        }
    }

    public TimeUnit getTimeUnit() {
        try {
            lock.lockRead();
            return timeUnit;
        } finally {
            lock.unlockRead();
        }
    }

    public void setTimeUnit(TimeUnit timeUnit) {
        // The rate is derived before locking. Both fields are then written under one write lock,
        // so readers holding the read lock never see a unit paired with another unit's rate.
        final float rate = (float)timeUnit.unitsPerSecond();
        try {
            lock.lockWrite();
            this.timeUnit = timeUnit;
            this.tickRate = rate;
        } finally {
            lock.unlockWrite();
        }
    }

    public float getTickRate() {
        try {
            lock.lockRead();
            return tickRate;
        } finally {
            lock.unlockRead();
        }
    }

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

    public long getNanoLength() {
        try {
            lock.lockRead();
            // Tick length converted to nanoseconds at the tick rate and rounded up.
            return (long) Math.ceil(LineUtil.getNanoPos(tickLen, tickRate));
        } finally {
            lock.unlockRead();
        }
    }

    public void checkIntegrity() throws IllegalStateException {
        try {
            lock.lockRead();
            // The scratch model field is not final, so it is null-checked before the integrity
            // check is delegated.
            ScratchMetaModel tm = this.metaModel;
            if (tm != null) {
                tm.checkIntegrity();
            }
        } finally {
            lock.unlockRead();
        }
    }
}
