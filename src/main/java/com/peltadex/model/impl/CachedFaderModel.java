/*
 * Stores a one-channel fader curve as 4-byte floats in a FaderFile and serves it through the
 * sample-part cache of CachedSampleModel. The cache gets part buffers from alloc and moves a part
 * between its float array and the file with load and save. Both go through the shared io byte
 * buffer under this object's monitor. getValues reads with a stride across parts and holds each
 * part's read lock only while copying from it. Chunks made by createLineChunk are kept in chunks
 * until chunkClosed drops them.
 */
package com.peltadex.model.impl;

import com.dravivik.util.Data;
import com.dravivik.util.Resource;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.sound.FloatArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.model.FaderModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MutableLineChunk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Track models should be wrapped around one of the CachedXModels based on the
 * track type.
 */

public class CachedFaderModel extends CachedSampleModel implements FaderModel {

    /**
     * Backing file; every load and save goes through it, and flush and close pass on to it.
     */
    private final FaderFile faderFile;

    // track info
    private String name;
    private Resource resource;
    private String[] trackIds;

    /**
     * list of chunks
     */
    protected List chunks;

    /**
     * i/o buffer
     */
    private byte[] io;

    public CachedFaderModel(float frameRate, long samples, int partSize, int maxLoadedParts, LockFactory lockFactory, boolean fair,
            boolean flushAsync, ThreadPool writerThreadPool, FaderFile faderFile) throws InterruptedException {
        // Passes one channel and a zero-filled, part-sized float buffer to the cache.
        super(1, frameRate, samples, partSize, maxLoadedParts, lockFactory, fair, flushAsync, writerThreadPool, createEmptyBuf(partSize,
                frameRate));
        this.faderFile = faderFile;
        // Four bytes per float, so a load or save of up to partSize samples fits in this scratch
        // buffer.
        io = new byte[partSize * 4];
    }

    public String toString() {
        return super.toString() + "[faderFile=" + faderFile + "]";
    }

    // model ---------------------------------------------------------------------------------------------------

    public FaderFile getFaderFile() {
        return faderFile;
    }

    // sample model --------------------------------------------------------------------------------------------

    private static SampleBuffer createEmptyBuf(int partSize, float frameRate) {
        return new FloatArraySampleBuffer(1, partSize, frameRate, new float[partSize]);
    }

    /**
     * Part buffers must hold floats, because load and save cast them to FloatArraySampleBuffer.
     */
    protected SampleBuffer alloc(int samples) {
        return new FloatArraySampleBuffer(1, samples, frameRate, new float[samples]);
    }

    /**
     * Reads len floats at pos from faderFile into io, then decodes them into dst from index off.
     * It is synchronized because save fills the same io buffer.
     */
    protected synchronized void load(long pos, SampleBuffer dst, int off, int len) throws IOException {
        float[] arr = ((FloatArraySampleBuffer) dst).array();
        int byteLen = len * 4;
        faderFile.read(pos, io, 0, byteLen);
        // o walks bytes in steps of 4 while off walks samples in steps of 1; for len 3, bytes 0, 4
        // and 8 go to off, off+1 and off+2.
        for (int o = 0; o < byteLen; off++, o += 4)
            arr[off] = Data.getFloat(io, o);
    }

    /**
     * Mirror of load: encodes len floats from src into io, then writes them at pos in one call.
     */
    protected synchronized void save(long pos, SampleBuffer src, int off, int len) throws IOException {
        float[] arr = ((FloatArraySampleBuffer) src).array();
        int byteLen = len * 4;
        for (int o = 0; o < byteLen; off++, o += 4)
            Data.setFloat(io, o, arr[off]);
        faderFile.write(pos, io, 0, byteLen);
    }

    public synchronized void flush() throws IOException {
        // The cache flush runs first, so anything it writes through save is in faderFile before
        // faderFile.flush.
        super.flush();
        faderFile.flush();
    }

    public synchronized void close() throws IOException {
        // faderFile.close sits in finally, so the file is closed even when the cache close throws.
        try {
            super.close();
        } finally {
            faderFile.close();
        }
    }

    // track info ----------------------------------------------------------------------------------------------

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public String[] getTrackIds() {
        return trackIds;
    }

    public void setTrackIds(String[] trackIds) {
        this.trackIds = trackIds;
    }

    // line model ---------------------------------------------------------------------------------------------

    public long getFrameLength() {
        // With one channel the sample count equals the frame count and the unit count.
        return getSamples();
    }

    public long getUnitLength() {
        return getSamples();
    }

    public float getUnitRate() {
        return frameRate;
    }

    public long getNanoLength() {
        // Rounds up to whole nanoseconds, so a fractional last nanosecond is not cut off.
        return (long) Math.ceil(LineUtil.getNanoPos(getSamples(), frameRate));
    }

    /**
     * Fills len values sampled at framePos, framePos+fpu, framePos+2*fpu and so on, each position
     * truncated to a sample index; the truncated last position must be below the sample count.
     * Example: partSize 1024, framePos 1000.5, fpu 10, len 5 reads part 0 at 1000, 1010 and 1020;
     * d then becomes 1030.5 and moves to part 1 as 6.5, which reads 6 and 16.
     */
    public void getValues(double framePos, double fpu, double[] dst, int off, int len) throws IOException {
        if (framePos < 0)
            throw new IOException("Invalid frame position: " + framePos);
        if (fpu <= 0)
            throw new IOException("Invalid frames per unit: " + fpu);
        long samples = getSamples();
        if ((long) (framePos + (len - 1) * fpu) >= samples)
            throw new IOException("Invalid sample range: framePos=" + framePos + ", fpu=" + fpu + ", len=" + len + ", samples=" + samples);
        // p is the part holding framePos and d the offset inside that part.
        int p = (int) (framePos / partSize), z = off + len;
        double d = framePos - p * partSize;
        while (off < z) {
            // When fpu exceeds partSize, d can still be past the end after the subtraction; that
            // part is then skipped without being locked.
            if (d < partSize) {
                // readLock returns the part with its read lock held, and finally releases it even
                // if getDouble throws.
                Part part = readLock(p);
                try {
                    SampleBuffer sb = part.buf;
                    for (; d < partSize && off < z; d += fpu)
                        dst[off++] = sb.getDouble((int) d);
                } finally {
                    part.lock.unlockRead();
                }
            }
            p++;
            d -= partSize;
        }
    }

    /**
     * Same stride walk as the double version, but reading floats.
     */
    public void getValues(double framePos, double fpu, float[] dst, int off, int len) throws IOException {
        if (framePos < 0)
            throw new IOException("Invalid frame position: " + framePos);
        if (fpu <= 0)
            throw new IOException("Invalid frames per unit: " + fpu);
        long samples = getSamples();
        if ((long) (framePos + (len - 1) * fpu) >= samples)
            throw new IOException("Invalid sample range: framePos=" + framePos + ", fpu=" + fpu + ", len=" + len + ", samples=" + samples);
        int p = (int) (framePos / partSize), z = off + len;
        double d = framePos - p * partSize;
        while (off < z) {
            if (d < partSize) {
                Part part = readLock(p);
                try {
                    SampleBuffer sb = part.buf;
                    for (; d < partSize && off < z; d += fpu)
                        dst[off++] = sb.getFloat((int) d);
                } finally {
                    part.lock.unlockRead();
                }
            }
            p++;
            d -= partSize;
        }
    }

    // model ---------------------------------------------------------------------------------------------------

    protected final synchronized void chunkCreated(AbstractLineChunk chunk) {
        // The list is created on first use, so it is null until a chunk is made.
        if (chunks == null)
            chunks = new ArrayList();
        chunks.add(chunk);
    }

    protected final synchronized void chunkClosed(AbstractLineChunk chunk) {
        // Nothing to remove if no chunk was ever created; remove drops one entry equal to chunk.
        if (chunks == null)
            return;
        chunks.remove(chunk);
    }

    public final synchronized int getChunkCount() {
        // Counts chunks created and not yet removed, and 0 before the first.
        return chunks == null ? 0 : chunks.size();
    }

    // ---------------------------------------------------------------------------------------------------------

    public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
        CachedFaderChunk chunk = new CachedFaderChunk(chunkOfs, chunkEnd, modelOfs, modelEnd, this);
        // Registers the chunk before returning it, so getChunkCount includes it at once.
        chunkCreated(chunk);
        return chunk;
    }

}
