/*
 * Base for line models that wrap one LineChunk. It keeps the chunk and refuses createLineChunk, so
 * such models cannot make further chunks.
 */
package com.peltadex.model.impl;

import com.peltadex.model.LineChunk;
import com.peltadex.model.MutableLineChunk;

public abstract class ChunkLineModel extends AbstractLineModel {

    /**
     * Chunk that this model wraps.
     */
    protected LineChunk chunk;

    public ChunkLineModel(LineChunk chunk) {
        this.chunk = chunk;
    }

    public LineChunk getChunk() {
        return chunk;
    }

    public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
        throw new UnsupportedOperationException();
    }

}
