package com.peltadex.audio.jnajack;

import com.dravivik.util.sound.SampleBuffer;
import com.peltadex.audio.AudioException;
import com.peltadex.audio.AudioProcessor;

import java.nio.FloatBuffer;

import org.jaudiolibs.jnajack.JackPort;

/**
 * Instances of this class read data from a SampleBuffer and write it into a
 * JackPort for playback.
 */
public class JackPortWriter implements AudioProcessor {
    private final SampleBuffer src;
    private final JackPort dst;

    protected JackPortWriter(SampleBuffer src, JackPort dst) {
        this.src = src;
        if (src == null)
            throw new IllegalArgumentException("SampleBuffer must not be null");
        this.dst = dst;
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.peltadex.audio.AudioProcessor
     */
    public void process(long time, int frames) throws AudioException {
    	// the port's float buffer is fetched anew on every cycle...
        FloatBuffer fb = dst.getFloatBuffer();
        // Copies frames samples from buffer channel 0 into the port.
        src.get(0, fb, frames);
    }

    /**
     * {@inheritDoc}
     * 
     * @see com.peltadex.audio.AudioProcessor
     */
    public void shutdown() throws AudioException {
    }

}
