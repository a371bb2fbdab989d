/*
 * Pluggable policy that first settles a wrapper's frame rate and buffer size from its sync
 * proxies, then builds the SyncManager from the same proxy arrays.
 */
package com.peltadex.audio.impl;

import com.peltadex.audio.AudioException;

public interface SyncManagerStrategy {
    public boolean resolveFrameRateAndBufferSize(final Wrapper wrapper, final SyncSourceProxy[] syncSourceProxies, final SyncTargetProxy[] syncTargetProxies) throws AudioException;
    
    public SyncManager createSyncManager(final Wrapper wrapper, final SyncSourceProxy[] syncSourceProxies, final SyncTargetProxy[] syncTargetProxies, final AudioContextImpl context) throws AudioException;
}
