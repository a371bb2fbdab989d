/*
 * Splits an interleaved stereo buffer into separate left and right mono buffers for each
 * processing block; either output may be absent and is then skipped.
 */
package com.peltadex.audio.common;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

public class StereoSplitter implements AudioProcessor {

    private final SampleBuffer stereoInput;
    private final SampleBuffer leftOutput;
    private final SampleBuffer rightOutput;
    
    public StereoSplitter(SampleBuffer stereoInput, SampleBuffer leftOutput,
        SampleBuffer rightOutput) {
        
        this.stereoInput = stereoInput;
        this.leftOutput = leftOutput;
        this.rightOutput = rightOutput;
    }

    /*
     * @see com.peltadex.audio.AudioProcessor#process(long, int)
     */
    public void process(long time, int frames) throws AudioException {
        // Input is read as left/right pairs: frame i takes the left sample from position 2i and
        // the right from 2i+1. With frames = 3, positions 0 to 5 are read, and outputs are written
        // at indexes 0 to 2. The input is read even when an output is missing, so positions stay
        // paired.
        int pos = 0;
        for (int i = 0; i < frames; i++) {
            // either output may be unconnected (null)
            double left = stereoInput.getDouble(pos++);
            double right = stereoInput.getDouble(pos++);
            if (leftOutput != null) {
                leftOutput.set(i, left);
            }
            if (rightOutput != null) {
                rightOutput.set(i, right);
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
