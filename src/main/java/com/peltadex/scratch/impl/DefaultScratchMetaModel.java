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

    /**
     * Nodes from the first at ofs up to, not including, the first at end.
     */
    public int getNodeCount(long ofs, long end) {
        if (end <= ofs) return 0;
        return nodeIndex(end) - nodeIndex(ofs);
    }

    /**
     * The node for which consume returns false is not counted, and no node after it is offered.
     */
    public int getNodes(long ofs, long end, ScratchMetaNodeConsumer dst) {
        final int x = nodeIndex(ofs);
        int v = x;
        while (v < size && nodes[v].tick < end && dst.consume(nodes[v])) {
            v++;
        }
        return v - x;
    }

    /**
     * Copies at most n nodes into dst from index i and returns how many were copied.
     */
    public int getNodes(long ofs, long end, ScratchMetaNode[] dst, int i, int n) {
        final int x = nodeIndex(ofs);
        int v = x;
        for (final int z = i + n; v < size && nodes[v].tick < end && i < z; v++) {
            dst[i++] = nodes[v];
        }
        return v - x;
    }

    /**
     * A node goes after the nodes of the same tick. A node already in the model is not added
     * again.
     */
    public boolean addNode(ScratchMetaNode node) {
        final DefaultScratchMetaNode n = (DefaultScratchMetaNode) node;
        if (nodeIndex(n) >= 0) return false;
        int index = nodeIndex(n.tick);
        while (index < size && nodes[index].tick == n.tick) index++;
        if (size == nodes.length) {
            DefaultScratchMetaNode[] arr = new DefaultScratchMetaNode[Math.max(4, 2 * size)];
            System.arraycopy(nodes, 0, arr, 0, size);
            nodes = arr;
        }
        System.arraycopy(nodes, index, nodes, index + 1, size - index);
        nodes[index] = n;
        size++;
        link(index - 1, index);
        link(index, index + 1);
        return true;
    }

    public boolean removeNode(ScratchMetaNode node) {
        final int index = nodeIndex(node);
        if (index < 0) return false;
        remove(index, index + 1);
        return true;
    }

    /**
     * Removes the nodes from the first at ofs up to, not including, the first at end.
     */
    public int removeNodes(long ofs, long end) {
        if (end <= ofs) return 0;
        final int x = nodeIndex(ofs);
        final int z = nodeIndex(end);
        remove(x, z);
        return z - x;
    }

    public int removeAllNodes() {
        final int n = size;
        remove(0, n);
        return n;
    }

    /**
     * Checks the tick order, the links between neighbours and the first and last node.
     */
    public void checkIntegrity() throws IllegalStateException {
        DefaultScratchMetaNode prev = null;
        for (int i = 0; i < size; i++) {
            final DefaultScratchMetaNode n = nodes[i];
            if (n == null) throw new IllegalStateException("Missing node at " + i);
            if (prev != null && n.tick < prev.tick)
                throw new IllegalStateException("Unordered node at " + i + ": " + n.tick + " < " + prev.tick);
            if (n.scratchPrev != prev || (prev != null && prev.scratchNext != n))
                throw new IllegalStateException("Invalid link at " + i);
            prev = n;
        }
        if (scratchFirst != (size > 0 ? nodes[0] : null) || scratchLast != prev
                || (prev != null && prev.scratchNext != null))
            throw new IllegalStateException("Invalid first or last node");
    }

    /**
     * Removes nodes[x..z) and joins their neighbours.
     */
    protected void remove(int x, int z) {
        if (z <= x) return;
        for (int i = x; i < z; i++) {
            nodes[i].scratchPrev = null;
            nodes[i].scratchNext = null;
        }
        System.arraycopy(nodes, z, nodes, x, size - z);
        for (int i = size - (z - x); i < size; i++) nodes[i] = null;
        size -= z - x;
        link(x - 1, x);
    }

    /**
     * Links nodes[a] and nodes[b] (b = a + 1); an index outside 0..size-1 stands for no node and
     * makes the other one the first or the last.
     */
    protected void link(int a, int b) {
        final DefaultScratchMetaNode p = (a >= 0 && a < size) ? nodes[a] : null;
        final DefaultScratchMetaNode n = (b >= 0 && b < size) ? nodes[b] : null;
        if (p != null) p.scratchNext = n;
        else scratchFirst = n;
        if (n != null) n.scratchPrev = p;
        else scratchLast = p;
    }
}
