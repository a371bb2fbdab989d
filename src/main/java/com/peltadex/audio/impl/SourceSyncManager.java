package com.peltadex.audio.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

/**
 * A SyncManager implementation for 'internal' - i.e. no platform bound -
 * synchronization tasks. In opposite to most other SyncManager implementations
 * it has no asynchronous Sync Target but requires direct access to its
 * sample processors. It is defined to implement Sync Points within the
 * processing graph, e.g. for an effect where the source signals should be
 * synchronized before being processed.
 */
public class SourceSyncManager extends AbstractSyncManager {

    /**
     * The number of sources that still have to
     * fire a sync request in the current cycle.
     */
    private int waitCount;

    /**
     * The output sample buffers.
     * Must all have the same buffer size.
     */
    private final SampleBuffer[] dst;

    /**
     * The maximum read frames and the buffer (or cache) size for the processor.
     */
    private final int processFrames;

    /**
     * The associated sample processors.
     */
    private final AudioProcessor[] processors;

    /**
     * The number of processors.
     */
    private final int processorCount;

    /**
     * The number of received flush calls.
     * Once all sources have flushed, the associated processors get finalized.
     */
    private int flushCount;

    /**
     * Creates a new source synchronization manager.
     * @param frameRate the sample frame rate in Hz
     * @param sources the number of synchronized sources
     * @param buffers the output sample buffers
     * @param processors the associated sample processors
     * @throws AudioException on audio engine fault
     */
    public SourceSyncManager(float frameRate, int sources, SampleBuffer[] buffers, AudioProcessor[] processors)
    throws AudioException {
        
        super(frameRate, sources);
        // At least two sources are required. waitCount starts at the full source count for the
        // first cycle.
        if (sources < 2) {
            throw new IllegalArgumentException("Invalid number of sources: "+sources+" < 2");
        }
        this.waitCount = sn;
        this.dst = buffers;
        //get the smallest buffer size and check that the buffers
        //use a common frame rate
        int min = dst[0].getSamples() / dst[0].getChannels();
        for (int i=1;i<sn;i++) {
            SampleBuffer sb = dst[i];
            if (sb.getFrameRate()!= frameRate) {
                throw new AudioException("Invalid sample buffer frame rate: "+sb.getFrameRate()+" != "+frameRate);
            }
            final int frames = sb.getSamples() / sb.getChannels();
            if (frames < min) {
                min = frames;
            }
        }
        this.processFrames = min;
        this.processors = processors;
        this.processorCount = processors.length;
    }

    /**
     * No separate target processor: all processing runs inside sync.
     */
    @Override
    public AudioProcessor getSyncTargetPreProcessor(final SyncTargetProxy syncTargetWrapper) throws AudioException {
        return null;
    }

    @Override
    public int sync(SyncSource source, long time, int frames) throws AudioException {
        final long timestamp = time;
        int frameCount = frames;
        int result;
        synchronized (this) {
            result = source.done;
            // A source with a backlog left from an earlier cycle is still counted as ready. New
            // frames are only added and do not change waitCount.
            if (source.todo > 0) {
                //source still pending - accumulate the frames
                source.todo += frameCount;
                source.done = 0;
                return result;
            }
            source.todo = frameCount;
            source.time = timestamp;
            // Sources other than the last one return at once with their consumed count.
            if (--waitCount > 0) {
                //wait for the other sources within this cycle
                source.done = 0;
                return result;
            }

            
            //get the maximum number of synchronizable frames
            frameCount = MAX_FRAMES;
            for (int j=0;j<sn;j++) {
                SyncSource src = this.src[j];
                if (src.resync) {
                    resync(src);
                }
                if (src.todo < frameCount) {
                    frameCount = src.todo;
                }
            }
            //synchronize the sources with our buffers and process them in
            //frame set size
            while (frameCount > processFrames) {
                for (int i=0;i<sn;i++) {
                    src[i].sync(dst[i], processFrames);
                }
                for (int i=0;i<processorCount;i++) {
                    processors[i].process(timestamp, processFrames);
                }
                frameCount -= processFrames;
            }

            //copy back and update the tasks
            for (int i=0;i<sn;i++) {
                SyncSource src = this.src[i];
                src.sync(dst[i], frameCount);
                if (src.todo < 1) {
                    //is ready
                    waitCount++;
                }
            }
            // Read after the copies, so the calling source also gets the frames consumed in this
            // cycle.
            result = source.done;
            source.done = 0;
            //process with rest buffer
            for (int i=0;i<processorCount;i++) {
                processors[i].process(timestamp, frameCount);
            }
        }
        return result;
    }

    @Override
    public void flush(SyncSource source) throws AudioException {
        synchronized (this) {
            // The processors are shut down only once flush has been called sn times.
            if (++flushCount >= sn) {
                //all sources notified the flush - finalize the processors
                for (int i=0;i<processorCount;i++) {
                    processors[i].shutdown();
                }
            }
        }
    }
}
