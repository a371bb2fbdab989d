/*
 * Base for line models built from the chunks of a DefaultChunkModel at a fixed unit rate. start
 * registers this model as a chunk listener and invalidates the whole range; stop unregisters it;
 * close stops and then closes the base. The shared lock's write side guards started and
 * registration, and the read side guards reads of unitLen. createLineChunk is not supported.
 */
package com.peltadex.model.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.peltadex.model.ChunkListener;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MutableLineChunk;

import java.io.IOException;

public abstract class MergedLineModel extends AbstractLineModel implements ChunkListener {
    protected final DefaultChunkModel chunkModel;

    protected final ReadWriteLock lock;
    
    protected final float unitRate;

    /**
     * Length in units at unitRate, read under the read lock.
     */
    protected long unitLen;

    protected boolean started;

    public MergedLineModel (DefaultChunkModel chunkModel, ReadWriteLock lock, float unitRate) {
        this.chunkModel = chunkModel;
        this.lock = lock;
        this.unitRate = unitRate;
    }

    @Override
    public String toString () {
        return super.toString() + "[chunkModel=" + chunkModel
                + ", unitRate=" + unitRate + ", started=" + started + "]";
    }

    public boolean isStarted () {
        return started;
    }

    public void start () {
        try {
            lock.lockWrite();
            // Checked under the write lock so two starts cannot register the listener twice.
            if (started) {
                return;
            }
            chunkModel.registerChunkListener(this);
            started = true;
            // The full range from Long.MIN_VALUE to Long.MAX_VALUE is invalidated while the write
            // lock is still held.
            invalidate(Long.MIN_VALUE, Long.MAX_VALUE);
        }
        finally {
            lock.unlockWrite();
        }
    }

    public void stop () {
        try {
            lock.lockWrite();
            if (!started) {
                return;
            }
            chunkModel.unregisterChunkListener(this);
            started = false;
        }
        finally {
            lock.unlockWrite();
        }
    }

    @Override
    public void close () throws IOException {
    	// Unregisters from the chunk model before the base close runs.
    	stop();
        super.close();
    }

    public MutableLineChunk createLineChunk (long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
        throw new UnsupportedOperationException();
    }

	public final float getUnitRate() {
		return unitRate;
	}

	public abstract void invalidate(long startPos, long endPos);

    /**
     * Empty means under one whole unit.
     */
    public boolean isModelEmpty () {
        try {
            lock.lockRead();
            return unitLen < 1;
        }
        finally {
        	lock.unlockRead();
        }
    }

    public long getUnitLength () {
        try {
            lock.lockRead();
            return unitLen;
        }
        finally {
        	lock.unlockRead();
        }
    }

    public long getNanoLength () {
        long unitLen;
        try {
            lock.lockRead();
            // Copied under the lock so the conversion can run after the lock is released.
            unitLen = this.unitLen;
        }
        finally {
        	lock.unlockRead();
        }
        // Rounded up to whole nanoseconds.
        return (long) Math.ceil(LineUtil.getNanoPos(unitLen, unitRate));
    }
}
