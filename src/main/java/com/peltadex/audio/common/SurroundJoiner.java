/*
 * Interleaves several mono input buffers into one multichannel output buffer, with one output slot
 * per input for each frame.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class SurroundJoiner implements AudioProcessor {

    private final SampleBuffer[] inputs;
    private final SampleBuffer output;
    private final int inputCount;
    
    public SurroundJoiner(SampleBuffer[] inputs, SampleBuffer output) {
        this.inputs = inputs;
        this.output = output;
        this.inputCount = inputs.length;
    }

    /*
     * @see com.peltadex.audio.AudioProcessor#process(long, int)
     */
    public void process(long time, int frames) throws AudioException {
        // Output position for frame i and channel c is i * inputCount + c: with 6 inputs, frame 2
        // of input 1 lands at position 13. Every input must be non-null, since each one is read
        // for every frame.
        int pos = 0;
        
        for (int i = 0; i < frames; i++) {
            for (int channel = 0; channel < inputCount; ) {
                output.set(pos++, inputs[(channel++)].getDouble(i));
            }
        }
    }

    /*
     * @see com.peltadex.audio.AudioProcessor#shutdown()
     */
    public void shutdown() throws AudioException {
        // NOP
    }
}
