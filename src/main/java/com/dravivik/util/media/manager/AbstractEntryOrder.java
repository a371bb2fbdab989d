/*
 * Base for EntryOrder implementations that keeps the shared selection state, the current entry,
 * its index and a loop mode, as plain fields that subclasses read and write directly.
 */
package com.dravivik.util.media.manager;

import com.dravivik.util.media.EntryOrder;
import com.dravivik.util.media.MediaCrateEntry;

public abstract class AbstractEntryOrder implements EntryOrder {
    protected MediaCrateEntry currentEntry;
    /**
     * Starts at -1 until setCurrentIndex is called; the setters do not keep it in step with
     * currentEntry.
     */
    protected int currentIndex = -1;
    protected int loopMode;

    public AbstractEntryOrder() {
        super();
    }

    public MediaCrateEntry getCurrentEntry() {
        return currentEntry;
    }

    public void setCurrentEntry(MediaCrateEntry currentEntry) {
        this.currentEntry = currentEntry;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getLoopMode() {
        return loopMode;
    }

    public void setLoopMode(int loopMode) {
        this.loopMode = loopMode;
    }

}
