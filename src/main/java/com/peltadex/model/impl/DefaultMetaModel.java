/*
 * Wraps a scratch meta model created with the given initial capacity. Node queries run under the
 * inherited read lock and node changes under the write lock. addNode also raises tickLen to one
 * past the highest tick added. close clears the scratch model while holding the write lock, then
 * calls the superclass close. Chunks from createLineChunk are registered through chunkCreated and
 * come back through chunkClosed when they close.
 */
package com.peltadex.model.impl;

import com.dravivik.util.TimeUnit;
import com.dravivik.util.lock.LockFactory;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.scratch.ScratchMetaNode;
import com.peltadex.scratch.ScratchMetaNodeConsumer;
import com.peltadex.scratch.impl.DefaultScratchMetaModel;

import java.io.IOException;

public class DefaultMetaModel extends AbstractMetaModel {

    public DefaultMetaModel(int initialCapacity, TimeUnit timeUnit, LockFactory lockFactory, boolean lockFair) {
        super(new DefaultScratchMetaModel(initialCapacity), timeUnit, lockFactory, lockFair);
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * Returns the same answer as isEmpty, since both ask the scratch model under the read lock.
     */
    public boolean isModelEmpty() {
        try {
            lock.lockRead();
            return metaModel.isEmpty();
        } finally {
            lock.unlockRead();
        }
    }

    public boolean isEmpty() {
        try {
            lock.lockRead();
            return metaModel.isEmpty();
        } finally {
            lock.unlockRead();
        }
    }

    public int getNodeCount() {
        try {
            lock.lockRead();
            return metaModel.getNodeCount();
        } finally {
            lock.unlockRead();
        }
    }

    public int getNodeCount(long ofs, long end) {
        try {
            lock.lockRead();
            return metaModel.getNodeCount(ofs, end);
        } finally {
            lock.unlockRead();
        }
    }

    public int getNodes(long ofs, long end, ScratchMetaNodeConsumer dst) {
        try {
            lock.lockRead();
            return metaModel.getNodes(ofs, end, dst);
        } finally {
            lock.unlockRead();
        }
    }

    public int getNodes(long ofs, long end, ScratchMetaNode[] dst, int x, int z) {
        try {
            lock.lockRead();
            return metaModel.getNodes(ofs, end, dst, x, z);
        } finally {
            lock.unlockRead();
        }
    }

    public boolean containsNode(ScratchMetaNode node) {
        try {
            lock.lockRead();
            return metaModel.containsNode(node);
        } finally {
            lock.unlockRead();
        }
    }

    public boolean addNode(ScratchMetaNode node) {
        // The tick is read before locking. tickLen only grows: adding tick 99 when tickLen is 50
        // makes it 100, and removals leave it unchanged.
        long tick = node.getTick();
        try {
            lock.lockWrite();
            if (tick >= tickLen) {
                tickLen = tick + 1;
            }
            // tickLen has already been raised even if the scratch model rejects the node.
            return metaModel.addNode(node);
        } finally {
            lock.unlockWrite();
        }
    }

    public boolean removeNode(ScratchMetaNode node) throws IllegalArgumentException {
        try {
            lock.lockWrite();
            return metaModel.removeNode(node);
        } finally {
            lock.unlockWrite();
        }
    }

    public int removeNodes(long ofs, long end) {
        try {
            lock.lockWrite();
            return metaModel.removeNodes(ofs, end);
        } finally {
            lock.unlockWrite();
        }
    }

    public int removeAllNodes() {
        try {
            lock.lockWrite();
            return metaModel.removeAllNodes();
        } finally {
            lock.unlockWrite();
        }
    }

    public void flush() throws IOException {
        // nothing to do
    }

    @Override
    public void close() throws IOException {
        try {
            lock.lockWrite();
            flush();
            // Once the scratch model is cleared, node methods have nothing to delegate to, so
            // close must be the last call.
            metaModel = null;
            super.close();
        } finally {
            lock.unlockWrite();
        }
    }

    public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
        // The new chunk holds this model, and chunkCreated records it so chunkClosed can later
        // match it.
        DefaultMetaChunk chunk = new DefaultMetaChunk(chunkOfs, chunkEnd, modelOfs, modelEnd, this);
        chunkCreated(chunk);
        return chunk;
    }

}
