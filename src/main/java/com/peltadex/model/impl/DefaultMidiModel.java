/*
 * Presents a TrackModel of MIDI nodes as a line model, with a StateModel passed to the superclass.
 * Node queries hold the inherited read lock, while node changes, merges and time-unit changes hold
 * the write lock. tickLen means one past the highest known tick: the constructor seeds it from the
 * track's last node, addNode raises it from the new node's tick, and addNodes raises it from the
 * track's last node after a non-empty insert. Listener registration goes straight to the track
 * model, and createLineChunk builds chunks bound to this model and registers them through
 * chunkCreated.
 */
package com.peltadex.model.impl;

import com.dravivik.util.TimeUnit;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;
import com.dravivik.util.midi.model.NodeListener;
import com.dravivik.util.midi.model.StateModel;
import com.dravivik.util.midi.model.TrackModel;
import com.dravivik.util.midi.model.TrackNode;
import com.peltadex.model.MutableLineChunk;

import java.io.IOException;
import java.util.Collection;

public class DefaultMidiModel extends AbstractMidiModel {

    public DefaultMidiModel(TrackModel trackModel, StateModel stateModel, TimeUnit timeUnit, LockFactory lockFactory, boolean lockFair) {
        super(trackModel, stateModel, lockFactory, lockFair);
        // The constructor calls the same implementation as setTimeUnit, but without taking the
        // lock.
        setTimeUnitImpl(timeUnit);
        // The last node is cast to TrackNode. If it sits at tick 479, tickLen becomes at least
        // 480. An empty track leaves tickLen as the superclass set it.
        TrackNode lastNode = (TrackNode) trackModel.getLast();
        if (lastNode != null) {
            long tick = lastNode.getTick();
            if (tick >= tickLen) {
                tickLen = tick + 1;
            }
        }
    }

    @Override
    public String toString() {
        return super.toString() + "[trackModel=" + trackModel + "]";
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * The public path wraps setTimeUnitImpl in the write lock, so readers never see a time unit
     * change partway through.
     */
    public void setTimeUnit(TimeUnit timeUnit) {
        try {
            lock.lockWrite();
            setTimeUnitImpl(timeUnit);
        } finally {
            lock.unlockWrite();
        }
    }

    @Override
    public Node getFirst() {
        try {
            lock.lockRead();
            return trackModel.getFirst();
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public Node getLast() {
        try {
            lock.lockRead();
            return trackModel.getLast();
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public Node getAfter(long tick) {
        try {
            lock.lockRead();
            return trackModel.getAfter(tick);
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public Node getBefore(long tick) {
        try {
            lock.lockRead();
            return trackModel.getBefore(tick);
        } finally {
            lock.unlockRead();
        }
    }

    /**
     * Gives the same result as isEmpty; both read trackModel.isEmpty under the read lock.
     */
    public boolean isModelEmpty() {
        try {
            lock.lockRead();
            return trackModel.isEmpty();
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public boolean isEmpty() {
        try {
            lock.lockRead();
            return trackModel.isEmpty();
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public int getNodeCount() {
        try {
            lock.lockRead();
            return trackModel.getNodeCount();
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public int getNodeCount(long ofs, long end) {
        try {
            lock.lockRead();
            return trackModel.getNodeCount(ofs, end);
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public int getNodes(long ofs, long end, NodeConsumer dst) {
        try {
            lock.lockRead();
            return trackModel.getNodes(ofs, end, dst);
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public int getNodes(long ofs, long end, Node[] dst, int x, int z) {
        try {
            lock.lockRead();
            return trackModel.getNodes(ofs, end, dst, x, z);
        } finally {
            lock.unlockRead();
        }
    }

    @Override
    public boolean addNode(TrackNode node) {
        // The tick is read before the lock is taken. tickLen is raised even if trackModel refuses
        // the node.
        long tick = node.getTick();
        try {
            lock.lockWrite();
            if (tick >= tickLen) {
                tickLen = tick + 1;
            }
            return trackModel.addNode(node);
        } finally {
            lock.unlockWrite();
        }
    }

    @Override
    public int addNodes(long ofs, long end, Collection nodes) {
        // An empty collection returns 0 without taking the write lock.
        if (nodes.isEmpty()) {
            return 0;
        }
        try {
            lock.lockWrite();
            int num = trackModel.addNodes(ofs, end, nodes);
            // The track's last node after the insert sets tickLen, not each added node. Adding
            // ticks 10 to 40 to a track ending at 100 makes tickLen at least 101.
            if (num > 0) {
                Node last = trackModel.getLast();
                if (last != null) {
                    long tick = last.getTick();
                    if (tick >= tickLen) {
                        tickLen = tick + 1;
                    }
                }
            }
            return num;
        } finally {
            lock.unlockWrite();
        }
    }

    @Override
    public boolean removeNode(TrackNode node) throws IllegalArgumentException {
        try {
            lock.lockWrite();
            // Removals never shrink tickLen, so the reported length can run past the last
            // remaining node.
            return trackModel.removeNode(node);
        } finally {
            lock.unlockWrite();
        }
    }

    @Override
    public int removeNodes(long ofs, long end) {
        try {
            lock.lockWrite();
            return trackModel.removeNodes(ofs, end);
        } finally {
            lock.unlockWrite();
        }
    }

    @Override
    public int removeNodes(long ofs, long end, NodeConsumer dst) {
        try {
            lock.lockWrite();
            return trackModel.removeNodes(ofs, end, dst);
        } finally {
            lock.unlockWrite();
        }
    }

    @Override
    public int mergeMidiModel(long ofs, long end, TrackModel src, TimeUnit srcUnit, long srcOfs, long srcEnd) {
        try {
            lock.lockWrite();
            // Only this model's write lock is held while mergeMidiModelImpl reads the source
            // track.
            return mergeMidiModelImpl(ofs, end, src, srcUnit, srcOfs, srcEnd);
        } finally {
            lock.unlockWrite();
        }
    }

    public void flush() throws IOException {
        // nothing to do
    }

    @Override
    public void close() throws IOException {
        // Unlike DefaultMetaModel.close, this close takes no lock and keeps its track model
        // reference.
        flush();
        super.close();
    }

    @Override
    public void registerNodeListener(NodeListener listener) {
        // Listener changes are not guarded by this model's lock.
        trackModel.registerNodeListener(listener);
    }

    @Override
    public void unregisterNodeListener(NodeListener listener) {
        trackModel.unregisterNodeListener(listener);
    }

    public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
        // The chunk keeps this model, and chunkCreated records it so a later chunkClosed can find
        // it.
        DefaultMidiChunk chunk = new DefaultMidiChunk(chunkOfs, chunkEnd, modelOfs, modelEnd, this);
        chunkCreated(chunk);
        return chunk;
    }

}
