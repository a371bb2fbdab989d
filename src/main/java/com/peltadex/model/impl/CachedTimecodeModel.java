/*
 * Stores a one-channel timecode line as 8-byte doubles in a TimecodeFile and serves it through the
 * sample-part cache of CachedSampleModel. The cache gets part buffers from alloc and moves parts
 * between their double arrays and the file with load and save. Both use the shared io buffer and
 * are serialized on this object. getValues samples with a stride across parts under each part's
 * read lock. Chunks from createLineChunk are tracked in chunks until they close, and close can
 * delete the backing file when deleteOnClose is set.
 */
package com.peltadex.model.impl;

import com.dravivik.util.Data;
import com.dravivik.util.Resource;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.sound.DoubleArraySampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.TimecodeModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Track models should be wrapped around one of the CachedXModels based on the
 * track type.
 */

public class CachedTimecodeModel extends CachedSampleModel implements TimecodeModel {

    private static final Logger logger = Logger.getLogger(CachedTimecodeModel.class.getName());

    /**
     * Backing file for all loads and saves; flush and close pass on to it.
     */
    private final TimecodeFile timecodeFile;
    /**
     * When true, close deletes the file after closing it, or schedules deletion at exit if that
     * fails.
     */
    private boolean deleteOnClose;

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

    public CachedTimecodeModel(float frameRate, long samples, int partSize, int maxLoadedParts, LockFactory lockFactory, boolean fair,
            boolean flushAsync, ThreadPool writerThreadPool, TimecodeFile timecodeFile, boolean deleteOnClose)
            throws InterruptedException {
        super(1, frameRate, samples, partSize, maxLoadedParts, lockFactory, fair, flushAsync, writerThreadPool, createEmptyBuf(partSize,
                frameRate));
        this.deleteOnClose = deleteOnClose;
        this.timecodeFile = timecodeFile;
        // partSize << 3 gives eight bytes per double, so a part of 1024 samples needs 8192 bytes.
        io = new byte[partSize << 3];
    }

    public String toString() {
        return super.toString() + "[timecodeFile=" + timecodeFile + "]";
    }

    // model ---------------------------------------------------------------------------------------------------

    public TimecodeFile getTimecodeFile() {
        return timecodeFile;
    }

    public boolean isDeleteOnClose() {
        return deleteOnClose;
    }

    public void setDeleteOnClose(boolean deleteOnClose) {
        this.deleteOnClose = deleteOnClose;
    }

    // sample model --------------------------------------------------------------------------------------------

    private static SampleBuffer createEmptyBuf(int partSize, float frameRate) {
        return new DoubleArraySampleBuffer(1, partSize, frameRate, new double[partSize]);
    }

    /**
     * Part buffers must hold doubles, because load and save cast them to DoubleArraySampleBuffer.
     */
    protected SampleBuffer alloc(int samples) {
        return new DoubleArraySampleBuffer(1, samples, frameRate, new double[samples]);
    }

    /**
     * Reads len doubles at pos into io and decodes them into dst from index off. It is
     * synchronized because save shares io.
     */
    protected synchronized void load(long pos, SampleBuffer dst, int off, int len) throws IOException {
        double[] arr = ((DoubleArraySampleBuffer) dst).array();
        int byteLen = len << 3;
        timecodeFile.read(pos, io, 0, byteLen);
        // o steps 8 bytes per sample while off steps by one.
        for (int o = 0; o < byteLen; off++, o += 8)
            arr[off] = Data.getDouble(io, o);
    }

    /**
     * Encodes len doubles from src into io, then writes them to timecodeFile in one call.
     */
    protected synchronized void save(long pos, SampleBuffer src, int off, int len) throws IOException {
        double[] arr = ((DoubleArraySampleBuffer) src).array();
        int byteLen = len << 3;
        for (int o = 0; o < byteLen; off++, o += 8)
            Data.setDouble(io, o, arr[off]);
        timecodeFile.write(pos, io, 0, byteLen);
    }

    public synchronized void flush() throws IOException {
        // The cache flush runs first, so whatever it writes through save is in the file before
        // timecodeFile.flush.
        super.flush();
        timecodeFile.flush();
    }

    public synchronized void close() throws IOException {
        // All cleanup is in finally, so the file is closed, and deleted when asked, even if the
        // cache close throws.
        try {
            super.close();
        } finally {
            timecodeFile.close();
            // Deletion comes after timecodeFile.close, so this model no longer holds the file
            // open.
            if (deleteOnClose) {
                File file = timecodeFile.getFile();
                if (file != null && file.exists()) {
                    // If the delete fails, deleteOnExit has the JVM try again at shutdown.
                    if (file.delete()) {
                        // The isLoggable check skips building the message when INFO is off.
                        if (logger.isLoggable(Level.INFO))
                            logger.info("Timecode file deleted: " + file);
                    } else {
                        if (logger.isLoggable(Level.INFO))
                            logger.info("Deleting timecode file on exit: " + file);
                        file.deleteOnExit();
                    }
                }
            }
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
        // One channel, so samples, frames and units all have the same count.
        return getSamples();
    }

    public long getUnitLength() {
        return getSamples();
    }

    public float getUnitRate() {
        return frameRate;
    }

    public long getNanoLength() {
        // Takes the ceiling in whole nanoseconds, so the length covers the last partial
        // nanosecond.
        return (long) Math.ceil(LineUtil.getNanoPos(getSamples(), frameRate));
    }

    /**
     * Fills len doubles taken at framePos, framePos+fpu and so on, each position truncated to a
     * sample index; the truncated last position must be below the sample count. Example: partSize
     * 4096, framePos 4090, fpu 3, len 4 reads 4090 and 4093 in part 0; d then reaches 4096,
     * becomes 0 in part 1, and reads 0 and 3, which are samples 4096 and 4099.
     */
    public void getValues(double framePos, double fpu, double[] dst, int off, int len) throws IOException {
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
            // When fpu is larger than partSize, d can still lie past this part; the part is then
            // skipped without taking its lock.
            if (d < partSize) {
                // The part comes back read-locked, and finally unlocks it even if reading fails.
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

    // model ---------------------------------------------------------------------------------------------------

    protected final synchronized void chunkCreated(AbstractLineChunk chunk) {
        // The list is made on the first chunk, so it is null before that.
        if (chunks == null)
            chunks = new ArrayList();
        chunks.add(chunk);
    }

    protected final synchronized void chunkClosed(AbstractLineChunk chunk) {
        // CachedTimecodeChunk.close calls this; if the list was never made, there is nothing to
        // remove.
        if (chunks == null)
            return;
        chunks.remove(chunk);
    }

    public final synchronized int getChunkCount() {
        // Number of chunks created and not yet closed.
        return chunks == null ? 0 : chunks.size();
    }

    // ---------------------------------------------------------------------------------------------------------

    public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
        CachedTimecodeChunk chunk = new CachedTimecodeChunk(chunkOfs, chunkEnd, modelOfs, modelEnd, this);
        // Registered before it is returned, so the count includes it at once.
        chunkCreated(chunk);
        return chunk;
    }

}
