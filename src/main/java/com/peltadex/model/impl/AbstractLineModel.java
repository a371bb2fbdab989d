package com.peltadex.model.impl;

import com.dravivik.util.Resource;
import com.peltadex.model.LineModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the line models: name, resource and track ids, and the list of the chunks created by
 * createLineChunk until each one is closed.
 */
public abstract class AbstractLineModel implements LineModel {

    protected String name;

    protected Resource resource;

    protected String[] trackIds;

    /**
     * Chunks made by this model and not closed yet; null when none was made or the model is closed.
     */
    protected List chunks;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public String[] getTrackIds() {
        return trackIds;
    }

    public void setTrackIds(String[] trackIds) {
        this.trackIds = trackIds;
    }

    /**
     * Start of this model on its line in milliseconds, where the merged models place it; 0 unless
     * a subclass is placed elsewhere.
     */
    public double getStartTime() {
        return 0.0;
    }

    /**
     * Start in milliseconds of any line model: that of an AbstractLineModel, else 0.
     */
    public static double getStartTime(LineModel model) {
        return model instanceof AbstractLineModel ? ((AbstractLineModel) model).getStartTime() : 0.0;
    }

    protected synchronized void chunkCreated(AbstractLineChunk chunk) {
        if (chunks == null)
            chunks = new ArrayList();
        chunks.add(chunk);
    }

    protected synchronized void chunkClosed(AbstractLineChunk chunk) {
        if (chunks == null)
            return;
        chunks.remove(chunk);
    }

    public synchronized int getChunkCount() {
        return chunks == null ? 0 : chunks.size();
    }

    /**
     * Drops the chunk list, so chunkClosed calls arriving later return at once.
     */
    public void close() throws IOException {
        synchronized (this) {
            chunks = null;
        }
    }
}
