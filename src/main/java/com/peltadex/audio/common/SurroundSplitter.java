/*
 * Splits one interleaved multichannel input buffer into separate mono buffers, one per output,
 * reversing what SurroundJoiner does.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class SurroundSplitter implements AudioProcessor {

    private final SampleBuffer input;
    private final SampleBuffer[] outputs;
    private final int outputCount;
    
    public SurroundSplitter(SampleBuffer input, SampleBuffer[] outputs) {
        this.input = input;
        this.outputs = outputs;
        this.outputCount = outputs.length;
    }

    /*
     * @see com.peltadex.audio.AudioProcessor#process(long, int)
     */
    public void process(long time, int frames) throws AudioException {
        // Input position i * outputCount + c feeds frame i of output c: with 6 outputs, position
        // 13 goes to output 1 at frame 2. Every output must be non-null, since each one is written
        // for every frame.
        int pos = 0;
        
        for (int i = 0; i < frames; i++) {
            for (int channel = 0; channel < outputCount; ) {
                outputs[channel++].set(i, input.getDouble(pos++));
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
