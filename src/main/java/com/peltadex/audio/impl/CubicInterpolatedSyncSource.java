package com.peltadex.audio.impl;

import com.dravivik.util.sound.DoubleArrayRingSampleBuffer;
import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;

/**
 * A SyncSource implementation intended to perform a cubic interpolation
 * on the overflowing input samples. Processing is not supported yet.
 */
public class CubicInterpolatedSyncSource extends SyncSource {

    /**
     * Creates a new cubic interpolated synchronized source.
     * @param name the source name
     * @param sb the sample buffer
     * @param cb the double precision sample cache
     * @param sm the synchronization manager
     */
    public CubicInterpolatedSyncSource(String name, SampleBuffer sb, DoubleArrayRingSampleBuffer cb, SyncManager sm) {
        
        // Name, buffers and manager are passed through unchanged to SyncSource.
        super(name, sb, cb, sm);
    }

    public void process(long time, int frames) throws AudioException {
        throw new UnsupportedOperationException("TODO");
    }
}
