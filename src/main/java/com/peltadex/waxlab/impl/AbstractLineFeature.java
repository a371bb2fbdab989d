/*
 * Provides the base for a named feature tied to one line. It tracks valid, enabled and active
 * flags, plus the sync mediator and sync feature that package code attaches. When a flag changes,
 * a reused Runnable is posted to the Swing event thread, and that Runnable forwards a changed or
 * synced event to the line's listeners. Subclasses implement hooks to mediate a sync feature and
 * to prepare or release a sync handler for an audio sync group, a MIDI input port or a MIDI output
 * port.
 */
package com.peltadex.waxlab.impl;

import com.peltadex.waxlab.Line;
import com.peltadex.waxlab.LineFeature;

import javax.swing.SwingUtilities;

public abstract class AbstractLineFeature implements LineFeature {

    protected class FireFeatureChanged implements Runnable {
        public void run() {
            fireFeatureChanged();
        }
    }

    protected class FireFeatureSynced implements Runnable {
        public void run() {
            fireFeatureSynced();
        }
    }

    /**
     * A feature starts valid, disabled and inactive. A null line fails at once, because every
     * notification goes through it.
     */
    public AbstractLineFeature(AbstractLine line, String name) {
        if (line == null) {
            throw new NullPointerException("line is null");
        }
        this.line = line;
        this.name = name;
        valid = true;
    }

    public String toString() {
        return super.toString() + "[" + getName() + "]";
    }

    public final Line getLine() {
        return line;
    }

    public final String getName() {
        return name;
    }

    public final boolean isValid() {
        return valid;
    }

    final void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Notification is deferred to the Swing event thread, so listeners never run on the caller's
     * thread here.
     */
    protected final void invalidate() {
        this.valid = false;
        SwingUtilities.invokeLater(fireFeatureChanged);
    }

    protected void fireFeatureChanged() {
        line.fireFeatureChanged(this);
    }

    protected void validate() {
        this.valid = true;
    }

    public final synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Only a real change invalidates the feature. Setting the same value again posts no event.
     */
    protected synchronized void setEnabled(boolean enabled) {
        if (this.enabled == enabled) {
            return;
        }
        this.enabled = enabled;
        invalidate();
    }

    public final boolean isActive() {
        return active;
    }

    /**
     * Only a real change posts a synced event. The flag is changed by package code, not by
     * subclasses.
     */
    final void setActive(boolean active) {
        if (this.active == active) {
            return;
        }
        this.active = active;
        SwingUtilities.invokeLater(fireFeatureSynced);
    }

    protected void fireFeatureSynced() {
        line.fireFeatureSynced(this);
    }

    protected final SyncMediator getMediator() {
        return mediator;
    }

    final SyncMediatorImpl getMediatorImpl() {
        return mediator;
    }

    final void setMediatorImpl(SyncMediatorImpl mediator) {
        this.mediator = mediator;
    }

    protected final SyncFeature getSyncFeature() {
        return syncFeature;
    }

    final SyncFeatureImpl getSyncFeatureImpl() {
        return syncFeature;
    }

    final void setSyncFeatureImpl(SyncFeatureImpl syncFeature) {
        this.syncFeature = syncFeature;
    }

    protected abstract void mediateFeature(SyncFeature f);

    /**
     * One overload exists for each sync target type; releaseSyncHandler undoes the work of
     * whichever one was used.
     */
    protected abstract void prepareSyncHandler(SyncHandler syncHandler, WaxLabAudioSyncGroup syncGroup, long inTime, long outTime, long loopInTime);
    protected abstract void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiInputPort midiInputPort, long inTime, long outTime, long loopInTime);
    protected abstract void prepareSyncHandler(SyncHandler syncHandler, WaxLabMidiOutputPort midiOutputPort, long inTime, long outTime, long loopInTime);

    protected abstract void releaseSyncHandler(SyncHandler syncHandler);

    private final AbstractLine line;
    private final String name;

    private boolean valid;
    private boolean enabled;

    private boolean active;

    private SyncMediatorImpl mediator;
    private SyncFeatureImpl syncFeature;

    /**
     * These single instances are reused for every posted event, so no new objects are made on each
     * change.
     */
    private final FireFeatureChanged fireFeatureChanged = new FireFeatureChanged();
    private final FireFeatureSynced fireFeatureSynced = new FireFeatureSynced();
}
