package com.peltadex.audio.common;

import com.peltadex.audio.AudioException;

/**
 * A dither stage bound to its input and output buffers at construction.
 */
public interface Dither {

    /**
     * Process a number of frames
     * @param num The number of frames to process
     * @throws AudioException If something wrong with the audio processor
     */
    void process(int num) throws AudioException;

}
