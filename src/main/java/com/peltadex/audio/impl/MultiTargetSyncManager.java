package com.peltadex.audio.impl;

import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

/**
 * A SyncManager implementation intended for multiple sync targets.
 * Not supported yet.
 */
public class MultiTargetSyncManager extends AbstractSyncManager {

    /**
     * Creates a new multiple target synchronization manager.
     * @param frameRate the sample frame rate in Hz
     * @param sources the number of synchronized sources
     */
    public MultiTargetSyncManager(float frameRate, int sources) {
        
        super(frameRate, sources);
        throw new UnsupportedOperationException("TODO");
    }

    @Override
    public AudioProcessor getSyncTargetPreProcessor(final SyncTargetProxy syncTargetWrapper) throws AudioException {
        throw new UnsupportedOperationException("TODO");
    }

    public int sync(SyncSource source, long time, int frames) throws AudioException {
        throw new UnsupportedOperationException("TODO");
    }

    public void flush(SyncSource source) throws AudioException {
        throw new UnsupportedOperationException("TODO");
    }
}
