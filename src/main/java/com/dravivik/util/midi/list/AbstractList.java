/*
 * Keeps nodes ordered by tick in two forms at once: an array sorted by nondecreasing tick, used
 * for binary search and range access, and a doubly linked list through each node's prev and next
 * links. Every insert and delete updates both forms in the same step, and checkIntegrity verifies
 * that they agree. Range methods take half-open tick ranges, ofs inclusive and end exclusive, and
 * turn both bounds into array indices with nodeIndex. Nodes with equal ticks keep the order in
 * which they were inserted.
 */
package com.dravivik.util.midi.list;

import com.dravivik.util.midi.model.Model;
import com.dravivik.util.midi.model.Node;
import com.dravivik.util.midi.model.NodeConsumer;

import java.util.Arrays;

public abstract class AbstractList implements Model {
    
    /**
     * Slots 0..size-1 hold the live nodes in tick order, and the delete paths null every slot at
     * or beyond size so removed nodes are not retained.
     */
    protected AbstractNode[] array;
    
    protected int size;
    
    /**
     * first and last are null exactly when size is 0, and otherwise are the same objects as
     * array[0] and array[size-1].
     */
    protected AbstractNode first;
    
    protected AbstractNode last;
    
    public AbstractList(int initCapacity) {
        array = new AbstractNode[initCapacity];
        size = 0;
    }

    /**
     * Returns the first node whose tick is at or after the given tick. For ticks [10,20,30],
     * after(15) gives the node at 20, and after(31) gives null.
     */
    protected AbstractNode after(long tick) {
        int index = nodeIndex(tick);
        if (index < size) {
            return array[index];
        } else {
            return null;
        }
    }

    /**
     * Returns the last node whose tick is strictly before the given tick. For ticks [10,20,30],
     * before(20) gives the node at 10, and before(10) gives null.
     */
    protected AbstractNode before(long tick) {
        int index = nodeIndex(tick);
        if (index > 0) {
            return array[index - 1];
        } else {
            return null;
        }
    }

    @Override
    public boolean isEmpty() {
        return size < 1;
    }

    @Override
    public int getNodeCount() {
        return size;
    }

    /**
     * Only the upper bound is checked here; a negative index fails on the array access itself with
     * the same exception type.
     */
    protected Node getNodeAt(int index) throws ArrayIndexOutOfBoundsException {
        if (index < size) {
            return array[index];
        } else {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }

    /**
     * Lower-bound binary search that returns the index of the first node with tick >= the
     * argument, or size if there is none. For ticks [10,20,20,30]: 20 gives 1, 25 gives 3, and 40
     * gives 4.
     */
    protected int nodeIndex(long tick) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            int i = (lo + hi) >> 1;
            if (array[i].tick < tick) {
                lo = i + 1;
            } else {
                hi = i - 1;
            }
        }
        return lo;
    }

    /**
     * Finds a node by identity. It binary-searches to the first node with the same tick, then
     * scans only that run of equal ticks. The result is -1 for null or for a node that is not in
     * this list.
     */
    protected int nodeIndex(AbstractNode node) {
        if (node == null) {
            return -1;
        } else {
            long t = node.tick;
            int index = nodeIndex(t);
            int siz = size;
            for (int i = index; i < siz; i++) {
                AbstractNode x = array[i];
                if (x == node) {
                    return i;
                } else if (x.tick != t) {
                    break;
                }
            }
            return -1;
        }
    }

    @Override
    public int getNodeCount(long ofs, long end) {
        int o = nodeIndex(ofs);
        int e = nodeIndex(end);
        return e - o;
    }

    @Override
    public int getNodes(long ofs, long end, NodeConsumer dst) {
        int o = nodeIndex(ofs);
        int e = nodeIndex(end);
        int i;
        for (i = o; i < e; i++) {
            if (!dst.consume(array[i])) {
                break;
            }
        }
        return i - o;
    }
    
    @Override
    public int getNodes(long ofs, long end, Node[] dst, int dstOfs, int dstEnd) {
        int o = nodeIndex(ofs);
        int e = nodeIndex(end);
        int n = e - o;
        int v = dstEnd - dstOfs;
        if (v > n) {
            v = n;
        }
        if (v > 0) {
            System.arraycopy(array, o, dst, dstOfs, v);
        }
        if (v < n) {
            // destination too small
            return -1;
        }
        return v;
    }
    
    /**
     * Like getNodes, but widened by one node on each side where one exists: the last node before
     * ofs and the first node at or after end. For ticks [10,20,30,40] with ofs 20 and end 30, o
     * goes from 1 to 0 and e from 2 to 3, giving 10, 20, 30.
     */
    public int getExtendedNodes(long ofs, long end, Node[] dst, int x, int z) {
        int o = nodeIndex(ofs);
        int e = nodeIndex(end);
        if (o > 0) {
            o--;
        }
        if (e < size) {
            e++;
        }
        int n = e - o;
        int v = z - x;
        if (v > n) {
            v = n;
        }
        if (v > 0) {
            System.arraycopy(array, o, dst, x, v);
        }
        if (v < n) {
            // destination too small
            return -1;
        }
        return v;
    }

    /**
     * Consumer form of the widened range, with the same one-node extension on each side and the
     * same early stop.
     */
    public int getExtendedNodes(long ofs, long end, NodeConsumer dst) {
        int o = nodeIndex(ofs);
        int e = nodeIndex(end);
        if (o > 0) {
            o--;
        }
        if (e < size) {
            e++;
        }
        int i;
        for (i = o; i < e; i++) {
            if (!dst.consume(array[i])) {
                break;
            }
        }
        return i - o;
    }

    /**
     * Refuses a node that looks linked already. The first and last checks are needed because the
     * only node of a one-node list has null prev and next but is still first and last.
     */
    protected boolean insNode(AbstractNode n) {
        if (n.prev != null || n.next != null || n == first || n == last) {
            return false;
        } else {
            ins(n);
            return true;
        }
    }

    /**
     * The identity lookup makes this a no-op returning false for a node held by another list, or
     * for an equal-tick node that is not this one.
     */
    protected boolean delNode(AbstractNode n) {
        int index = nodeIndex(n);
        if (index < 0) {
            return false;
        }
        del(index, n);
        return true;
    }

    /**
     * Removes every node in [ofs, end) with one compaction and returns how many were removed.
     */
    protected int delNodes(long ofs, long end) {
        if (size < 1) {
            return 0;
        }
        int x = nodeIndex(ofs);
        int z = nodeIndex(end);
        int n = z - x;
        if (n < 1) {
            return 0;
        }
        del(x, z);
        return n;
    }

    /**
     * Removes the leading nodes of [ofs, end) that the consumer accepts. The first declined node
     * and everything after it stay in the list.
     */
    protected int delNodes(long ofs, long end, NodeConsumer cons) {
        if (size < 1) {
            return 0;
        }
        int x = nodeIndex(ofs);
        int z = nodeIndex(end);
        int i;
        for (i = x; i < z; i++) {
            if (!cons.consume(array[i])) {
                break;
            }
        }
        if (i > x) {
            del(x, i);
            return i - x;
        } else {
            return 0;
        }
    }

    protected int delAllNodes() {
        int n = size;
        if (n > 0) {
            del(0, n);
            return n;
        } else {
            return 0;
        }
    }

    @Override
    public void checkIntegrity() throws IllegalStateException {
        int siz = size;
        if (siz > 0) {
            if (siz > array.length) {
                throw new IllegalStateException("Invalid size: " + siz + " > " + array.length);
            }
            AbstractNode prev = array[0];
            if (prev == null) {
                throw new IllegalStateException("Node is null at index 0");
            }
            for (int i = 1; i < siz; i++) {
                AbstractNode node = array[i];
                if (node == null) {
                    throw new IllegalStateException("Node is null at index " + i);
                }
                if (node.tick < prev.tick) {
                    throw new IllegalStateException("Invalid node tick order at index " + i + ": " + node.tick + " < " + prev.tick);
                }
                prev = node;
            }
        }
        AbstractNode first = this.first;
        AbstractNode last = this.last;
        if (siz > 0) {
            if (first == null) {
                throw new IllegalStateException("Invalid first: null" + ", size=" + siz);
            }
            if (last == null) {
                throw new IllegalStateException("Invalid last: null" + ", size=" + siz);
            }
        } else {
            if (first != null) {
                throw new IllegalStateException("Invalid first: " + first + " != null" + ", size=" + siz);
            }
            if (last != null) {
                throw new IllegalStateException("Invalid last: " + last  + " != null" + ", size=" + siz);
            }
        }
        AbstractNode prev = null;
        int i = 0;
        for (AbstractNode node = first; i < siz && node != null; node = node.next, i++) {
            if (node.prev != prev) {
                throw new IllegalStateException("Invalid prev: " + node.prev + " != " + prev);
            }
            prev = node;
        }
        if (last != prev) {
            throw new IllegalStateException("Invalid last: " + last + " != " + prev);
        }
        if (i != siz) {
            throw new IllegalStateException("Invalid nodes: " + i + " != " + siz);
        }
    }

    public boolean has(AbstractNode node) {
        return nodeIndex(node) >= 0;
    }

    /**
     * A node at or after the current last tick takes the append path with no search. The else
     * branch runs only when t is below the last tick, so t + 1 cannot overflow there.
     */
    private void ins(AbstractNode n) {
        if (size < 1) {
            ins(0, n);
        } else {
            long t = n.tick;
            if (t >= array[size - 1].tick) {
                int i = size;
                ins(i, n);
            } else {
                // insert after all nodes with the same tick
                int i = nodeIndex(t + 1);
                ins(i, n);
            }
        }
    }

    /**
     * Places the node at the index, shifting the tail right or growing the array, then links it to
     * its array neighbours. When inserting at index 0 or at the end, the two link blocks both set
     * the same links, but the values agree. On the append path only prev is written on the new
     * node, so its next must already be null.
     */
    private void ins(int index, AbstractNode node) {
        if (size < array.length) {
            if (index < size) {
                System.arraycopy(array, index, array, index + 1, size - index);
            }
            array[index] = node;
            size++;
        } else {
            // Capacity doubles when full. The max with 1 lets a list created with capacity 0 grow.
            AbstractNode[] arr = new AbstractNode[Math.max(size * 2, 1)];
            if (index > 0) {
                System.arraycopy(array, 0, arr, 0, index);
            }
            if (index < size) {
                System.arraycopy(array, index, arr, index + 1, size - index);
            }
            arr[index] = node;
            array = arr;
            size++;
        }
        if (index < 1) {
            node.next = first;
            if (first != null) {
                first.prev = node;
            }
            first = node;
        } else {
            AbstractNode prev = array[index - 1];
            node.prev = prev;
            prev.next = node;
        }
        if (index < size - 1) {
            AbstractNode next = array[index + 1];
            node.next = next;
            next.prev = node;
        } else {
            node.prev = last;
            if (last != null) {
                last.next = node;
            }
            last = node;
        }
    }

    /**
     * Bridges the node's neighbours, clears its links so insNode will accept it again, shifts the
     * tail left by one and nulls the freed last slot.
     */
    private void del(int index, AbstractNode node) {
        if (node.prev == null) {
            first = node.next;
        } else {
            node.prev.next = node.next;
        }
        if (node.next == null) {
            last = node.prev;
        } else {
            node.next.prev = node.prev;
        }
        node.prev = null;
        node.next = null;
        size--;
        if (index < size) {
            System.arraycopy(array, index + 1, array, index, size - index);
        }
        array[size] = null;
    }
    
    /**
     * Removes array[off..end-1]. It needs off < end, which every caller ensures. The outer
     * neighbours are read before any links are cleared, then joined to each other, and the vacated
     * tail slots are nulled.
     */
    private void del(int off, int end) {
        AbstractNode prev = array[off].prev;
        AbstractNode next = array[end - 1].next;
        for (int i = off; i < end; i++) {
            AbstractNode node = array[i];
            node.prev = null;
            node.next = null;
        }
        if (prev == null) {
            first = next;
        } else {
            prev.next = next;
        }
        if (next == null) {
            last = prev;
        } else {
            next.prev = prev;
        }
        int rest = size - end;
        if (rest > 0) {
            System.arraycopy(array, end, array, off, rest);
        }
        rest = size;
        size += off - end;
        Arrays.fill(array, size, rest, null);
    }

    /**
     * Fills an empty list from the range arr[off, off+len). Links are cleared first because the
     * append path in ins sets only prev on each new tail, so a stale next would survive. With
     * sorted input, every insert takes the append fast path.
     */
    protected int buildFromSortedUniqueArray(AbstractNode[] arr, int off, int len) {
        if (size > 0) {
            throw new IllegalStateException("Model is not empty!");
        }
        int end = off + len;
        int lo = off;
        int hi = end - 1;
        if (hi < lo) {
            return 0;
        } else {
            for (int i = off; i < end; i++) {
                AbstractNode node = arr[i];
                node.prev = null;
                node.next = null;
            }
            do {
                ins(arr[lo++]);
            } while (lo <= hi);
            return size;
        }
    }

}
