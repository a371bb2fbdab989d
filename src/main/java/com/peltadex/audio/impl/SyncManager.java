package com.peltadex.audio.impl;

import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

/**
 * Interface for AudioProcessors that deliver audio data to the available
 * AudioOutputs or buffers for a specific task.
 */
public interface SyncManager {

    /**
     * Defines the maximum number of frames we can pass in one processing call.
     */
    public static final int MAX_FRAMES = 0x01000000;
    
    /**
     * Initializes the synchronized sources.
     * @param sources the synchronized sources
     * @throws AudioException on audio engine fault
     */
    void init(SyncSource[] sources) throws AudioException;

    /**
     * Returns the number of synchronized sources.
     * @return the number of synchronized sources
     */
    int getSyncSourceCount();

    /**
     * Returns the synchronized source at the given index.
     * @param index the index of the source
     * @return the synchronized source at the given index
     */
    SyncSource getSyncSourceAt(int index);

    /**
     * Returns the sync target processor proxy.
     * @param syncTargetWrapper the synchronization target wrapper proxy or null
     * @return the sync target processor proxy
     * @throws AudioException on audio engine fault
     */
    AudioProcessor getSyncTargetPreProcessor(SyncTargetProxy syncTargetWrapper) throws AudioException;
    
    /**
     * Adds a new synchronization request for the given source.
     *
     * @param source the synchronized source
     * @param time the processing time
     * @param frames the number of frames to process
     * @return the number of frames consumed from the source since the last call
     * @throws AudioException on audio engine fault
     */
    int sync(SyncSource source, long time, int frames) throws AudioException;

    /**
     * Flushes the given synchronized source.
     * @param source the synchronized source
     * @throws AudioException on audio engine fault
     */
    void flush(SyncSource source) throws AudioException;
}
