package com.peltadex.audio.impl;

import com.peltadex.audio.AudioContext;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioSyncGroup;

/**
 * A simple one-time-use audio engine that can be used as a sync point within
 * the processing graph.
 */
public class SyncAudioEngine extends AbstractAudioEngine {

    /**
     * The synchronization point name.
     */
    private final String name;

    /**
     * The output wrapper.
     */
    private final Wrapper wrapper;

    /**
     * Creates a new simple Audio Engine for the specified config.
     * @param name the synchronization point name
     * @param wrapper the output wrapper
     * @param config the audio engine configuration
     */
    public SyncAudioEngine(String name, Wrapper wrapper, AudioEngineConfig config) {
        
        // The name is used only for identification, such as in toString; the wrapper is kept for
        // getWrapper.
        super(config);
        this.name = name;
        this.wrapper = wrapper;
    }

    @Override
    public String toString() {
        return super.toString()+"["+name+"]";
    }

    /**
     * Neither prepare nor start can be used on this engine; both always throw
     * UnsupportedOperationException.
     */
    public void prepare(AudioSyncGroup group, AudioContext context) throws AudioException {
        throw new UnsupportedOperationException();
    }

    public void start() throws AudioException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the synchronization point name.
     * @return the synchronization point name
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the output wrapper.
     * @return the output wrapper
     */
    public final Wrapper getWrapper() {
        return wrapper;
    }
}
