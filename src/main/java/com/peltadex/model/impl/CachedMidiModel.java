/*
 * Adds file backing to DefaultMidiModel by keeping the FileTrackModel and its TrackModelFile. It
 * extends flush and close so that, after the parent's step, the file track model is flushed or
 * closed as well, all while holding the write lock.
 */
package com.peltadex.model.impl;

import com.dravivik.util.TimeUnit;
import com.dravivik.util.lock.LockFactory;
import com.dravivik.util.midi.file.FileTrackModel;
import com.dravivik.util.midi.file.TrackModelFile;
import com.dravivik.util.midi.model.StateModel;
import com.peltadex.model.MidiModel;

import java.io.IOException;

/**
 * Track models should be wrapped around one of the CachedXModels based on the
 * track type.
 */

public class CachedMidiModel extends DefaultMidiModel implements MidiModel {

    /**
     * The same object passed to super, kept here with its file-specific type so flush and close
     * can reach it.
     */
    protected final FileTrackModel fileTrackModel;
    private final TrackModelFile trackModelFile;

    public CachedMidiModel(FileTrackModel trackModel, StateModel stateModel, TimeUnit timeUnit, LockFactory lockFactory, boolean fair,
            TrackModelFile trackModelFile) {
        super(trackModel, stateModel, timeUnit, lockFactory, fair);
        this.fileTrackModel = trackModel;
        this.trackModelFile = trackModelFile;
    }

    public String toString() {
        return super.toString() + "[trackModelFile=" + trackModelFile + "]";
    }

    // model ---------------------------------------------------------------------------------------------------

    public FileTrackModel getFileTrackModel() {
        return fileTrackModel;
    }

    public TrackModelFile getTrackModelFile() {
        return trackModelFile;
    }

    // ---------------------------------------------------------------------------------------------------------

    public void flush() throws IOException {
        // Holds the write lock across both steps, so no other holder of lock runs between the
        // parent flush and the file flush.
        try {
            lock.lockWrite();
            super.flush();
            if (fileTrackModel != null)
                fileTrackModel.flush();
        } finally {
            lock.unlockWrite();
        }
    }

    public void close() throws IOException {
        // Closes in the same order as flush, parent first, also under the write lock.
        try {
            lock.lockWrite();
            super.close();
            if (fileTrackModel != null)
                fileTrackModel.close();
        } finally {
            lock.unlockWrite();
        }
    }
}
