/*
 * Serves a read-only, multi-channel sample view of a chunk timeline, where each sample index is a
 * frame offset times the channel count. Reads go through part(i), which returns a cached Part
 * covering i or builds one from the chunk intervals around that time. Each Part reads from a
 * per-chunk wrapper around a converted source model, or fills with out where no chunk lies.
 * Converted models are shared through reference-counted ModelEntry records and closed by
 * recycleUnusedModels once idle long enough. Chunk events and invalidate drop the parts they
 * touch, so later reads rebuild them.
 */
package com.peltadex.model.impl;

import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.peltadex.model.ChunkInterval;
import com.peltadex.model.LineChunk;
import com.peltadex.model.LineModel;
import com.peltadex.model.LineUtil;

import java.io.IOException;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The read-write lock guards parts and partCount; the monitor of this guards modelMap, unusedList
 * and the part pool; chunkMap is guarded by its own monitor.
 */
public abstract class MergedSampleModel extends MergedLineModel implements SampleModel {

    private static final Logger logger = Logger.getLogger(MergedSampleModel.class.getName());

    /** Min time in millis, since a model was last used, before it can get recycled */
    public static final long DEFAULT_MIN_UNUSED_MILLIS = 60000; // 1 minute



    /**
     * Pairs a source model (key) with its converted model (val), which may be the same object;
     * used counts the acquisitions through getMergedModel that have not yet been released.
     */
    protected static class ModelEntry {
        protected SampleModel key, val;
        protected int used;
        protected long lastUsed;

        public @Override String toString() { return super.toString() + "[key=" + key + ", val=" + val + ", used=" + used + "]"; }
    }

    /**
     * A cached range [ofs, end) of interleaved sample indices; index ofs maps to index mo of m,
     * and a null m means a gap.
     */
    protected class Part {
        protected long ofs, end, mo;
        protected SampleModel m;
        protected ModelEntry mm;

        public @Override String toString() { return super.toString() + "[ofs=" + ofs + ", end=" + end + ", modelOfs=" + mo + ", model=" + m + "]"; }

        /**
         * Copies at most up to the part's end. For example, with ofs=100, end=200, mo=40, i=150
         * and len=80, n=50 and the read starts at model index 90; the caller advances by n and
         * asks for the next part.
         */
        public int get(long i, SampleBuffer dst, int off, int len) throws IOException {
            int n = (int) Math.min(len, end - i);
            SampleModel sm = m;
            if (sm == null) {
                dst.fill(off, n, out);
            } else {
                sm.get(i - ofs + mo, dst, off, n);
            }
            return n;
        }

        public int get(long i, double[] dst, int off, int len) throws IOException {
            int n = (int) Math.min(len, end - i);
            SampleModel sm = m;
            if (sm == null) {
                double v = out;
                for (int e = off + n; off < e; dst[off++] = v);
            } else {
                sm.get(i - ofs + mo, dst, off, n);
            }
            return n;
        }

        public int get(long i, float[] dst, int off, int len) throws IOException {
            int n = (int) Math.min(len, end - i);
            SampleModel sm = m;
            if (sm == null) {
                float v = (float) out;
                for (int e = off + n; off < e; dst[off++] = v);
            } else {
                sm.get(i - ofs + mo, dst, off, n);
            }
            return n;
        }

        public int get(long i, DoubleBuffer dst, int len) throws IOException {
            int n = (int) Math.min(len, end - i);
            SampleModel sm = m;
            if (sm == null) {
                double v = out;
                for (int k = n; k-- > 0; dst.put(v));
            } else {
                sm.get(i - ofs + mo, dst, n);
            }
            return n;
        }

        public int get(long i, FloatBuffer dst, int len) throws IOException {
            int n = (int) Math.min(len, end - i);
            SampleModel sm = m;
            if (sm == null) {
                float v = (float) out;
                for (int k = n; k-- > 0; dst.put(v));
            } else {
                sm.get(i - ofs + mo, dst, n);
            }
            return n;
        }

    }

    protected final int channels;
    protected final ChunkInterval[] inters;
    /**
     * Value written for samples that no chunk covers.
     */
    protected double out;
    /**
     * Sorted by ofs and non-overlapping, as checkIntegrity verifies; only the first partCount
     * slots are in use.
     */
    protected Part[] parts;
    protected int partCount;
    protected Map modelMap;
    /**
     * Entries whose count reached zero, queued in order of release so that the oldest come first.
     */
    protected LinkedList unusedList;
    protected long minUnusedMillis;
    /**
     * Maps a LineChunk to its cached ChunkSampleModel wrapper.
     */
    protected Map chunkMap;
    /**
     * Ring buffer of spare Parts between partHead and partTail; one slot always stays empty so
     * that a full pool can be told apart from an empty one.
     */
    protected Part[] partPool;
    protected int partHead, partTail;



    public MergedSampleModel(DefaultChunkModel chunkModel, ReadWriteLock lock, float unitRate, int channels, int maxParts) {
        super(chunkModel, lock, unitRate);
        // At least two parts are required because eviction in part() drops one part and still has
        // to insert the new one.
        if (channels < 1) throw new IllegalArgumentException("Invalid number of channels: " + channels + " < 1");
        if (maxParts < 2) throw new IllegalArgumentException("Invalid number of parts: " + maxParts + " < 2");

        this.channels = channels;
        // Holds the intervals before, at and after a time, as filled by getIntervalsAround.
        this.inters = new ChunkInterval[3];
        this.parts = new Part[maxParts];
        this.modelMap = new HashMap();
        this.unusedList = new LinkedList();
        this.chunkMap = new HashMap();

        this.minUnusedMillis = DEFAULT_MIN_UNUSED_MILLIS;

        // The pool starts full. For example, maxParts=4 gives a 9-slot ring holding 8 Parts, with
        // head 0 and tail 8.
        int poolLen = maxParts * 2;
        partPool = new Part[poolLen + 1];
        for (int i = 0; i < poolLen; partPool[i++] = new Part());
        partHead = 0;
        partTail = poolLen;
    }

    public @Override String toString() { return super.toString() + "[" + chunkModel + "]"; }



    public long getMinUnusedMillis() { return minUnusedMillis; }
    public void setMinUnusedMillis(long minUnusedMillis) { this.minUnusedMillis = minUnusedMillis; }

    public final float getFrameRate() { return unitRate; }
    public final int getChannels() { return channels; }


    /*
    UNSUPPORTED
    */

    public boolean isEmpty() {
        try {
            lock.lockRead();
            return (unitLen < 1);
        } finally {
            lock.unlockRead();
        }
    }

    public boolean isReadOnly() { return true; }

    /**
     * Writes are ignored silently, while the structural edits below throw.
     */
    public void set(long i, float v) throws IOException { /* Not supported */ }

    public void set(long i, double v) throws IOException { /* Not supported */ }

    public void set(long i, float[] src, int off, int len) throws IOException { /* Not supported */ }

    public void set(long i, FloatBuffer src, int len) throws IOException { /* Not supported */ }

    public void set(long i, double[] src, int off, int len) throws IOException { /* Not supported */ }

    public void set(long i, DoubleBuffer src, int len) throws IOException { /* Not supported */ }

    public void set(long i, SampleBuffer src, int off, int len) throws IOException { /* Not supported */ }

    public void clear(long i, int len) throws IOException { /* Not supported */ }

    public void remove(long i, int len) throws IOException { throw new UnsupportedOperationException(); }

    public void insert(long i, int len) throws IOException { throw new UnsupportedOperationException(); }

    public long append(int len) throws IOException { throw new UnsupportedOperationException(); }

    public long append(double[] src, int off, int len) throws IOException { throw new UnsupportedOperationException(); }

    public long append(DoubleBuffer src, int len) throws IOException { throw new UnsupportedOperationException(); }

    public long append(float[] src, int off, int len) throws IOException { throw new UnsupportedOperationException(); }

    public long append(FloatBuffer src, int len) throws IOException { throw new UnsupportedOperationException(); }

    public long append(SampleBuffer src, int off, int len) throws IOException { throw new UnsupportedOperationException(); }

    public void flush() throws IOException { /* Nothing to do */ }




    /*
    CLOSEABLE
    */


    public @Override void close() throws IOException {
        // Converted models are closed only when they differ from their source; the source itself
        // is left open.
        super.close();
        try {
            lock.lockWrite();
            synchronized (this) {
                for (Iterator iter = modelMap.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry me = (Map.Entry) iter.next();
                    ModelEntry entry = (ModelEntry) me.getValue();
                    SampleModel val = entry.val;
                    if (val != null && val != entry.key) closeUnused(val);
                }
                modelMap.clear();
                unusedList.clear();
            }
            synchronized (chunkMap) {
                chunkMap.clear();
            }
            int n = partCount;
            // Cleared parts are not returned to the pool and do not release their entries, because
            // the maps they refer to were just emptied.
            if (n > 0) Arrays.fill(parts, 0, n, null);
            partCount = 0;
        } finally {
            lock.unlockWrite();
        }
    }


    /*
    EVENTS
    */


    protected int indexFor(long x) {
        int lo = 0, hi = partCount - 1;
        while (lo <= hi) {
            int i = (lo + hi) >> 1;
            long v = parts[i].ofs;
            if (x < v) {
                hi = i - 1;
            } else if (x > v) {
                lo = i + 1;
            } else {
                return i;
            }
        }
        return lo;
    }

    /**
     * Returns the index of the part containing x, or else the index of the first part starting
     * after x. For example, with parts [0,10) and [20,30), x=15 gives 1, and callers must then
     * check parts[1].ofs <= x.
     */
    protected int indexOf(long x) {
        int lo = 0, hi = partCount - 1;
        while (lo <= hi) {
            int i = (lo + hi) >> 1;
            Part p = parts[i];
            if (x < p.ofs) {
                hi = i - 1;
            } else if (x >= p.end) {
                lo = i + 1;
            } else {
                return i;
            }
        }
        return lo;
    }

    public @Override void chunkAdded(LineChunk chunk, int index) {
        // Drops the parts over the chunk's range, then drops its cached wrapper so the next build
        // sees the chunk's current fields.
        invalidate(chunk.getChunkOfs(), chunk.getChunkEnd());
        if (chunk != null) synchronized (chunkMap) {
            chunkMap.remove(chunk);
        }
    }

    public @Override void chunkRemoved(LineChunk chunk, int index) {
        invalidate(chunk.getChunkOfs(), chunk.getChunkEnd());
        if (chunk != null) synchronized (chunkMap) {
            chunkMap.remove(chunk);
        }
    }

    public @Override void chunkMoved(LineChunk chunk, int index, int oldIndex, long oldOfs, long oldEnd) {
        // Both the old and the new range hold stale parts.
        invalidate(oldOfs, oldEnd);
        invalidate(chunk.getChunkOfs(), chunk.getChunkEnd());
        if (chunk != null) synchronized (chunkMap) {
            chunkMap.remove(chunk);
        }
    }

    public @Override void chunksChanged(long ofs, long end) {
        invalidate(ofs, end);
        synchronized (chunkMap) {
            // A bulk change can affect any chunk, so every wrapper is dropped.
            chunkMap.clear();
        }
    }






    /*
    MODEL PARTS
    */

    public @Override void invalidate(long x, long z) {
        // Time bounds become interleaved sample indices. For example, with parts [0,10), [10,20)
        // and [20,30), sx=12 and sz=25 give ix=1 and iz=3, so the last two parts are removed.
        final long sx = channels * LineUtil.getUnitOfs(x, unitRate);
        final long sz = channels * LineUtil.getUnitOfs(z, unitRate);
        try {
            lock.lockWrite();
            int ix = indexOf(sx);
            int iz = indexOf(sz - 1L) + 1;
            // indexOf can return partCount, which makes iz one past the end.
            if (iz > partCount) iz = partCount;

            int n = iz - ix;
            if (n > 0) {
                for (int i = ix; i < iz; i++) {
                    Part p = parts[i];
                    synchronized (this) {
                        ModelEntry entry = p.mm;
                        if (entry != null) {
                            // Each removed part releases its hold on the shared entry; at zero the
                            // entry is queued for later closing.
                            if (--entry.used == 0) {
                                entry.lastUsed = System.currentTimeMillis();
                                unusedList.add(entry);
                            }
                        }
                        int tail = (partTail + 1) % partPool.length;
                        if (tail != partHead) {
                            partPool[partTail] = p;
                            partTail = tail;
                        }
                    }
                }
                // Parts after the range move down over the gap, and the freed tail slots are
                // nulled so that removed Parts are not reachable through parts.
                if (iz < partCount) System.arraycopy(parts, iz, parts, ix, partCount - iz);
                iz = partCount;
                Arrays.fill(parts, partCount -= n, iz, null);
            }
            // The length is recomputed here because every chunk change passes through invalidate.
            unitLen = (long) Math.ceil(LineUtil.getUnitPos(chunkModel.computeTimeLength(), unitRate));
        } finally {
            lock.unlockWrite();
        }
    }

    public int recycleUnusedModels() {
        // Cutoff time: an entry qualifies only if it was released at or before it. For example,
        // with 60000 ms and a release at t=0, a call at t=30000 keeps the entry and a call at
        // t=70000 closes it.
        long lastUsed = System.currentTimeMillis() - minUnusedMillis;
        for (int count = 0; ; ) {
            ModelEntry entry;
            synchronized (this) {
                if (unusedList.isEmpty()) return count;
                entry = (ModelEntry) unusedList.getFirst();
                // The queue is ordered by release time, so the first young entry ends the scan.
                if (entry.lastUsed > lastUsed) return count;
                unusedList.removeFirst();
                // An entry reused since its release leaves the queue but stays in modelMap. A
                // queued copy of an entry that already left modelMap is skipped.
                if (entry.used > 0 || modelMap.get(entry.key) != entry) continue;
                modelMap.remove(entry.key);
            }
            SampleModel val = entry.val;
            // Closing happens outside the monitor, so a slow close does not block other threads
            // that touch the maps.
            if (val != null && val != entry.key) closeUnused(val);
            // Returns the number of entries taken out of modelMap.
            count++;
        }
    }

    protected void closeUnused(SampleModel model) {
        if (model instanceof ChunkSampleModel) {
            LineChunk chunk = ((ChunkSampleModel) model).chunk;
            // The chunk's cached wrapper is removed, so that a closed model is not served again.
            if (chunk != null) synchronized (chunkMap) {
                chunkMap.remove(chunk);
            }
        }
        try {
            model.close();
        } catch (Throwable e) {
            // Failures are logged rather than thrown, so that close and recycle loops carry on
            // with the other models.
            logger.log(Level.SEVERE, e.getMessage(), e);
        }
    }

    protected Part part(long i) {
        // Fast path: a cached part is looked up under the read lock only.
        try {
            lock.lockRead();
            int ix = indexOf(i);
            if (ix < partCount) {
                Part p = parts[ix];
                if (p.ofs <= i) {
                    return p;
                }
            }
        } finally {
            lock.unlockRead();
        }

        // The sample index is reduced to a frame, then converted to a time for the interval
        // lookup.
        final long nanoOfs = LineUtil.getNanoOfs(i / channels, unitRate);
        long ofs, end, modelOfs;
        ModelEntry entry;
        SampleModel sampleModel;
        ChunkInterval interBefore, inter, interAfter;
        // inters is one shared array, so the fill and the three reads must happen together.
        synchronized (inters) {
            chunkModel.getIntervalsAround(nanoOfs, inters);
            interBefore = inters[0];
            inter = inters[1];
            interAfter = inters[2];
        }
        if (inter == null && interAfter != null
                && channels * LineUtil.getUnitOfs(interAfter.getOfs(), unitRate) <= i) {
            // The frame holding i overlaps the start of the next interval, whose part covers it.
            inter = interAfter;
        }
        if (inter == null) {
            if (interBefore == null) {
                ofs = Long.MIN_VALUE;
            } else {
                long beforeEnd = interBefore.getEnd();
                // The gap starts at the first whole frame after the preceding interval ends,
                // rounding up, to match how interval parts round their end.
                ofs = channels * (long) Math.ceil(LineUtil.getUnitPos(beforeEnd, unitRate));
            }
            if (interAfter == null) {
                end = Long.MAX_VALUE;
            } else {
                long afterOfs = interAfter.getOfs();
                end = channels * LineUtil.getUnitOfs(afterOfs, unitRate);
            }
            // A range that rounding leaves empty gets one frame, keeping ofs < end. For example,
            // with 2 channels, ofs=200 and end=200 become [200,202).
            if (end <= ofs) end = ofs + channels;
            entry = null;
            sampleModel = null;
            modelOfs = 0L;
        } else {
            long interOfs = inter.getOfs();
            long interEnd = inter.getEnd();
            ofs = channels * LineUtil.getUnitOfs(interOfs, unitRate);
            end = channels * (long) Math.ceil(LineUtil.getUnitPos(interEnd, unitRate));
            if (end <= ofs) end = ofs + channels;

            // When chunks overlap in one interval, only the last chunk supplies the samples.
            LineChunk chunk = inter.getLastChunk();
            LineModel model = (chunk == null) ? null : chunk.getLineModel();
            if (model != null && model instanceof SampleModel) {
                SampleModel sm = (SampleModel) model;
                // This acquires a reference; every return path below either keeps it in the new
                // part or releases it.
                entry = getMergedModel(sm);
                sampleModel = (entry == null) ? null : getChunkSampleModel(chunk, entry);
                // Offset into the chunk's wrapper at which this interval starts, in interleaved
                // samples.
                modelOfs = channels * LineUtil.getUnitOfs(interOfs - chunk.getChunkOfs(), unitRate);
            } else {
                entry = null;
                sampleModel = null;
                modelOfs = 0L;
            }
        }
        try {
            // Another thread may have added parts since the read lock was released, so overlaps
            // are resolved again under the write lock.
            lock.lockWrite();

            int ix = indexFor(ofs);
            if (ix < partCount) {
                Part p = parts[ix];
                if (p.ofs < end) {
                    if (p.ofs <= i && p.end > i) {
                        // Another thread already built a part for i, so the reference taken above
                        // is released.
                        if (entry != null) recycleEntry(entry);
                        return p;
                    }
                    if (p.end > end) {
                        // Trimming the start moves the model offset with it. For example, ofs=100,
                        // mo=0 with a new start of 150 gives mo=50.
                        p.mo += end - p.ofs;
                        p.ofs = end;
                    } else {
                        removePartAt(ix);
                    }
                }
            }
            if (ix > 0) {
                Part p = parts[ix - 1];
                if (p.end > ofs) {
                    if (p.ofs < ofs) {
                        p.end = ofs;
                    } else {
                        removePartAt(--ix);
                    }
                }
            }

            // When the part array is full, the part farthest from the insertion point that is
            // cheapest to drop is evicted: the first part, or the last one when inserting at the
            // front.
            if (partCount >= parts.length) {
                if (ix > 0) {
                    removePartAt(0);
                    ix--;
                } else {
                    removePartAt(partCount - 1);
                    if (ix > partCount) ix = partCount;
                }
            }

            Part p;
            synchronized (this) {
                if (partHead == partTail) {
                    p = null;
                } else {
                    p = partPool[partHead];
                    partPool[partHead] = null;
                    partHead = (partHead + 1) % partPool.length;
                }
            }
            // An empty pool falls back to allocating a new Part.
            if (p == null) p = new Part();
            p.ofs = ofs;
            p.end = end;
            p.mo = modelOfs;
            p.m = sampleModel;
            p.mm = entry;
            if (ix < partCount) System.arraycopy(parts, ix, parts, ix + 1, partCount - ix);
            parts[ix] = p;
            partCount++;
            return p;
        } finally {
            lock.unlockWrite();
        }
    }

    /**
     * The caller holds the read or write lock. Returns the part covering i, or null.
     */
    private Part partAt(long i) {
        int ix = indexOf(i);
        return (ix < partCount && parts[ix].ofs <= i) ? parts[ix] : null;
    }

    protected void removePartAt(int i) {
        Part p = parts[i];
        // partCount is decremented before the shift, so the copy length counts only the parts
        // after i.
        if (i < --partCount) System.arraycopy(parts, i + 1, parts, i, partCount - i);
        recyclePart(p);
    }

    protected void recyclePart(Part p) {
        ModelEntry entry = p.mm;
        if (entry != null) recycleEntry(entry);
        synchronized (this) {
            int tail = (partTail + 1) % partPool.length;
            // When the ring is full, the Part is dropped instead of stored.
            if (tail != partHead) {
                partPool[partTail] = p;
                partTail = tail;
            }
        }
    }

    protected void recycleEntry(ModelEntry entry) {
        synchronized (this) {
            if (entry.used > 1) {
                entry.used--;
            } else {
                // Setting used to zero, rather than decrementing, keeps the count from going
                // negative on a repeated release.
                entry.used = 0;
                entry.lastUsed = System.currentTimeMillis();
                unusedList.add(entry);
            }
        }
    }

    public void dumpParts(Logger logger, Level level) throws IllegalStateException {
        try {
            lock.lockRead();
            int num = partCount;
            logger.log(level, "dumpParts: " + this);
            logger.log(level, "Number of parts: " + num);
            for (int i = 0; i < num; i++) {
                Part p = parts[i];
                logger.log(level, " - #" + i + ": " + p);
            }
            synchronized (this) {
                logger.log(level, "Number of models: " + modelMap.size());
                for (Iterator iter = modelMap.entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry me = (Map.Entry) iter.next();
                    ModelEntry entry = (ModelEntry) me.getValue();
                    logger.log(level, " - " + entry);
                }
            }
        } finally {
            lock.unlockRead();
        }
    }

    /**
     * Parts must be non-empty and must not overlap, in sorted order.
     */
    public void checkIntegrity() throws IllegalStateException {
        try {
            lock.lockRead();
            int num = partCount;
            long prevEnd = Long.MIN_VALUE;
            for (int i = 0; i < num; i++) {
                Part p = parts[i];
                if (p.ofs >= p.end) throw new IllegalStateException("Invalid part offset: " + p.ofs + " >= " + p.end);
                if (p.ofs < prevEnd) throw new IllegalStateException("Invalid part offset: " + p.ofs + " < " + prevEnd);
                prevEnd = p.end;
            }
        } finally {
            lock.unlockRead();
        }
    }


    /*
    READING
    */


    public double getDouble(long i) throws IOException { throw new UnsupportedOperationException(); }

    public float getFloat(long i) throws IOException { throw new UnsupportedOperationException(); }

    /**
     * Reads part by part until len is satisfied. The identity check catches a part that was
     * evicted and reused for another range between part() and the read lock; then n is 0 and the
     * loop builds the part again.
     */
    public void get(long i, SampleBuffer dst, int off, int len) throws IOException {
        if (len < 1) return;
        for (; ; ) {
            Part p = part(i);
            int n;
            try {
                lock.lockRead();
                n = (p == partAt(i)) ? p.get(i, dst, off, len) : 0;
            } finally {
                lock.unlockRead();
            }
            if ((len -= n) < 1) return;
            off += n;
            i += n;
        }
    }

    public void get(long i, double[] dst, int off, int len) throws IOException {
        if (len < 1) return;
        for (; ; ) {
            Part p = part(i);
            int n;
            try {
                lock.lockRead();
                n = (p == partAt(i)) ? p.get(i, dst, off, len) : 0;
            } finally {
                lock.unlockRead();
            }
            if ((len -= n) < 1) return;
            off += n;
            i += n;
        }
    }

    public void get(long i, float[] dst, int off, int len) throws IOException {
        if (len < 1) return;
        for (; ; ) {
            Part p = part(i);
            int n;
            try {
                lock.lockRead();
                n = (p == partAt(i)) ? p.get(i, dst, off, len) : 0;
            } finally {
                lock.unlockRead();
            }
            if ((len -= n) < 1) return;
            off += n;
            i += n;
        }
    }

    /**
     * Buffer reads advance the buffer's position through put, so only i and len are tracked.
     */
    public void get(long i, DoubleBuffer dst, int len) throws IOException {
        if (len < 1) return;
        for (; ; ) {
            Part p = part(i);
            int n;
            try {
                lock.lockRead();
                n = (p == partAt(i)) ? p.get(i, dst, len) : 0;
            } finally {
                lock.unlockRead();
            }
            if ((len -= n) < 1) return;
            i += n;
        }
    }

    public void get(long i, FloatBuffer dst, int len) throws IOException {
        if (len < 1) return;
        for (; ; ) {
            Part p = part(i);
            int n;
            try {
                lock.lockRead();
                n = (p == partAt(i)) ? p.get(i, dst, len) : 0;
            } finally {
                lock.unlockRead();
            }
            if ((len -= n) < 1) return;
            i += n;
        }
    }

    protected ModelEntry getMergedModel(SampleModel key) {
        synchronized (this) {
            ModelEntry entry = (ModelEntry) modelMap.get(key);
            if (entry != null) {
                entry.used++;
                return entry;
            }
        }
        // Conversion runs outside the monitor; the map is checked again afterwards because another
        // thread may have registered the same key meanwhile.
        SampleModel conv = createConvertedModel(key);
        if (conv == null) return null;
        synchronized (this) {
            ModelEntry entry = (ModelEntry) modelMap.get(key);
            if (entry != null) {
                entry.used++;
                // The losing copy is closed only if conversion created a separate object.
                if (conv != key) closeUnused(conv);
                return entry;
            }
            entry = new ModelEntry();
            entry.key = key;
            entry.val = conv;
            entry.used = 1;
            modelMap.put(key, entry);
            return entry;
        }
    }

    /**
     * Returns the model to read from, possibly src itself, or null to leave the source unused.
     */
    protected abstract SampleModel createConvertedModel(SampleModel src);

    protected ChunkSampleModel getChunkSampleModel(LineChunk chunk, ModelEntry entry) {
        SampleModel sm = entry.val;
        if (sm == null) return null;
        synchronized (chunkMap) {
            ChunkSampleModel csm = (ChunkSampleModel) chunkMap.get(chunk);
            // A cached wrapper around another converted model, left from an entry that was closed
            // and then recreated, is replaced.
            if (csm == null || csm.model != sm) {
                csm = createChunkSampleModel(chunk, sm);
                if (csm != null) chunkMap.put(chunk, csm);
            }
            return csm;
        }
    }

    protected abstract ChunkSampleModel createChunkSampleModel(LineChunk chunk, SampleModel sm);

    /** Constructor of a chunk wrapper, such as ChunkFaderModel::new. */
    protected interface ChunkModelFactory {
        ChunkSampleModel create(LineChunk chunk, long unitLen, SampleModel sm, long modelOfs, long modelEnd);
    }

    /**
     * createChunkSampleModel of a one-channel model, as in MergedAudioModel: the chunk length in
     * units caps the model range. Null means the chunk contributes no samples.
     */
    protected ChunkSampleModel createChunkSampleModel(LineChunk chunk, SampleModel sm, ChunkModelFactory factory) {
        // The model range is capped by the chunk length in units and by the model's sample count.
        // For example, modelOfs=100, unitLen=50, a model end at 400 and 120 samples give
        // [100,120); with 90 samples the range is empty and the result is null.
        long unitLen = (long) Math.ceil(LineUtil.getUnitPos(chunk.getChunkEnd() - chunk.getChunkOfs(), unitRate));
        long modelOfs = LineUtil.getUnitOfs(chunk.getModelOfs(), unitRate);
        long modelEnd = Math.min(LineUtil.getUnitOfs(chunk.getModelEnd(), unitRate), modelOfs + unitLen);
        modelEnd = Math.min(modelEnd, sm.getSamples());
        return modelOfs < modelEnd ? factory.create(chunk, unitLen, sm, modelOfs, modelEnd) : null;
    }

}
