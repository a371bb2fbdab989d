/*
 * Stands in a wrapper's processor chain for one sync source, recording which output port feeds
 * which input port; the real processor is looked up through the owning SyncManagerProxy when it is
 * requested.
 */
package com.peltadex.audio.impl;

import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class SyncSourceProxy extends ProcessorProxy {
    private final SyncManagerProxy syncManagerProxy;
    private final WrapperOutputPort sourcePort;
    private final WrapperInputPort inputPort;

    public SyncSourceProxy(final SyncManagerProxy syncManagerProxy, final WrapperOutputPort sourcePort, final WrapperInputPort inputPort) {
        this.syncManagerProxy = syncManagerProxy;
        this.sourcePort = sourcePort;
        this.inputPort = inputPort;
    }

    public final SyncManagerProxy getSyncManagerProxy() {
        return this.syncManagerProxy;
    }

    public final WrapperOutputPort getSourcePort() {
        return this.sourcePort;
    }

    public final WrapperInputPort getInputPort() {
        return this.inputPort;
    }

    /**
     * Returns null if this proxy was never added to its SyncManagerProxy; the first call may
     * create the shared SyncManager.
     */
    public AudioProcessor getAudioProcessor() throws AudioException {
        return this.syncManagerProxy.getSyncSource(this);
    }
}
