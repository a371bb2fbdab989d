package com.peltadex.audio.impl;

import com.peltadex.audio.AudioException;

/**
 * Resolves frame rate and buffer size and builds the SyncManager. The arrays arrive in
 * registration order.
 */
public interface SyncManagerStrategy {
    public boolean resolveFrameRateAndBufferSize(final Wrapper p0, final SyncSourceProxy[] p1, final SyncTargetProxy[] p2) throws AudioException;
    
    public SyncManager createSyncManager(final Wrapper p0, final SyncSourceProxy[] p1, final SyncTargetProxy[] p2, final AudioContextImpl p3) throws AudioException;
}
