/*
 * Builds and wires the sync manager for a wrapped group whose inputs come from other groups'
 * output ports. resolveFrameRateAndBufferSize derives one frame rate and the largest buffer size
 * from the source wrappers and stores them on the target wrapper. createSyncManager then needs
 * that wrapper frame rate to equal every source's rate, so resolving first keeps its per-source
 * check from throwing. It gathers each source's input sample buffer and builds either an
 * engine-driven SourceSyncManager (no targets) or a subclass-made SyncTarget (exactly one target).
 * It then sizes a ring buffer per source and passes the resulting DefaultSyncSource array to init.
 */
package com.peltadex.audio.impl;

import com.dravivik.util.sound.DoubleArrayRingSampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioEngine;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractSyncManagerStrategy implements SyncManagerStrategy {

    private static final Logger logger = Logger.getLogger(
            AbstractSyncManagerStrategy.class.getName());

    /**
     * Passed unchanged to every DefaultSyncSource built in createSyncManager.
     */
    protected final boolean debug;

    /**
     * Minimum sync buffer length in milliseconds, turned into frames at the wrapper's frame rate
     * when each source's ring buffer is sized.
     */
    protected final double minSyncMillis;

    /**
     * Constructs the strategy from the specified engine configuration.
     * @param config
     */
    public AbstractSyncManagerStrategy(
            AudioEngineConfig config) {

        this.debug = config.isDebug();
        this.minSyncMillis = config.getMinSyncMillis();
    }

    /**
     * Resolves the common frame rate and the largest buffer size of all
     * sync sources and applies them to the wrapper.
     * @param wrapper
     * @return true if a frame rate and buffer size were resolved.
     */
    public boolean resolveFrameRateAndBufferSize(
            Wrapper wrapper,
            SyncSourceProxy[] syncSourceProxies,
            SyncTargetProxy[] syncTargetProxies)
            throws AudioException {

        // The -1 values mean nothing has been resolved yet; the first usable source replaces both.
        float frameRate = -1.0f;
        int bufferSize = -1;

        int n = syncSourceProxies.length;

        for ( int i = 0; i < n; i++ ) {

            SyncSourceProxy sourceProxy = syncSourceProxies[i];

            final WrapperOutputPort sourcePort = sourceProxy.getSourcePort();

            final Wrapper sourceWrapper = sourcePort.getWrapper();

            final float sourceFrameRate = sourceWrapper.getFrameRate();

            // Sources with no frame rate or buffer size are skipped here, whereas
            // createSyncManager throws for the same sources.
            if ( sourceFrameRate <= 0.0f ) {
                continue;
            }

            final int sourceBufferSize = sourceWrapper.getBufferSize();

            if ( sourceBufferSize <= 0 ) {
                continue;
            }

            // The first usable source sets both values. Later ones must match the rate exactly and
            // can only raise the buffer size. For example, sources at 44100/512 and 44100/1024
            // resolve to 44100 and 1024, while an added 48000 source throws.
            if ( frameRate <= 0.0f ) {

                frameRate = sourceFrameRate;
                bufferSize = sourceBufferSize;

            }
            else {

                if ( sourceFrameRate != frameRate ) {

                    throw new AudioException(
                            "Multiple frame rates are not supported (yet): " +
                            sourceFrameRate + " != " + frameRate);
                }

                if ( sourceBufferSize > bufferSize ) {
                    bufferSize = sourceBufferSize;
                }
            }
        }

        // An empty source array, or one with no usable source, returns false and leaves the
        // wrapper untouched.
        if ( frameRate <= 0.0f || bufferSize <= 0 ) {
            return false;
        }

        wrapper.setFrameRate( frameRate );

        wrapper.setBufferSize( bufferSize );

        return true;
    }

    /**
     * Creates and initializes the sync manager for the specified wrapper.
     * @param wrapper
     * @return the initialized sync manager.
     */
    public SyncManager createSyncManager(
            Wrapper wrapper,
            SyncSourceProxy[] syncSourceProxies,
            SyncTargetProxy[] syncTargetProxies,
            AudioContextImpl context) throws AudioException {

        // At least one source is required, since every source contributes an input buffer and a
        // sync source.
        int sn = syncSourceProxies.length;

        if ( sn < 1 ) {
            throw new AudioException("No SyncSource(s) specified!");
        }

        if ( logger.isLoggable(Level.FINER) ) {
            logger.finer("Creating SyncManager: sources=" + sn +
                    ", group=" + wrapper.getGroup() + ", targets=" + syncTargetProxies.length);
        }

        final float frameRate = wrapper.getFrameRate();

        // Starts from the wrapper's own buffer size and is raised to the largest source buffer
        // size in the loop below.
        int minSyncBufferFrames = wrapper.getBufferSize();

        SampleBuffer[] wrapperInputBuffers = new SampleBuffer[sn];

        for ( int i = 0; i < wrapperInputBuffers.length; i++ ) {

            SyncSourceProxy syncSourceWrapper = syncSourceProxies[i];

            //
            // Check source wrapper frame rate.
            //
            final WrapperOutputPort sourcePort = syncSourceWrapper.getSourcePort();

            Wrapper sourceWrapper = sourcePort.getWrapper();

            float rate = sourceWrapper.getFrameRate();

            // Unlike the resolve step, a source without a valid rate or buffer size is an error
            // here; the positive buffer size also keeps the doubling loop further down finite.
            if ( rate <= 0.0f ) {
                throw new AudioException(
                        "Invalid frame rate: port=" + sourcePort.getAudioPort() +
                        ", frameRate=" + rate);
            }

            if ( rate != frameRate ) {
                throw new AudioException(
                        "Invalid frame rate: port=" + sourcePort.getAudioPort() +
                        ", frameRate=" + rate + " != " + frameRate);
            }

            int bufSize = sourceWrapper.getBufferSize();

            if ( bufSize <= 0 ) {
                throw new AudioException(
                        "Invalid buffer size: port=" + sourcePort.getAudioPort() +
                        ", bufferSize=" + bufSize);
            }

            if ( bufSize > minSyncBufferFrames ) {
                minSyncBufferFrames = bufSize;
            }

            //
            // Primary wrapper input buffer from sync source wrapper.
            //
            WrapperInputPort wip = syncSourceWrapper.getInputPort();

            // Input buffers are stored at the same index as their source proxy, so the manager can
            // pair source i with wrapperInputBuffers[i].
            SampleBufferProxy bufferProxy = wip.getSampleBufferProxy();

            if ( bufferProxy == null ) {
                throw new AudioException(
                        "Input SampleBufferProxy not available: " +
                        "group=" + wrapper.getGroup() +
                        ", port=" + wip.getAudioInputPort());
            }

            SampleBuffer wipBuffer = bufferProxy.getSampleBuffer();

            if ( wipBuffer == null ) {
                throw new AudioException(
                        "Input SampleBuffer not available: " +
                        "group=" + wrapper.getGroup() +
                        ", port=" + wip.getAudioInputPort());
            }

            wrapperInputBuffers[i] = wipBuffer;
        }

        SyncManager syncManager;

        // With no targets, the wrapper's own sync engine drives processing; with targets, the
        // second overload delegates to createSyncTarget.
        if ( syncTargetProxies.length < 1 ) {

            syncManager = createSyncManager(
                    frameRate,
                    syncSourceProxies,
                    wrapperInputBuffers,
                    wrapper, context);

        }
        else {

            syncManager = createSyncManager(
                    frameRate,
                    syncSourceProxies,
                    wrapperInputBuffers,
                    syncTargetProxies);
        }

        if ( logger.isLoggable(Level.FINER) ) {
            logger.finer("SyncManager: " + syncManager);
        }

        //
        // Sync buffer of at least minSyncMillis and at least the
        // largest source buffer size.
        //
        int minBufferFrames = (int)(frameRate * minSyncMillis / 1000.0);

        // The sync buffer is never shorter than the largest source buffer, even when minSyncMillis
        // is small or zero.
        if ( minBufferFrames < minSyncBufferFrames ) {
            minBufferFrames = minSyncBufferFrames;
        }

        //
        // Connect sync manager to all sync source wrapper output ports
        // using circular sample buffers.
        //
        SyncSource[] syncSources = new SyncSource[sn];

        for ( int i = 0; i < syncSources.length; i++ ) {

            SyncSourceProxy syncSourceWrapper = syncSourceProxies[i];

            final WrapperOutputPort sourcePort = syncSourceWrapper.getSourcePort();

            Wrapper sourceWrapper = sourcePort.getWrapper();

            //
            // Output port sample buffer.
            //
            SampleBufferProxy bufferProxy = sourcePort.getSampleBufferProxy();

            if ( bufferProxy == null ) {
                throw new AudioException(
                        "SampleBufferProxy not available for source port: " +
                        sourcePort);
            }

            SampleBuffer sourceBuffer = bufferProxy.getSampleBuffer();

            if ( sourceBuffer == null ) {
                throw new AudioException(
                        "SampleBuffer not available for source port: " +
                        sourcePort);
            }

            //
            // Init and add sync source using circular sample buffer.
            //
            String name = sourcePort.getAudioOutputPort().getName();

            int bufSize = sourceWrapper.getBufferSize();

            int syncBufferFrames = bufSize;

            // Grows by doubling from the source's own buffer size, so the ring size stays a
            // power-of-two multiple of it. Example: 512 frames with a minimum of 88200 gives 512,
            // 1024, … 65536, then 131072.
            while ( syncBufferFrames < minBufferFrames ) {
                syncBufferFrames *= 2;
            }

            int channels = sourcePort.getChannels();

            // The ring buffer holds interleaved samples, so its length is frames times channels;
            // for example, 131072 frames × 2 channels = 262144 doubles.
            int samples = syncBufferFrames * channels;

            DoubleArrayRingSampleBuffer cb = new DoubleArrayRingSampleBuffer(
                    channels,
                    samples,
                    frameRate,
                    new double[samples]);

            // Each sync source pairs the source port's buffer with its own ring buffer and reports
            // to the manager created above, so the manager must exist before this loop.
            syncSources[i] = new DefaultSyncSource(
                    name,
                    sourceBuffer,
                    cb,
                    syncManager,
                    debug);
        }

        //
        // Initialize sync manager.
        //
        if ( logger.isLoggable(Level.FINER) ) {
            logger.finer("Initializing SyncManager: " + syncManager);
        }

        // init runs only after every sync source has been built, because it receives the complete
        // array.
        syncManager.init( syncSources );

        if ( logger.isLoggable(Level.FINER) ) {
            logger.finer("SyncManager initialized: " + syncManager);
        }

        return syncManager;
    }

    /**
     * Creates a source sync manager driven by the wrapper's sync audio engine.
     * @param wrapper
     * @return the sync manager.
     */
    protected SyncManager createSyncManager(
            float frameRate,
            SyncSourceProxy[] syncSourceWrappers,
            SampleBuffer[] wrapperInputBuffers,
            Wrapper wrapper,
            AudioContextImpl context) throws AudioException {

        AudioEngine wrapperEngine = wrapper.getAudioEngine();

        // A group used without targets must run on a SyncAudioEngine, whose processors are created
        // against the given context.
        if ( !(wrapperEngine instanceof SyncAudioEngine) ) {
            throw new AudioException(
                    "Invalid sync audio engine: group=" + wrapper.getGroup() +
                    ", engine=" + wrapperEngine);
        }

        SyncAudioEngine syncEngine = (SyncAudioEngine)wrapperEngine;

        AudioProcessor[] processors = syncEngine.createAudioProcessors( context );

        int sources = syncSourceWrappers.length;

        return new SourceSyncManager(
                frameRate,
                sources,
                wrapperInputBuffers,
                processors);
    }

    /**
     * Creates a sync manager for the specified sync targets; only a
     * single target is supported.
     * @param frameRate
     * @param syncSourceWrappers
     * @param syncTargetWrappers
     * @return the sync target.
     */
    protected SyncManager createSyncManager(
            float frameRate,
            SyncSourceProxy[] syncSourceWrappers,
            SampleBuffer[] wrapperInputBuffers,
            SyncTargetProxy[] syncTargetWrappers) throws AudioException {

        // Zero targets is an argument error and exactly one is delegated to the subclass; more
        // than one throws UnsupportedOperationException.
        if ( syncTargetWrappers.length < 1 ) {
            throw new IllegalArgumentException(
                    "Invalid number of targets: " + syncTargetWrappers.length);
        }

        if ( syncTargetWrappers.length == 1 ) {

            return createSyncTarget(
                    frameRate,
                    syncSourceWrappers,
                    wrapperInputBuffers,
                    syncTargetWrappers[0]);
        }

        throw new UnsupportedOperationException(
                "Multiple sync targets are not supported: " +
                syncTargetWrappers.length);
    }

    /**
     * Creates the sync target for a single target proxy.
     * @param frameRate
     * @param syncSourceWrappers
     * @param wrapperInputBuffers
     * @param syncTargetWrapper
     * @return the sync target.
     */
    protected abstract SyncTarget createSyncTarget(
            float frameRate,
            SyncSourceProxy[] syncSourceWrappers,
            SampleBuffer[] wrapperInputBuffers,
            SyncTargetProxy syncTargetWrapper) throws AudioException;
}
