/*
 * Describes one chunk's placement on a line: its own start and end in nanoseconds, the span of its
 * line model it shows (also in nanos), and a Z order. The setters are package-private and final,
 * so only code in this package can move a chunk. computeLineEnd trims the chunk's end to the part
 * of the model that actually has content.
 */
package com.peltadex.model.impl;

import com.peltadex.model.LineUtil;
import com.peltadex.model.MutableLineChunk;

public abstract class AbstractLineChunk implements MutableLineChunk {

    /**
     * Captured once at construction, so it stays fixed for the object's lifetime.
     */
    protected final int idHash = System.identityHashCode(this);

    /**
     * Chunk offset in nanos
     */
    long chunkOfs;

    /**
     * Chunk end offset in nanos
     */
    long chunkEnd;

    /**
     * Chunk Z order
     */
    int zOrder;

    /**
     * Chunk LineModel offset in nanos
     */
    long modelOfs;

    /**
     * Chunk LineModel end offset in nanos
     */
    long modelEnd;

    public AbstractLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
        this.chunkOfs = chunkOfs;
        this.chunkEnd = chunkEnd;
        this.modelOfs = modelOfs;
        this.modelEnd = modelEnd;
    }
    
    @Override
    public String toString() {
        return super.toString() + "[ofs=" + LineUtil.humanNanos(chunkOfs) +
                ", end=" + LineUtil.humanNanos(chunkEnd) + "]";
    }

    public final int getIdHash() {
        return idHash;
    }

    @Override
    public long getChunkOfs() {
        return chunkOfs;
    }

    final void setChunkOfs(long chunkOfs) {
        this.chunkOfs = chunkOfs;
    }

    @Override
    public long getChunkEnd() {
        return chunkEnd;
    }

    final void setChunkEnd(long chunkEnd) {
        this.chunkEnd = chunkEnd;
    }

    public final int getZOrder() {
        return zOrder;
    }

    final void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    @Override
    public long getModelOfs() {
        return modelOfs;
    }

    final void setModelOfs(long modelOfs) {
        this.modelOfs = modelOfs;
    }

    @Override
    public long getModelEnd() {
        return modelEnd;
    }

    final void setModelEnd(long modelEnd) {
        this.modelEnd = modelEnd;
    }

    /**
     * The length is the smaller of the chunk's span and the model content left after modelOfs. For
     * example, chunkOfs=100, chunkEnd=600, modelOfs=50, modelEnd=1000, content length 300 gives
     * min(500, 300-50) = 250, so the result is 350. A zero or negative length yields chunkOfs.
     */
    protected long computeLineEnd(long unitLen, double unitRate) {
        long len = Math.min(chunkEnd - chunkOfs,
            Math.min(modelEnd, LineUtil.getNanoOfs(unitLen, unitRate)) - modelOfs);
        return (len > 0) ? (chunkOfs + len) : chunkOfs;
    }
}
