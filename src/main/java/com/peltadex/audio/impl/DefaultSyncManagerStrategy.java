/*
 * Builds the sync target for a sync group: createSyncTarget names it after the target wrapper's
 * group and returns a DirectSyncTarget that copies one input buffer per source.
 */
package com.peltadex.audio.impl;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;

/**
 * The default synchronization strategy.
 */
public class DefaultSyncManagerStrategy extends AbstractSyncManagerStrategy {

    /**
     * Creates a new default synchronization manager strategy.
     * @param config the audio engine configuration
     */
    public DefaultSyncManagerStrategy(AudioEngineConfig config) {
        
        super(config);
    }

    @Override
    protected SyncTarget createSyncTarget(float frameRate, 
            SyncSourceProxy[] syncSourceWrappers, 
            SampleBuffer[] wrapperInputBuffers, 
            SyncTargetProxy syncTargetWrapper) throws AudioException {
        final String name = syncTargetWrapper.getTargetWrapper().getGroup().getName();
        final int sources = syncSourceWrappers.length;
        final SyncTarget syncTarget = null;
        if (syncTarget == null) {
            // DirectSyncTarget throws IllegalArgumentException unless wrapperInputBuffers holds
            // exactly one non-null buffer per sync source proxy, e.g. three proxies need three
            // buffers.
            return new DirectSyncTarget(name, frameRate, sources, wrapperInputBuffers);
        } else {
            return syncTarget;
        }
    }
}
