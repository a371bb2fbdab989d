/*
 * Audio model whose interleaved samples live in an AudioFile, cached in fixed-size parts by
 * CachedSampleModel. load and save convert sample positions into file frames and sample counts
 * into byte counts. getValues samples whole frames at fractional frame steps across part
 * boundaries, holding each part's read lock while copying. Line chunks created here are tracked in
 * a list until they close or the model closes.
 */
package com.peltadex.model.impl;

import com.dravivik.util.Resource;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.sound.AudioFile;
import com.dravivik.util.sound.RawSampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleType;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.model.AudioModel;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MutableLineChunk;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CachedAudioModel extends CachedSampleModel implements AudioModel {
    
    private final AudioFile audioFile;
    private final SampleType sampleType;
    private final int sampleSize;
    private final int partFrames;

    private String name;
    private Resource resource;
    private String[] trackIds;

    protected List chunks;

    public CachedAudioModel(
        int channels, float frameRate, int partSize, int maxLoadedParts,
        LockFactory lockFactory, boolean fair, boolean flushAsync, ThreadPool writerThreadPool,
        AudioFile audioFile, SampleType sampleType) throws InterruptedException
    {
        // The total sample count passed up is the file's frames times its channel count, and the
        // initial buffer holds partSize samples.
        super(channels, frameRate,
            audioFile.getFrameLength() * audioFile.getChannels(), partSize,
            maxLoadedParts, lockFactory, fair, flushAsync, writerThreadPool,
            sampleType.createRawSampleBuffer(channels, frameRate, partSize));
        // Integer division. The check below rejects a part size that is not a whole number of
        // frames. For example, 1000 samples over 3 channels gives 333 frames, 999 is not 1000, and
        // the constructor throws after super has already run.
        this.partFrames = partSize / channels;
        this.audioFile = audioFile;
        this.sampleType = sampleType;
        // Bytes per single sample: for example, 4-byte stereo frames give 2.
        this.sampleSize = audioFile.getFrameSize() / channels;
        if (partSize != partFrames * channels) {
            throw new IllegalArgumentException("Invalid part size: " + partSize + ", channels=" + channels);
        }
    }
    
    @Override
    public String toString() {
        return super.toString() + "[audioFile=" + audioFile + "]";
    }
    
    public AudioFile getAudioFile() {
        return audioFile;
    }
    
    /* Backend */

    @Override
    protected SampleBuffer alloc(int samples) {
        return sampleType.createRawSampleBuffer(channels, frameRate, samples);
    }

    @Override
    protected synchronized void load(long pos, SampleBuffer dst, int off, int len)
    throws IOException  {
        // pos counts samples, so dividing by channels gives the file frame. Offsets and lengths
        // are counted in samples and scaled to bytes. For example, stereo pos 2000 is frame 1000.
        audioFile.read(pos / channels, (RawSampleBuffer)dst,
            off * sampleSize, len * sampleSize);
    }

    @Override
    protected synchronized void save(long pos, SampleBuffer src, int off, int len)
    throws IOException  {
        audioFile.write(pos / channels, (RawSampleBuffer)src,
            off * sampleSize, len * sampleSize);
    }

    @Override
    public synchronized void flush() throws IOException {
        // The superclass flush runs first so whatever the cache writes reaches the file before the
        // file itself is flushed.
        super.flush();
        audioFile.flush();
    }

    @Override
    public synchronized void close() throws IOException {
        // The chunk list is dropped first, and the file is closed in finally even if the
        // superclass close throws.
        chunks = null;
        try {
            super.close();
        } finally {
            audioFile.close();
        }
    }

    /* Metadata */
    
    @Override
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

    @Override
    public long getFrameLength() {
        // Derived from the cached sample count, not stored.
        return getSamples() / channels;
    }

    public long getUnitLength() {
        return getSamples() / channels;
    }

    public float getUnitRate() {
        return frameRate;
    }

    public long getNanoLength() {
        return (long) Math.ceil(LineUtil.getNanoPos(getFrameLength(), frameRate));
    }

    @Override
    public void getValues(double framePos, double fpu, double[] dst, int off, int len)
    throws IOException {
        if (framePos < 0) {
            throw new IOException("Invalid frame position: " + framePos);
        }
        if (fpu <= 0) {
            throw new IOException("Invalid frames per unit: " + fpu);
        }
        final int num = len / channels;
        final long samples = getSamples();
        // Sample index of the last requested frame, which must lie inside the data. For example,
        // framePos 10.5, fpu 2, stereo and len 8 give num 4, last frame (long)16.5 = 16, and es
        // 32.
        final long es = (long)(framePos + ((num - 1) * fpu)) * channels;
        if (es >= samples) {
            throw new IOException(
                "Invalid sample range: framePos=" + framePos +
                ", fpu=" + fpu +
                ", len=" + len +
                ", es=" + es +
                ", samples=" + samples);
        }
        final long fam = ((long)framePos * channels);
        // Part holding framePos, with d as the frame offset inside it. For example, partSize 1024
        // in stereo gives 512-frame parts, and framePos 700.25 gives fam 1400, p=1 and d=188.25.
        int p = (int)(fam / partSize);
        // frame position relative to the start of part p
        double d = framePos - (p * partFrames);
        final int end = off + len;
        while (off < end) {
            // When a step is larger than a part, d can already be past this part, and then the
            // part is skipped without being locked.
            if (d < partFrames) {
                final Part part = readLock(p);
                try {
                    final SampleBuffer sb = part.buf;
                    for (; d < partFrames && off < end; d += fpu) {
                        // All channels of frame floor(d) are copied as is; there is no
                        // interpolation between frames.
                        for (int x = ((int)d * channels), z = x + channels; x < z;) {
                            dst[off++] = sb.getDouble(x++);
                        }
                    }
                } finally {
                    part.lock.unlockRead();
                }
            }
            // Moves to the next part, carrying over how far d ran past this one.
            p++;
            d -= partFrames;
        }
    }

    /* Chunks */

    protected final synchronized void chunkCreated(AbstractLineChunk chunk) {
        // The list is created lazily, and close resets it to null, after which chunkClosed ignores
        // late closes.
        if (chunks == null) chunks = new ArrayList();
        chunks.add(chunk);
    }

    protected final synchronized void chunkClosed(AbstractLineChunk chunk) {
        if (chunks == null) return;
        chunks.remove(chunk);
    }

    public final synchronized int getChunkCount() {
        return (chunks == null) ? 0 : chunks.size();
    }

    /**
     * Each new chunk is registered so getChunkCount reflects it until the chunk closes.
     */
    public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
        CachedAudioChunk chunk = new CachedAudioChunk(chunkOfs, chunkEnd, modelOfs, modelEnd, this);
        chunkCreated(chunk);
        return chunk;
    }
}
