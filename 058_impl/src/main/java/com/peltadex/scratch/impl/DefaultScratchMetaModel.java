package com.peltadex.scratch.impl;

import com.peltadex.scratch.ScratchMeta;
import com.peltadex.scratch.ScratchMetaModel;
import com.peltadex.scratch.ScratchMetaNode;
import com.peltadex.scratch.ScratchMetaNodeConsumer;

/**
 * Lookups assume nodes[0..size) is sorted by ascending tick, with equal ticks allowed. Slots at
 * size and beyond are not read.
 */
public class DefaultScratchMetaModel implements ScratchMetaModel {
    protected DefaultScratchMetaNode[] nodes;
    protected int size;
    protected DefaultScratchMetaNode scratchFirst;
    protected DefaultScratchMetaNode scratchLast;
    
    public DefaultScratchMetaModel(int initCapacity) {
        nodes = new DefaultScratchMetaNode[initCapacity];
        size = 0;
    }
    

    public ScratchMetaNode scratchFirst() {
        return scratchFirst;
    }

    public ScratchMetaNode scratchLast() {
        return scratchLast;
    }

    public ScratchMetaNode scratchPrev(ScratchMetaNode node) {
        return ((DefaultScratchMetaNode)node).scratchPrev;
    }

    public ScratchMetaNode scratchNext(ScratchMetaNode node) {
        return ((DefaultScratchMetaNode)node).scratchNext;
    }
    
    public boolean isEmpty() {
        return size < 1;
    }

    
    public int getNodeCount() {
        return size;
    }

    /**
     * Only the upper bound is checked here; a negative index throws from the array access itself.
     */
    protected ScratchMetaNode getNodeAt(int index) throws ArrayIndexOutOfBoundsException {
        if (index < size) {
            return nodes[index];
        }else{
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }
    
    /**
     * Binary search for the first index whose tick is >= the given tick. It returns size when
     * every tick is smaller and 0 when the model is empty. With ticks {10,20,20,30}, tick 20 gives
     * 1 and tick 25 gives 3.
     */
    protected int nodeIndex(long tick) {
        int lo = 0;
        int hi = size - 1;
        int mid;
        
        while (lo <= hi) {
            // + binds tighter than >>, so this is (lo + hi) >> 1.
            mid = lo + hi >> 1;
            if (nodes[mid].tick < tick) lo = mid + 1;
            else hi = mid - 1;
        }

        return lo;
    }
    
    /**
     * Scans only the run of nodes with the same tick, starting at its first index, and matches by
     * identity. It returns -1 for null or when the node is absent.
     */
    protected int nodeIndex(ScratchMetaNode node) {
        if (node == null) return -1;
        DefaultScratchMetaNode n = (DefaultScratchMetaNode)node;
        
        long t = n.tick;
        int index = nodeIndex(t);
        int siz = size;
        
        for (int i = index; i < siz; i++) {
            DefaultScratchMetaNode x = nodes[i];
            if (x == node) return i;
            if (x.tick != t) break;
        }
        
        return -1;
    }
    
    public boolean containsNode(ScratchMetaNode node) {
        return nodeIndex(node) >= 0;
    }
    
    public ScratchMetaNode newNode(long tick, ScratchMeta meta) {
        return new DefaultScratchMetaNode(tick, meta);
    }

    public int getNodeCount(long ofs, long end) {
        throw new UnsupportedOperationException("TODO");
    }

    public int getNodes(long ofs, long end, ScratchMetaNodeConsumer dst) {
        throw new UnsupportedOperationException("TODO");
    }

    public int getNodes(long ofs, long end, ScratchMetaNode[] dst, int i, int n) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean addNode(ScratchMetaNode node) {
        throw new UnsupportedOperationException("TODO");
    }

    public boolean removeNode(ScratchMetaNode node) {
        throw new UnsupportedOperationException("TODO");
    }

    public int removeNodes(long ofs, long end) {
        throw new UnsupportedOperationException("TODO");
    }

    public int removeAllNodes() {
        throw new UnsupportedOperationException("TODO");
    }

    public void checkIntegrity() throws IllegalStateException {
        throw new UnsupportedOperationException("TODO");
    }
}
