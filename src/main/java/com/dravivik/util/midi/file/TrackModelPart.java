/*
 * A track fragment that covers a fixed tick range and identifies itself as a part rather than a
 * hole. Each part can sit on three separate doubly linked chains at once: all parts, loaded parts
 * and dirty parts. The loaded and dirty flags track its status, and the lock and range are fixed
 * at construction.
 */
package com.dravivik.util.midi.file;

import com.dravivik.util.lock.ReadWriteLock;
import com.dravivik.util.midi.model.TrackModel;

public class TrackModelPart extends TrackModelFrag {
    
    protected final ReadWriteLock lock;

    /**
     * The range bounds are final, so moving a part to another range means creating a new part.
     */
    protected final long tickOfs;
    
    protected final long tickEnd;
    
    protected int nodeCount;
    
    protected boolean loaded;
    
    protected boolean dirty;
    
    protected TrackModelPart prevPart;
    
    protected TrackModelPart nextPart;
    
    protected TrackModelPart prevLoaded;
    
    protected TrackModelPart nextLoaded;
    
    protected TrackModelPart prevDirty;
    
    protected TrackModelPart nextDirty;
    
    protected TrackModel trackModel;
    
    public TrackModelPart(ReadWriteLock lock, long tickOfs, long tickEnd) {
        this.lock = lock;
        this.tickOfs = tickOfs;
        this.tickEnd = tickEnd;
    }

    @Override
    public boolean isPart() {
        return true;
    }

    @Override
    public boolean isHole() {
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + "[tickOfs=" + tickOfs + ", tickEnd=" + tickEnd + "]";
    }

}
