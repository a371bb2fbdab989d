/*
 * Immutable pairing of a resource with a track id, both exposed through final getters and shown by
 * toString.
 */
package com.peltadex.model.impl;

import com.dravivik.util.Resource;
import com.peltadex.model.LineTrack;

public abstract class AbstractLineTrack implements LineTrack {

    private final Resource resource;
    private final String trackId;

    public AbstractLineTrack(Resource resource, String trackId) {
        this.resource = resource;
        this.trackId = trackId;
    }

    @Override
    public String toString() {
        return super.toString() + "[resource=" + resource + ", trackId=" + trackId + "]";
    }

    public final Resource getResource() {
        return resource;
    }

    public final String getTrackId() {
        return trackId;
    }

}
