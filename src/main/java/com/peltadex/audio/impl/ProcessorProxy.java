package com.peltadex.audio.impl;

import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

/**
 * A audio processor proxy.
 * The Processor must be created lazy.
 *
 */
public abstract class ProcessorProxy {

    /**
     * Returns the audio processor.
     * @return the audio processor
     * @throws AudioException on audio engine fault
     */
    public abstract AudioProcessor getAudioProcessor() throws AudioException;
}
