/*
 * Keeps recycled MediaTableEntry objects in a singly linked free list chained through each entry's
 * next field, taking entries from the head and appending returned ones at the tail. size counts
 * pooled entries and is never raised past limit by recycling, while total counts every entry the
 * pool has newly created. The constructor preallocates entries by calling getEntry on the still
 * empty pool.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.MediaCrateEntry;

import java.util.List;

/**
 * Simple object pool
 *
 * @see MediaTableEntry
 */
public class MediaTableEntryPool {

    private MediaTableEntry first;
    private MediaTableEntry last;
    private int size;
    private int limit;
    private long total;


    public MediaTableEntryPool(int size, int limit) {
        this.limit = limit;
        this.size = 0;
        if (size > 0) {
            // The pool is empty at this point, so each getEntry call creates a new entry and bumps
            // total. new MediaTableEntryPool(3, 10) ends with size 3 and total 3.
            MediaTableEntry firstEntry = getEntry(null);
            MediaTableEntry prevEntry = firstEntry;
            for (int i = 1; i < size; i ++) {
                MediaTableEntry entry = getEntry(null);
                prevEntry.next = entry;
                prevEntry = entry;
            }
            first = firstEntry;
            last = prevEntry;
            // Set only after the chain is built because getEntry on an empty pool leaves size
            // unchanged.
            this.size = size;
        }
    }


    /**
     * Retrieve an entry from the pool
     *
     */
    public synchronized MediaTableEntry getEntry(MediaCrateEntry crateEntry) {
        MediaTableEntry entry = first;
        if (entry != null) {
            MediaTableEntry next = entry.next;
            first = next;
            if (next == null) {
                last = null;
            }
            size --;
            // A reused entry is reinitialized with the new crate entry through reset, while a new
            // one receives it through the constructor.
            entry.reset(crateEntry);
            return entry;

        } else {
            try {
                return new MediaTableEntry(crateEntry);
            } finally {
                // Inside finally so that total is incremented after the constructor call, even if
                // that call throws.
                total ++;
            }
        }
    }



    public synchronized void recycle(MediaTableEntry entry) {
        // When the pool is full the entry is simply not kept.
        if (size >= limit) {
            return;
        }
        entry.next = null;
        if (last == null) {
            first = entry;
        } else {
            last.next = entry;
        }
        last = entry;

        size ++;
    }


    protected synchronized void recycle(List entryList) {
        // Only as many list entries as free slots are pooled, from the front of the list. For
        // example, with limit 10, size 7 and 5 entries, the first 3 are chained and the last 2 are
        // dropped.
        int num = Math.min(entryList.size(), limit - size);
        if (num < 1) {
            return;
        }
        MediaTableEntry firstEntry = (MediaTableEntry)entryList.get(0);
        MediaTableEntry lastEntry = firstEntry;
        for (int i = 1; i < num; i ++) {
            MediaTableEntry entry = (MediaTableEntry)entryList.get(i);
            lastEntry.next = entry;
            lastEntry = entry;
        }
        // Terminates the chain so links from the unpooled remainder of the list never enter the
        // pool.
        lastEntry.next = null;
        if (last == null) {
            first = firstEntry;
        } else {
            last.next = firstEntry;
        }
        last = lastEntry;

        size += num;
    }




    public int getSize() {
        return size;
    }

    public int getLimit() {
        return limit;
    }

    public long getTotal() {
        return total;
    }



    public String toString() {
        return super.toString() + "["
                + "size=" + size
                + ", limit=" + limit
                + ", total=" + total
                + "]";
    }

}
