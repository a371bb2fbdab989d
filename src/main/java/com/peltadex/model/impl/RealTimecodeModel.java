/*
 * Serves single-channel timecode values from the buffered window of a RealSampleModel and falls
 * back to the underlying TimecodeModel for frames outside it. getValues samples len values at a
 * fixed stride of framesPerUnit frames. Buffered values are read under the read lock while walking
 * the chain of buffers. Values before the first buffer, or past the point where the chain ends,
 * come from tcModel. The model also keeps a synchronized list of the chunks made by
 * createLineChunk; each chunk leaves the list on close, and the model drops the list on its own
 * close.
 */
package com.peltadex.model.impl;

import com.dravivik.util.Resource;
import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.sound.SampleBuffer;
import com.dravivik.util.sound.SampleModel;
import com.dravivik.util.thread.ThreadPool;
import com.peltadex.model.LineUtil;
import com.peltadex.model.MutableLineChunk;
import com.peltadex.model.TimecodeModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RealTimecodeModel extends RealSampleModel implements TimecodeModel {

    private final TimecodeModel tcModel;
    private final int bufFrames;

    private String name;
    private Resource resource;
    private String[] trackIds;

    protected List chunks;

    public RealTimecodeModel(TimecodeModel tcModel, SampleModel model, long sampleIndex, boolean readOnly,
                             boolean closeModel, int bufferCount, int bufferSize, SampleBuffer[] sampleBuffers,
                             ReadWriteLock bufLock, ThreadPool threadPool) throws IOException, InterruptedException {
        super(model,sampleIndex,readOnly,closeModel,bufferCount,bufferSize,sampleBuffers,bufLock,threadPool);
        this.tcModel = tcModel;
        // Computed before the check below; since only one channel is accepted, bufFrames equals
        // bufferSize.
        bufFrames = bufferSize / channels;
        if(channels != 1) {
            throw new IllegalArgumentException("Invalid number of timecode channels: "+channels+" != 1" );
        }
        setName(tcModel.getName());
    }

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

    /**
     * With one channel a sample is a frame, so the sample count is the frame length.
     */
    public long getFrameLength() {
        return getSamples();
    }

    public long getUnitLength() {
        return getSamples();
    }

    public float getUnitRate() {
        return frameRate;
    }

    public long getNanoLength() {
        return (long)Math.ceil(LineUtil.getNanoPos(getFrameLength(),frameRate));
    }

    public void getValues(double framePos, double framesPerUnit, double[] dst, int ofs, int len) throws IOException {
        if(framePos < 0) {
            throw new IOException("Invalid frame position: "+framePos);
        }
        if(framesPerUnit <= 0.0) {
            throw new IOException("Invalid frames per unit: "+framesPerUnit);
        }
        // Values land at framePos, framePos plus framesPerUnit, and so on. o is the next slot to
        // fill and p the end of the range, so p minus o is what is still missing.
        int num = len;
        long i = (long)framePos;
        double j = 0;
        int o = ofs, p = ofs + len;
        lock.lockRead();
        try {
            Buf buf = RealTimecodeModel.this.buf;
            if(i >= buf.ofs && i < buf.end) {
                SampleBuffer bs = RealTimecodeModel.this.buf.sb;
                j = framePos - buf.ofs;
                // k is how many stride positions from j still fall inside this buffer. Example:
                // bufFrames 1024, j 1000.5 and framesPerUnit 10 give 22.5 / 10 truncated to 2, so
                // k is 3: positions 1000.5, 1010.5 and 1020.5.
                int k = 1 + (int)((bufFrames - j - 1) / framesPerUnit);
                if(k >= num) {
                    while(o < p) {
                        dst[o++] = bs.getDouble((int)j);
                        j += framesPerUnit;
                    }
                    return;
                }
                while(j < bufFrames) {
                    dst[o++] = bs.getDouble((int)j);
                    j += framesPerUnit;
                }
                // Subtracting bufFrames carries the stride's overshoot into the next buffer. In
                // the example above, j reaches 1030.5 and becomes 6.5.
                buf = buf.next;
                j -= bufFrames;
            } else {
                buf = RealTimecodeModel.this.getBuf(i);
                if(buf != null) {
                    SampleBuffer bs = buf.sb;
                    j = framePos - buf.ofs;
                    int k = 1 + (int)((bufFrames - j - 1) / framesPerUnit);
                    if(k >= num) {
                        while(o < p) {
                            dst[o++] = bs.getDouble((int)j);
                            j += framesPerUnit;
                        }
                        return;
                    }
                    while(j < bufFrames) {
                        dst[o++] = bs.getDouble((int)j);
                        j += framesPerUnit;
                    }
                    buf = buf.next;
                    j -= bufFrames;
                } else {
                    // may start before the first buffer
                    long firstOfs = first.ofs;
                    // Taken only when the range starts before the first buffer and reaches past
                    // its start. Example: framePos 90, firstOfs 100 and framesPerUnit 4 fetch k =
                    // 1 + 2 = 3 values (90, 94, 98) from tcModel, then resume at j = 90 + 12 - 100
                    // = 2 in the first buffer. Otherwise buf stays null and every value comes from
                    // tcModel below.
                    if(framePos < firstOfs && framePos + (len-1) * framesPerUnit > firstOfs) {
                        int k = 1 + (int)((firstOfs - framePos) / framesPerUnit);
                        tcModel.getValues(framePos,framesPerUnit,dst,o,k);
                        o += k;
                        // and continue with first buf
                        buf = first;
                        j = framePos + k * framesPerUnit - firstOfs;
                    }
                }
            }
            while(buf != null) {
                SampleBuffer bs = buf.sb;
                int k = 1 + (int)((bufFrames - j - 1) / framesPerUnit);
                // The comparison uses the values still missing, p minus o, because earlier buffers
                // or tcModel may already have filled part of the range.
                if(k >= p - o) {
                    while(o < p) {
                        dst[o++] = bs.getDouble((int)j);
                        j += framesPerUnit;
                    }
                    return;
                }
                while(j < bufFrames) {
                    dst[o++] = bs.getDouble((int)j);
                    j += framesPerUnit;
                }
                buf = buf.next;
                j -= bufFrames;
            }
            flushRealtime();
        } finally {
            lock.unlockRead();
        }
        // read the remaining values from the underlying timecode model
        int k = p - o;
        j = framePos + (len - k) * framesPerUnit;
        tcModel.getValues(j,framesPerUnit,dst,o,k);
    }

    public final TimecodeModel getTimecodeModel() {
        return tcModel;
    }

    public void close() throws IOException {
        super.close();
        // don't care about older chunks anymore
        synchronized(this) {
            // Later chunkClosed calls find null and return, and getChunkCount reports 0.
            chunks = null;
        }
    }

    protected final synchronized void chunkCreated(AbstractLineChunk chunk) {
        // The list is created on first use, so getChunkCount reports 0 until a chunk exists.
        if(chunks == null) {
            chunks = new ArrayList();
        }
        chunks.add(chunk);
    }

    protected final synchronized void chunkClosed(AbstractLineChunk chunk) {
        if(chunks == null) {
            return;
        }
        chunks.remove(chunk);
    }

    public final synchronized int getChunkCount() {
        return chunks == null ? 0 : chunks.size();
    }

    public MutableLineChunk createLineChunk(long chunkOfs, long chunkEnd, long modelOfs, long modelEnd) {
        RealTimecodeChunk chunk = new RealTimecodeChunk(chunkOfs,chunkEnd,modelOfs,modelEnd,this);
        chunkCreated(chunk);
        return chunk;
    }
}
