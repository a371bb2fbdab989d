/*
 * Collects the sync source and sync target proxies of one wrapper's group, then builds a single
 * SyncManager from them through the given strategy and hands out its per-proxy parts. Every proxy
 * must be added before the first getSyncManager call, because the add methods throw once the
 * manager exists. Registration order matters: a source's position in its list is the index later
 * used to fetch its SyncSource. The public methods that read or change the lists or the manager
 * synchronize on this object, so the lazy creation cannot run twice concurrently.
 */
package com.peltadex.audio.impl;

import com.peltadex.audio.AudioEngine;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyncManagerProxy {
    private static final Logger logger = Logger.getLogger(SyncManagerProxy.class.getName());

    private final Wrapper wrapper;
    private final AudioEngine wrapperEngine;
    private final AudioContextImpl context;
    private final SyncManagerStrategy strategy;
    /**
     * Registration order is kept: the position here becomes the array index passed to the strategy
     * and later to getSyncSourceAt.
     */
    private List syncSourceWrappers;
    private List syncTargetWrappers;
    /**
     * Null until getSyncManager first succeeds; once set it is never replaced, and its presence
     * freezes both proxy lists.
     */
    private SyncManager syncManager;

    public SyncManagerProxy(Wrapper wrapper, AudioEngine wrapperEngine, AudioContextImpl context, SyncManagerStrategy strategy) {
        this.wrapper = wrapper;
        this.wrapperEngine = wrapperEngine;
        this.context = context;
        this.strategy = strategy;
        this.syncSourceWrappers = new LinkedList();
        this.syncTargetWrappers = new LinkedList();
    }

    public final Wrapper getWrapper() {
        return this.wrapper;
    }

    public final AudioEngine getWrapperEngine() {
        return this.wrapperEngine;
    }

    public synchronized void addSyncSourceProxy(SyncSourceProxy syncSourceProxy) {
        // Once the manager exists the lists are frozen, since it was built from a snapshot of
        // them.
        if (this.syncManager != null) {
            throw new IllegalStateException("SyncManager is already initialized: " + this.syncManager);
        }
        this.syncSourceWrappers.add(syncSourceProxy);
    }

    public synchronized void addSyncTargetProxy(SyncTargetProxy syncTargetProxy) {
        if (this.syncManager != null) {
            throw new IllegalStateException("SyncManager is already initialized: " + this.syncManager);
        }
        this.syncTargetWrappers.add(syncTargetProxy);
    }

    public synchronized boolean resolveFrameRateAndBufferSize() throws AudioException {
        // Hands the strategy array snapshots of the current registrations; unlike getSyncManager
        // it neither checks nor caches anything, so it can run before or after creation.
        final SyncSourceProxy[] sourceWrapperArray = (SyncSourceProxy[])this.syncSourceWrappers.toArray(new SyncSourceProxy[this.syncSourceWrappers.size()]);
        final SyncTargetProxy[] targetWrapperArray = (SyncTargetProxy[])this.syncTargetWrappers.toArray(new SyncTargetProxy[this.syncTargetWrappers.size()]);
        return this.strategy.resolveFrameRateAndBufferSize(this.wrapper, sourceWrapperArray, targetWrapperArray);
    }

    public synchronized SyncManager getSyncManager() throws AudioException {
        // Cached result: later calls return the same manager without consulting the strategy
        // again.
        if (this.syncManager != null) {
            return this.syncManager;
        }
        if (SyncManagerProxy.logger.isLoggable(Level.FINER)) {
            SyncManagerProxy.logger.finer("Creating SyncManager: group=" + this.wrapper.getGroup() + ", strategy=" + this.strategy);
        }
        final SyncSourceProxy[] sourceWrapperArray = (SyncSourceProxy[])this.syncSourceWrappers.toArray(new SyncSourceProxy[this.syncSourceWrappers.size()]);
        final SyncTargetProxy[] targetWrapperArray = (SyncTargetProxy[])this.syncTargetWrappers.toArray(new SyncTargetProxy[this.syncTargetWrappers.size()]);
        // If the strategy throws, syncManager stays null and the next call tries creation again.
        this.syncManager = this.strategy.createSyncManager(this.wrapper, sourceWrapperArray, targetWrapperArray, this.context);
        if (SyncManagerProxy.logger.isLoggable(Level.FINER)) {
            SyncManagerProxy.logger.finer("SyncManager: " + this.syncManager);
        }
        return this.syncManager;
    }

    public synchronized SyncSource getSyncSource(final SyncSourceProxy syncSourceWrapper) throws AudioException {
        // indexOf uses equals. An unregistered proxy gives -1 and null is returned without
        // creating the manager; otherwise, for example, the third registered source has index 2
        // and maps to getSyncSourceAt(2).
        final int index = this.syncSourceWrappers.indexOf(syncSourceWrapper);
        return (index < 0) ? null : this.getSyncManager().getSyncSourceAt(index);
    }

    public synchronized AudioProcessor getSyncTargetPreProcessor(final SyncTargetProxy syncTargetWrapper) throws AudioException {
        // Here the index serves only as a membership test; the manager is queried with the proxy
        // itself.
        final int index = this.syncTargetWrappers.indexOf(syncTargetWrapper);
        return (index < 0) ? null : this.getSyncManager().getSyncTargetPreProcessor(syncTargetWrapper);
    }
}
